package com.pelvemex.ipc.thrift;

/**
 * The server side of the multiplexed Thrift protocol: passes each call to the processor registered
 * under the call's service name. Hands on to libthrift's {@link org.apache.thrift.TMultiplexedProcessor}.
 */
public class TMultiplexedProcessor extends org.apache.thrift.TMultiplexedProcessor {
}
