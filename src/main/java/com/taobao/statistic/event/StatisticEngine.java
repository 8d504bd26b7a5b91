/*
 * Builds and holds the statistics components, and each one receives this engine so it can reach
 * the others through the getters. Calls must follow an order: the constructor stores the context
 * and app key, and initComponents creates config, settings, storage, reporter, sender and related
 * parts. start then checks the native library and creates transport, the session buffer, the
 * uploader and the pipeline, and afterwards onResume and onPause follow the app's lifecycle.
 * shutdown stops uploading and closes storage, and release drops most references. Getters return
 * null for anything not yet created or already released.
 */
package com.taobao.statistic.event;

import android.content.Context;
import android.util.Log;

import com.taobao.statistic.BuildInfo;
import com.taobao.statistic.actions.stages.ActivityListener;
import com.taobao.statistic.actions.stages.FinalStage;
import com.taobao.statistic.actions.stages.SupplementStage;
import com.taobao.statistic.device.identity.DeviceInfoFactory;
import com.taobao.statistic.module.pipeline.Pipeline;
import com.taobao.statistic.module.trace.TraceCollector;
import com.taobao.statistic.module.channel.EventLogger;
import com.taobao.statistic.module.channel.Sender;
import com.taobao.statistic.module.sampling.Sampler;
import com.taobao.statistic.module.data.DataCache;
import com.taobao.statistic.module.queue.EventQueue;
import com.taobao.statistic.module.transport.Transport;

import org.usertrack.android.library.task.Scheduler;
import org.usertrack.android.utils.EngineHandler;
import org.usertrack.android.utils.EngineHelper;
import org.usertrack.android.utils.StringUtils;

import java.io.File;

public final class StatisticEngine {
    private String appKey = "";
    private com.ut.device.DeviceInfo deviceInfo = null;

    private Config config = null;
    private EngineHandler handler = null;
    private EngineHelper helper = null;
    private Settings settings = null;

    private Storage storage = null;
    private Monitor monitor = null;
    private EventQueue eventQueue = null;
    private SessionBuffer sessionBuffer = null;

    private Uploader uploader = null;
    private Sender sender = null;
    private Scheduler scheduler = null;
    private boolean initialized = false;
    private Context context = null;
    /**
     * Created first in initComponents; its onCaughtException receives write errors from
     * RecordBuffer.
     */
    private HshaEventQueue eventTracker = null;
    private Reporter reporter = null;
    private Heartbeat heartbeat = null;
    private DataCache dataCache = null;
    private Transport transport = null;
    private BuildInfo buildInfo = null;

    private Sampler sampler = null;
    private Pipeline pipeline = null;
    private boolean started = false;
    private DeviceMonitor deviceMonitor = null;
    private TraceCollector traceCollector = null;
    private EventLogger eventLogger = null;

