/*
 * Sends HTTPS requests for the wrapper and returns each response body as a string, with any
 * failure logged and turned into an empty string instead of an exception. sendPostRequestToURL
 * posts a JSON body over a connection whose trust comes from getSSLSocketFactory. That factory
 * accepts only servers that chain to one certificate bundled in the app's assets. downloadFile
 * does a plain GET with the platform's default trust. Both hand the response stream to
 * ZapakWrapperUtil for reading and closing, and both disconnect in finally.
 */
package com.teldelin.plugins.wrapper;

import android.content.Context;

import com.teldelin.plugins.iap.IAPUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class ZapakNetworkUtil {

    /**
     * Returns "" rather than null on any failure, so callers test isEmpty. Failures include a
     * non-HTTPS URL (the cast throws), a null socket factory (setSSLSocketFactory rejects null), a
     * timeout, or an error status that makes getInputStream throw.
     */
    public static String sendPostRequestToURL(String requestUrl, String dataToSend, Context context) {
        String serverResponse = "";
        HttpsURLConnection urlConnection = null;
        BufferedInputStream in = null;

        try {
            IAPUtil.printLog("sendPostRequestToURL, Request Url: " + requestUrl);
            IAPUtil.printLog("sendPostRequestToURL, DataToSend: " + dataToSend);
            //Configure urlConnection
            URL url = new URL(requestUrl);
            urlConnection = (HttpsURLConnection)url.openConnection();
            // Bounds only the connect phase at 8000 ms; reads use the connection's default read
            // timeout.
            urlConnection.setConnectTimeout(8000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // Has to be set before the body is written, because writing opens the connection and
            // the TLS handshake uses this factory.
            urlConnection.setSSLSocketFactory(getSSLSocketFactory(context));

            urlConnection.setDoOutput(true);


            // getBytes encodes with the platform default charset. Writing the body sends the
            // request, and getInputStream below then waits for the response.
            urlConnection.getOutputStream().write(dataToSend.getBytes());
            urlConnection.getOutputStream().flush();
            urlConnection.getOutputStream().close();

            in = new BufferedInputStream(urlConnection.getInputStream());

            serverResponse = ZapakWrapperUtil.readDataFromInputStream(in);

            IAPUtil.printLog("Server Response: " + serverResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            ZapakWrapperUtil.closeStream(in);
        }
        return serverResponse;
    }

    /**
     * Performs a GET, the default method, with the system's default TLS trust and a 3-second
     * connect timeout. Returns the body, or "" if any step throws.
     */
    public static String downloadFile(String requestUrl) {
        String serverResponse = "";
        HttpsURLConnection urlConnection = null;
        BufferedInputStream in = null;
        try {
            IAPUtil.printLog("sendPostRequestToURL, Request Url: " + requestUrl);
            //Configure urlConnection
            URL url = new URL(requestUrl);
            urlConnection = (HttpsURLConnection)url.openConnection();
            urlConnection.setConnectTimeout(3000);

            in = new BufferedInputStream(urlConnection.getInputStream());

            serverResponse = ZapakWrapperUtil.readDataFromInputStream(in);

            IAPUtil.printLog("Server Response: " + serverResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            ZapakWrapperUtil.closeStream(in);
        }

        return serverResponse;
    }

    /**
     * Method to add SSL certificate to send HTTPSURLCOnnection
     * @param context
     * @return SSLFactory
     */
    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        SSLSocketFactory socketFactory = null;
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // The asset must hold an X.509 certificate. A missing or unreadable file throws into
            // the outer catch, and the method then returns null.
            InputStream caInput = new BufferedInputStream(context.getAssets().open("reliancegames.crt"));

            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null input creates an empty keystore, which setCertificateEntry
            // requires; the single entry under alias "ca" becomes the only trust anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // A trust manager built from this keystore does not consult the system CA store, so
            // handshakes succeed only for servers whose chain leads to the bundled certificate.
            tmf.init(keyStore);
            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered, and a null random
            // selects the default source. A new context and factory are built on every call;
            // nothing is cached.
            sslContext.init(null, tmf.getTrustManagers(), null);
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when any step above threw.
        return socketFactory;
    }
}
