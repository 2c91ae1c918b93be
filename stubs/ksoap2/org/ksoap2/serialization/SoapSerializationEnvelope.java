// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the request as a
// SOAP 1.1 envelope and reads the answer's envelope back; HttpTransportSE carries both over HTTP.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope {
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Whether the request's parameters take the method's namespace, as .NET services expect. */
    public boolean dotNet;
    public SoapObject bodyOut;
    public SoapObject bodyIn;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the response element: the method's ...Result element. */
    public Object getResponse() {
        return bodyIn.valores.get(0);
    }

    /** The request: bodyOut's properties, text escaped, as child elements of the method element. */
    public String escribir() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(SOAP).append("\"><soap:Body><").append(bodyOut.name).append(" xmlns=\"").append(bodyOut.namespace).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            String nombre = bodyOut.nombres.get(i);
            xml.append('<').append(nombre).append(dotNet ? "" : " xmlns=\"\"").append('>')
                    .append(String.valueOf(bodyOut.valores.get(i)).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(nombre).append('>');
        }
        return xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads the answer's envelope into bodyIn, the first element of its Body; a SOAP Fault ends in an IOException. */
    public void leer(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.nextTag();
        SoapObject body = (SoapObject) ((SoapObject) leerElemento(parser)).getProperty("Body");
        bodyIn = (SoapObject) body.valores.get(0);
        if (SOAP.equals(bodyIn.namespace) && "Fault".equals(bodyIn.name))
            throw new IOException("SOAP Fault: " + bodyIn.getProperty("faultstring"));
    }

    /** The element at the parser's start tag: child elements make a SoapObject, text a SoapPrimitive. */
    private static Object leerElemento(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject elemento = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder texto = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG)
                elemento.addProperty(parser.getName(), leerElemento(parser));
            else if (parser.getEventType() == XmlPullParser.TEXT)
                texto.append(parser.getText());
        }
        if (elemento.getPropertyCount() > 0)
            return elemento;
        return texto.length() > 0 ? new SoapPrimitive(texto.toString()) : new SoapObject();
    }
}
