// Stand-in for the vCenter UUID garbage collection of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.vm.vcenter;

import com.pelvemex.sm.common.management.StandInService;

public class UuidGarbageCollectionService extends StandInService {
	private static final UuidGarbageCollectionService instance = new UuidGarbageCollectionService();

	public static UuidGarbageCollectionService getInstance() {
		return instance;
	}
}
