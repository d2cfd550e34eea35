// Stand-in for the VM configuration manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.vm.config;

import com.pelvemex.sm.common.management.StandInService;

public class VmConfigManagerImpl extends StandInService {
	private static final VmConfigManagerImpl instance = new VmConfigManagerImpl();

	public static VmConfigManagerImpl getInstance() {
		return instance;
	}
}
