// Stand-in for the high-frequency snapshot service of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.job.snapshot;

import com.pelvemex.sm.common.management.StandInService;

public class SnapshotHighFrequencyService extends StandInService {
	private static final SnapshotHighFrequencyService instance = started(new SnapshotHighFrequencyService());

	public static SnapshotHighFrequencyService getInstance() {
		return instance;
	}
}
