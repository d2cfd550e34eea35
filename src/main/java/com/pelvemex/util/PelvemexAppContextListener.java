/*
 * Starts and stops the server's background services as a servlet context listener, and tracks the
 * server's lifecycle state in a static field that other code reads through getServerState. Loading
 * the class configures Velocity to read templates from the classpath and sets the state to
 * STARTING. On context start it loads system properties and polls the configuration database until
 * its version check succeeds. It then starts the services in a fixed order, passing the
 * ReplManager, SnapshotManager and snapshot inventory instances into the deletion services that
 * need them, and marks the state RUNNING. On shutdown it stops the services one at a time through
 * stopService, which logs each failure and does not rethrow it.
 */
package com.pelvemex.util;

import com.pelvemex.api.perfmon.ApiPerformanceMonitoringService;
import com.pelvemex.cert.CertManagerImpl;
import com.pelvemex.collector.CollectorService;
import com.pelvemex.collector.SnapshotInventory;
import com.pelvemex.collector.SnapshotInventoryImpl;
import com.pelvemex.db.DatabaseOperation;
import com.pelvemex.db.GlobalVar;
import com.pelvemex.db.PersistenceException;
import com.pelvemex.event.EventService;
import com.pelvemex.ha.HaManager;
import com.pelvemex.ha.SyncDataService;
import com.pelvemex.histogram.HistogramManagerImpl;
import com.pelvemex.ipc.server.ThriftServerStarter;
import com.pelvemex.job.JobProgressDeletionService;
import com.pelvemex.job.JobScheduler;
import com.pelvemex.job.JobService;
import com.pelvemex.job.snapshot.CloudSnapshotDeletionService;
import com.pelvemex.job.snapshot.SnapshotDeletionService;
import com.pelvemex.job.snapshot.SnapshotHighFrequencyService;
import com.pelvemex.job.snapshot.SnapshotManager;
import com.pelvemex.license.LicenseManager;
import com.pelvemex.log.LogInterval;
import com.pelvemex.log.LogThrottler;
import com.pelvemex.nfsaccess.NFSAccessManager;
import com.pelvemex.oms.StorageObjectDeletionService;
import com.pelvemex.platform.MonitorLogService;
import com.pelvemex.platform.Platform;
import com.pelvemex.platform.SystemExecResult;
import com.pelvemex.platform.config.ApplianceManagerImpl;
import com.pelvemex.platform.dataTransfer.PelvemexAppServerState;
import com.pelvemex.profiler.phasetimer.PhaseTimerManagerImpl;
import com.pelvemex.qos.QoSManagerImpl;
import com.pelvemex.rbac.impl.RbacManagerImpl;
import com.pelvemex.recovery.RecoveryManagerImpl;
import com.pelvemex.recovery.SraManagerImpl;
import com.pelvemex.repl.ReplManager;
import com.pelvemex.rposnapshot.RPOSnapshotManagerImpl;
import com.pelvemex.sm.common.diag.DeadLockDetector;
import com.pelvemex.sm.common.management.ManagementService;
import com.pelvemex.snmp.SnmpManager;
import com.pelvemex.svg.manager.ServiceGroupManagerImpl;
import com.pelvemex.tps.TPSService;
import com.pelvemex.util.Log.Message;
import com.pelvemex.vm.SyncReplSecondaryUuidUpdatesService;
import com.pelvemex.vm.VCenterCacheService;
import com.pelvemex.vm.config.VmConfigManagerImpl;
import com.pelvemex.vm.hyperv.SmisIndicationManagerImpl;
import com.pelvemex.vm.hyperv.performance.HyperVPerformanceService;
import com.pelvemex.vm.rhev.OvfFileDeletionService;
import com.pelvemex.vm.vcenter.UuidGarbageCollectionService;
import com.pelvemex.warehouse.WarehouseManagerService;

import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.apache.velocity.app.Velocity;

/**
 * This class is responsible for all the servers/managers/services that need to
 * be started/stopped as part of the initialization of the application.
 * 
 * This is where different services of the TMS server gets started like, TPS,
 * JobScheduler, CollectorService etc.
 */

public class PelvemexAppContextListener implements ServletContextListener {

	private static final Logger logger = Logger.getLogger("webservice");

