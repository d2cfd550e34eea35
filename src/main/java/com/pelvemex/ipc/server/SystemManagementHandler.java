package com.pelvemex.ipc.server;

import com.pelvemex.ipc.generated.SystemManagement;

/**
 * Serves the SystemManagement Thrift service.
 */
public class SystemManagementHandler implements SystemManagement.Iface {
}
