/*
 * Declares the two SOAP operations of R3, request and binding, each taking one body element and
 * returning one. BARE style makes the annotated parameter element itself the body part, with no
 * wrapper element named after the operation. XmlSeeAlso adds ObjectFactory to the JAXB context so
 * that all its types can be bound.
 */
package com.dralenia.iface;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(name = "R3PortType", targetNamespace = "http://iface.dralenia.com")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    ObjectFactory.class
})
public interface R3PortType {

    @WebMethod(operationName = "ADUCIDrequest", action = "ADUCIDrequest")
    @WebResult(name = "ADUCIDresponse", targetNamespace = "http://iface.dralenia.com", partName = "Response")
    public ADUCIDresponse aduciDrequest(
        @WebParam(name = "ADUCIDrequest", targetNamespace = "http://iface.dralenia.com", partName = "Request")
        ADUCIDrequest request);

    @WebMethod(operationName = "ADUCIDbinding", action = "ADUCIDbinding")
    @WebResult(name = "ADUCIDbindingResponse", targetNamespace = "http://iface.dralenia.com", partName = "ADUCIDbindingResponsePart")
    public ADUCIDbindingResponse aduciDbinding(
        @WebParam(name = "ADUCIDbinding", targetNamespace = "http://iface.dralenia.com", partName = "ADUCIDbindingPart")
        ADUCIDbinding binding);
    
}
