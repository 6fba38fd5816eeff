/*
 * Wraps an SSLSocketFactory, built from a TLS context over the given trust managers, and forwards
 * every call to it. Each createSocket overload passes the new socket through enableTls before
 * returning it. The cipher-suite queries pass straight through, so the protocol list is the only
 * difference from the wrapped factory.
 */
package com.tms.sdk.common.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * An SSL socket factory over the given trust managers that enables TLS 1.2 (and 1.3 where there) on every socket.
 */
public class TlsSocketFactory extends SSLSocketFactory {
	private final SSLSocketFactory delegate;

	public TlsSocketFactory(TrustManager[] trustManagers, SecureRandom random) throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// No key managers are given, so no client certificate is offered; a null SecureRandom lets
		// the context use its default source.
		context.init(null, trustManagers, random);
		delegate = context.getSocketFactory();
	}

	/**
	 * A socket that is not an SSLSocket is returned unchanged.
	 */
	private Socket enableTls(Socket socket) {
		if (socket instanceof SSLSocket) {
			java.util.List<String> protocols = new java.util.ArrayList<String>();
			for (String protocol : ((SSLSocket) socket).getSupportedProtocols()) {
				// Only names the socket reports as supported are kept, because setEnabledProtocols
				// rejects unsupported names with IllegalArgumentException. If the socket supports
				// neither version, the enabled list ends up empty.
				if ("TLSv1.2".equals(protocol) || "TLSv1.3".equals(protocol)) protocols.add(protocol);
			}
			((SSLSocket) socket).setEnabledProtocols(protocols.toArray(new String[0]));
		}
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	/**
	 * This overload layers TLS over a socket that is already connected; autoClose decides whether
	 * closing the TLS socket also closes s.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableTls(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTls(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls(delegate.createSocket(address, port, localAddress, localPort));
	}
}
