// Stand-in for the storage replication adapter (SRA) manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.recovery;

import com.pelvemex.sm.common.management.StandInService;

public class SraManagerImpl extends StandInService {
	private static final SraManagerImpl instance = started(new SraManagerImpl());

	public static SraManagerImpl getInstance() {
		return instance;
	}
}
