/*
 * Stand-in for the network data model library (LOD API): configuration read from an XML element.
 */
package oracle.spatial.network.lod;

import org.w3c.dom.Element;

public interface XMLConfigurable {

    String getXMLSchema();

    void init(Element element);
}
