// Stand-in for the statistics collector of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.collector;

import com.pelvemex.sm.common.management.StandInService;

public class CollectorService extends StandInService {
}
