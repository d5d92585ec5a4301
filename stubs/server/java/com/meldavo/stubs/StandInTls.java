package com.meldavo.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The TLS key the Xing and LinkedIn provider stand-in presents: stubs/server/social-provider-standin.p12
 * (PKCS12, password "standin", CN=api.xing.com with subjectAltName DNS:api.xing.com,
 * DNS:www.linkedin.com, DNS:api.capture-service.example and DNS:api.dalronor.example, made with
 * keytool -genkeypair), found relative to the working directory or
 * at the system property social.standin.keystore. The trust store stubs/server/stand-ins-trust.p12
 * (password "standin") holds its certificate and the XMPP stand-in's, so one JVM setting trusts
 * both: -Djavax.net.ssl.trustStore=stubs/server/stand-ins-trust.p12
 * -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12
 */
public final class StandInTls {

    private static final char[] PASSWORD = "standin".toCharArray();

    private StandInTls() {
    }

    public static SSLContext serverContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("social.standin.keystore", "stubs/server/social-provider-standin.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        return context;
    }
}
