// Stand-in for the two SOAP services that the app calls and that cannot be reached from here: the
// ministry's SSP monitoring service (setListadoUbigeos, setConsultaGeneral) and the MEF investment
// bank (GetPIP), both in namespace http://tempuri.org/. It runs with the JDK alone, from the project
// root: java stubs/ServiciosSoap.java. It listens on 127.0.0.1:8089, where strings.xml points, and
// reads its data at start from stubs/data: ubigeos.tsv, proyectos.tsv (SSP) and pip.tsv (MEF).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiciosSoap {
    static final String TEMPURI = "http://tempuri.org/";
    static final String[] NIVELES = {"depa", "prov", "dist"};
    static List<String[]> ubigeos, proyectos, pip;
    static String[] columnasProyectos, columnasPip;

    public static void main(String[] args) throws IOException {
        ubigeos = leerTsv("ubigeos.tsv");
        proyectos = leerTsv("proyectos.tsv");
        pip = leerTsv("pip.tsv");
        columnasProyectos = proyectos.remove(0);
        columnasPip = pip.remove(0);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        servidor.createContext("/", ServiciosSoap::atender);
        servidor.start();
        System.out.println("ServiciosSoap en http://127.0.0.1:8089/");
    }

    static List<String[]> leerTsv(String archivo) throws IOException {
        List<String[]> filas = new ArrayList<>();
        for (String linea : Files.readAllLines(Path.of("stubs", "data", archivo)))
            filas.add(linea.split("\t", -1));
        return filas;
    }

    static void atender(HttpExchange intercambio) throws IOException {
        String metodo = "", resultado;
        int estado = 200;
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            Element body = (Element) fabrica.newDocumentBuilder().parse(intercambio.getRequestBody())
                    .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            Map<String, String> p = new HashMap<>();
            Node pedido = body.getFirstChild();
            while (!(pedido instanceof Element))
                pedido = pedido.getNextSibling();
            for (Node n = pedido.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    p.put(n.getLocalName(), n.getTextContent());
            metodo = pedido.getLocalName();
            String valor = switch (metodo) {
                case "setListadoUbigeos" -> escapar(listadoUbigeos(p.get("pUbigeo")));
                case "setConsultaGeneral" -> escapar(consultaGeneral(p));
                case "GetPIP" -> getPip(p.get("CodigoProyecto"));
                default -> throw new IllegalArgumentException("Método desconocido: " + metodo);
            };
            resultado = "<" + metodo + "Response xmlns=\"" + TEMPURI + "\"><" + metodo + "Result>" + valor
                    + "</" + metodo + "Result></" + metodo + "Response>";
        } catch (Exception e) {
            estado = 500;
            resultado = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escapar(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] respuesta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + resultado + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        intercambio.sendResponseHeaders(estado, respuesta.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(respuesta);
        }
    }

    /** "" gives the departments, a department's 2 digits its provinces, department and province its districts. */
    static String listadoUbigeos(String pUbigeo) {
        String nivel = NIVELES[pUbigeo.length() / 2];
        List<String> items = new ArrayList<>();
        for (String[] u : ubigeos)
            if (u[0].length() == pUbigeo.length() + 2 && u[0].startsWith(pUbigeo))
                items.add("{\"cod_" + nivel + "\":\"" + u[0].substring(pUbigeo.length()) + "\",\"nom_" + nivel + "\":" + json(u[1]) + "}");
        return "[" + String.join(",", items) + "]";
    }

    /** Rows of the projects that match every filter given; "00" leaves a location level open. */
    static String consultaGeneral(Map<String, String> p) {
        String snip = p.getOrDefault("pSnip", ""), nombre = p.getOrDefault("pNombreProyecto", "").toLowerCase();
        String[] lugar = {p.getOrDefault("pCodDepa", "00"), p.getOrDefault("pCodProv", "00"), p.getOrDefault("pCodDist", "00")};
        List<String> items = new ArrayList<>();
        for (String[] fila : proyectos) {
            Predicate<Integer> enLugar = i -> lugar[i].equals("00") || fila[2].substring(2 * i, 2 * i + 2).equals(lugar[i]);
            if ((snip.isEmpty() || snip.equals(fila[0]) || snip.equals(fila[1]))
                    && fila[3].toLowerCase().contains(nombre) && enLugar.test(0) && enLugar.test(1) && enLugar.test(2)) {
                List<String> campos = new ArrayList<>();
                for (int i = 0; i < columnasProyectos.length; i++)
                    campos.add(json(columnasProyectos[i]) + ":" + json(fila[i]));
                items.add("{" + String.join(",", campos) + "}");
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    /** The oProyecto of the project whose SNIP or unified code is the one asked for, or nothing. */
    static String getPip(String codigo) {
        for (String[] fila : pip)
            if (fila[0].equals(codigo) || fila[1].equals(codigo)) {
                StringBuilder xml = new StringBuilder("<oProyecto>");
                for (int i = 0; i < columnasPip.length; i++)
                    xml.append(fila[i].isEmpty() ? "<" + columnasPip[i] + " />"
                            : "<" + columnasPip[i] + ">" + escapar(fila[i]) + "</" + columnasPip[i] + ">");
                return xml.append("</oProyecto>").toString();
            }
        return "";
    }

    static String json(String texto) {
        return "\"" + texto.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
