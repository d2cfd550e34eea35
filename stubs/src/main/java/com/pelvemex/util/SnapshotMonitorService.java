// Stand-in for the snapshot monitor of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.util;

import com.pelvemex.sm.common.management.StandInService;

public class SnapshotMonitorService extends StandInService {
	private static final SnapshotMonitorService instance = new SnapshotMonitorService();

	public static SnapshotMonitorService getInstance() {
		return instance;
	}
}
