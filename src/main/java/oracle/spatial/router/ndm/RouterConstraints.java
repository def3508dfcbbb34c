package oracle.spatial.router.ndm;

import oracle.spatial.network.lod.ConstraintOperator;
import oracle.spatial.network.lod.LODNetworkConstraint;

/**
 * Provides various utility methods
 * @see oracle.spatial.network.lod.LODNetworkConstraint
 */
public class RouterConstraints 
{
  /**
   * Combines two LODNetworkConstraint into a composite with a logical AND.
   * If the first constraint is null, the second one is returned.
   * @param constraint1  LODNetworkConstraint
   * @param constraint2  LODNetworkConstraint
   * @return LODNetworkConstraint
   * @see oracle.spatial.network.lod.ConstraintOperator
   */
  public static LODNetworkConstraint combineAnd(LODNetworkConstraint constraint1, LODNetworkConstraint constraint2) 
  {
    // When constraint2 is also null, null is returned; a null constraint2 alone is still passed to
    // the operator.
    if(constraint1 == null) 
      return constraint2;

    return(ConstraintOperator.and(new LODNetworkConstraint[]{constraint1,constraint2}));
  }
}
