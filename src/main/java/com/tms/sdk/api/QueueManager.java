package com.tms.sdk.api;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.tms.sdk.common.security.TlsSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.TrustManagerFactory;

/**
 * Volley Queue Manager
 */
public class QueueManager {
	/**
	 * Six network dispatcher threads for the shared application queue. The constructor passes this
	 * to getNewRequestQueue.
	 */
	private final int THREAD_POOL_COUNT = 6;
	private RequestQueue requestQueueForApplication = null;
	
	/**
	 * a volley request queue created and started when QueueManager is created
	 * @return request queue using application
	 */
	public RequestQueue getRequestQueueForApplication() {
		return requestQueueForApplication;
	}
	
	/**
	 * make volley network 
	 * @return volley network using a TLS socket factory with the platform's default trust managers
	 */
	private Network getUnsafeNetwork() {
		TlsSocketFactory tlsSocketFactory = null;
		try {
			// Passing a null KeyStore to init makes the factory use the platform's default trust
			// store.
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			tlsSocketFactory = new TlsSocketFactory(trustManagerFactory.getTrustManagers(), new SecureRandom());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}

		// tlsSocketFactory is still null here if any of the three exceptions was caught.
		return new BasicNetwork(new HurlStack(null, tlsSocketFactory));
	}
	
	/**
	 * make RequestQueue without Cache
	 * @param threadCnt thread count in RequestQueue
	 * @return a volley request queue
	 */
	public RequestQueue getNewRequestQueue(int threadCnt) {
		// With NoCache, responses are never stored, so every request goes to the network.
		Cache diskCache = new NoCache();
		Network network = getUnsafeNetwork();
		
		RequestQueue queue = new RequestQueue(diskCache, network, threadCnt);
		return queue;
	}
	
    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that thread-safe.
     */
    private static class QueueManagerHolder {
        private static final QueueManager INSTANCE = new QueueManager();
    }
    
    /**
     * QueueManager Singleton instance
     * @return QueueManager object
     */
	public static QueueManager getInstance() {
		return QueueManagerHolder.INSTANCE;
	}
	
	@Deprecated
	public void stop(){
		if(requestQueueForApplication != null){
			requestQueueForApplication.stop();
			// Once stopped, getRequestQueueForApplication returns null for good. The constructor
			// runs only once, so nothing recreates the queue.
			requestQueueForApplication = null;
		}
	}
	
	private QueueManager() {
		// Started here, so callers always receive a running queue until stop is called.
		requestQueueForApplication = getNewRequestQueue(THREAD_POOL_COUNT);
		requestQueueForApplication.start();
	}
}
