/*
 * Runs a Thrift server that accepts connections in one loop and hands each one to a
 * ThreadPoolExecutor worker, which serves requests on that connection until the client finishes or
 * the server stops. serve() blocks the calling thread. It listens, then accepts in a loop guarded
 * by the volatile stopped_ flag, counting rejections, accept errors and other failures that happen
 * while the server is not stopped. When a successful accept sees the failure count at a trigger
 * value, it publishes a high-priority thread-dump event. stop() is called from another thread: it
 * sets the flag and interrupts the transport, after which serve() shuts the pool down, waits up to
 * the stop timeout and clears the serving state.
 */
package com.pelvemex.ipc.server;

import com.pelvemex.crashpoints.CrashpointManagerImpl;
import com.pelvemex.event.Event;
import com.pelvemex.event.EventPriority;
import com.pelvemex.event.EventService;
import com.pelvemex.event.EventType;
import com.pelvemex.sm.common.diag.ThreadDumper;
import com.pelvemex.util.PelvemexDebugLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A thread-pool based Thrift server.
 *
 */
public class PelvemexTThreadPoolServer extends TServer {

    public static final PelvemexDebugLogger LOGGER = PelvemexDebugLogger.getLogger("management");
    private static final int ACTIVE_JOB_THRESHOLD = 6;
    /**
     * Shared by all instances. Each constructor adds 10 and 20, and the set keeps one copy of
     * each, so it holds just those two values.
     */
    private static final Set<Integer> failureCountTriggers = new HashSet<Integer>();
    private ThreadPoolExecutor executorService_;
    /**
     * Volatile because stop() writes it from another thread while the accept loop and every worker
     * read it.
     */
    private volatile boolean stopped_;
    private final TimeUnit stopTimeoutUnit;
    private final long stopTimeoutVal;


    /**
     * Builder-style settings read once by the constructor: minWorkerThreads and maxWorkerThreads
     * become the pool's core and maximum sizes, and queueSize picks the queue type.
     */
    public static class Args extends AbstractServerArgs<Args> {
        public int minWorkerThreads = 8;
        public int maxWorkerThreads = Integer.MAX_VALUE;
        public int stopTimeoutVal = 60;
        /**
         * Zero selects a direct hand-off queue; any positive value selects a bounded queue of that
         * capacity.
         */
        public int queueSize = 0;
        public TimeUnit stopTimeoutUnit = TimeUnit.SECONDS;

        public Args(TServerTransport transport) {
            super(transport);
        }

        public Args minWorkerThreads(int n) {
            minWorkerThreads = n;
            return this;
        }

        public Args maxWorkerThreads(int n) {
            maxWorkerThreads = n;
            return this;
        }
    }

    public PelvemexTThreadPoolServer(Args args) {
        super(args);
        failureCountTriggers.add(10);
        failureCountTriggers.add(20);

        // calibrate the executor service queue type
        BlockingQueue<Runnable> executorQueue;

        LOGGER.debug("PelvemexTThreadPoolServer queueSize is " + args.queueSize); 
        // With a SynchronousQueue each task goes straight to a thread, so once maxWorkerThreads
        // are busy execute() throws RejectedExecutionException. With a bounded
        // LinkedBlockingQueue, threads beyond the core count start only when the queue is full.
        if (args.queueSize == 0) {
            executorQueue = new SynchronousQueue<Runnable>();
        }
        else {
            executorQueue = new LinkedBlockingQueue<Runnable>(args.queueSize);
        }
        stopTimeoutUnit = args.stopTimeoutUnit;
        stopTimeoutVal = args.stopTimeoutVal;
        // Threads above the core size are retired after 60 seconds idle.
        executorService_ = new ThreadPoolExecutor(args.minWorkerThreads,
                                                  args.maxWorkerThreads,
                                                  60,
                                                  TimeUnit.SECONDS,
                                                  executorQueue);
    }

    public int getActiveCount() {
        return executorService_.getActiveCount();
    }

    public int getMaximumPoolSize() {
        return executorService_.getMaximumPoolSize();
    }

    public int getQueueSize() {
        return executorService_.getQueue().size();
    }

    public int getQueueRemainingCapacity() {
        return executorService_.getQueue().remainingCapacity();
    }

