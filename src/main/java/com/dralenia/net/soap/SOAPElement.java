package com.dralenia.net.soap;

import com.dralenia.util.encoding.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One XML element of a SOAP message: a tag name and either a text value or child elements.
 * A byte[] value is held as its base64 text, so an element built in memory and the same element
 * read back from XML answer the same.
 */
public class SOAPElement {

    private final String name;
    private String value;
    private final ArrayList<SOAPElement> children = new ArrayList<SOAPElement>();

    public SOAPElement(String name) {
        this.name = name;
    }

    public SOAPElement(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public SOAPElement(String name, byte[] value) {
        this.name = name;
        this.value = Base64.encode(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<SOAPElement> getChildren() {
        return children;
    }

    public void addChild(SOAPElement child) {
        children.add(child);
    }

    /**
     * @return the first direct child with the tag, or null
     */
    public SOAPElement getElementByTagName(String tag) {
        for (SOAPElement child : children) {
            if (child.name.equals(tag)) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return all direct children with the tag, in document order (empty when none)
     */
    public ArrayList<SOAPElement> getAllElementsByTagName(String tag) {
        ArrayList<SOAPElement> result = new ArrayList<SOAPElement>();
        for (SOAPElement child : children) {
            if (child.name.equals(tag)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * @return the text of the first direct child with the tag, or null
     */
    public String getElementTextValue(String tag) {
        SOAPElement child = getElementByTagName(tag);
        return child == null ? null : child.value;
    }

    /**
     * @return the base64-decoded value of the first direct child with the tag, or null when the
     * child is absent, has no value or is not base64
     */
    public byte[] getElementByteArrayValue(String tag) {
        String text = getElementTextValue(tag);
        if (text == null) {
            return null;
        }
        try {
            // xs:base64Binary may carry whitespace (line breaks).
            return Base64.decode(text.replaceAll("\\s", ""));
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isEmpty() {
        return children.isEmpty() && (value == null || value.length() == 0);
    }

    void write(StringBuilder out) {
        write(out, name, "");
    }

    void write(StringBuilder out, String tag, String attributes) {
        out.append('<').append(tag).append(attributes);
        if (value == null && children.isEmpty()) {
            out.append("/>");
            return;
        }
        out.append('>');
        if (value != null) {
            escape(value, out);
        }
        for (SOAPElement child : children) {
            child.write(out);
        }
        out.append("</").append(tag).append('>');
    }

    private static void escape(String text, StringBuilder out) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '\r':
                    out.append("&#13;");
                    break;
                default:
                    out.append(c);
            }
        }
    }

    /**
     * Copies a DOM element into target: its child elements when it has any, else its text.
     */
    static void read(Element source, SOAPElement target) {
        boolean hasChildElements = false;
        for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                hasChildElements = true;
                Element e = (Element) n;
                SOAPElement child = new SOAPElement(localName(e));
                read(e, child);
                target.addChild(child);
            }
        }
        if (!hasChildElements) {
            target.value = source.getTextContent();
        }
    }

    static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }
}
