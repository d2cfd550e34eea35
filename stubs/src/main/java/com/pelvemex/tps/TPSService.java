// Stand-in for the TPS service of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.tps;

import com.pelvemex.sm.common.management.StandInService;

public class TPSService extends StandInService {
}
