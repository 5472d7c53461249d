package com.c.a.tracking;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the tracker. Each tracked call becomes a {@link QueryMap} event, stamped with its
 * time in "wt.ets", and is processed in order on the tracker's own thread.
 */
public class Tracker
{
	private static Tracker instance;

	/**
	 * One thread runs setup, events and config changes in the order they were asked for.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Map<String, String> extraParams = new HashMap<String, String>();
	private Context context;
	private ConfigManager configManager;
	private EventQueue eventQueue;
	private SessionTracker sessionTracker;
	private HttpClient httpClient;
	private ConnectivityReceiver connectivityReceiver;
	private RemoteConfigPoller remoteConfigPoller;

	/**
	 * Sets the tracker up once for the given application: cleanup of old files, config load, then
	 * (through the {@link Dispatcher}) initialization and the referrer check, and page tracking of
	 * every Activity.
	 */
	public static synchronized void init(Context context)
	{
		if (instance != null && instance.context == context)
			return;

		Tracker tracker = new Tracker();
		tracker.context = context;
		instance = tracker;

		tracker.execute(new CleanupTask(tracker));
		tracker.execute(new LoadConfigTask(tracker));

		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
	}

	public static synchronized Tracker getInstance()
	{
		if (instance == null)
			instance = new Tracker();
		return instance;
	}

	public void startPage(String name, Map<String, String> customData)
	{
		startPage(name, customData, false);
	}

	/**
	 * @param automatic true for the automatic Activity calls, which ACTIVITY_AUTOMATICS_ENABLED
	 *                  can turn off.
	 */
	public void startPage(String name, Map<String, String> customData, boolean automatic)
	{
		trackPage(name, "start", customData, automatic);
	}

	public void resumePage(String name, Map<String, String> customData)
	{
		trackPage(name, "resume", customData, false);
	}

	public void pausePage(String name, Map<String, String> customData)
	{
		trackPage(name, "pause", customData, false);
	}

	public void stopPage(String name, Map<String, String> customData, boolean automatic)
	{
		trackPage(name, "stop", customData, automatic);
	}

	public void endPage(String name, Map<String, String> customData)
	{
		trackPage(name, "end", customData, false);
	}

	/**
	 * Tracks the showing of a screen.
	 *
	 * @param path         screen path (sent as "dcsuri")
	 * @param description  screen title (sent as "WT.ti")
	 * @param type         screen type (sent as "WT.ev")
	 * @param customData   extra params, may be null
	 * @param contentGroup content group (sent as "WT.cg_n"), may be null
	 */
	public void trackScreen(String path, String description, String type, Map<String, String> customData, String contentGroup)
	{
		QueryMap params = new QueryMap();
		params.storeValue("WT.sys", "screen");
		params.storeValue("WT.ev", type);
		params.storeValue("WT.cg_n", contentGroup);
		params.putAll(customData);
		track(path, description, params);
	}

	/**
	 * Tracks an action of the user.
	 *
	 * @param path        event path (sent as "dcsuri")
	 * @param description event title (sent as "WT.ti")
	 * @param type        event type (sent as "WT.ev")
	 * @param customData  extra params, may be null
	 */
	public void trackEvent(String path, String description, String type, Map<String, String> customData)
	{
		QueryMap params = new QueryMap();
		params.storeValue("WT.sys", "event");
		params.storeValue("WT.ev", type);
		params.putAll(customData);
		track(path, description, params);
	}

	/**
	 * Adds a param to every event tracked from now on.
	 */
	public void setExtraParam(String key, String value)
	{
		synchronized (extraParams)
		{
			extraParams.put(key, value);
		}
	}

	protected void track(String path, String description, QueryMap params)
	{
		track(path, description, params, false);
	}

	private void trackPage(String name, String state, Map<String, String> customData, boolean automatic)
	{
		QueryMap params = new QueryMap();
		params.storeValue("WT.sys", state);
		params.putAll(customData);
		track(name, name, params, automatic);
	}

	/**
	 * Path and title come first, so params of the same name do not replace them.
	 */
	private void track(String path, String description, QueryMap params, boolean automatic)
	{
		QueryMap event = new QueryMap();
		event.storeValue("dcsuri", path);
		event.storeValue("WT.ti", description);
		event.storeValue("wt.ets", String.valueOf(System.currentTimeMillis()));
		event.putAll(params);
		synchronized (extraParams)
		{
			event.putAll(extraParams);
		}
		execute(new ProcessEventTask(event, this, automatic));
	}

	/**
	 * Sets a config value on the tracker's thread; with save true it is also kept in the prefs.
	 */
	protected void updateConfig(String key, String value, boolean save)
	{
		execute(new SetConfigSettingTask(key, value, save, this));
	}

	/**
	 * Turns tracking off: the tasks that skip while disabled (events, referrer, remote config) stop.
	 */
	protected void disable()
	{
		ConfigKey.ENABLED.set("false");
	}

	protected void execute(Runnable task)
	{
		executor.execute(task);
	}

	protected void register(ConfigManager configManager)
	{
		this.configManager = configManager;
	}

	protected void register(EventQueue eventQueue)
	{
		this.eventQueue = eventQueue;
	}

	protected void register(SessionTracker sessionTracker)
	{
		this.sessionTracker = sessionTracker;
	}

	protected void register(HttpClient httpClient)
	{
		this.httpClient = httpClient;
	}

	protected void register(ConnectivityReceiver connectivityReceiver)
	{
		this.connectivityReceiver = connectivityReceiver;
	}

	protected void register(RemoteConfigPoller remoteConfigPoller)
	{
		this.remoteConfigPoller = remoteConfigPoller;
	}

	protected Context getContext()
	{
		return context;
	}

	protected ConfigManager getConfigManager()
	{
		return configManager;
	}

	protected EventQueue getEventQueue()
	{
		return eventQueue;
	}

	protected SessionTracker getSessionTracker()
	{
		return sessionTracker;
	}

	protected HttpClient getHttpClient()
	{
		return httpClient;
	}
}
