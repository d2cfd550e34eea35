// Stand-in for the snapshot inventory of the appliance, which is not part of this code.
package com.pelvemex.collector;

public interface SnapshotInventory {
}