    public StatisticEngine(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    /**
     * Instantiates the named class by reflection through its no-argument constructor; a class that
     * is missing or cannot be instantiated or accessed yields null.
     */
    private static BuildInfo loadBuild() {
        BuildInfo build = null;
        String buildClazz = "com.taobao.statistic.Build";
        if (!StringUtils.isEmpty(buildClazz)) {
            try {
                build = (BuildInfo) Class.forName(buildClazz).newInstance();
            } catch (ClassNotFoundException e) {

            } catch (InstantiationException e) {

            } catch (IllegalAccessException e) {

            }
        }
        return build;
    }

    public final Pipeline getPipeline() {
        return pipeline;
    }

    public final DeviceMonitor getDeviceMonitor() {
        return deviceMonitor;
    }

    /**
     * In debug mode, logs the version from the buildInfo field set by initComponents, or a fixed
     * fallback when none was found; the upload address is logged only when uploading is enabled.
     */
    public final void logBuildInfo() {
        if (settings.isDebug()) {
            loadBuild();
            if (buildInfo != null) {
                DebugLog.log(1, "BuildInfo", buildInfo.getVersion());
            } else {
                DebugLog.log(1, "BuildInfo", "Version(1.3.7)");
            }
        }
        if (settings.isUploadEnabled()) {
            DebugLog.log(2, "RequestUrl(Upload)", "http://upload.analytics.example/rest/ur");
        }
    }

    public final void setHandler(EngineHandler handler) {
        this.handler = handler;
    }

    /**
     * Order matters here: config gets its data directory and key before Storage reads them, and
     * the reporter exists before the sender is linked to it. The directory is ".UTSystemConfig",
     * then the separator, then the app's package name. This must run before start, which reads
     * settings, config, sampler and storage.
     */
    public final void initComponents() {
        eventTracker = new HshaEventQueue(this);
        sampler = new Sampler(this);
        buildInfo = loadBuild();
        config = new Config();
        config.setDataDir(".UTSystemConfig" + File.separator + context.getPackageName());
        config.setAppKey(appKey);
        settings = new Settings(this);
        storage = new Storage(context, appKey, config.getDataDir());
        reporter = new Reporter(this);
        sender = new Sender(this);
        sender.setReporter(reporter);
        heartbeat = new Heartbeat(this);
        traceCollector = new TraceCollector(this);
        eventLogger = new EventLogger(this);
        this.initialized = true;
    }

    public final void start() {
        if (!settings.isDebug()) {
            Log.i("TBSEngine", "TBSEngine:If you need to view the log, please call TBS.turnDebug() after SetEnvironment.");
        }
        // A missing load state disables config outright, while a failed load logs an error and
        // disables config only in debug mode.
        LoadState loadState = SoLoader.getInstance(this.context).getLoadState();
        if (loadState != null) {
            if (loadState.isLoaded()) {
                DebugLog.log(1, "TBSEngine", "SOManager validate and load success.");
            } else {
                Log.e("TBSEngine", "SOManager validate and load fail(Please copy armeabi,x86,mips folders to libs or copy so folder to assets).");
                if (settings.isDebug()) {
                    config.disable();
                }
            }
        } else {
            config.disable();
        }
        if (settings.isUploadEnabled()) {
            sampler.prepare();
            sampler.start();
        }

        // The parts below depend on storage and config from initComponents, and transport must
        // exist before any RecordBuffer saves, since saveBuffer reaches it through getTransport.
        deviceInfo = DeviceInfoFactory.create(this.context);
        deviceMonitor = new DeviceMonitor(this);
        this.helper = new EngineHelper();
        this.transport = new Transport(this.storage, this.config);
        this.dataCache = DataCache.create(this);

        this.scheduler = new Scheduler();
        this.eventQueue = new EventQueue();

        this.sessionBuffer = new SessionBuffer(this);

        this.uploader = new Uploader(this);
        this.monitor = new Monitor(this);
        // Stages are added in this order: uploader, activity listener, supplement, final; the
        // uploader is started only after the pipeline is built.
        pipeline = new Pipeline(this);
        pipeline.addStage(uploader);
        pipeline.addStage(new ActivityListener(this));
        pipeline.addStage(new SupplementStage(this));
        pipeline.addStage(new FinalStage(this));
        this.uploader.start();
    }

    /**
     * The sender is initialized only when not offline, not in test mode and not already ready, and
     * its reporter is set again after init. A heartbeat starts only when heartbeats are enabled, a
     * heartbeat object exists and the interval is positive.
     */
    public final void onResume() {
        if (!config.isOffline() && !config.isTestMode() && !sender.isReady()) {
            sender.init(context);
            sender.setReporter(reporter);
        }
        if (config.isHeartbeatEnabled() && heartbeat != null && config.getHeartbeatInterval() > 0) {
            heartbeat.start(config.getHeartbeatInterval());
        }

        started = true;
    }

    /**
     * Needs start to have run, since the pipeline is created there; the data cache is checked
     * because release clears it.
     */
    public final void onPause() {
        pipeline.stop();
        if (dataCache != null) {
            dataCache.onPause();
        }
    }

    /**
     * Uploading stops first, then the database is closed if storage has one, then storage is
     * flushed; this needs start, which creates the uploader.
     */
    public final void shutdown() {
        this.uploader.stop();
        if (storage.getDatabase() != null) {
            storage.getDatabase().close();
        }
        storage.flush();
    }

    /**
     * Clears the component references and the initialized flag but keeps the context, app key,
     * handler, device monitor, trace collector, event logger and started flag; initComponents and
     * start must run again before the cleared getters return anything.
     */
    public final void release() {
        eventTracker = null;
        transport = null;
        dataCache = null;
        heartbeat = null;
        monitor = null;
        uploader = null;
        sessionBuffer = null;
        eventQueue = null;
        scheduler = null;
        deviceInfo = null;
        sender = null;
        reporter = null;
        helper = null;
        pipeline = null;
        storage = null;
        settings = null;
        config = null;
        buildInfo = null;
        sampler = null;
        initialized = false;
    }

    public final Config getConfig() {
        return this.config;
    }

    public final Heartbeat getHeartbeat() {
        return heartbeat;
    }

    /**
     * Null until start creates it.
     */
    public final SessionBuffer getSessionBuffer() {
        return sessionBuffer;
    }

    public final HshaEventQueue getEventTracker() {
        return eventTracker;
    }

    public final Reporter getReporter() {
        return reporter;
    }

    public final Sender getSender() {
        return sender;
    }

    public final Context getContext() {
        return this.context;
    }

    public final Scheduler getScheduler() {
        return scheduler;
    }

    public final DataCache getDataCache() {
        return dataCache;
    }

    public final com.ut.device.DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public final Settings getSettings() {
        return settings;
    }

    public final Uploader getUploader() {
        return uploader;
    }

    public final Monitor getMonitor() {
        return this.monitor;
    }

    public final EngineHandler getHandler() {
        return handler;
    }

    public final EventQueue getEventQueue() {
        return eventQueue;
    }

    /**
     * Null until start creates it; RecordBuffer stores every packet through it.
     */
    public final Transport getTransport() {
        return transport;
    }

    public final Sampler getSampler() {
        return sampler;
    }

    public final TraceCollector getTraceCollector() {
        return traceCollector;
    }

    public final Storage getStorage() {
        return storage;
    }
}
