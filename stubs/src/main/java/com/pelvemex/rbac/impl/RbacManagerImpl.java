// Stand-in for the role-based access control manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.rbac.impl;

import com.pelvemex.sm.common.management.StandInService;

public class RbacManagerImpl extends StandInService {
	private static final RbacManagerImpl instance = new RbacManagerImpl();

	public static RbacManagerImpl getInstance() {
		return instance;
	}
}
