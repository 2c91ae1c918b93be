// Stand-in for ksoap2's org.ksoap2.SoapEnvelope, which no registry reachable here serves:
// only the SOAP version constant that the fragments pass.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
}
