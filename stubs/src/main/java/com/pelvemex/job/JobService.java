// Stand-in for the job service of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.job;

import com.pelvemex.sm.common.management.StandInService;

public class JobService extends StandInService {
	private static final JobService instance = started(new JobService());

	public static JobService getInstance() {
		return instance;
	}
}
