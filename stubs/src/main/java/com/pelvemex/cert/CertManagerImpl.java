// Stand-in for the certificate management of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.cert;

import com.pelvemex.sm.common.management.StandInService;

public class CertManagerImpl extends StandInService {
	private static final CertManagerImpl instance = new CertManagerImpl();

	public static CertManagerImpl getInstance() {
		return instance;
	}
}
