package com.c.a.tracking;

import android.content.Context;

import java.net.URL;
import java.util.LinkedList;

/**
 * Keeps tracked events in memory, in order, and sends them to the collection URL while the
 * conditions allow.
 */
class EventQueue
{
	private final Context context;
	private final ConfigManager config;
	private final ConditionChecker conditionChecker;
	private final LinkedList<QueryMap> events = new LinkedList<QueryMap>();

	protected EventQueue(Context context, ConfigManager config)
	{
		this.context = context;
		this.config = config;
		this.conditionChecker = new ConditionChecker(context);
	}

	/**
	 * Keeps the event itself, so values added to it before it is sent are sent too.
	 */
	protected synchronized void enqueue(QueryMap event)
	{
		events.add(event);
	}

	/**
	 * Sends the events oldest first, each as the query of a GET on the collection URL with the
	 * device params added. An event stays queued when there is no answer or a server error (5xx),
	 * and sending stops until the next call.
	 */
	protected synchronized void send(HttpClient http)
	{
		while (!events.isEmpty() && conditionChecker.isAllowed())
		{
			URL url = config.getCollectionUrl();
			if (url == null)
				return;

			QueryMap event = events.peek();
			event.putAll(DeviceInfo.collectParams(context));

			HttpClient.HttpResponse response;
			try
			{
				response = http.request(new URL(url + (url.getQuery() == null ? "?" : "&") + event.toQueryString()));
			}
			catch (Exception ex)
			{
				DebugLog.logException("Error building event URL", ex);
				return;
			}

			if (response == null || response.getStatusCode() >= 500)
				return;

			events.poll();
		}
	}
}
