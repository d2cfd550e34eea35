// Stand-in base for the subsystems of the appliance that are not part of this code: they only log
// their start and stop.
package com.pelvemex.sm.common.management;

import com.pelvemex.util.Log;
import com.pelvemex.util.Log.Message;

/**
 * A stand-in service: it logs its start and stop under its class's simple name.
 */
public abstract class StandInService implements ManagementService {

	/**
	 * Starts a stand-in whose creation by getInstance() is all the server does to start it.
	 */
	protected static <T extends StandInService> T started(T service) {
		service.onServerStart();
		return service;
	}

	@Override
	public void onServerStart() {
		Log.log(Message.SERVICE_STARTED, getClass().getSimpleName());
	}

	@Override
	public void onServerStop() {
		Log.log(Message.SERVICE_STOPPED, getClass().getSimpleName());
	}
}
