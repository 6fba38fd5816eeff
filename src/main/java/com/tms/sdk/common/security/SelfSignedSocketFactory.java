/*
 * Builds an SSLSocketFactory whose only trust anchors are the certificates in a PKCS12 stream. No
 * key managers are given, so no client certificate is offered.
 */
package com.tms.sdk.common.security;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * An SSL socket factory that trusts the certificates of a keystore the private server signed (PKCS12).
 */
public class SelfSignedSocketFactory {
	public static SSLSocketFactory getSSLSocketFactory(InputStream keyStore, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		// A null password is passed as a null char array; the stream is read but not closed here.
		store.load(keyStore, password == null ? null : password.toCharArray());
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A factory initialised with this store uses these anchors in place of the platform's
		// defaults.
		factory.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, factory.getTrustManagers(), null);
		return context.getSocketFactory();
	}
}
