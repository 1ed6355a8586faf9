/*
 * Inspects the device's active connection to pick an HTTP proxy and to classify the network type.
 * getApnProxy maps the APN name in a mobile connection's extra info to a fixed WAP proxy, or, for
 * one APN marker, reads the preferred APN's proxy from the telephony content provider. getProxy
 * turns that host into a cached java.net.Proxy, and getSystemProxyHost falls back to the default
 * ProxySelector when no APN proxy applies. getNetworkTypeCode uses ConnectivityManager to detect
 * Wi-Fi and TelephonyManager's radio type to tell mobile generations apart. The system services
 * are looked up lazily and cached per instance.
 */
package com.ximalaya.ting.android.network.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkStateHelper {

	public static final int TYPE_WIFI = 1;
	public static final int TYPE_2G = 2;
	public static final int TYPE_3G = 3;
	public static final int TYPE_4G = 4;
	public static final int TYPE_NONE = 5;

	private static final URI PROXY_TEST_URI = URI.create("http://app.nuomi.com");// 随便一个可用URL
	private static final HttpHost WAP_PROXY = new HttpHost("10.0.0.172"); // cmwap
	private static final HttpHost CT_WAP_PROXY = new HttpHost("10.0.0.200"); // ctwap
	/**
	 * Static and keyed by HttpHost equality, so every instance shares one Proxy object per
	 * distinct host, port and scheme.
	 */
	private static final Map<HttpHost, Proxy> PROXY_CACHE = new HashMap<HttpHost, Proxy>();

	private Context context;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;

	public NetworkStateHelper(Context context) {
		this.context = context;
	}

	/**
	 * 获取网络连接管理器，请保证该类在AndroidManifest.xml里声明了"ACCESS_NETWORK_STATE"权限
	 */
	protected ConnectivityManager getConnectivityManager() {
		// The field stays null if the lookup throws, so the lookup is retried on the next call and
		// callers must handle a null result.
		if (connectivityManager == null) {
			try {
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			} catch (Exception e) {
				Log.w("network", "cannot get connectivity manager, maybe the permission is missing in AndroidManifest.xml?", e);
			}
		}
		return connectivityManager;
	}

	private TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {
			try {
				telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
			} catch (Exception e) {
				Log.w("network", "cannot get telephonyManager, maybe the permission is missing in AndroidManifest.xml?", e);
			}
		}
		return telephonyManager;
	}

	/**
	 * 获取apn类型的代理
	 */
	public HttpHost getApnProxy() {
		ConnectivityManager cm = getConnectivityManager();
		if (cm == null)
			return null;

		try {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo == null) {
				return null;
			}

			// WIFI
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return null;
			}

			// APN
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				if (extraInfo == null)
					return null;

				// Matching uses contains on the lower-cased APN name in this order, so the first
				// listed marker found decides the result.
				extraInfo = extraInfo.toLowerCase();
				if (extraInfo.contains("cmnet")) { // 中国移动 net
					return null;
				}
				if (extraInfo.contains("cmwap")) { // 中国移动wap
					return WAP_PROXY;
				}
				if (extraInfo.contains("3gnet")) { // 中国联通 3G
					return null;
				}
				if (extraInfo.contains("3gwap")) { // 中国联通 3G wap
					return WAP_PROXY;
				}
				if (extraInfo.contains("uninet")) {
					return null;
				}
				if (extraInfo.contains("uniwap")) {
					return WAP_PROXY;
				}
				if (extraInfo.contains("ctnet")) { // 中国电信
					return null;
				}
				if (extraInfo.contains("ctwap")) { // 中国电信wap
					return CT_WAP_PROXY;
				}
				if (extraInfo.contains("#777")) { // 中国电信wap
					
					// TODO 不在主线程查询**************
					Cursor c = this.context
							.getContentResolver()
							.query(Uri
									.parse("content://telephony/carriers/preferapn"),
									new String[] { "proxy", "port", },
									null, null, null);
					if (c != null && c.moveToFirst()) {
						String host = c.getString(0);
						// A proxy value of three characters or fewer is treated as no proxy; the
						// code then closes the cursor below and returns null.
						if (host != null && host.length() > 3) {
							int port = 0;
							try {
								// A missing or non-numeric port leaves port at 0, which is then
								// replaced by 80.
								port = Integer.parseInt(c.getString(1));
							} catch (NumberFormatException e) { }
							try{
								c.close();
							}catch(Exception e){
								
							}
							if (port <= 0) {
								port = 80;
							}
							return new HttpHost(host, port);
						}
					}
					if (c != null) {
						try {
							c.close();
						} catch (Exception e) {
						}
					}
				}
			}

		} catch (Exception ex) {
			// 查询失败时视为没有代理
		}
		return null;
	}

	/**
	 * 获取ApnProxy，如果没有则返回null
	 */
	public Proxy getProxy() {
		HttpHost httpHosy = getApnProxy();
		if (null == httpHosy)
			return null;

		Proxy proxy = PROXY_CACHE.get(httpHosy);
		if (null == proxy) {
			int port = httpHosy.getPort();
			// Ports outside 0..65535, including the -1 of an unset port, become 80 because
			// InetSocketAddress rejects them. For example, new HttpHost(name) yields a proxy on
			// port 80.
			if (port < 0 || port > 65535)
				port = 80;
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					httpHosy.getHost(), port));
			PROXY_CACHE.put(httpHosy, proxy);
		}

		return proxy;
	}

	public String getNetworkTypeName() {
		return describeNetworkType(getNetworkTypeCode());
	}
	
	public int getNetworkTypeCode() {
		ConnectivityManager cm = getConnectivityManager();
		TelephonyManager tm = getTelephonyManager();

		// If either service is missing, the result is TYPE_NONE, even when a connection exists.
		if (cm == null || tm == null)
			return TYPE_NONE;

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			return TYPE_NONE;
		}

		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		}

		// Reached for any active connection that is not Wi-Fi. The listed 3G and LTE radio types
		// map to TYPE_3G and TYPE_4G, and every other or unknown radio type counts as TYPE_2G.
		switch (tm.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:// UMTS/WCDMA
		case TelephonyManager.NETWORK_TYPE_EVDO_0:// CDMA2000
		case TelephonyManager.NETWORK_TYPE_EVDO_A:// CDMA2000
		case TelephonyManager.NETWORK_TYPE_HSDPA:// WCDMA 下行
		case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
		case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
		case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
			return TYPE_3G;
		case TelephonyManager.NETWORK_TYPE_LTE: // 13
			return TYPE_4G;
		case TelephonyManager.NETWORK_TYPE_GPRS:// GPRS/EDGE
		case TelephonyManager.NETWORK_TYPE_EDGE:// GPRS/EDGE
		default:
			return TYPE_2G;
		}
	}

	/**
	 * 获取系统代理服务器（WAP代理或者默认的代理）
	 */
	public HttpHost getSystemProxyHost() {
		// apn的优先级高一些
		HttpHost host = getApnProxy();
		// The default ProxySelector is asked about the fixed test URI only when no APN proxy
		// applies, and only its first entry is used.
		if (null == host) {
			ProxySelector def = ProxySelector.getDefault();
			if (def != null) {
				List<Proxy> list = def.select(PROXY_TEST_URI);
				if (list != null && list.size() > 0) {
					SocketAddress address = list.get(0).address();
					// A DIRECT entry has a null address and so yields no host; the port check
					// keeps 0..65535.
					if (address != null && address instanceof InetSocketAddress) {
						InetSocketAddress inetAddress = (InetSocketAddress) address;
						String hostName = inetAddress.getHostName();
						int port = inetAddress.getPort();
						if (!TextUtils.isEmpty(hostName) && port > -1
								&& port < 65536) {
							host = new HttpHost(inetAddress.getHostName(),
									inetAddress.getPort());
						}
					}
				}
			}
		}
		return host;
	}

	/**
	 * TYPE_NONE and any unlisted code give unknown.
	 */
	public static String describeNetworkType(int networkTypeCode) {
		switch (networkTypeCode) {
		case TYPE_WIFI:
			return "wifi";
		case TYPE_2G:
			return "2g";
		case TYPE_3G:
			return "3g";
		case TYPE_4G:
			return "4g";
		default:
			return "unknown";
		}
	}
}
