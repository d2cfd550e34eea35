// Stand-in for the snapshot manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.job.snapshot;

import com.pelvemex.repl.ReplManager;
import com.pelvemex.sm.common.management.StandInService;

public class SnapshotManager extends StandInService {
	private static final SnapshotManager instance = started(new SnapshotManager());
	private ReplManager replManager;

	public static SnapshotManager getInstance() {
		return instance;
	}

	public void setReplManager(ReplManager replManager) {
		this.replManager = replManager;
	}
}
