// Stand-in for the appliance configuration manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.platform.config;

import com.pelvemex.sm.common.management.StandInService;

public class ApplianceManagerImpl extends StandInService {
	private static final ApplianceManagerImpl instance = new ApplianceManagerImpl();

	public static ApplianceManagerImpl getInstance() {
		return instance;
	}
}
