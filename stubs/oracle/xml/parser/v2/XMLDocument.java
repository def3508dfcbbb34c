/*
 * Stand-in for the XML parser: a document, handed on to the JDK's DOM; it prints itself without
 * an XML declaration.
 */
package oracle.xml.parser.v2;

import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XMLDocument extends XMLNode {

    public XMLDocument() {
        this(newDocument());
    }

    XMLDocument(Document document) {
        super(document);
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public XMLElement createElement(String name) {
        return new XMLElement(((Document) node).createElement(name));
    }

    public XMLNode createTextNode(String text) {
        return new XMLNode(((Document) node).createTextNode(text));
    }

    public XMLElement getDocumentElement() {
        return new XMLElement(((Document) node).getDocumentElement());
    }

    public void print(PrintWriter out) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // This stub leaves out the XML declaration, unlike the XML parser's own XMLDocument.print,
        // which writes one at the top.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(node), new StreamResult(out));
        out.flush();
    }
}
