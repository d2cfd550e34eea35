// Stand-in for the NFS access manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.nfsaccess;

import com.pelvemex.sm.common.management.StandInService;

public class NFSAccessManager extends StandInService {
	private static final NFSAccessManager instance = started(new NFSAccessManager());

	public static NFSAccessManager getInstance() {
		return instance;
	}
}
