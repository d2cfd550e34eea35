package com.pelvemex.ipc.server;

import com.pelvemex.ipc.generated.UiPhoneHome;

/**
 * Serves the UiPhoneHome Thrift service.
 */
public class UiPhoneHomeHandler implements UiPhoneHome.Iface {
}