	// Services:
	// These service names are used as identifiers of the services, and when
	// there is a legitimate need to access the service. Example: JobScheduler.

	// TMS manager services
	public static final String SYNC_REPL_SEC_UUID_SERVICE_NAME = "SyncReplSecondaryUuidUpdates";
	public static final String CLOUD_SNAPSHOT_DELETION_SERVICE_NAME = "CloudSnapshotDeletionService";
	public static final String JOB_PROGRESS_DELETION_SERVICE_NAME = "JobProgressDeletionService";
	public static final String SMIS_INDICATION_SERVICE_NAME = "SmisIndicationService";
	public static final String SNAPSHOT_MANAGER_SERVICE_NAME = "SnapshotManagerService";
	public static final String SMIS_INDICATION_LISTENER_SERVICE_NAME = "SmisIndicationListenerService";
	public static final String FS_THRIFT_SERVER_WAITER_SERVICE_NAME = "FSThriftServerWaiterService";
	public static final String LICENSE_MANAGER_SERVICE_NAME = "LicenseManagerService";
	public static final String JOB_SCHEDULER_SERVICE_NAME = "JobScheduler";
	public static final String UUID_ASSOCIATION_SERVICE_NAME = "UuidAssociationService";
	public static final String RBAC_MANAGER_SERVICE_NAME = "RbacManagerService";
	public static final String SERVICE_GROUP_MANAGER_NAME = "ServiceGroupManagerService";
	public static final String RECOVERY_MANAGER_SERVICE_NAME = "RecoveryManagerService";
	public static final String CERT_MGMT_SERVICE_NAME = "CertManager";
	public static final String SRA_MANAGER_NAME = "SraManager";
	public static final String RPO_SNAPSHOT_MANAGER_NAME = "RPOSnapshotManagerService";
	public static final String QOS_MANAGER_NAME = "QoSManagerService";
	public static final String VM_CONFIG_MANAGER_NAME = "VmConfigManager";
	public static final String SHELF_CONFIG_MANAGER_NAME = "ShelfConfigManager";
	// Current state of the server.
	static PelvemexAppServerState serverState_;

	static {
		// Velocity template library is initialized here. This stuff should not
		// be here but for the time being, it is fine.
		Velocity.setProperty("resource.loader", "class");
		// Templates are resolved through the classpath resource loader, and Velocity's own logging
		// goes to the log4j logger named velocity.general.
		Velocity.setProperty("class.resource.loader.description",
				"Velocity Classpath Resource Loader");
		Velocity.setProperty("class.resource.loader.class",
				"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		Velocity.setProperty("runtime.log.logsystem.class",
				"org.apache.velocity.runtime.log.Log4JLogChute");
		Velocity.setProperty("runtime.log.logsystem.log4j.logger",
				"velocity.general");
		// An exception from init is discarded, so class loading still completes and the state
		// below is still set.
		try {
			Velocity.init();
		} catch (Exception e) {
		}

		// Set when the class loads, so getServerState returns STARTING rather than null if it is
		// read before contextInitialized runs.
		serverState_ = PelvemexAppServerState.STARTING;
	}

	/**
	 * @return current state of the TMS server
	 */
	public static PelvemexAppServerState getServerState() {
		// During startup the state moves through STARTING, WAITING_FOR_DB, STARTING_SERVICES and
		// RUNNING. It becomes FAILED if the database check fails and STOPPING on shutdown.
		return serverState_;
	}

	// Whether the alert service runs in the SNMP agent; if not,
	// MonitorLogService is run here instead.
	private static final Boolean alertSvcEnabled = Constants.getAsBoolean(
			"pelvemex.alert.service.enabled", true);

	// Services enumerated here
	ThriftServerStarter thriftServer_;
	/**
	 * These are created with new or obtained as singletons and kept so that contextDestroyed stops
	 * the same instances. A field stays null if its constructor or getInstance threw before the
	 * assignment.
	 */
	TPSService tpsService_;
	CollectorService collectorService_;
	HyperVPerformanceService hypervPerformanceService;
	MonitorLogService monitorLogService_;
	SyncDataService syncDataService_;
	VCenterCacheService vcenterCacheService_;

