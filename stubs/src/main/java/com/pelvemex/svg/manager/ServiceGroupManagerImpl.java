// Stand-in for the service group manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.svg.manager;

import com.pelvemex.sm.common.management.StandInService;

public class ServiceGroupManagerImpl extends StandInService {
	private static final ServiceGroupManagerImpl instance = new ServiceGroupManagerImpl();

	public static ServiceGroupManagerImpl getInstance() {
		return instance;
	}
}
