// Stand-in for the statistics warehouse of the appliance, which is not part of this code: it only logs start and stop.
package com.pelvemex.warehouse;

import com.pelvemex.sm.common.management.StandInService;

public class WarehouseManagerService extends StandInService {
	private static final WarehouseManagerService instance = started(new WarehouseManagerService());

	public static WarehouseManagerService getInstance() {
		return instance;
	}
}
