// Stand-in for the wait for the file system's Thrift server of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.util;

import com.pelvemex.sm.common.management.StandInService;

public class FSThriftServerStartupWaiter extends StandInService {
	private static final FSThriftServerStartupWaiter instance = started(new FSThriftServerStartupWaiter());

	public static FSThriftServerStartupWaiter getInstance() {
		return instance;
	}
}
