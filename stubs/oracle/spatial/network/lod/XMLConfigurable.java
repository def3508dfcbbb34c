/*
 * Stand-in for the network data model library (LOD API): marks a class that can be configured from an XML element; nothing here configures one.
 */
package oracle.spatial.network.lod;

public interface XMLConfigurable {
}
