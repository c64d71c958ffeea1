/*
 * Wraps the platform's default X509 trust manager, built from the given key store or from the
 * system's trusted certificates when the store is null. Each of the three checks is forwarded to
 * it unchanged.
 */
package app.net;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the payment client: checks server certificates against the given key store,
 * or the system's trusted certificates when it is null.
 */
class SdkTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    SdkTrustManager(KeyStore keyStore) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            X509TrustManager found = null;
            // Takes the first X509TrustManager the factory offers.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No X509TrustManager");
            }
            delegate = found;
        } catch (Exception e) {
            // Every setup failure becomes an unchecked IllegalStateException, including the
            // no-manager case, which is thrown, caught here and wrapped again. Construction
            // therefore either ends with a delegate or throws.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
