/*
 * Stand-in for the XML parser: a node of a document, handed on to the JDK's DOM. A child from
 * another document is adopted when it is appended.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLNode {

    final Node node;

    XMLNode(Node node) {
        this.node = node;
    }

    public XMLNode appendChild(XMLNode child) {
        Document document = node instanceof Document ? (Document) node : node.getOwnerDocument();
        if (child.node.getOwnerDocument() != document) {
            document.adoptNode(child.node);
        }
        node.appendChild(child.node);
        return child;
    }
}
