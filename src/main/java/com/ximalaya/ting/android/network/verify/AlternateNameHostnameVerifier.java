/*
 * Verifies a TLS hostname against the set that DnsProxyManager.getHostsByIp returns for it. If
 * that set is non-empty, the session passes when the delegated check accepts any one name in it,
 * and the original host is not checked itself. With no manager or an empty set, it falls back to
 * plain delegated verification.
 */
package com.ximalaya.ting.android.network.verify;

import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import com.ximalaya.ting.android.net.dnsproxy.DnsProxyManager;

public class AlternateNameHostnameVerifier extends DelegatingHostnameVerifier {

	public AlternateNameHostnameVerifier(HostnameVerifier delegate) {
		super(delegate);
	}
	
	private Set<String> getAlternateNames(String hostname) {
		DnsProxyManager dnsProxyMgr = DnsProxyManager.getInstance();
		if (dnsProxyMgr != null) {
			return dnsProxyMgr.getHostsByIp(hostname);
		}
		return null;
	}

	@Override
	public boolean verify(String host, SSLSession session) {
		Set<String> alternates = getAlternateNames(host);
		if (alternates != null && alternates.size() > 0) {
			for (String name : alternates) {
				if (super.verify(name, session)) {
					return true;
				}
			}
			return false;
		}
		return super.verify(host, session);
	}

    @Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		// Equal only to another AlternateNameHostnameVerifier whose delegate is equal, as checked
		// by the parent.
		if (obj instanceof AlternateNameHostnameVerifier) {
			return super.equals(obj);
		}

		return false;
	}

}
