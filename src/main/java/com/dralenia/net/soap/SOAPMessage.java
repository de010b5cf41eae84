package com.dralenia.net.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A whole SOAP message: the transport header and the envelope.
 * <p>
 * Text form (SOAP 1.2, matching the content type application/soap+xml):
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;soapenv:Envelope xmlns:soapenv="http://www.w3.org/2003/05/soap-envelope"&gt;
 *   &lt;soapenv:Header/&gt;
 *   &lt;soapenv:Body&gt;&lt;ns:ADUCIDrequest xmlns:ns="http://iface.dralenia.com"&gt;&lt;version&gt;...
 * </pre>
 * The body element is qualified with the R3 namespace, its descendants are unqualified; byte[]
 * values are base64 text. Reading ignores namespaces and works on local names.
 */
public class SOAPMessage {

    private static final String ENVELOPE_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";
    private static final String BODY_NAMESPACE = "http://iface.dralenia.com";

    private static final String ENVELOPE_PREFIX = "soapenv";
    private static final String BODY_PREFIX = "ns";

    private SOAPMessageHeader smHeader;
    private SOAPEnvelope sEnvelope;

    public SOAPMessage() {
    }

    public SOAPMessageHeader getSmHeader() {
        return smHeader;
    }

    public void setSmHeader(SOAPMessageHeader smHeader) {
        this.smHeader = smHeader;
    }

    public SOAPEnvelope getsEnvelope() {
        return sEnvelope;
    }

    public void setsEnvelope(SOAPEnvelope sEnvelope) {
        this.sEnvelope = sEnvelope;
    }

    /**
     * @return the envelope as XML text (to be sent UTF-8 encoded)
     */
    public String toXML() {
        StringBuilder out = new StringBuilder();
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.append('<').append(ENVELOPE_PREFIX).append(":Envelope xmlns:").append(ENVELOPE_PREFIX)
                .append("=\"").append(ENVELOPE_NAMESPACE).append("\">");
        if (sEnvelope.getsHeader() != null) {
            out.append('<').append(ENVELOPE_PREFIX).append(":Header/>");
        }
        out.append('<').append(ENVELOPE_PREFIX).append(":Body>");
        SOAPBody body = sEnvelope.getsBody();
        if (body != null) {
            body.write(out, BODY_PREFIX + ":" + body.getName(),
                    " xmlns:" + BODY_PREFIX + "=\"" + BODY_NAMESPACE + "\"");
        }
        out.append("</").append(ENVELOPE_PREFIX).append(":Body>");
        out.append("</").append(ENVELOPE_PREFIX).append(":Envelope>");
        return out.toString();
    }

    /**
     * Reads a SOAP envelope. The first element inside Body becomes the SOAPBody of the result
     * (null when Body is missing or empty); the encoding is taken from the XML declaration.
     *
     * @param in XML document
     * @return the message (without transport header)
     * @throws IOException when the stream cannot be read or is not well-formed XML
     */
    public static SOAPMessage parse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // SOAP messages carry no document type declaration, so no entity is resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Errors are thrown, not printed to stderr.
            builder.setErrorHandler(new DefaultHandler());
            doc = builder.parse(in);
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException(e);
        }

        SOAPEnvelope envelope = new SOAPEnvelope();
        SOAPMessage message = new SOAPMessage();
        message.setsEnvelope(envelope);

        Element root = doc.getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String name = SOAPElement.localName((Element) n);
            if ("Header".equals(name)) {
                envelope.setsHeader(new SOAPHeader());
            } else if ("Body".equals(name)) {
                for (Node b = n.getFirstChild(); b != null; b = b.getNextSibling()) {
                    if (b.getNodeType() == Node.ELEMENT_NODE) {
                        SOAPBody body = new SOAPBody(SOAPElement.localName((Element) b));
                        SOAPElement.read((Element) b, body);
                        envelope.setsBody(body);
                        break;
                    }
                }
            }
        }
        return message;
    }
}
