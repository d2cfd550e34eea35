/*
 * Commons Pool calls these methods to create, check and close the sockets of a SocketPool. The
 * factory never connects a socket itself, so a freshly made socket reaches the borrower
 * unconnected, and one returned without having been connected is thrown away.
 */
package com.pelvemex.ipc.client;

import java.net.Socket;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * Makes the sockets of a {@link SocketPool}. A new socket is unconnected: the borrower connects it.
 */
public class SocketObjectFactory extends BasePoolableObjectFactory<Socket> {

    @Override
    public Socket makeObject() {
        return new Socket();
    }

    @Override
    public void destroyObject(Socket socket) throws Exception {
        // Called by the pool for each socket it drops, such as one that fails validation, so the
        // socket is closed rather than left open.
        socket.close();
    }

    /**
     * A closed or unconnected socket is invalid, so that a dead one is not handed out again. The
     * pool checks a socket when it comes back, not when it is handed out.
     */
    @Override
    public boolean validateObject(Socket socket) {
        return socket.isConnected() && !socket.isClosed();
    }
}
