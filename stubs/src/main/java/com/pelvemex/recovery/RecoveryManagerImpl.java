// Stand-in for the recovery manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.recovery;

import com.pelvemex.sm.common.management.StandInService;

public class RecoveryManagerImpl extends StandInService {
	private static final RecoveryManagerImpl instance = started(new RecoveryManagerImpl());

	public static RecoveryManagerImpl getInstance() {
		return instance;
	}
}
