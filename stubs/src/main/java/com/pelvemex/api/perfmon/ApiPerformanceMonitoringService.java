// Stand-in for the REST API performance monitoring of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.api.perfmon;

import com.pelvemex.sm.common.management.StandInService;

public class ApiPerformanceMonitoringService extends StandInService {
	private static final ApiPerformanceMonitoringService instance = new ApiPerformanceMonitoringService();

	public static ApiPerformanceMonitoringService getInstance() {
		return instance;
	}
}
