// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: POSTs the envelope's request to the
// URL and hands the answer to the envelope, read with the platform's XmlPullParser.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000, 0);
    }

    /**
     * This stub drops contentLength, unlike ksoap2, which keeps it as the buffer size it uses to
     * read the answer.
     */
    public HttpTransportSE(String url, int timeout, int contentLength) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setConnectTimeout(timeout);
        conexion.setReadTimeout(timeout);
        conexion.setDoOutput(true);
        conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conexion.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream salida = conexion.getOutputStream()) {
            salida.write(envelope.escribir().getBytes(StandardCharsets.UTF_8));
        }
        if (conexion.getResponseCode() >= 400)
            throw new IOException("HTTP " + conexion.getResponseCode() + " " + conexion.getResponseMessage());
        try (InputStream entrada = conexion.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(entrada, null);
            envelope.leer(parser);
        }
    }
}
