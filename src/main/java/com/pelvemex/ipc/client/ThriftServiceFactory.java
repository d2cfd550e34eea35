package com.pelvemex.ipc.client;

import com.pelvemex.ipc.thrift.TMultiplexedProtocol;
import com.pelvemex.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Factory for making clients.
 * Builds pooled transports and multiplexed protocols; subclasses supply the error messages.
 *
 */
public abstract class ThriftServiceFactory
{
    protected static Logger logger_thrift = Logger.getLogger("thrift.general");
    protected String hostname = null;
    protected int port = 0;

    private SocketPool POOL = new SocketPool(new SocketObjectFactory());

    public static final int SOCKET_TIMEOUT_MS = 23000;

    public void setHost(String host_)
    {
        this.hostname = host_;
        logger_thrift.trace("Setting Thrift server host to " + hostname);
    }

    /**
     * Borrows a pooled socket, applies the read timeout, connects it if needed and wraps it. On
     * every failure path the socket goes back to the pool before an unchecked exception is thrown,
     * so callers never hold a socket unless they got a transport.
     */
    private TSocket getTransport(int socketTimeoutMs)
    {
        Socket socket = null;
        boolean createSuccess = false;
        // Both hostname and port must be set first. setHost sets only the hostname, so port stays
        // 0 until something else assigns it.
        if (hostname != null && port != 0)
        {
        	try {
        		socket = POOL.borrowObject();
        		// The timeout is set on each borrow because a pooled socket keeps whatever timeout
        		// its previous borrower used.
        		socket.setSoTimeout(socketTimeoutMs);
        	} catch (Exception e) {
				// If the socket was already borrowed when the failure happened,
        		// hand it back to the pool before rethrowing.
				try
				{
					if (socket != null)
					{
						POOL.returnObject(socket);
					}
				} catch (Exception ex) {
        			// Log since we want to know about this case, then rethrow.
        			Log.handleUnexpected(logger_thrift, ex);
        			throw new RuntimeException(ex);
				}
				Log.handleUnexpected(logger_thrift, e);
				throw new RuntimeException(e);
        	}

			try
			{
				// A socket that came back from an earlier checkout may already be connected, so
				// only a fresh one is connected here.
				if (!socket.isConnected())
				{
					// Connect the socket if it isn't connected yet.
					socket.connect(new InetSocketAddress(hostname, port));
				}
				TSocket tsocket = new TSocket(socket);
                // Set only once the TSocket exists. Any exception before this point makes the
                // finally block return the socket.
                createSuccess = true;
				return tsocket;
			}
			catch (IOException e)
			{
                Log.handleUnexpected(logger_thrift, e);
                throw new ThriftServerCommunicationException(
                        getErrorMessage(e));
			}
			catch (TTransportException e)
			{
                Log.handleUnexpected(logger_thrift, e);
                throw new ThriftServerCommunicationException(
                        getErrorMessage(e));
			} finally {
                if (!createSuccess)
                {
						try
						{
						    // If the transport could not be created, return the socket back to
                            // the pool.
							POOL.returnObject(socket);
						} catch (Exception e) {
                        // Log since we want to know about this case, then rethrow.
                            Log.handleUnexpected(logger_thrift, e);
                            throw new RuntimeException(e);
						}
                }
			}
        }
        else
        {
            throw new ThriftServerCommunicationException(
                    "Did you forget to initialize hostname and port of Thrift server?");
		}
    }

    /**
     * Uses the default SOCKET_TIMEOUT_MS of 23000 ms.
     */
    protected TProtocol _checkoutProtocol(String storeServiceName)
    {
        TSocket transport = getTransport(SOCKET_TIMEOUT_MS);
        TBinaryProtocol proto = new TBinaryProtocol(transport);

        return new TMultiplexedProtocol(proto, storeServiceName);
    }

    protected TProtocol _checkoutProtocol(String storeServiceName, int socketTimeoutMs)
    {
        TSocket transport = getTransport(socketTimeoutMs);
        TBinaryProtocol proto = new TBinaryProtocol(transport);

        return new TMultiplexedProtocol(proto, storeServiceName);
    }

    /**
     * The transport must be the TSocket made by _checkoutProtocol. Any failure, including a failed
     * cast, is logged and not rethrown.
     */
    protected void _checkinProtocol(TTransport transport)
    {
        try
		{
            POOL.returnObject(((TSocket)transport).getSocket());
		} catch (Exception e) {
            Log.handleUnexpected(logger_thrift, e);
		}
    }

    protected abstract String getErrorMessage(IOException e);

    protected abstract String getErrorMessage(TTransportException e);
}
