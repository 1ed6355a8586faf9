/*
 * Adapts an HttpURLConnection to the HttpConnection interface; each method forwards straight to
 * the wrapped connection and lets its IOException propagate.
 */
package com.mob.mini.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class HttpUrlConnectionWrapper implements HttpConnection {
	
	/**
	 * Never disconnected here; whoever created the connection decides when to disconnect it.
	 */
	private HttpURLConnection connection;
	
	public HttpUrlConnectionWrapper(HttpURLConnection connection) {
		this.connection = connection;
	}

	@Override
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}

	@Override
	public InputStream getErrorStream() throws IOException {
		return connection.getErrorStream();
	}

	@Override
	public Map<String, List<String>> getHeaderFields() throws IOException {
		return connection.getHeaderFields();
	}

}
