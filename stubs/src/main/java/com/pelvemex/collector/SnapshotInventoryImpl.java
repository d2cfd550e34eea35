// Stand-in for the snapshot inventory of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.collector;

import com.pelvemex.sm.common.management.StandInService;

public class SnapshotInventoryImpl extends StandInService implements SnapshotInventory {
	private static final SnapshotInventoryImpl instance = started(new SnapshotInventoryImpl());

	public static SnapshotInventory getInstance() {
		return instance;
	}
}
