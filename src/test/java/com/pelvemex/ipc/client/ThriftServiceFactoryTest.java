/*
 * Runs the client factory against a thread-pool server on a free port, where one multiplexed
 * processor serves two services by name. Each test checks out a protocol for a service name,
 * writes a raw call and reads the reply, then checks the transport back in so that a later
 * checkout can take the same socket from the pool. Client fixes the host, the port and the error
 * texts, so the messages wrapped in ThriftServerCommunicationException can be compared exactly.
 */
package com.pelvemex.ipc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.pelvemex.ipc.generated.SystemManagement;
import com.pelvemex.ipc.generated.UiPhoneHome;
import com.pelvemex.ipc.server.PelvemexTThreadPoolServer;
import com.pelvemex.ipc.server.SystemManagementHandler;
import com.pelvemex.ipc.server.ThriftServerRunnable;
import com.pelvemex.ipc.server.ThriftServerStarter;
import com.pelvemex.ipc.server.UiPhoneHomeHandler;
import com.pelvemex.ipc.thrift.TMultiplexedProcessor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;
import org.junit.Test;

public class ThriftServiceFactoryTest {

    /** A client as the product's clients are: host and port set, its own error messages. */
    static class Client extends ThriftServiceFactory {
        Client(String host, int port) {
            hostname = host;
            this.port = port;
        }

        /**
         * The factory reports a refused connect with this text;
         * nothingListeningReturnsTheSocketToThePool expects it for a port with nothing listening.
         */
        @Override
        protected String getErrorMessage(IOException e) {
            return "Thrift server unreachable";
        }

        @Override
        protected String getErrorMessage(TTransportException e) {
            return "Thrift transport failed";
        }
    }

    @Test
    public void callsBothServicesOnOnePooledSocket() throws Exception {
        // Port 0 lets the system pick a free port. The listener is bound before the server thread
        // starts, so the client can connect at once without waiting for serving to begin.
        ServerSocket listener = new ServerSocket(0);
        TMultiplexedProcessor processor = new TMultiplexedProcessor();
        processor.registerProcessor("SystemManagement",
                new SystemManagement.Processor<SystemManagement.Iface>(new SystemManagementHandler()));
        processor.registerProcessor("UiPhoneHome",
                new UiPhoneHome.Processor<UiPhoneHome.Iface>(new UiPhoneHomeHandler()));
        PelvemexTThreadPoolServer.Args args = new PelvemexTThreadPoolServer.Args(new TServerSocket(listener));
        args.processor(processor);
        args.minWorkerThreads(0).maxWorkerThreads(8);
        PelvemexTThreadPoolServer server = new PelvemexTThreadPoolServer(args);
        Thread thread = new Thread(new ThriftServerRunnable(listener.getLocalPort(), server));
        thread.start();
        Client client = new Client("localhost", listener.getLocalPort());
        try {
            TProtocol systemManagement = client._checkoutProtocol("SystemManagement");
            // The status method exists in neither service, so an UNKNOWN_METHOD reply shows that
            // the call was routed to a registered processor.
            assertUnknownMethod(systemManagement);
            Socket socket = ((TSocket) systemManagement.getTransport()).getSocket();
            client._checkinProtocol(systemManagement.getTransport());

            TProtocol uiPhoneHome = client._checkoutProtocol("UiPhoneHome");
            // The same socket now serves a different service name, so pooled connections are
            // shared by all services of one factory.
            assertSame(socket, ((TSocket) uiPhoneHome.getTransport()).getSocket());
            assertUnknownMethod(uiPhoneHome);
            socket.close();

            // The multiplexer fails an unregistered service and closes the connection.
            TProtocol unknown = client._checkoutProtocol("NoSuchService");
            // This call runs outside the inner try, so the checkout above must hand out a
            // connection that can still be written, even though the pooled socket was just closed.
            call(unknown);
            try {
                unknown.readMessageBegin();
                fail("the multiplexer answered an unregistered service");
            } catch (TTransportException expected) {
            }
            // The transport is closed rather than checked in, so the connection the server dropped
            // is not put back into the pool.
            unknown.getTransport().close();
        } finally {
            server.stop();
            thread.join(10000);
        }
    }

    @Test
    public void hostUnset() {
        try {
            // The expected text differs from Client's connect-failure message, so the host check
            // must come before any connect attempt.
            new Client(null, ThriftServerStarter.port)._checkoutProtocol("SystemManagement");
            fail();
        } catch (ThriftServerCommunicationException e) {
            assertEquals("Did you forget to initialize hostname and port of Thrift server?", e.getMessage());
        }
    }

    @Test
    public void nothingListeningReturnsTheSocketToThePool() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Client client = new Client("localhost", closed.getLocalPort());
        try {
            client._checkoutProtocol("SystemManagement", 1000);
            fail();
        } catch (ThriftServerCommunicationException e) {
            assertEquals("Thrift server unreachable", e.getMessage());
        }
        // The pool is a private field of the factory. It is read by reflection to count what the
        // failed checkout left behind.
        Field poolField = ThriftServiceFactory.class.getDeclaredField("POOL");
        poolField.setAccessible(true);
        SocketPool pool = (SocketPool) poolField.get(client);
        // Returned, and dropped: a socket whose connect failed cannot connect again.
        assertEquals(0, pool.getNumActive());
        assertEquals(0, pool.getNumIdle());
    }

    /**
     * Writes one whole CALL message for status, with an empty argument struct and sequence id 1.
     * It flushes so the server gets the message before the caller waits, and it reads nothing
     * itself.
     */
    private static void call(TProtocol protocol) throws TException {
        protocol.writeMessageBegin(new TMessage("status", TMessageType.CALL, 1));
        protocol.writeStructBegin(new TStruct("status_args"));
        protocol.writeFieldStop();
        protocol.writeStructEnd();
        protocol.writeMessageEnd();
        protocol.getTransport().flush();
    }

    /**
     * Reads the EXCEPTION reply through to readMessageEnd, so the protocol ends on a message
     * boundary and can be checked in or used for the next call.
     */
    private static void assertUnknownMethod(TProtocol protocol) throws TException {
        call(protocol);
        assertEquals(TMessageType.EXCEPTION, protocol.readMessageBegin().type);
        assertEquals(TApplicationException.UNKNOWN_METHOD, TApplicationException.readFrom(protocol).getType());
        protocol.readMessageEnd();
    }
}
