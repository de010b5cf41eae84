/*
 * JAX-WS client handle for the R3 service: it fixes the service QName and a default WSDL location,
 * and hands out R3PortType proxies for the SOAP 1.1 endpoint. The constructors without a URL use
 * the default location. The other constructors use the caller's location and, where given, the
 * caller's service name and features.
 */
package com.dralenia.iface;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "R3",
                  targetNamespace = "http://iface.dralenia.com",
                  wsdlLocation = "file:/var/lib/jenkins/workspace/Build-SRC-peig/development/mod-R3/src/wsdl/R3.wsdl")
public class R3 extends Service {

    private final static URL R3_WSDL_LOCATION;
    private final static WebServiceException R3_EXCEPTION;
    private final static QName R3_QNAME = new QName("http://iface.dralenia.com", "R3");
    

    static {
        // The default URL is built once when the class loads. A malformed string is stored as an
        // exception instead of being thrown, so loading the class does not fail; the error appears
        // only when a default-location constructor runs.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/var/lib/jenkins/workspace/Build-SRC-peig/development/mod-R3/src/wsdl/R3.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        R3_WSDL_LOCATION = url;
        R3_EXCEPTION = e;
    }

    public R3() {
        super(__getWsdlLocation(), R3_QNAME);
    }

    public R3(WebServiceFeature ... features) {
        super(__getWsdlLocation(), R3_QNAME, features);
    }

    public R3(URL wsdlLocation) {
        super(wsdlLocation, R3_QNAME);
    }

    public R3(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, R3_QNAME, features);
    }

    public R3(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public R3(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }
    
    @WebEndpoint(name = "R3HttpSoap11Endpoint")
    public R3PortType getR3HttpSoap11Endpoint() {
        return super.getPort(new QName("http://iface.dralenia.com", "R3HttpSoap11Endpoint"), R3PortType.class);
    }

    @WebEndpoint(name = "R3HttpSoap11Endpoint")
    public R3PortType getR3HttpSoap11Endpoint(WebServiceFeature... features) {
        return super.getPort(new QName("http://iface.dralenia.com", "R3HttpSoap11Endpoint"), R3PortType.class, features);
    }

    /**
     * Rethrows the stored exception on every call if the default URL could not be parsed;
     * otherwise it returns the parsed URL.
     */
    private static URL __getWsdlLocation() {
        if (R3_EXCEPTION!= null) {
            throw R3_EXCEPTION;
        }
        return R3_WSDL_LOCATION;
    }

}
