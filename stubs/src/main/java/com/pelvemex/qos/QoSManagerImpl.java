// Stand-in for the QoS manager of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.qos;

import com.pelvemex.sm.common.management.StandInService;

public class QoSManagerImpl extends StandInService {
	private static final QoSManagerImpl instance = started(new QoSManagerImpl());

	public static QoSManagerImpl getInstance() {
		return instance;
	}
}
