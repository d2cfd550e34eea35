// Stand-in for the replication manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.repl;

import com.pelvemex.sm.common.management.StandInService;

public class ReplManager extends StandInService {
	private static final ReplManager instance = started(new ReplManager());

	public static ReplManager getInstance() {
		return instance;
	}
}
