// Stand-in for the performance database monitor of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.util;

import com.pelvemex.sm.common.management.StandInService;

public class PerformanceDbMonitorService extends StandInService {
	private static final PerformanceDbMonitorService instance = new PerformanceDbMonitorService();

	public static PerformanceDbMonitorService getInstance() {
		return instance;
	}
}