    /**
     * Useful for debugging.
     */
    private String printExecutorStats() {
        StringBuilder buf = new StringBuilder();
        buf.append("corePoolSize: ");
        buf.append(executorService_.getCorePoolSize());
        buf.append(", poolSize: ");
        buf.append(executorService_.getPoolSize());
        buf.append(", largestPoolSize: ");
        buf.append(executorService_.getLargestPoolSize());
        buf.append(", maxPoolSize: ");
        buf.append(executorService_.getMaximumPoolSize());
        buf.append(", activeCount: ");
        buf.append(executorService_.getActiveCount());
        buf.append(", queueSize: ");
        buf.append(executorService_.getQueue().size());
        return buf.toString();
    }

    @Override
    public void serve() {
        try {
            // If listening fails, the method returns before serving is set, so neither the accept
            // loop nor the pool shutdown runs.
            serverTransport_.listen();
        }
        catch (TTransportException ttx) {
            LOGGER.error("Error occurred during listening. StackTrace: " + ExceptionUtils.getStackTrace(ttx));
            return;
        }

        stopped_ = false;
        setServing(true);
        int failureCount = 0;
        int threadDumpFailureCount = 0;
        // Each pass accepts at most one client, and any exception lands in a catch below, so the
        // loop keeps going until stop() sets stopped_.
        while (!stopped_) {
            TTransport client = null;
            try {
                client = serverTransport_.accept();
                WorkerProcess wp = new WorkerProcess(client);
                // Executor stats are only logged while many jobs are active
                if (canLog()) {
                    LOGGER.debug("Before: " + printExecutorStats() + ", failureCount: " + failureCount);
                }

                // This runs on every accepted connection. A dump event is published once when the
                // count has reached exactly 10, and once at 20.
                if (failureCount != threadDumpFailureCount && checkFailureCountAndGenerateThreadDump(failureCount)) {
                    // Remembering the count that fired keeps a later accept at the same count from
                    // publishing again. The check only runs after a successful accept, so if the
                    // count goes from 9 through two failed accepts to 11, no event is published at
                    // 10.
                    threadDumpFailureCount = failureCount;
                }
                CrashpointManagerImpl.getInstance().exceptionPoint(
                        "com.pelvemex.ipc.server.PelvemexTThreadPoolServer.exceptionPoint");

                // Runs the worker on a pool thread; when the pool and queue are full, this throws
                // RejectedExecutionException instead of blocking.
                executorService_.execute(wp);
            }
            catch (RejectedExecutionException ree) {
                LOGGER.debug(printExecutorStats());
                // No worker took the client, so its connection is closed here.
                client.close();
                // Failures seen once stopped_ is set are not counted toward the dump triggers.
                if (!stopped_) {
                    failureCount++;
                    LOGGER.warn("Execution rejected. Failure count: " + failureCount + ". StackTrace: "
                            + ExceptionUtils.getStackTrace(ree));
                }
            }
            catch (TTransportException ttx) {
                LOGGER.debug5(printExecutorStats());
                // stop() interrupts the transport, which makes a blocked accept throw here;
                // stopped_ is already true by then, so it is not counted as a failure.
                if (!stopped_) {
                    failureCount++;
                    LOGGER.debug5("Transport error occurred during acceptance of message. Failure count: "
                            + failureCount + ". StackTrace: " + ExceptionUtils.getStackTrace(ttx));
                }
            }
            catch (Throwable e)
            {
                LOGGER.debug(printExecutorStats());
                if (!stopped_) {
                    failureCount++;
                    LOGGER.warn("Unexpected error. Failure count: " + failureCount + ". StackTrace: "
                            + ExceptionUtils.getStackTrace(e));
                }
            }
        }

        // No new workers are taken after this; running workers leave their loop at their next
        // check of stopped_.
        executorService_.shutdown();

        // Example: the default of 60 SECONDS gives 60000 ms. If the wait is interrupted 15000 ms
        // in, the next wait is 45000 ms, and once the remainder goes negative the loop ends
        // without waiting further.
        long timeoutMS = stopTimeoutUnit.toMillis(stopTimeoutVal);
        long now = System.currentTimeMillis();
        while (timeoutMS >= 0) {
            try {
                executorService_.awaitTermination(timeoutMS, TimeUnit.MILLISECONDS);
                // Breaks after any completed wait, whether or not all workers finished in time.
                break;
            }
            catch (InterruptedException ix) {
                long newnow = System.currentTimeMillis();
                timeoutMS -= (newnow - now);
                now = newnow;
            }
        }
        setServing(false);
    }

