/*
 * Builds a commons-pool GenericObjectPool of sockets. Its limits come from system properties that
 * are read through Constants only once, at construction.
 */
package com.pelvemex.ipc.client;

import com.pelvemex.util.Constants;

import java.net.Socket;

import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * A pool of sockets to the Thrift server. A socket is validated when it is returned, so that only
 * connected, open sockets stay in the pool; a borrower waits at most the configured time when all
 * sockets are out.
 */
public class SocketPool extends GenericObjectPool<Socket> {

    public SocketPool(SocketObjectFactory factory) {
        // Arguments in order: at most maxactive sockets out (8 by default); when all are out a
        // borrower blocks, for at most maxwait.ms (30000 by default), after which borrowObject
        // fails; at most maxidle idle sockets are kept (8); no test on borrow; test on return.
        super(factory,
                (int) Constants.getAsLong("pelvemex.ipc.client.socketpool.maxactive", 8),
                WHEN_EXHAUSTED_BLOCK,
                Constants.getAsLong("pelvemex.ipc.client.socketpool.maxwait.ms", 30000),
                (int) Constants.getAsLong("pelvemex.ipc.client.socketpool.maxidle", 8),
                false,
                true);
    }
}
