// Stand-in for the deletion of storage objects of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.oms;

import com.pelvemex.sm.common.management.StandInService;

public class StorageObjectDeletionService extends StandInService {
	private static final StorageObjectDeletionService instance = started(new StorageObjectDeletionService());

	public static StorageObjectDeletionService getInstance() {
		return instance;
	}
}
