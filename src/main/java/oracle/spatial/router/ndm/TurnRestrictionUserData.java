package oracle.spatial.router.ndm;

import java.io.Serializable;
import java.util.BitSet;

import oracle.spatial.network.lod.UserData;

/**	
TurnRestrictionUserData object.  Contains traversal data for 
a link.
*/

public class TurnRestrictionUserData implements UserData{
	/**
	 * Holds every restriction stored on one link; get returns this array whatever index is passed.
	 */
	TurnRestrictionData[] turnData = null;
	
	/**
	Creates an instance of TurnRestrictionUserData.
	@param turnData	TurnRestrictionData[] that will build the TurnRestrictionUserData object.
	*/
	public TurnRestrictionUserData(TurnRestrictionData[] turnData){
		this.turnData = turnData;
	}

	/**
	Retrieve the TurnRestrictionData[] object.
	@param index Ignored.
	@return Object The current TurnRestrictionData[] object.
	*/
	public Object get(int index){
		return turnData;
	}
	
	/**
	Not supported; does nothing.
	@param index		Ignored.
	@param turnData		Ignored.
	*/
	public void set(int index, Object turnData){}	

	/**
	Get the number of user data.
	@return int  Number of user data.
	*/
	public int getNumberOfUserData(){
		return 1;
	}
	
	/**
	Creates a shallow copy of this user data object and returns that copy, casted to an object.
	@return Object  Copy of this user data object.
	*/
	public Object clone(){
		// The new object shares the same array and elements, so changes to either are seen by
		// both.
		return new TurnRestrictionUserData(turnData);
	}

	/**	
	The TurnRestrictionUserData.TurnRestrictionData class defines data used to
	implement link based turn restrictions. <p>
	To create an instance, use the following constructor:</p>
	<pre>
	new  TurnRestrictionUserData.TurnRestrictionData(type, attributes, appliesToMask, subPath);
	</pre> 
	*/
	static class TurnRestrictionData implements Serializable{
		private static final long serialVersionUID = 5463904192283141593L;

		private short type;
		private int attributes;
		/**
		 * Nine bits, indexed by the vehicle type codes 0 to 8 below.
		 */
		private BitSet appliesTo = new BitSet(9);
		private long[] subPath;

		
		protected final static short 	AUTOMOBILE 		= 0;
		protected final static short 	BUS 			= 1;
		protected final static short 	CARPOOL 		= 2;
		protected final static short 	DELIVERY 		= 3;
		protected final static short 	EMERGENCY 		= 4;
		protected final static short 	PEDESTRIAN 		= 5;
		protected final static short 	TAXI			= 6;
		protected final static short 	THROUGH_TRAFFIC = 7;
		protected final static short 	TRUCK 			= 8;
		
		protected final static short	MAX_BITS 		= 8;

		/**
		 * The restriction kinds reuse vehicle type codes: a hard restriction has type 7 and a soft
		 * one type 0. Other type values are neither.
		 */
		final public static int HARD_RESTRICTION = THROUGH_TRAFFIC;
		final public static int SOFT_RESTRICTION = AUTOMOBILE;

		/**
		Constructs an instance of TurnRestrictionData with the values provided.
		@param type Defines the type of turn restriction. 
		@param attributes Restriction attributes.
		@param appliesToMask Transportation types this restriction applies to, specified as a bit mask. 
		@param subPath Link ids of the route this restriction covers; the first link
		is the one entering the restricted turn.
		*/
		public TurnRestrictionData(short type, int attributes, short appliesToMask, long[] subPath){
			this.type = type;
			this.attributes = attributes;
			this.subPath = subPath;
			buildAppliesTo(appliesToMask);
		}

		/*
		Build the 'appliesTo' Vehicle Types bit pattern mask
		*/
		private void buildAppliesTo(short appliesToMask){
			int ii;
			short iii;
			iii = 256;
			appliesTo.clear();
			
			// Decodes the mask from the highest bit down; for example, a mask of 265 (256 + 8 + 1)
			// sets TRUCK, DELIVERY and AUTOMOBILE. Bits above 256 are not cleared, so with them
			// set the remaining comparisons give wrong results.
			for (ii = MAX_BITS; ii >= 0; ii--){
				if (appliesToMask >= iii){
					appliesTo.set(ii);
					appliesToMask -= iii; 		
				}
				iii >>= 1;
			}
		}
	
		/**
		Does this restriction apply to the specified type of transportation.
		@param vehicleType The transportation type. 
		@return boolean true if the restriction applies.
		*/
		public boolean getAppliesTo(int vehicleType){
			// A vehicle type outside 0 to 8 reads as false; a negative one makes BitSet throw.
			return appliesTo.get(vehicleType);
		}

		/**
		Retrieves the attributes for this restriction.
		@return Restriction attributes.
		*/
		public int getAttributes(){
			return attributes;
		}

		/**
		Retrieves a subpath defining a turn restriction.
		@return Link ids representing the subpath defining the turn restriction. 
		*/
		public long[] getSubPath(){
			return subPath;
		}

		/**
		Retrieves the turn restriction type.
		@return short value representing turn restriction type.
		@see #isHardRestriction
		@see #isSoftRestriction
		*/	
		public short getType(){
			return type;
		}

		/**
		Is this a hard turn restriction.
		@return boolean	true if this is a hard restriction, false if it is not.
		*/
		public boolean isHardRestriction(){
			return type == THROUGH_TRAFFIC;
		}

		/**
		Is this a soft turn restriction.
		@return boolean	true if this is a soft restriction, false if it is not.
		*/
		public boolean isSoftRestriction(){
			return type == AUTOMOBILE;
		}

		/**
		Sets the transporation types this restriction applies to.
		@param appliesToMask Bit mask of transportation types this restriction applies to.
		<br> AUTOMOBILE
		<br> BUS		
		<br> CARPOOL	
		<br> DELIVERY
		<br> EMERGENCY
		<br> PEDESTRIAN
		<br> TAXI		
		<br> THROUGH_TRAFFIC
		<br> TRUCK
		*/
		public void setAppliesTo(short appliesToMask){
			buildAppliesTo(appliesToMask);
		}

		/**
		Sets the attribute for this restriction.
		@param attributes	Specific attribute for this restriction
		*/
		public void setAttributes(int attributes){
			this.attributes = attributes;
		}
	
		/**
		Defines the links used to represent the turn restriction over a specific route.
		@param subPath	Array of link ids representing the turn restriction route.
		*/
		public void setSubPath(long[] subPath){
			this.subPath = subPath;
		}
	
		/**
		Sets the restriction type for this restriction
		@param type 
		<br>SOFT_RESTRICTION
		<br>HARD_RESTRICTION
		*/
		public void setType(short type){
			this.type = type;
		}
	}
}
