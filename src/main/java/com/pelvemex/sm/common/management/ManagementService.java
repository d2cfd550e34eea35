/*
 * EventService implements it, and both of its methods are guarded there, so repeated calls start
 * or stop nothing extra.
 */
package com.pelvemex.sm.common.management;

/**
 * A service of the server that is started and stopped with it.
 */
public interface ManagementService {
	void onServerStart();

	void onServerStop();
}
