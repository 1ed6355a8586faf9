/*
 * Sends HTTP GET and POST requests over HttpURLConnection, and either returns the response body as
 * a string or hands the open connection to a callback. request turns a parameter map into a JSON
 * or form-encoded body; doRequest then appends that body to the URL for GET or writes it as UTF-8
 * for POST. createConnection builds every connection: it sets timeouts that are positive and, for
 * HTTPS, a TLS context backed by FallbackTrustManager with strict hostname checks. Each path
 * disconnects once the body is read or the callback returns, so a callback must finish reading
 * before it returns.
 */
package com.mob.mini.network;

import android.os.Build;
import android.text.TextUtils;

import com.mob.mini.internal.Logger2;
import com.mob.mini.tools.JsonUtils;
import com.mob.mini.tools.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class NetworkHelper {
	
	/**
	 * An empty or null values map sends no body. HashMap iteration order is unspecified, so the
	 * order of parameters in the body may vary.
	 */
	public static String request(boolean get, String url, HashMap<String, String> values, HashMap<String, String> headers,
			String dataType, boolean redirect, int connectionTimeout, int readTimeout, Callback listener) throws Throwable {
		String body = null;
		if (values != null && values.size() > 0) {
			if("application/json".equals(dataType)) {
				body = JsonUtils.toJson(values);
			} else {
				// Form encoding, for example {"a b":"x+y"} becomes "a%20b=x%2By". A null key or
				// value is encoded as an empty string.
				StringBuffer urlBuilder = new StringBuffer();
				Set<Entry<String, String>> entries = values.entrySet();
				for (Entry<String, String> entry : entries) {
					if (urlBuilder.length() > 0) {
						urlBuilder.append("&");
					}
					String key = entry.getKey();
					if (key == null) {
						key = "";
					}
					urlBuilder.append(urlEncode(key));
					urlBuilder.append("=");
					String value = entry.getValue();
					if (value == null) {
						value = "";
					}
					urlBuilder.append(urlEncode(value));
				}
				body = urlBuilder.toString();
			}
		}
		return doRequest(get, url, body, dataType, headers, redirect, connectionTimeout, readTimeout, listener);
	}
	
	/**
	 * Always a POST that does not follow redirects; the body is sent as given.
	 */
	public static String post(String url, String body, String type, HashMap<String, String> headers,
			int connectionTimeout, int readTimeout, Callback listener) throws Throwable {
		return doRequest(false, url, body, type, headers, false, connectionTimeout, readTimeout, listener);
	}
	
	/**
	 * Sends the body; the response is only read by the callback, if one is given.
	 */
	public static void sendBody(String url, HashMap<String, String> headers, String body, 
			int connectionTimeout, int readTimeout, Callback listener) throws Throwable {
		HttpURLConnection conn = createConnection(url, connectionTimeout, readTimeout);
		conn.setDoOutput(true);
		if (headers != null) {
			Set<Entry<String, String>> entrySet = headers.entrySet();
			for (Entry<String, String> entry : entrySet) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		// Redirects are never followed here. connect must run before getOutputStream, and an empty
		// or null body writes nothing.
		conn.setInstanceFollowRedirects(false);
		conn.connect();
		if(body != null && body.length() > 0) {
			byte[] data = body.getBytes("utf-8");
			int length = data.length;
			OutputStream os = conn.getOutputStream();
			os.write(data, 0, length);
			os.flush();
			os.close();
		}
		try {
			if (listener != null) {
				HttpConnection connection = new HttpUrlConnectionWrapper(conn);
				listener.onResponse(connection);
			}
		} finally {
			// Disconnects even if the callback throws.
			conn.disconnect();
		}
	}
	
	private static String doRequest(boolean get, String url, String body, String type, HashMap<String, String> headers,
			boolean redirect, int connectionTimeout, int readTimeout, Callback listener) throws Throwable {
		String response = null;
		
		if(get && body != null && body.length() > 0) {
			url += "?" + body;
		}
		Logger2.log("Req -- URL: " + url + "\nHEADER: " + headers + "\nVALUES: " + body);
		HttpURLConnection conn = createConnection(url, connectionTimeout, readTimeout);
		if (headers != null) {
			Set<Entry<String, String>> entrySet = headers.entrySet();
			for (Entry<String, String> entry : entrySet) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		conn.setInstanceFollowRedirects(redirect);
		if (!TextUtils.isEmpty(type)) {
			// Set after the custom headers, so a non-empty type replaces any Content-Type passed
			// in headers.
			conn.setRequestProperty("Content-Type", type);
		}
		if (get) {
			conn.setRequestMethod("GET");
			conn.connect();
		} else {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);	
			conn.setRequestProperty("Connection", "Keep-Alive");
			if(body != null && body.length() > 0) {
				byte[] data = body.getBytes("utf-8");
				int length = data.length;
				// The length is in UTF-8 bytes, not characters; "héllo" is 6 bytes. Fixed-length
				// mode must be chosen before connect.
				conn.setFixedLengthStreamingMode(length);
				OutputStream os = null;
				try {
					conn.connect();
					os = conn.getOutputStream();
					os.write(data, 0, length);
					os.flush();
					os.close();
				} catch (Throwable t) {
					StreamUtils.close(os);
					conn.disconnect();
					throw t;
				}
			}
		}
		try {
			// With a callback, the method returns null and the callback reads the response itself.
			if (listener != null) {
				HttpConnection connection = new HttpUrlConnectionWrapper(conn);
				listener.onResponse(connection);
			} else {
				BufferedReader br = null; 
				InputStream is = null;
				InputStreamReader isr = null;
				int statusCode = 0;
				try {
					// Any status other than 200, including 201 or 204, ends in a Throwable. The
					// message carries the error body, or the response message when there is no
					// error stream.
					statusCode = conn.getResponseCode();
					StringBuilder builder = new StringBuilder();
					if (statusCode != 200) {
						is = conn.getErrorStream();
						if (is == null) {
							throw new Throwable("http request status: " + statusCode + ", error: " + conn.getResponseMessage());
						}
						isr = new InputStreamReader(is, Charset.forName("utf-8"));
					} else {
						is = conn.getInputStream();
						isr = new InputStreamReader(is, Charset.forName("utf-8"));
					}
					br = new BufferedReader(isr);
					String line;
					while ((line = br.readLine()) != null) {
						// Line endings are normalized to '\n' and a trailing newline is dropped.
						if (builder.length() > 0) {
							builder.append('\n');
						}
						builder.append(line);
					}
					
					if (statusCode != 200) {
						throw new Throwable("http request status: " + statusCode + ", error: " + builder.toString());
					}
					Logger2.log("Res -- [" + url + "]: " + builder);							
					response = builder.toString();
				} finally {
					StreamUtils.close(br, isr, is);
				}
			}
		} finally {
			conn.disconnect();
		}
		
		return response;
	}
	
	private static HttpURLConnection createConnection(String url, int connectionTimeout, int readTimeout) throws Throwable {
		URL httpurl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
		Field methodTokens = null;
		boolean isStatic = false;
		Object tokensValue = null;
		// add "PATCH" to the request methods HttpURLConnection accepts
		try {
			// Uses reflection to append "PATCH" to the method names HttpURLConnection accepts. If
			// the field is missing or inaccessible, tokensValue stays null and the list is left
			// unchanged. When the field is static, the change applies to every connection in the
			// process.
			methodTokens = HttpURLConnection.class.getDeclaredField("methodTokens");
			isStatic = Modifier.isStatic(methodTokens.getModifiers());
			methodTokens.setAccessible(true);
			if (isStatic) {
				tokensValue = methodTokens.get(null);
			} else {
				tokensValue = methodTokens.get(conn);
			}
		} catch(Throwable t) {
			// ignore
		}
		if (tokensValue != null) {
			String[] tokens = (String[]) tokensValue;
			String[] newTokens = new String[tokens.length + 1];
			System.arraycopy(tokens, 0, newTokens, 0, tokens.length);
			newTokens[tokens.length] = "PATCH";
			methodTokens.setAccessible(true);
			if (isStatic) {
				methodTokens.set(null, newTokens);
			} else {
				methodTokens.set(conn, newTokens);
			}
		}
		// Before FROYO, keep-alive is turned off for the whole process through a system property.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
		if (conn instanceof HttpsURLConnection) {
			X509HostnameVerifier fHostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
			HttpsURLConnection https = (HttpsURLConnection) conn;
			SSLContext sc = SSLContext.getInstance("TLS");
			// A fresh TLS context per connection, with no client key managers and
			// FallbackTrustManager deciding server trust.
			sc.init(null, new TrustManager[] { new FallbackTrustManager(null) }, new SecureRandom());
			https.setSSLSocketFactory(sc.getSocketFactory());
			https.setHostnameVerifier(fHostnameVerifier);
		}
		
		// Zero or negative timeouts leave the connection's own defaults in place.
		if (connectionTimeout > 0) {
			conn.setConnectTimeout(connectionTimeout);
		}
		if (readTimeout > 0) {
			conn.setReadTimeout(readTimeout);
		}
		
		return conn;
	}
	
	
	private static String urlEncode(String value) throws Throwable {
		if(value == null) {
			return "";
		}
		String s = URLEncoder.encode(value, "utf-8");
		// Spaces are first encoded as "+", and are then rewritten to "%20". A literal "+" in the
		// input is already "%2B" by that point, so the rewrite does not touch it.
		if(TextUtils.isEmpty(s)) {
			return s;
		}
		return s.replace("+", "%20");
	}
	
	/**
	 * Called after the request body has been written. The connection is disconnected as soon as
	 * this returns or throws.
	 */
	public static interface Callback {
		/**
		 * Invoked when received HTTP response.
		 */
		void onResponse(HttpConnection httpConn) throws Throwable;
	}
	
	/*
	 * Checks server certificates with the platform's default X509 trust manager.
	 */
	public static final class FallbackTrustManager implements X509TrustManager {
		
		private X509TrustManager trustManager;

		/**
		 * Passing a null KeyStore makes the factory use the platform's default trust store. If any
		 * step fails, trustManager is left null.
		 */
		public FallbackTrustManager(KeyStore store) {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
				factory.init(store);
				TrustManager[] trustManagers = factory.getTrustManagers();
				// Only the first manager the factory returns is used.
				if (trustManagers != null && trustManagers.length != 0) {
					trustManager = (X509TrustManager) trustManagers[0];
				} else {
					throw new NoSuchAlgorithmException("no trust manager found.");
				}
			} catch (Throwable t) {
				trustManager = null;
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// A null chain raises IllegalArgumentException rather than CertificateException. When
			// the wrapped manager could not be created, every server chain is rejected.
			if(chain == null) {
				throw new IllegalArgumentException("there were no certificates.");
			} if(trustManager != null) {
				trustManager.checkServerTrusted(chain, authType);
			} else {
				throw new CertificateException("no trust manager found.");
			}
	    }

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Always reports no accepted issuers, whatever the wrapped manager holds.
			return new X509Certificate[0];
	    }
	}
	
}
