// Stand-in for the Hyper-V performance collection of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.vm.hyperv.performance;

import com.pelvemex.sm.common.management.StandInService;

public class HyperVPerformanceService extends StandInService {
	private static final HyperVPerformanceService instance = new HyperVPerformanceService();

	public static HyperVPerformanceService getInstance() {
		return instance;
	}
}
