package com.lanvebex.catjsystem;

import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the maker's framework class CATXMLNode: an element of an XML document, read with
 * the JDK's XML parser.
 */
public class CATXMLNode
{
    private Element _element;

    private CATXMLNode(Element element)
    {
        _element = element;
    }

    /**
     * Reads a whole document and gives its root element; XML that is not well-formed throws
     * IllegalArgumentException.
     */
    public static CATXMLNode createNode(Reader reader)
    {
        try
        {
            return new CATXMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(reader)).getDocumentElement());
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Unreadable XML: " + e.getMessage(), e);
        }
    }

    public String getTag()
    {
        return _element.getTagName();
    }

    public String getAttr(String name, String defaultValue)
    {
        return _element.hasAttribute(name) ? _element.getAttribute(name) : defaultValue;
    }

    public String getContent()
    {
        return _element.getTextContent();
    }

    /**
     * Gives the child elements as CATXMLNode objects.
     */
    public Enumeration getChildren()
    {
        Vector children = new Vector();
        NodeList nodes = _element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i) instanceof Element)
                children.addElement(new CATXMLNode((Element) nodes.item(i)));
        }
        return children.elements();
    }
}
