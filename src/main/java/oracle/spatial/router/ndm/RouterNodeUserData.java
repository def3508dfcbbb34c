/*
 * Holds a node's X and Y coordinates as NDM user data, indexed by USER_DATA_INDEX_X (0) and
 * USER_DATA_INDEX_Y (1). Name-based lookups return null and name-based writes are ignored.
 */
package oracle.spatial.router.ndm;

import java.util.Map;

import oracle.spatial.network.lod.UserData;

class RouterNodeUserData implements UserData {
	private double x;
	private double y;
    
    protected RouterNodeUserData(double x, double y) {
    	this.x = x;
    	this.y = y;
    }

    public Object get(int index) {
        switch (index) {
            case RouterPartitionBlobTranslator.USER_DATA_INDEX_X:
            	return x;
            case RouterPartitionBlobTranslator.USER_DATA_INDEX_Y:
            	return y;
            default:
                // An unknown index yields null rather than an exception.
                return null;
        }
    }

    public void set(int index, Object value) {
        switch (index) {
            case RouterPartitionBlobTranslator.USER_DATA_INDEX_X:
            	// Values must be Double; any other boxed type raises ClassCastException.
            	x = (Double)value;
            	break;
            case RouterPartitionBlobTranslator.USER_DATA_INDEX_Y:
            	y = (Double)value;
            default:
                break;
        }
    }

    public int getNumberOfUserData() {
        return 2;
    }

    public Object clone() {
    	// Copies both coordinates into a new, independent instance.
    	return new RouterNodeUserData(x, y);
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
