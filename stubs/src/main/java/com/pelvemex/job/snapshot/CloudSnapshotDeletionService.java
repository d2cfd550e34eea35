// Stand-in for the deletion of cloud snapshots of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.job.snapshot;

import com.pelvemex.collector.SnapshotInventory;
import com.pelvemex.repl.ReplManager;
import com.pelvemex.sm.common.management.StandInService;

public class CloudSnapshotDeletionService extends StandInService {
	private static final CloudSnapshotDeletionService instance = new CloudSnapshotDeletionService();
	private SnapshotInventory snapshotInventory;
	private ReplManager replManager;

	public static CloudSnapshotDeletionService getInstance() {
		return instance;
	}

	public void setSnapshotInventory(SnapshotInventory snapshotInventory) {
		this.snapshotInventory = snapshotInventory;
	}

	public void setReplManager(ReplManager replManager) {
		this.replManager = replManager;
	}
}
