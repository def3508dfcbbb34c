package oracle.spatial.router.ndm;

import java.util.ArrayList;
import java.util.Vector;

import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.LogicalNetLink;
import oracle.spatial.network.lod.LogicalNetNode;
import oracle.spatial.network.lod.LongHashMap;
import oracle.spatial.network.lod.LongHashSet;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.UserData;
import oracle.spatial.network.lod.VisitedNode;
import oracle.spatial.router.ndm.TurnRestrictionUserData.TurnRestrictionData;
import oracle.spatial.util.Logger;

/**	
The TurnRestrictionConstraint class defines a turn restriction network constraint.<br>
The constraint determines whether a turn from one link to the next is allowed
for the configured vehicle type. <br>
<p><b>To create an instance, use the following constructor:</b></p>
<pre>     		
			new	TurnRestrictionConstraint(vehicleTypeName, turnRestrictionUserDataCategory);
</pre>  
*/

public class TurnRestrictionConstraint implements LODNetworkConstraint{
	
    private static Logger log = Logger.getLogger("oracle.spatial.router.ndm.TurnRestrictionConstraint");

	private short vehicleType = 0; 

	private final static short AUTOMOBILE = 0;
	private final static short DELIVERY = 3;
	private final static short TRUCK = 8;
	
	private int turnRestrictionUserDataCategory = -1;
	private int[] userDataCategories = null;
	
	final public static int HARD_RESTRICTION = TurnRestrictionData.HARD_RESTRICTION;
	final public static int SOFT_RESTRICTION = TurnRestrictionData.SOFT_RESTRICTION;

	/**
	 * These three caches persist across isSatisfied calls and are cleared only by reset(), so one
	 * instance should serve a single analysis at a time.
	 */
	private LongHashSet fullyExpandedNodes = new LongHashSet(1024);
	/**
	 * Keyed by link id, holding the hard restriction subpaths longer than one link; a null value
	 * means the link was checked and has none, so containsKey, not get, guards the rebuild.
	 */
	private LongHashMap<long[][]> hardRestrictionSubpaths = new LongHashMap<long[][]>(1024,1024.0f);
	private LongHashMap<VisitedLinks> partiallyExpandedNodes = new LongHashMap<VisitedLinks>(1024);

	/**
	Constructs an instance of TurnRestrictionConstraint.
	@param preference		The vehicle type name; "truck" selects the truck restrictions, anything else the automobile ones.
	@param userDataCategory	The user data category holding the turn restriction data.
	*/
	public TurnRestrictionConstraint(String preference, int userDataCategory){ 
		// Only "truck", in any letter case, selects TRUCK; every other name, DELIVERY included,
		// falls back to AUTOMOBILE. A null preference throws here.
		if (preference.equalsIgnoreCase("truck"))
			vehicleType = TRUCK;
		else
			vehicleType = AUTOMOBILE;

		this.turnRestrictionUserDataCategory = userDataCategory;
		// The analyzer reads this one-element array to know which user data category to load for
		// the links.
		userDataCategories = new int[1];
		userDataCategories[0] = turnRestrictionUserDataCategory;
	}
	