	/**
	 * Used only for the database-not-running message registered in contextInitialized, with its
	 * delay given in milliseconds.
	 */
	DelayLogThrottler delayThrottler = new DelayLogThrottler();

	/**
	 * Runs once when the web application starts. The property setup, the database wait, password
	 * encryption, the JobScheduler start and HA config init are not guarded, so an exception from
	 * any of them leaves the method early and no later service is started. Each service step after
	 * that catches Throwable, logs it with the service name and goes on, so RUNNING is reached
	 * even when some services failed to start.
	 */
	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		Log.log(Message.STARTUP);

		serverState_ = PelvemexAppServerState.STARTING;
		Log.log(Message.SERVICE_STATE_TRACE, serverState_);

		logger.info("com.pelvemex.platform.productid is "
				+ Platform.get().getProductId());
		logger.info("Pelvemex server version string is a30fd0ba5491");

		// Installed for every thread in the JVM, so uncaught errors in the service threads started
		// below also reach RunawayErrorHandler.
		Thread.setDefaultUncaughtExceptionHandler(new RunawayErrorHandler());

		// Setting the servlet context, so that any places where it is needed,
		// can use this instance to obtain it.
		//
		ServletContext sc = servletContextEvent.getServletContext();
		// Stored before the property loaders below run. The same context is later handed to
		// SessionCleanupService.
		SystemPropertiesUtil.getInstance().setServletContext(sc);

		// Load the default tomcat configuration in to the environment.
		//
		SystemPropertiesUtil.getInstance().loadDefaultTomcatWebXml();

		// Load the default properties in to the environment.
		//
		SystemPropertiesUtil.getInstance().loadAndSetTruProperties();

		// Create the custom properties if they don't exist.
		//
		SystemPropertiesUtil.getInstance().createCustomPropertiesIfNotExists();

		// Load the custom properties in to the environment.
		//
		SystemPropertiesUtil.getInstance().loadAndSetCustomProperties();

		// Let's log all the current system properties set in the environment.
		//
		Properties props = System.getProperties();
		// Logged at debug level after the custom properties, which are loaded last, so the output
		// shows the final property set.
		logger.debug(props.toString());

		logger.info("System supports dual DBs: " + Platform.get().isDualDb());

		// The detector runs on its own thread and checks at the interval that Constants supplies.
		new Thread(new DeadLockDetector(logger,
				Constants.getDeadlockDetectorIntervalMs())).start();

		// Log DB service traces at most once a minute.
		//
		LogThrottler.register(
				Message.DB_SERVICE_TRACE.getIdentifier(),
				LogInterval.ONE_MIN);

		// First, just make sure the DB process is running.
		//
		serverState_ = PelvemexAppServerState.WAITING_FOR_DB;
		Log.log(Message.SERVICE_STATE_TRACE, serverState_);

		try {

			// The delay property is in minutes and is converted to milliseconds. The default of 24
			// * 60 = 1440 minutes gives 1440 * 60000 = 86,400,000 ms, which is one day.
			delayThrottler
					.register(
							Message.CONFIGURATION_DB_NOT_RUNNING.getIdentifier(),
							Message.CONFIGURATION_DB_NOT_RUNNING,
							Constants
									.getAsLong(
											"configuration.database.not.running.reporting.delay.in.min",
											24 * 60) * 60000,
							Long.MAX_VALUE, true);

			// Polls with no upper bound. A nonzero exit value means the database is not up yet, so
			// the loop sleeps 2 seconds and asks again; only a zero exit value breaks out. At one
			// poll every 2 seconds, the one-minute throttle on DB_SERVICE_TRACE lets about one of
			// every 30 traces reach the log.
			while (true) {

				// Just get the db version.
				//
				SystemExecResult processResult = Platform.get()
						.getConfDbVersion();

				// A null result is treated as final and is not retried. The exception thrown here
				// is caught by the handler below, which logs it and throws again.
				if (processResult == null) {
					serverState_ = PelvemexAppServerState.FAILED;
					Log.log(Message.DB_SERVICE_TRACE,
							"Get DB db failed. Result is null.");

					throw new RuntimeException(
							"Get DB version via dbutil.sh script failed. Result is null.");
				}

				LogThrottler.log(Message.DB_SERVICE_TRACE, serverState_ + ", "
						+ processResult.toString());

				// Every poll is passed to the delay throttler, which decides whether the
				// not-running message is due yet.
				delayThrottler.log(
						Message.CONFIGURATION_DB_NOT_RUNNING.getIdentifier(),
						processResult.toString());

				// The version text itself is not inspected; the exit value alone decides whether
				// the database is ready.
				if (processResult.getExitValue() == 0) {
					break;
				}

				Thread.sleep(2000);
			}
		} catch (Throwable t) {
			// Catches both the null-result exception and an interrupted sleep. A new
			// RuntimeException with no message or cause then propagates out of contextInitialized
			// to the servlet container, so no service below is started and the state stays FAILED.
			serverState_ = PelvemexAppServerState.FAILED;
			Log.log(Message.SERVICE_STATE_TRACE, serverState_);

			Log.log(Message.DB_SERVICE_TRACE,
					"Failed to execute dbutil.sh script. "
							+ Log.backtrace(t));

			// Do not print back trace here.
			//
			throw new RuntimeException();
		}

