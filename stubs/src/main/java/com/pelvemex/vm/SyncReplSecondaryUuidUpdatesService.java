// Stand-in for the synchronous-replication secondary UUID updates of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.vm;

import com.pelvemex.sm.common.management.StandInService;

public class SyncReplSecondaryUuidUpdatesService extends StandInService {
	private static final SyncReplSecondaryUuidUpdatesService instance = new SyncReplSecondaryUuidUpdatesService();

	public static SyncReplSecondaryUuidUpdatesService getInstance() {
		return instance;
	}
}
