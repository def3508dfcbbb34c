/*
 * Configures the router BLOB translator for the 10g format, whose link records are read without
 * prohibited-turn lists, using one user data category and a shared instance.
 */
package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.PartitionBlobTranslator;

public class RouterPartitionBlobTranslator10g extends RouterPartitionBlobTranslator implements PartitionBlobTranslator {

	private static PartitionBlobTranslator instance = new RouterPartitionBlobTranslator10g(1);
	
	public RouterPartitionBlobTranslator10g() {
		this(1);
	}
	
	private RouterPartitionBlobTranslator10g(int numUserDataCategories) {
		super(RouterPartitionBlobTranslator.Version.ROUTER_10G, numUserDataCategories);
	}

	public static PartitionBlobTranslator getPartitionBlobTranslator() {
    	return instance;
    }

}
