// Stand-in for the deletion of RHEV OVF files of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.vm.rhev;

import com.pelvemex.sm.common.management.StandInService;

public class OvfFileDeletionService extends StandInService {
	private static final OvfFileDeletionService instance = started(new OvfFileDeletionService());

	public static OvfFileDeletionService getInstance() {
		return instance;
	}
}
