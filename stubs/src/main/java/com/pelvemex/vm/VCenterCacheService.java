// Stand-in for the vCenter cache subsystem of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.vm;

import com.pelvemex.sm.common.management.StandInService;

public class VCenterCacheService extends StandInService {
}
