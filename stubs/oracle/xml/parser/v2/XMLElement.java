/*
 * Stand-in for the XML parser: an element of a document, handed on to the JDK's DOM and XPath.
 */
package oracle.xml.parser.v2;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLElement extends XMLNode {

    XMLElement(Element element) {
        super(element);
    }

    public String getTagName() {
        return ((Element) node).getTagName();
    }

    /** The attribute's value; an empty string when the element has no such attribute. */
    public String getAttribute(String name) {
        return ((Element) node).getAttribute(name);
    }

    /** Sets the attribute; a null value leaves the element without it. */
    public void setAttribute(String name, String value) {
        if (value != null) {
            ((Element) node).setAttribute(name, value);
        }
    }

    /** The nodes that an XPath expression selects from this element. */
    public NodeList selectNodes(String xpath) throws XSLException {
        try {
            return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new XSLException(e);
        }
    }
}
