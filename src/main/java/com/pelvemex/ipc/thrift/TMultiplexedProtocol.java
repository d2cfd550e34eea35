/*
 * Adds nothing to libthrift's class, so callers can refer to it through this package. The service
 * name given must match the name under which the server's TMultiplexedProcessor registered the
 * processor.
 */
package com.pelvemex.ipc.thrift;

import org.apache.thrift.protocol.TProtocol;

/**
 * The client side of the multiplexed Thrift protocol: prefixes each call with the service name.
 * Hands on to libthrift's {@link org.apache.thrift.protocol.TMultiplexedProtocol}.
 */
public class TMultiplexedProtocol extends org.apache.thrift.protocol.TMultiplexedProtocol {

	public TMultiplexedProtocol(TProtocol protocol, String serviceName) {
		super(protocol, serviceName);
	}
}
