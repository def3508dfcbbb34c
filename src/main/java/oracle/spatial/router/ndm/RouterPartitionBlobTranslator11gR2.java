/*
 * Configures the router BLOB translator for the 11g format, whose link records include
 * prohibited-turn link IDs, using one user data category.
 */
package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.PartitionBlobTranslator;

public class RouterPartitionBlobTranslator11gR2 extends RouterPartitionBlobTranslator implements PartitionBlobTranslator {

	/**
	 * Shared instance returned by getPartitionBlobTranslator; the public constructor also builds
	 * one-category translators.
	 */
	private static PartitionBlobTranslator instance = new RouterPartitionBlobTranslator11gR2(1);
	
	public RouterPartitionBlobTranslator11gR2() {
		this(1);
	}
	
	private RouterPartitionBlobTranslator11gR2(int numUserDataCategories) {
		super(RouterPartitionBlobTranslator.Version.ROUTER_11G, numUserDataCategories);
	}

	public static PartitionBlobTranslator getPartitionBlobTranslator() {
    	return instance;
    }
}
