// Stand-in for the platform clean-up of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.util;

import com.pelvemex.sm.common.management.StandInService;

public class PlatformCleanupService extends StandInService {
	private static final PlatformCleanupService instance = new PlatformCleanupService();

	public static PlatformCleanupService getInstance() {
		return instance;
	}
}
