package com.meldavo.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The certificate the Xing and LinkedIn provider stand-in presents over TLS, made once with the
 * JDK's keytool; it names api.xing.com and www.linkedin.com. The trust store made beside it also
 * holds the XMPP stand-in's certificate (stubs/server/xmpp-standin-trust.p12), so one JVM setting
 * trusts both: -Djavax.net.ssl.trustStore=&lt;dir&gt;/stand-in-truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
 * (dir: system property standin.tlsDir, default target/stand-in-tls).
 */
public final class StandInTls {

    public static final String PASSWORD = "changeit";

    private StandInTls() {
    }

    public static File directory() {
        return new File(System.getProperty("standin.tlsDir", "target/stand-in-tls"));
    }

    public static File keyStore() {
        return new File(directory(), "stand-in-keystore.p12");
    }

    public static File trustStore() {
        return new File(directory(), "stand-in-truststore.p12");
    }

    /** Makes the key and trust stores if they are missing. */
    public static synchronized void ensureStores() throws IOException, InterruptedException {
        if (keyStore().exists() && trustStore().exists()) {
            return;
        }
        directory().mkdirs();
        keyStore().delete();
        trustStore().delete();
        File certificate = new File(directory(), "social-provider-stand-in.cer");
        keytool("-genkeypair", "-alias", "social-provider-stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.xing.com", "-ext", "SAN=dns:api.xing.com,dns:www.linkedin.com",
                "-keystore", keyStore().getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "social-provider-stand-in", "-keystore", keyStore().getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "social-provider-stand-in", "-file", certificate.getPath(),
                "-keystore", trustStore().getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        File xmppTrust = new File(System.getProperty("xmpp.standin.truststore", "stubs/server/xmpp-standin-trust.p12"));
        if (xmppTrust.exists()) {
            keytool("-importkeystore", "-noprompt", "-srckeystore", xmppTrust.getPath(), "-srcstoretype", "PKCS12",
                    "-srcstorepass", "standin", "-destkeystore", trustStore().getPath(), "-deststoretype", "PKCS12",
                    "-deststorepass", PASSWORD);
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", command));
        }
    }

    /** A server-side TLS context holding the stand-in's key. */
    public static SSLContext serverContext() throws Exception {
        ensureStores();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keyStore());
        try {
            keyStore.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        return context;
    }
}
