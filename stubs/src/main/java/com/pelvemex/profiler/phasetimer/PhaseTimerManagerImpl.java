// Stand-in for the phase timer profiler of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.profiler.phasetimer;

import com.pelvemex.sm.common.management.StandInService;

public class PhaseTimerManagerImpl extends StandInService {
	private static final PhaseTimerManagerImpl instance = started(new PhaseTimerManagerImpl());

	public static PhaseTimerManagerImpl getInstance() {
		return instance;
	}
}
