// Stand-in for the job scheduler of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.job;

import com.pelvemex.sm.common.management.StandInService;

public class JobScheduler extends StandInService {
	private static final JobScheduler instance = new JobScheduler();

	public static JobScheduler getInstance() {
		return instance;
	}

	public void start() {
		onServerStart();
	}
}
