package stubs.server;

// Stands in for the public CAs that vouch for the app's https hosts: a CA made at start signs a
// certificate for 127.0.0.1/localhost, and the JVM trusts that CA the way a device trusts its CA
// store (a trust store of the platform CAs plus this one, set as javax.net.ssl.trustStore and as
// the default SSLContext). No app code is involved.

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

final class Tls {
    static final String PASSWORD = "stubstub";
    private static final String CA_PROPERTY = "obmeno.stub.ca";
    private final HeldCertificate root = sharedRoot();
    private final HeldCertificate server = new HeldCertificate.Builder()
        .commonName("127.0.0.1").addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost")
        .signedBy(root).build();

    /** One CA per JVM (kept PEM-encoded in a system property), so servers of other classloaders stay trusted. */
    private static HeldCertificate sharedRoot() {
        synchronized (System.getProperties()) {
            String pem = System.getProperty(CA_PROPERTY);
            if (pem != null) return HeldCertificate.decode(pem);
            HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("ObmeNo stub CA").build();
            System.setProperty(CA_PROPERTY, ca.certificatePem() + ca.privateKeyPkcs8Pem());
            return ca;
        }
    }

    SSLContext serverContext() {
        return new HandshakeCertificates.Builder().heldCertificate(server, root.certificate()).build().sslContext();
    }

    /** Writes the trust store, makes it the JVM's, and returns its path. */
    String installTrust() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        int i = 0;
        for (javax.net.ssl.TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof javax.net.ssl.X509TrustManager) {
                for (X509Certificate c : ((javax.net.ssl.X509TrustManager) tm).getAcceptedIssuers()) {
                    ks.setCertificateEntry("platform-" + i++, c);
                }
            }
        }
        ks.setCertificateEntry("obmeno-stub-ca", root.certificate());
        File f = File.createTempFile("obmeno-stub-trust", ".p12");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            ks.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", f.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext client = new HandshakeCertificates.Builder()
            .addTrustedCertificate(root.certificate()).addPlatformTrustedCertificates().build().sslContext();
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return f.getAbsolutePath();
    }
}