	/**
	This is called from the analyzer when we are at the next 
	link after the last expanded link.
	@param lodInfo Analysis information for the current expansion step.
	@return boolean true if the turn is allowed.
	*/
	public boolean isSatisfied(LODAnalysisInfo lodInfo){
		boolean isSatisfied = true;
		
		LogicalNetLink currentLink = lodInfo.getCurrentLink();
		LogicalNetNode currentNode = lodInfo.getCurrentNode();
		// Direction 1 is a forward expansion
		boolean forward = (lodInfo.getDirection() == 1);
		
		LogicalNetLink nextLink = lodInfo.getNextLink();
		TurnRestrictionData[] turnData = null;
		
		// With no current link (the start of an expansion) there is nothing to turn from, so every
		// move is allowed.
		if (currentLink == null){
			return true;
		}

		// Going backward, the roles swap so that currentLink is always the link entered first in
		// travel order and nextLink the one left by.
		if (!forward){
			LogicalNetLink temp = currentLink;
			currentLink = nextLink;
			nextLink = temp;
		}
		
		if (nextLink != null){
			int i;
			UserData userData = nextLink.getCategorizedUserData().getUserData(turnRestrictionUserDataCategory);
			if (userData != null)
				turnData = (TurnRestrictionData[])userData.get(0);
			
			/*
			 * Make sure we have not been here before
			 * 
			 */
			VisitedNode prevNode = lodInfo.getExpandedNode().getPrevNode();
			int aChainLength = 0;
			final int C_MAX_CHAIN_LENGTH = 5;

			// Looks back at most five steps along the expanded path; reusing a link seen within
			// that window is treated as a loop and refused.
			while (aChainLength++ < C_MAX_CHAIN_LENGTH && null != prevNode) {
			    if (nextLink.getId() == prevNode.getPrevLink()) {
			        return false;
			    }

				prevNode = prevNode.getPrevNode();
			}			
			
			long currNodeId = currentNode.getId();
			
			// Is this node fully expanded already ??
			if(!fullyExpandedNodes.contains(currNodeId)){
				// Create the chained map if necessary
				VisitedLinks visitedLinks = partiallyExpandedNodes.get(currNodeId);
				if(visitedLinks == null){
					// Sized to the node's out-link count, the number of distinct links that must
					// be recorded before the node counts as fully expanded.
					visitedLinks = new VisitedLinks(currentNode.getNumberOfOutLinks());
					partiallyExpandedNodes.put(currNodeId, visitedLinks);
				}
				
				// If no restrictions exist then record the link as visited at this node
				if (turnData == null){
					setVisitedLinks(lodInfo.getExpandedNode(),nextLink.getId()); 
				}
				// Handle restrictions
				else{
					int turnDataLength = turnData.length;
	
					// For backward expansions only, build LongHash of array of hard
					// restriction link subpaths
					if(!forward && !hardRestrictionSubpaths.containsKey(nextLink.getId())){
						Vector<long[]> subPathList = new Vector<long[]> ();
					
						// Collect the multi-link subpaths of the hard turn restrictions
						for (i = 0; i < turnDataLength; i++){
							long[] subPath = turnData[i].getSubPath();
							// Only multi-link hard restrictions are kept; single-link hard ones
							// are refused outright in isTurnValid and need no path matching.
							if(subPath.length > 1 && turnData[i].getType() == HARD_RESTRICTION)
								subPathList.add(subPath);
						}
						
						int subPathListSize = subPathList.size();
						
						long[][] subPaths = null;
						if(subPathListSize > 0){
							subPaths = new long[subPathListSize][];
							for (i = 0; i < subPathListSize; i++){
								subPaths[i] = subPathList.get(i);
							}
						}
						
						// Store the hard restriction subpaths (possibly null) for this link
						hardRestrictionSubpaths.put(nextLink.getId(), subPaths);
					}
					
					// Check all the restriction links and see what is applicable
					for (i = 0; i < turnDataLength; i++){
						// A restriction is considered only when it applies to this vehicle type
						// and its first subpath link is the entering link.
						if(!turnData[i].getAppliesTo(vehicleType) 
						   || !restrictionIsValid(lodInfo, turnData[i]))
							continue;
						
						if(isTurnValid(lodInfo, turnData[i]))
							setVisitedLinks(lodInfo.getExpandedNode(), nextLink.getId());
						else if(turnData[i].isSoftRestriction()){
							// Single-link soft restrictions only block backward expansions
							if(!forward && turnData[i].getSubPath().length == 1)
								return false;
						}
						else if(turnData[i].getSubPath().length == 1 || forward)
							return false;
					}
				}
			}
		}
		else
			isSatisfied = false;
		
		return isSatisfied;
	}
	
	@Override
	public int[] getUserDataCategories() {
		return userDataCategories;
	}

	public int getNumberOfUserObjects(){
		return 1;
	}
	
