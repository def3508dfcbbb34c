/*
 * Stand-in for the network data model library (LOD API): combines constraints.
 */
package oracle.spatial.network.lod;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;

public class ConstraintOperator {

    /** A constraint satisfied where every given one (nulls left out) is. */
    public static LODNetworkConstraint and(LODNetworkConstraint[] constraints) {
        LODNetworkConstraint[] all = Arrays.stream(constraints).filter(Objects::nonNull).toArray(LODNetworkConstraint[]::new);
        return new LODNetworkConstraint() {
            public boolean isSatisfied(LODAnalysisInfo info) {
                return Arrays.stream(all).allMatch(c -> c.isSatisfied(info));
            }

            public int[] getUserDataCategories() {
                return Arrays.stream(all).map(LODNetworkConstraint::getUserDataCategories).filter(Objects::nonNull)
                        .flatMapToInt(IntStream::of).distinct().toArray();
            }

            public void reset() {
                Arrays.stream(all).forEach(LODNetworkConstraint::reset);
            }
        };
    }
}
