// Stand-in for the high-availability configuration of the appliance, which is not part of this code: it only logs its start.
package com.pelvemex.ha;

import com.pelvemex.util.Log;
import com.pelvemex.util.Log.Message;

public class HaManager {

	public static void initHAConfig() {
		Log.log(Message.SERVICE_STARTED, HaManager.class.getSimpleName());
	}
}
