/*
 * Stand-in for the network data model library (LOD API): the library's checked exception.
 */
package oracle.spatial.network.lod;

public class LODNetworkException extends Exception {

    private static final long serialVersionUID = 1L;

    public LODNetworkException(String message) {
        super(message);
    }

    public LODNetworkException(Throwable cause) {
        super(cause);
    }
}
