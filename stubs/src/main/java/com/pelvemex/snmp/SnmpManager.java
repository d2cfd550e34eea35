// Stand-in for the SNMP manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.snmp;

import com.pelvemex.sm.common.management.StandInService;

public class SnmpManager extends StandInService {
	private static final SnmpManager instance = started(new SnmpManager());

	public static SnmpManager getInstance() {
		return instance;
	}
}
