// Stand-in for the clean-up of old job progress records of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.job;

import com.pelvemex.sm.common.management.StandInService;

public class JobProgressDeletionService extends StandInService {
	private static final JobProgressDeletionService instance = new JobProgressDeletionService();

	public static JobProgressDeletionService getInstance() {
		return instance;
	}
}
