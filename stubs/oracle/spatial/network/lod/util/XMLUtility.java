/*
 * Stand-in for the network data model library (LOD API): XML helpers.
 */
package oracle.spatial.network.lod.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtility {

    /** The trimmed text of the first child element of that name (and namespace, unless null), or null. */
    public static String getFirstChildElementValue(Element element, String namespace, String name) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            String childName = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
            if (child.getNodeType() == Node.ELEMENT_NODE && childName.equals(name)
                    && (namespace == null || namespace.equals(child.getNamespaceURI()))) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }
}
