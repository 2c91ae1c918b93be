// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: an element of a SOAP message whose
// properties are its child elements, in order. An object with no properties is untyped, "anyType".
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace, name;
    final List<String> nombres = new ArrayList<>();
    final List<Object> valores = new ArrayList<>();

    public SoapObject() {
        this("", "anyType");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    public int getPropertyCount() {
        return valores.size();
    }

    public Object getProperty(String name) {
        int i = nombres.indexOf(name);
        if (i < 0)
            throw new RuntimeException("illegal property: " + name);
        return valores.get(i);
    }

    @Override
    public String toString() {
        StringBuilder texto = new StringBuilder(name).append('{');
        for (int i = 0; i < valores.size(); i++)
            texto.append(nombres.get(i)).append('=').append(valores.get(i)).append("; ");
        return texto.append('}').toString();
    }
}