    @Override
    public void stop() {
        stopped_ = true;
        // Interrupting the server transport unblocks a pending accept(), so the loop sees stopped_
        // without waiting for another client.
        serverTransport_.interrupt();
    }

    private class WorkerProcess implements Runnable {

        /**
         * Client that this services.
         */
        private TTransport client_;

        /**
         * Creates a worker for the given client.
         *
         * @param client Transport to process
         */
        private WorkerProcess(TTransport client) {
            client_ = client;
        }

        /**
         * Processes requests from the client until the server stops or the client is done.
         */
        public void run() {
            TProcessor processor = null;
            TTransport inputTransport = null;
            TTransport outputTransport = null;
            TProtocol inputProtocol = null;
            TProtocol outputProtocol = null;
            try {
                // A processor is obtained per client, and separate input and output transports and
                // protocols are built from the server's factories.
                processor = processorFactory_.getProcessor(client_);
                inputTransport = inputTransportFactory_.getTransport(client_);
                outputTransport = outputTransportFactory_.getTransport(client_);
                inputProtocol = inputProtocolFactory_.getProtocol(inputTransport);
                outputProtocol = outputProtocolFactory_.getProtocol(outputTransport);
                // Each process() call handles one request. The loop ends when process() returns
                // false or the server has stopped, and stopped_ is checked only between requests.
                while (!stopped_ && processor.process(inputProtocol, outputProtocol)) {
                }
            }
            catch (TTransportException ttx) {
                // Transport errors end the connection without logging
            }
            catch (TException tx) {
                // Reached only for TException types other than TTransportException, which the
                // earlier catch takes.
                LOGGER.error("Thrift error occurred during processing of message.", tx);
            }
            catch (Exception x) {
                LOGGER.error("Error occurred during processing of message.", x);
            }

            // Both transports are closed after a normal end or any caught exception; the null
            // checks cover a failure before they were built.
            if (inputTransport != null) {
                inputTransport.close();
            }

            if (outputTransport != null) {
                outputTransport.close();
            }
        }
    }

    // Logging is allowed only when the number of active jobs exceeds a threshold
    public boolean canLog() {
        // True only with at least 7 active workers, since the test is strictly greater than 6.
        return executorService_.getActiveCount() > ACTIVE_JOB_THRESHOLD;
    }

    /**
     * A Throwable records the stack where it is created, so the text is the calling thread's stack
     * under a header line for that empty-message Throwable.
     */
    private String dumpCurrentThread() {
        // 1. Creating a StringWriter
        StringWriter sw = new StringWriter();
        // 2. Creating an anonymous Throwable and redirecting
        // the printStackTrace to the StringWriter
        new Throwable("").printStackTrace(new PrintWriter(sw));
        // 3. Retrieving the stack trace from the StringWriter
        String stackTrace = sw.toString();
        return stackTrace;
    }

    private String dumpThreads() {
        // Passing true twice asks for locked monitors and ownable synchronizers in each
        // ThreadInfo.
        ThreadMXBean tbean = ManagementFactory.getThreadMXBean();
        ThreadInfo[] infos = tbean.dumpAllThreads(true, true);
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        // Each thread's entry follows a newline, after two leading blank lines.
        for (ThreadInfo info : infos) {
            sb.append("\n");
            sb.append(ThreadDumper.dump(info));
        }
        return sb.toString();
    }

    private boolean canGenerateThreadDump(int failureCount) {
        // Only the exact values in failureCountTriggers, 10 and 20, qualify; 11 or 25 return
        // false.
        if (failureCountTriggers.contains(failureCount)) {
            return true;
        }
        return false;
    }

    /**
     * Publishes an event requesting a Tomcat thread dump if the failureCount is equal to 10 or 20
     * 
     * @param failureCount
     * @return true if a threaddump is requested, false otherwise.
     */
    boolean checkFailureCountAndGenerateThreadDump(int failureCount)
    {
        if (canGenerateThreadDump(failureCount)) {
            // Only an event is published here, on the accept thread; the dump itself is not taken
            // in this class.
            Event event = new Event(EventType.GENERATE_TOMCAT_THREADDUMP, "PelvemexTThreadPoolServer.server()",
                    EventPriority.HIGH);
            EventService.getInstance().publish(event);
            return true;
        }
        return false;
    }
}
