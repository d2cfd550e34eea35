// Stand-in for the deletion of snapshots of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.job.snapshot;

import com.pelvemex.repl.ReplManager;
import com.pelvemex.sm.common.management.StandInService;

public class SnapshotDeletionService extends StandInService {
	private static final SnapshotDeletionService instance = new SnapshotDeletionService();
	private SnapshotManager snapshotManager;
	private ReplManager replManager;

	public static SnapshotDeletionService getInstance() {
		return instance;
	}

	public void setSnapshotManager(SnapshotManager snapshotManager) {
		this.snapshotManager = snapshotManager;
	}

	public void setReplManager(ReplManager replManager) {
		this.replManager = replManager;
	}
}
