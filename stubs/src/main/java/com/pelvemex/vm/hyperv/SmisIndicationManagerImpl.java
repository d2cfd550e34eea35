// Stand-in for the Hyper-V SMI-S indication manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.vm.hyperv;

import com.pelvemex.sm.common.management.StandInService;

public class SmisIndicationManagerImpl extends StandInService {
	private static final SmisIndicationManagerImpl instance = started(new SmisIndicationManagerImpl());

	public static SmisIndicationManagerImpl getInstance() {
		return instance;
	}
}
