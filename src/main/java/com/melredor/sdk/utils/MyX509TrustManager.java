/*
 * Checks server certificate chains. A null or empty chain is rejected, then the leaf certificate's
 * validity dates are checked, then the chain goes to the platform's default X509 trust manager.
 * Client certificates are not checked.
 */
package com.melredor.sdk.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyX509TrustManager implements X509TrustManager {
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
			if(chain==null){
					throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
				}
			if(!(chain.length>0)){
					throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
				}
		try{
		chain[0].checkValidity();
		}catch(Exception e){
					// An expired certificate and one that is not yet valid both become this
					// CertificateException.
					throw new CertificateException("Certificate not valid or trusted.");
				}

		// verify the chain against the platform's trusted CAs
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted CA store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					((X509TrustManager) manager).checkServerTrusted(chain, authType);
					// Only the first X509TrustManager found is consulted, and if it accepts the
					// chain the check passes.
					return;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException("Certificate not valid or trusted.", e);
		}
		// Reached when the factory offers no X509TrustManager.
		throw new CertificateException("Certificate not valid or trusted.");
		}

	public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
}
