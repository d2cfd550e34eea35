// Stand-in for the alert log monitor of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.platform;

import com.pelvemex.sm.common.management.StandInService;

public class MonitorLogService extends StandInService {
}
