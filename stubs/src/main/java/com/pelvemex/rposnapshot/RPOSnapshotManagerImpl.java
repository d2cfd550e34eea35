// Stand-in for the RPO snapshot manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.rposnapshot;

import com.pelvemex.sm.common.management.StandInService;

public class RPOSnapshotManagerImpl extends StandInService {
	private static final RPOSnapshotManagerImpl instance = new RPOSnapshotManagerImpl();

	public static RPOSnapshotManagerImpl getInstance() {
		return instance;
	}
}
