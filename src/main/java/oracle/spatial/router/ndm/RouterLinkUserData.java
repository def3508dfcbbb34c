/*
 * Holds a routing link's speed limit, function class and prohibited-turn link IDs as NDM user
 * data. Values are read and written by integer index, using the USER_DATA_INDEX_* constants of
 * RouterPartitionBlobTranslator. The name-based accessors return null or do nothing.
 */
package oracle.spatial.router.ndm;

import java.util.Map;

import oracle.spatial.network.lod.UserData;

class RouterLinkUserData implements UserData {
	
	private double speedLimit;
	private short functionClass;
	/**
	 * May be null: the translator passes null for left links, for a zero turn count, and for the
	 * 10g format.
	 */
	private long[] prohibitedTurns;
    
    protected RouterLinkUserData(double speedLimit, short functionClass, long[] prohibitedTurns) {
    	this.speedLimit = speedLimit;
    	this.functionClass = functionClass;
    	this.prohibitedTurns = prohibitedTurns;
    }

    public Object get(int index) {
        switch (index) {
        	case RouterPartitionBlobTranslator.USER_DATA_INDEX_FUNC_CLASS:
        		// Function class comes back widened to a Double, e.g. 4 becomes 4.0, while set
        		// expects a Short.
        		return (double)functionClass;
            case RouterPartitionBlobTranslator.USER_DATA_INDEX_SPEED_LIMIT:
            	return speedLimit;
            case RouterPartitionBlobTranslator.USER_DATA_INDEX_PTURN:
            	return prohibitedTurns;
            default:
                return null;
        }
    }

    public void set(int index, Object value) {
        switch (index) {
        	case RouterPartitionBlobTranslator.USER_DATA_INDEX_FUNC_CLASS:
        		functionClass = (Short)value;
        		break;
        	case RouterPartitionBlobTranslator.USER_DATA_INDEX_SPEED_LIMIT:
        		speedLimit = (Double)value;
        		break;
            case RouterPartitionBlobTranslator.USER_DATA_INDEX_PTURN:
            	prohibitedTurns = (long[])value;
            default:
                break;
        }
     }

    public int getNumberOfUserData() {
        return 3;
    }

    public Object clone() {
    	// The prohibitedTurns array is shared by reference with the clone, not copied.
    	return new RouterLinkUserData(speedLimit, functionClass, prohibitedTurns);
    }

	public Object get(String arg0) {
		return null;
	}

	public Map<String, Integer> getNameIndexMap() {
		return null;
	}

	public void set(String arg0, Object arg1) {
		// No op
	}

	public void setNameIndexMap(Map<String, Integer> arg0) {
		// No op
	}
    
}
