/*
 * Unchecked, so callers of the client code need not declare it; it carries only a message and no
 * cause.
 */
package com.pelvemex.ipc.client;

/**
 * Thrown when a client cannot reach the Thrift server.
 */
public class ThriftServerCommunicationException extends RuntimeException {

    public ThriftServerCommunicationException(String message) {
        super(message);
    }
}
