package com.lanvebex.catjwsinfra;

import com.lanvebex.catjsystem.CATXMLNode;

import java.io.Reader;

/**
 * Stand-in for the maker's framework class XmlElement: the root element of an XML stream, read
 * through CATXMLNode.
 */
public class XmlElement
{
    public static final XmlApplication xmlApplication = new XmlApplication();

    private CATXMLNode _node;

    public static class XmlApplication
    {
        public XmlElement readXmlStream(Reader reader)
        {
            return new XmlElement(CATXMLNode.createNode(reader));
        }
    }

    private XmlElement(CATXMLNode node)
    {
        _node = node;
    }

    public String getTag()
    {
        return _node.getTag();
    }

    public String getContent()
    {
        return _node.getContent();
    }
}
