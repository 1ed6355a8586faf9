/*
 * Implements HostnameVerifier by forwarding each check to a wrapped verifier, or to
 * HttpsURLConnection's default verifier when the wrapped one is null.
 */
package com.ximalaya.ting.android.network.verify;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import java.util.Objects;

public class DelegatingHostnameVerifier implements HostnameVerifier {

	private final HostnameVerifier delegate;
	
	public DelegatingHostnameVerifier(HostnameVerifier delegate) {
		this.delegate = delegate;
	}

	public boolean verify(String host, SSLSession session) {
		// The default verifier is fetched on every call, so a later
		// HttpsURLConnection.setDefaultHostnameVerifier change takes effect here.
		if (this.delegate != null) {
			return this.delegate.verify(host, session);
		}
		// Without a delegate, fall back to the platform's default verification
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		if (obj instanceof DelegatingHostnameVerifier) {
			DelegatingHostnameVerifier another = (DelegatingHostnameVerifier) obj;
			// Objects.equals treats two null delegates as equal, so two wrappers that both fall
			// back to the default verifier compare equal.
			return Objects.equals(this.delegate, another.delegate);
		}

		return false;
	}
	
}
