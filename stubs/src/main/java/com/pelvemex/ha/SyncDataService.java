// Stand-in for the HA data synchronisation of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.ha;

import com.pelvemex.sm.common.management.StandInService;

public class SyncDataService extends StandInService {
}
