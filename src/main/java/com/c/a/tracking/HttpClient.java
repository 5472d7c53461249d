package com.c.a.tracking;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes the HTTP GET requests of the tracker and handles their exceptions: a request that fails
 * is logged and gives no response.
 */
class HttpClient
{
	/**
	 * @return the status and body of the answer, or null when the request failed.
	 */
	protected HttpResponse request(URL url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null)
			{
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; )
					body.write(buffer, 0, n);
				in.close();
			}
			return new HttpResponse(status, body.toString("UTF-8"));
		}
		catch (Exception ex)
		{
			DebugLog.logException("Request failed: " + url, ex);
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	static class HttpResponse
	{
		private final int statusCode;
		private final String body;

		protected HttpResponse(int statusCode, String body)
		{
			this.statusCode = statusCode;
			this.body = body;
		}

		protected int getStatusCode()
		{
			return statusCode;
		}

		protected String getBody()
		{
			return body;
		}
	}
}