	public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo lodInfo)
	{
		return partiallyExpandedNodes.containsKey(lodInfo.getCurrentNode().getId());
	}

	public boolean isNextNodePartiallyExpanded(LODAnalysisInfo lodInfo)
	{
		return partiallyExpandedNodes.containsKey(lodInfo.getNextNode().getId());
	}

	public void reset() {
		fullyExpandedNodes.clear();
		hardRestrictionSubpaths.clear();
		partiallyExpandedNodes.clear();
	}
	
	public void setNetworkAnalyst(NetworkAnalyst netAnalyst) {
	}

	/*
	 * Private utility methods
	 */
	private boolean restrictionIsValid(LODAnalysisInfo lodInfo, TurnRestrictionData trd){
		boolean isValid = false;
		long enteringLinkId;
		long[] subPaths = trd.getSubPath();
	
		// The entering link is the current link going forward and the next link going backward,
		// matching the swap made in isSatisfied.
		if (lodInfo.getDirection() == 1)
			enteringLinkId = lodInfo.getCurrentLink().getId();	
		else
			enteringLinkId = lodInfo.getNextLink().getId() ;
		
		if(subPaths[0] == enteringLinkId)
			isValid = true;
		
		return isValid;
	}
	
	private boolean isTurnValid(LODAnalysisInfo lodInfo, TurnRestrictionData trd){
		boolean forward = (lodInfo.getDirection() == 1);
		long[] subPaths = trd.getSubPath();
		long referenceId;
		
		if (forward)
			referenceId = lodInfo.getCurrentLink().getId();	
		else
			referenceId = lodInfo.getNextLink().getId() ;
		
		// A single-link hard restriction forbids the turn outright, with no path matching.
		if(subPaths.length == 1 && trd.getType() == HARD_RESTRICTION)
			return false;
		
		VisitedNode temp = lodInfo.getExpandedNode();
		if(forward){
			int subPathListSize = subPaths.length;
			// Walks back one predecessor per subpath element; the turn is allowed as soon as the
			// travelled path departs from the subpath. Matching it in full reaches the false
			// below.
			for (int i = 1; i < subPathListSize; i++){
				temp = temp.getPrevNode();
				// First found link is not a prev link so connection is valid.
				if(temp == null || temp.getPrevLink() != subPaths[i])
					return true;
			}
		}
		else if(trd.getType() == TurnRestrictionData.HARD_RESTRICTION){
			ArrayList<Long> linkList = new ArrayList<Long>();
			if(!matchSubPath(referenceId, temp, linkList))
				return true;
		}
				
		return false;
	}

	// Recursively match segment-by-segment for hard repetitions of one way expansions
	private boolean matchSubPath(long prevLinkId, VisitedNode prevNode, ArrayList linkList){
		boolean isMatch = false;
		
		VisitedLinks visitedLinks = null;
		if(prevNode != null)
			visitedLinks = partiallyExpandedNodes.get(prevNode.getId());
		
		// Unless we are fully expanded continue
		if(visitedLinks != null && !visitedLinks.visitedLinkSet.contains(prevLinkId)){
			linkList.add(0, prevLinkId);
			return matchSubPath(prevNode.getPrevLink(),prevNode.getPrevNode(), linkList); 
		}
		
		long[][] subPaths = hardRestrictionSubpaths.get(prevLinkId);
		long[] matchList = new long[linkList.size()];
		int matchListLength = matchList.length;

		// No stored subpaths or nothing collected means there is nothing to match against.
		if(subPaths == null || matchListLength ==0)
			return false;

		int i ;
		for(i = 0; i< matchListLength; i++){
			matchList[i] = ((Long)linkList.get(i)).longValue();
		}

		int subPathLength= subPaths.length;
		for(i = 0 ; i < subPathLength && !isMatch; i ++){
			int j = 0;
			long[] subPath = subPaths[i];
			int repetitionCount = Math.min(matchListLength, subPath.length);
			
			// An empty subpath is only logged; the do-while below would still read subPath[0] and
			// throw.
			if(repetitionCount<=0){
			    log.error("Empty subpath found while matching subpaths.");
			}
			
			do{
				isMatch = (subPath[j] == matchList[j]);
				j++;
			}while(isMatch && j<repetitionCount);
		}

		return isMatch;
	}

	// Recursively record the link as visited at the node and its predecessors,
	// moving nodes whose out links are all visited to the fully expanded set
	private void setVisitedLinks(VisitedNode vn, long nextLinkId){
		// The root node of the expansion, with no previous node, is never recorded.
		if(vn.getPrevNode() != null){		
			long nodeId = vn.getId();
			VisitedLinks visitedLinks = partiallyExpandedNodes.get(nodeId);

			if(visitedLinks != null){
				// Propagates only when the link is newly recorded, so a repeat stops the recursion
				// early.
				if(visitedLinks.add(nextLinkId))
					setVisitedLinks(vn.getPrevNode(), vn.getPrevLink());
				
				// A node is marked fully expanded when all its out links are recorded or after too
				// many repeat additions, which stops further bookkeeping on nodes that keep being
				// revisited.
				if(visitedLinks.completed()){
					partiallyExpandedNodes.remove(nodeId);
					fullyExpandedNodes.add(nodeId);

					// Log nodes given up on after too many unproductive attempts
					if(visitedLinks.unproductiveCount > VisitedLinks.C_MAX_UNPRODUCTIVE_COUNT)
						log.info("ABANDONED node: " + nodeId + " after " + visitedLinks.unproductiveCount + " unproductive expansion attempts");
				}
			}
		}
	}

	/*
	 * Inner class
	 */
	private static class VisitedLinks{
	
		final static private int C_MAX_UNPRODUCTIVE_COUNT = 1024;

		private int numLinksToVisit = 0;
		private int unproductiveCount = 0;
		private LongHashSet visitedLinkSet = null;

		public VisitedLinks(int numLinksToVisit){
			this.numLinksToVisit = numLinksToVisit;
			// Sized so that numLinksToVisit fits under a 0.75 load factor; for example, 6 links
			// give 6 / 0.75 + 1 = 9.
			visitedLinkSet = new LongHashSet((int) (numLinksToVisit / 0.75F)+1);
		}
		
		public boolean add(long linkId){
			final boolean addResult = visitedLinkSet.add(linkId);
						
			if (addResult)
				unproductiveCount = 0;
			else
				unproductiveCount++;
			
			return addResult;
		}

		/**
		 * Completion uses the count of distinct links; duplicate adds never grow the set but raise
		 * unproductiveCount.
		 */
		public boolean completed(){
			// If unproductiveCount is too big give up for 
			// the purpose of terminating further expansion
			return (numLinksToVisit == visitedLinkSet.size() 
					|| unproductiveCount > C_MAX_UNPRODUCTIVE_COUNT);
		}

		/**
		 * Counts a failed attempt without touching the set, so it moves the node toward
		 * abandonment.
		 */
		public void unproductive(){
			unproductiveCount++;
		}
	}
}