		// Encrypt stored passwords where needed.
		//
		DbPasswordUtil.selectivelyEncryptPasswords();

		// Start all the services.
		serverState_ = PelvemexAppServerState.STARTING_SERVICES;
		// Steps after this point run only once the configuration database has answered its version
		// check.
		Log.log(Message.SERVICE_STATE_TRACE, serverState_);

		// Set event queue size to 0.3 * max number of vms supported by this
		// shelf
		try {
			// The queue size is 30% of the per-model VM limit, truncated by the int cast. For
			// example, 1000 VMs give 300, and 3 VMs give 0.9, which becomes 0. If the limit cannot
			// be read, the queue size is left as it was.
			int maxVm = Constants.getPerModelAsInt("pelvemex.max.vms.supported");
			EventService.setEventQueueSize((int) (maxVm * 0.3));
		} catch (Throwable t) {
			logger.debug("failed to find max # of vm.");
		}

		try {
			EventService.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"EventService",
					Log.backtrace(t));
		}

		// This start is outside any try block, so an exception here ends startup early and leaves
		// the state at STARTING_SERVICES.
		Log.log(Message.SERVICE_STARTING, JOB_SCHEDULER_SERVICE_NAME);
		JobScheduler.getInstance().start();
		Log.log(Message.SERVICE_STARTED, JOB_SCHEDULER_SERVICE_NAME);

		try {
			// For this manager and several below, only getInstance is called. Whatever setup they
			// do happens when the instance is obtained, and a failure there is logged in the same
			// way as a failed start.
			SraManagerImpl.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"SraManager",
					Log.backtrace(t));
		}

		try {
			// Start all background thread services for performance monitoring
			ApiPerformanceMonitoringService.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"ApiPerformanceMonitoringService",
					Log.backtrace(t));
		}

		// Initialize HA config manager
		HaManager.initHAConfig();

		try {
			CertManagerImpl.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"CertManager",
					Log.backtrace(t));
		}

		// Start the appliance manager
		try {
			ApplianceManagerImpl.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"ApplianceManager",
					Log.backtrace(t));
		}

		try {
			RbacManagerImpl.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					RBAC_MANAGER_SERVICE_NAME,
					Log.backtrace(t));
		}

		try {
			VmConfigManagerImpl.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					VM_CONFIG_MANAGER_NAME,
					Log.backtrace(t));
		}

		try {
			RPOSnapshotManagerImpl.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					RPO_SNAPSHOT_MANAGER_NAME,
					Log.backtrace(t));
		}

		try {
			QoSManagerImpl.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"QoSManagerService",
					Log.backtrace(t));
		}

		try {
			HistogramManagerImpl.getInstance().onServerStart();
			logger.debug("Starting workingset manager");
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"HistogramManagerService",
					Log.backtrace(t));
		}

		try {
			FSThriftServerStartupWaiter.getInstance();
		} catch (Throwable t) {
			Log.log(Message.UTIL_SERVICE_STARTUP_FAILED,
					FS_THRIFT_SERVER_WAITER_SERVICE_NAME,
					Log.backtrace(t));
		}

		try {
			NFSAccessManager.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"NFSAccessService",
					Log.backtrace(t));
		}

		try {
			JobService.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"JobService",
					Log.backtrace(t));
		}

		// Kept in a local variable so it can be injected into the snapshot services below. If
		// obtaining it throws, those services receive null instead.
		ReplManager replManager = null;
		try {
			replManager = ReplManager.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"ReplManagerService",
					Log.backtrace(t));
		}

		try {
			LicenseManager.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					LICENSE_MANAGER_SERVICE_NAME,
					Log.backtrace(t));
		}

		// Must come after ReplManager is obtained. If this step fails, SnapshotDeletionService
		// receives null as its snapshot manager.
		SnapshotManager snapshotManager = null;
		try {
			snapshotManager = SnapshotManager.getInstance();
			snapshotManager.setReplManager(replManager);
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					SNAPSHOT_MANAGER_SERVICE_NAME,
					Log.backtrace(t));
		}

		// Both collaborators are set before onServerStart, so the service starts with them already
		// in place.
		try {
			SnapshotDeletionService sds = SnapshotDeletionService.getInstance();
			sds.setSnapshotManager(snapshotManager);
			sds.setReplManager(replManager);
			sds.onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"SnapshotDeletionService",
					Log.backtrace(t));
		}

		// The cloud deletion service is wired with the inventory and the ReplManager obtained
		// above. A failure at any call in this block skips the rest of the block.
		SnapshotInventory snapshotInventory = null;
		try {
			snapshotInventory = SnapshotInventoryImpl.getInstance();
			CloudSnapshotDeletionService csds = CloudSnapshotDeletionService
					.getInstance();
			csds.setSnapshotInventory(snapshotInventory);
			csds.setReplManager(replManager);
			csds.onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					CLOUD_SNAPSHOT_DELETION_SERVICE_NAME,
					Log.backtrace(t));
		}

		try {
			StorageObjectDeletionService.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"StorageObjectDeletionService",
					Log.backtrace(t));
		}

		try {
			JobProgressDeletionService.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					JOB_PROGRESS_DELETION_SERVICE_NAME,
					Log.backtrace(t));
		}

		try {
			SmisIndicationManagerImpl.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					SMIS_INDICATION_SERVICE_NAME,
					Log.backtrace(t));
		}

		try {
			RecoveryManagerImpl.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					RECOVERY_MANAGER_SERVICE_NAME,
					Log.backtrace(t));
		}

		try {
			SnapshotHighFrequencyService.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"SnapshotHighFrequencyDeletionService",
					Log.backtrace(t));
		}

		try {
			// This step and a few later ones log SERVICE_START_FAILED on failure instead of
			// UTIL_SERVICE_STARTUP_FAILED.
			PlatformCleanupService.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.SERVICE_START_FAILED,
					"PlatformCleanupService",
					Log.backtrace(t));
		}

		try {
			// Receives the servlet context stored near the top of this method.
			new SessionCleanupService(sc).onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.SERVICE_START_FAILED,
					SessionCleanupService.class.getSimpleName(),
					Log.backtrace(t));
		}

		try {
			SnmpManager.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"SnmpManager",
					Log.backtrace(t));
		}

		try {
			vcenterCacheService_ = new VCenterCacheService();
			vcenterCacheService_.onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"VcenterCacheService",
					Log.backtrace(t));
		}

		try {
			Log.log(Message.SERVICE_STARTING, "TpsService");
			tpsService_ = new TPSService();
			tpsService_.onServerStart();
			Log.log(Message.SERVICE_STARTED, "TpsService");
		} catch (Throwable t) {
			Log.log(Message.UTIL_SERVICE_STARTUP_FAILED, "TpsService",
					Log.backtrace(t));
		}

		try {
			collectorService_ = new CollectorService();
			collectorService_.onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"CollectorService",
					Log.backtrace(t));
		}

		try {
			// Kept in a field so contextDestroyed can stop this same instance and then clear the
			// field.
			hypervPerformanceService = HyperVPerformanceService.getInstance();
			hypervPerformanceService.onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"HyperVPerformanceService",
					Log.backtrace(t));
		}

		// Runs here only when pelvemex.alert.service.enabled turns the SNMP agent's alert service
		// off. contextDestroyed checks the same flag before stopping it.
		if (!alertSvcEnabled) {
			logger.info("Alert service in SNMP agent is disabled, so starting MonitorLogService in tomcat");

			try {
				monitorLogService_ = new MonitorLogService();
				monitorLogService_.onServerStart();
			} catch (Throwable t) {
				Log.log(
						Message.UTIL_SERVICE_STARTUP_FAILED,
						"MonitorLogService",
						Log.backtrace(t));
			}
		}

		try {
			syncDataService_ = new SyncDataService();
			syncDataService_.onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"SyncDataService",
					Log.backtrace(t));
		}

		try {
			Log.log(Message.SERVICE_STARTING, "UuidGarbageCollectionService");
			UuidGarbageCollectionService.getInstance().onServerStart();
			Log.log(Message.SERVICE_STARTED, "UuidGarbageCollectionService");
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"UuidGarbageCollectionService",
					Log.backtrace(t));
		}

		try {
			Log.log(Message.SERVICE_STARTING, "WarehouseService");
			WarehouseManagerService.getInstance();
			Log.log(Message.SERVICE_STARTED, "WarehouseService");
		} catch (Throwable t) {
			Log.log(Message.UTIL_SERVICE_STARTUP_FAILED, "WarehouseService",
					Log.backtrace(t));
		}

		try {
			OvfFileDeletionService.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"OvfFileDeletionService",
					Log.backtrace(t));
		}

		try {
			PerformanceDbMonitorService.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.SERVICE_START_FAILED,
					"PerformanceDbMonitorService",
					Log.backtrace(t));
		}

		try {
			SnapshotMonitorService.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.SERVICE_START_FAILED,
					"SnapshotMonitorService",
					Log.backtrace(t));
		}

		try {
			SnapshotInventoryImpl.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.SERVICE_START_FAILED,
					"SnapshotInventoryMangerService",
					Log.backtrace(t));
		}

		try {
			PhaseTimerManagerImpl.getInstance();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					"PhaseTimerManager",
					Log.backtrace(t));
		}

		// The Thrift server starts near the end, after the managers and services above have been
		// obtained.
		try {
			Log.log(Message.SERVICE_STARTING, "ThriftServer");
			thriftServer_ = new ThriftServerStarter();
			thriftServer_.onServerStart();
			Log.log(Message.SERVICE_STARTED, "ThriftServer");
		} catch (Throwable t) {
			Log.log(Message.UTIL_SERVICE_STARTUP_FAILED, "ThriftServer",
					Log.backtrace(t));

		}

		try {
			ServiceGroupManagerImpl.getInstance().onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					SERVICE_GROUP_MANAGER_NAME,
					Log.backtrace(t));
		}

		try {
			SyncReplSecondaryUuidUpdatesService.getInstance()
					.onServerStart();
		} catch (Throwable t) {
			Log.log(
					Message.UTIL_SERVICE_STARTUP_FAILED,
					SYNC_REPL_SEC_UUID_SERVICE_NAME,
					Log.backtrace(t));
		}

		// Reached whenever the database check passed and no unguarded step threw, even if some
		// services logged start failures.
		serverState_ = PelvemexAppServerState.RUNNING;
		Log.log(Message.SERVICE_STATE_TRACE, serverState_);
	}

	/**
	 * Stops the field-held services first, clearing each field after stopping it so the listener
	 * drops its reference, and then the singletons obtained through getInstance. Every stop goes
	 * through stopService, so one failing service does not prevent the rest from stopping.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		serverState_ = PelvemexAppServerState.STOPPING;
		stopService(syncDataService_, "SyncDataService");
		if (!alertSvcEnabled) {
			stopService(monitorLogService_, "MonitorLogService");
		}
		stopService(collectorService_, "CollectorService");
		collectorService_ = null;
		stopService(hypervPerformanceService, "HyperVPerformanceService");
		hypervPerformanceService = null;
		stopService(tpsService_, "TpsService");
		tpsService_ = null;
		stopService(thriftServer_, "ThriftServer");
		thriftServer_ = null;
		stopService(vcenterCacheService_, "VcenterCacheService");
		vcenterCacheService_ = null;
		// These singletons are looked up again because the local variables from contextInitialized
		// no longer exist.
		stopService(ReplManager.getInstance(), "ReplManagerService");
		stopService(NFSAccessManager.getInstance(), "NFSAccessService");
		stopService(SnapshotDeletionService.getInstance(),
				"SnapshotDeletionService");
		stopService(StorageObjectDeletionService.getInstance(),
				"StorageObjectDeletionService");
		stopService(EventService.getInstance(), "EventService");
		stopService(PlatformCleanupService.getInstance(),
				"PlatformCleanupService");
		stopService(UuidGarbageCollectionService.getInstance(),
				"UuidGarbageCollectionService");
		stopService(ApiPerformanceMonitoringService.getInstance(),
				"ApiPerformanceMonitoringService");
		stopService(WarehouseManagerService.getInstance(), "WarehouseService");
		stopService(OvfFileDeletionService.getInstance(),
				"OvfFileDeletionService");
		stopService(PerformanceDbMonitorService.getInstance(),
				"PerformanceDbMonitorService");
		stopService(SnapshotMonitorService.getInstance(),
				"SnapshotMonitorService");
		stopService(SnapshotHighFrequencyService.getInstance(),
				"SnapshotHighFrequencyDeletionService");

		// The cast gives stopService the ManagementService type it requires.
		stopService(
				(SnapshotInventoryImpl) SnapshotInventoryImpl
						.getInstance(),
				"SnapshotInventoryMangerService");

		stopService(PhaseTimerManagerImpl.getInstance(), "PhaseTimerManager");

		stopService(HistogramManagerImpl.getInstance(), "HistogramManagerService");

		// Logged after all services are stopped and before the optional coverage dump.
		Log.log(Message.SHUTDOWN);

		// log coverage report for e2e tests.
		if (Constants.getAsBoolean("e2e.enable.cobertura.coverage.collection", false)) {
			// Runs only when the e2e coverage property is true; the property defaults to false.
			logger.debug("Collecting cobertura coverage results");

			try {
				final String className = "net.sourceforge.cobertura.coveragedata.ProjectData";
				final String methodName = "saveGlobalProjectData";
				// Looked up by name, so the coverage library is needed at runtime only when this
				// option is on. A missing class or method is caught below and logged as an error.
				final Class<?> saveClass = Class.forName(className);
				final Method saveMethod = saveClass.getDeclaredMethod(methodName);
				// Invoked with a null receiver, which reflection accepts only for a static method.
				// Otherwise the resulting exception is caught and logged like any other failure.
				saveMethod.invoke(null);
			} catch (Throwable t) {
				logger.error("Code coverage results not collected. Reason: " + Log.backtrace(t));
			}
		}
	}

	// Checks if db is ready by getting db version.
	//
	long getDbVersion(DatabaseOperation.DatabaseId databaseId) {
		// Retries GlobalVar.getDatabaseVersion every 2 seconds until it returns, and gives up once
		// the total sleep time exceeds the configured maximum. With a 10,000 ms maximum, the
		// waited time after each failure goes 2000, 4000, 6000, 8000, 10000 (not yet over the
		// limit) and then 12000, so six attempts are made before the RuntimeException.
		long maxWaitInMs = Constants.getDbReadyMaxWaitMs();

		long waitedInMs = 0;

		long sleepTime = 2000;

		while (true) {

			try {
				return GlobalVar.getDatabaseVersion(databaseId);
			} catch (PersistenceException ex) {

				logger.warn("DB is not ready", ex);
			}

			try {
				// Counted before sleeping, so an interrupted sleep still uses its full 2 seconds
				// of the budget. The interruption itself is discarded.
				waitedInMs += sleepTime;

				Thread.sleep(sleepTime);
			} catch (Exception e) {
			}

			// The comparison is strictly greater. A maximum of 0 still allows one attempt and one
			// 2-second sleep before throwing.
			if (waitedInMs > maxWaitInMs) {
				throw new RuntimeException("Postgres DB is not running");
			}
		}
	}

	/**
	 * Any Throwable from onServerStop, including a NullPointerException when the service reference
	 * is null, is logged with the service name and not rethrown. Callers can therefore stop
	 * services in sequence without guarding each call.
	 */
	private void stopService(ManagementService service, String serviceName) {
		try {
			service.onServerStop();
		} catch (Throwable t) {
			Log.log(
					Message.SERVICE_STOP_FAILED,
					serviceName,
					Log.backtrace(t));
		}
	}
}
