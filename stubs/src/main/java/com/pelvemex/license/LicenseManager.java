// Stand-in for the licence manager of the appliance, which is not part of this code: it only logs start and stop and grants nothing.
package com.pelvemex.license;

import com.pelvemex.sm.common.management.StandInService;

public class LicenseManager extends StandInService {
	private static final LicenseManager instance = started(new LicenseManager());

	public static LicenseManager getInstance() {
		return instance;
	}
}
