/*
 * Rejects a search step when the next link's id is in the prohibited-turn array of the link being
 * left, read from user data category 0 at index 2; in direction 2 the two links are swapped so the
 * check follows travel order. It also counts, per node, the distinct next links that were allowed.
 * A node stays in the partial map until all its out-links are seen or more than 1024 checks in a
 * row add nothing, then moves to the fully expanded set. After that its transitions are returned
 * as legal without checking. reset clears both structures between searches.
 */
package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.LODAnalysisInfo;
import oracle.spatial.network.lod.LODNetworkConstraint;
import oracle.spatial.network.lod.LogicalNetLink;
import oracle.spatial.network.lod.LogicalNetNode;
import oracle.spatial.network.lod.LongHashMap;
import oracle.spatial.network.lod.LongHashSet;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.util.Logger;

/**
 * Network constraint that prevents a transition from a link to any link
 * listed as a prohibited turn in the user data of that link.
 * This constraint may be used in a bidirectional analysis.
 */
public class ProhibitedTurnConstraint implements LODNetworkConstraint 
{

  /** Index of the prohibited turn link ids in the link user data */
  private static final  int USER_DATA_INDEX_PTURN = 2;

  private static final  int USER_DATA_CATEGORY_DEFAULT = 0;
  private static final  int[] userDataCategories = new int[] {USER_DATA_CATEGORY_DEFAULT};

  private LongHashSet                 fullyExpandedNodes      = new LongHashSet(1<<10);
  private LongHashMap<VisitedLinks> partiallyExpandedNodes  = new LongHashMap<VisitedLinks>(1<<10);
  private static Logger log = Logger.getLogger("oracle.spatial.router.ndm.ProhibitedTurnConstraint");

  @SuppressWarnings("unused")
	private static class VisitedLinks
  {
    /**
     * Set to the node's out-link count; the node is complete when the set holds this many ids.
     */
    private int numLinksToVisit     = 0;
    /**
     * Checks in a row that added no new link id; a new id sets it back to zero.
     */
    private int unproductiveCount   = 0;
    private int highWaterMark       = 0;
    private LongHashSet visitedLinkSet = null;

    public VisitedLinks(int numLinksToVisit)
    {
      this.numLinksToVisit = numLinksToVisit;
      // The capacity is sized for a 0.75 load factor; for example 3 out-links give 5.
      visitedLinkSet = new LongHashSet((int)(numLinksToVisit/.75f)+1);
    }

    public void add(long id)
    {
      if(visitedLinkSet.add(id))
      {
        if(unproductiveCount > highWaterMark)
          highWaterMark = unproductiveCount;

        unproductiveCount = 0;
      }
      else
        unproductive();
    }

    public boolean completed()
    {
      // A node with 3 out-links completes after 3 distinct allowed links, or after 1025
      // unproductive checks in a row.
      return((numLinksToVisit == visitedLinkSet.size()) || (unproductiveCount > 1024));
    }

    public void unproductive()
    {
      unproductiveCount++;
    }
  }

  public void reset()
  {
    // Avoid recreating the data structures by clearing them...
    partiallyExpandedNodes.clear();
    fullyExpandedNodes.clear();
  }

  public void setNetworkAnalyst(NetworkAnalyst a)
  {
  }

  private boolean isTurnValid(long[] prohibitedTurnIds,long currId)
  {
    int numProhibitedTurns = prohibitedTurnIds.length;

    for(int i=0;i<numProhibitedTurns;i++)
    {
      if(prohibitedTurnIds[i] == currId)
        return(false);
    }
    return(true);
  }

  public boolean isSatisfied(LODAnalysisInfo info)
  {
    LogicalNetNode  currentNode = info.getCurrentNode();
    LogicalNetLink  currentLink = info.getCurrentLink();
    LogicalNetLink  linkToExpand= info.getNextLink();

    // On the first step there is no incoming link, so there is no turn to check.
    if(currentLink == null)
      return(true);

    // A node whose out-link list is null rejects every transition.
    if(currentNode.getOutLinks(false) == null)
    {
      return(false);
    }

    // Incoming direction: swap the links so that the turn is checked in travel order
    if(info.getDirection() == 2)
    {
    	LogicalNetLink tmp = currentLink;
    	currentLink = linkToExpand;
    	linkToExpand = tmp;
    }

    long currNodeId = currentNode.getId();

    boolean isLegalTransition = true;

    long[] prohibitedTurnIds = ((long[])currentLink.getCategorizedUserData().getUserData(USER_DATA_CATEGORY_DEFAULT).get(USER_DATA_INDEX_PTURN));

    // Only links with a non-empty prohibited list and nodes not yet fully expanded are tracked.
    if(prohibitedTurnIds != null && prohibitedTurnIds.length > 0 && !fullyExpandedNodes.contains(currNodeId))
    {
      VisitedLinks visitedLinks = partiallyExpandedNodes.get(currNodeId);

      if(visitedLinks == null)
      {
        visitedLinks = new VisitedLinks(currentNode.getNumberOfOutLinks());
        partiallyExpandedNodes.put(currNodeId,visitedLinks);
      }

      isLegalTransition = isTurnValid(prohibitedTurnIds,linkToExpand.getId());

      if(isLegalTransition)
      {
        visitedLinks.add(linkToExpand.getId());
      }
      else
      {
        // A prohibited turn adds no link, so it counts toward the 1024 limit.
        visitedLinks.unproductive();
      }

      if(visitedLinks.completed())
      {
        partiallyExpandedNodes.remove(currentNode.getId());
        fullyExpandedNodes.add(currNodeId);
        if(visitedLinks.unproductiveCount > 1024)
          log.info("ABANDONED: " + String.valueOf(visitedLinks.unproductiveCount));
      }
    }
    else
    {
      // The node is dropped from the partial map when the incoming link has no prohibited turns or
      // the node is already fully expanded.
      partiallyExpandedNodes.remove(currNodeId);
    }

    return(isLegalTransition);
  }

  public int getNumberOfUserObjects()
  {
    return(0);
  }

  /**
   * True while the current node still has out-links not yet passed through under this constraint.
   */
  public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info)
  {
    long currentNodeId = info.getCurrentNode().getId();

    return((partiallyExpandedNodes.containsKey(currentNodeId)));
  }

  public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info)
  {
    long nextNodeId = info.getNextNode().getId();
    return((partiallyExpandedNodes.containsKey(nextNodeId)));
  }

  public int[] getUserDataCategories() 
  {
    return(userDataCategories);
  }
}
