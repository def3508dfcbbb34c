/*
 * Stand-in for the network data model library (LOD API): the search behind the analyst. It
 * settles each way of reaching a node (the node with the link it is reached by) once, in the
 * order of its cost plus the heuristic estimate, taking the links that the link level selector
 * lets it take and the constraint lets through, at the cost the link cost calculator gives.
 * Forward searches follow the links, backward searches go against them. A search ends at its
 * targets, at its number of goal nodes, or when nothing is left to reach.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

final class Search {

    static final int FORWARD = 1;
    static final int BACKWARD = 2;

    /** A node reached by a link (null at a start), or the end of a path on a target link. */
    private static final class Label implements VisitedNode {
        final long nodeId;
        final LogicalNetNode node;
        final LogicalNetLink link;
        final Label prev;
        final double cost;
        final double key;
        /**
         * Where a path on a link begins: the fraction of the link at a start label of a search from
         * a point on a link, or at a target label; NaN otherwise.
         */
        final double percentage;
        final boolean target;

        Label(long nodeId, LogicalNetNode node, LogicalNetLink link, Label prev, double cost, double key,
                double percentage, boolean target) {
            this.nodeId = nodeId;
            this.node = node;
            this.link = link;
            this.prev = prev;
            this.cost = cost;
            this.key = key;
            this.percentage = percentage;
            this.target = target;
        }

        public long getId() {
            return nodeId;
        }

        public VisitedNode getPrevNode() {
            return prev;
        }

        public long getPrevLink() {
            return link == null ? 0 : link.getId();
        }
    }

    private final CachedNetworkIO io;
    private final LinkCostCalculator costCalculator;
    private final LODNetworkConstraint constraint;
    private final LinkLevelSelector selector;
    private final int linkLevel;
    private final int direction;
    private final HeuristicCostFunction heuristic;
    private final PriorityQueue<Label> open = new PriorityQueue<Label>((a, b) -> Double.compare(a.key, b.key));
    private final Set<List<Long>> settled = new HashSet<List<Long>>();
    private final Set<Long> settledNodes = new HashSet<Long>();
    private PointOnNet[] targets = new PointOnNet[0];
    private HeavyPointOnNet[] heavyTargets = new HeavyPointOnNet[0];

    /**
     * @param costCalculators the first gives the cost of a link; none: the link's own cost
     * @param selector picks the link level at each step; null: linkLevel throughout
     */
    Search(CachedNetworkIO io, LinkCostCalculator[] costCalculators, LODNetworkConstraint constraint,
            LinkLevelSelector selector, int linkLevel, int direction, HeuristicCostFunction heuristic) {
        this.io = io;
        this.costCalculator = costCalculators == null || costCalculators.length == 0 ? null : costCalculators[0];
        this.constraint = constraint;
        this.selector = selector;
        this.linkLevel = linkLevel;
        this.direction = direction;
        this.heuristic = heuristic;
    }

    /** A point as the selector and heuristic see it. */
    HeavyPointOnNet heavy(PointOnNet point) throws LODNetworkException {
        return point.isNode() ? new HeavyPointOnNet(io.node(point.getNodeId()), null) : new HeavyPointOnNet(point);
    }

    HeavyPointOnNet[] heavy(PointOnNet[] points) throws LODNetworkException {
        HeavyPointOnNet[] heavy = new HeavyPointOnNet[points.length];
        for (int i = 0; i < points.length; i++) {
            heavy[i] = heavy(points[i]);
        }
        return heavy;
    }

    /** The cheapest path from a source to a target point, or null when there is none. */
    LogicalSubPath shortestPath(PointOnNet[] sources, PointOnNet[] targets) throws LODNetworkException {
        this.targets = targets;
        this.heavyTargets = heavy(targets);
        if (selector != null) {
            selector.reset(new HeavyPointOnNet[][] {heavy(sources), heavyTargets});
        }
        start(sources);
        Label label;
        while ((label = next()) != null) {
            if (label.target) {
                return path(label);
            }
            if (settledNodes.add(label.nodeId)) {
                for (PointOnNet target : targets) {
                    if (target.isNode() && target.getNodeId() == label.nodeId) {
                        return path(label);
                    }
                }
            }
            expand(label);
        }
        return null;
    }

    /** The paths between the points and the first goal nodes reached, at most max of them. */
    LogicalSubPath[] goals(PointOnNet[] points, int max, LODGoalNode goal) throws LODNetworkException {
        List<LogicalSubPath> goals = new ArrayList<LogicalSubPath>();
        start(points);
        Label label;
        while (goals.size() < max && (label = next()) != null) {
            if (settledNodes.add(label.nodeId) && goal.isGoal(label.node)) {
                goals.add(path(label));
            }
            expand(label);
        }
        return goals.toArray(new LogicalSubPath[0]);
    }

    /** The goal nodes that can be reached from the node (forward) or reach it (backward). */
    OrderedLongSet reachableGoals(long nodeId, LODGoalNode goal) throws LODNetworkException {
        OrderedLongSet goals = new OrderedLongSet();
        start(new PointOnNet[] {new PointOnNet(nodeId)});
        Label label;
        while ((label = next()) != null) {
            if (settledNodes.add(label.nodeId) && goal.isGoal(label.node)) {
                goals.add(label.nodeId);
            }
            expand(label);
        }
        return goals;
    }

    private void start(PointOnNet[] points) throws LODNetworkException {
        if (constraint != null) {
            constraint.reset();
        }
        for (PointOnNet point : points) {
            if (point.isNode()) {
                open.add(new Label(point.getNodeId(), io.node(point.getNodeId()), null, null, 0, 0, Double.NaN, false));
                continue;
            }
            LogicalNetLink link = io.link(point.getLinkId());
            LogicalNetNode from = io.node(((LogicalNetLinkImpl) link).getStartNode());
            LogicalNetNode to = io.node(((LogicalNetLinkImpl) link).getEndNode());
            double p = point.getPercentage();
            if (direction == FORWARD) {
                Label base = new Label(from.getId(), from, null, null, 0, 0, p, false);
                double cost = cost(new LODAnalysisInfo(from, null, link, to, direction, base));
                add(to, io.link(to, link.getId()), base, (1 - p) * cost);
                for (PointOnNet target : targets) {
                    if (!target.isNode() && target.getLinkId() == link.getId() && target.getPercentage() >= p) {
                        open.add(new Label(to.getId(), to, link, base, (target.getPercentage() - p) * cost, 0,
                                target.getPercentage(), true));
                    }
                }
            } else {
                Label base = new Label(to.getId(), to, null, null, 0, 0, p, false);
                double cost = cost(new LODAnalysisInfo(to, null, link, from, direction, base));
                add(from, link, base, p * cost);
            }
        }
    }

    private Label next() {
        Label label;
        while ((label = open.poll()) != null) {
            if (label.target || settled.add(List.of(label.nodeId, label.getPrevLink()))) {
                return label;
            }
        }
        return null;
    }

    private void expand(Label label) throws LODNetworkException {
        LogicalNetNodeImpl node = (LogicalNetNodeImpl) label.node;
        LogicalNetLink[] links = direction == FORWARD ? node.getOutLinks(false) : node.getInLinks(false);
        if (links == null) {
            return;
        }
        for (LogicalNetLink link : links) {
            LogicalNetLinkImpl impl = (LogicalNetLinkImpl) link;
            LogicalNetNode next = io.node(direction == FORWARD ? impl.getEndNode() : impl.getStartNode());
            LODAnalysisInfo info = new LODAnalysisInfo(node, label.link, link, next, direction, label);
            int level = selector != null ? selector.getLinkLevelToExpand(info) : linkLevel;
            if (level < 0 || link.getLevel() < level || (constraint != null && !constraint.isSatisfied(info))) {
                continue;
            }
            double cost = cost(info);
            for (PointOnNet target : targets) {
                if (!target.isNode() && target.getLinkId() == link.getId()) {
                    open.add(new Label(next.getId(), next, link, label, label.cost + target.getPercentage() * cost,
                            label.cost + target.getPercentage() * cost, target.getPercentage(), true));
                }
            }
            if (!settled.contains(List.of(next.getId(), link.getId()))) {
                add(next, io.link(next, link.getId()), label, label.cost + cost);
            }
        }
    }

    private void add(LogicalNetNode node, LogicalNetLink link, Label prev, double cost) throws LODNetworkException {
        double estimate = 0;
        if (heuristic != null && heavyTargets.length > 0) {
            estimate = Double.POSITIVE_INFINITY;
            HeavyPointOnNet here = new HeavyPointOnNet(node, null);
            for (HeavyPointOnNet target : heavyTargets) {
                double h = heuristic.getHeuristicCost(here, target);
                estimate = Math.min(estimate, Double.isNaN(h) ? 0 : Math.max(h, 0));
            }
        }
        open.add(new Label(node.getId(), node, link, prev, cost, cost + estimate, Double.NaN, false));
    }

    private double cost(LODAnalysisInfo info) {
        return costCalculator == null ? info.getNextLink().getCost() : costCalculator.getLinkCost(info);
    }

    /** The path of a label in travel order. */
    private LogicalSubPath path(Label last) {
        List<Long> nodes = new ArrayList<Long>();
        List<Long> links = new ArrayList<Long>();
        Label first = last;
        for (Label label = last; label != null; label = label.prev) {
            nodes.add(label.nodeId);
            if (label.link != null) {
                links.add(label.link.getId());
            }
            first = label;
        }
        double startPercentage = 0;
        double endPercentage = last.target ? last.percentage : 1;
        if (direction == FORWARD) {
            Collections.reverse(nodes);
            Collections.reverse(links);
            startPercentage = Double.isNaN(first.percentage) ? 0 : first.percentage;
        } else {
            endPercentage = Double.isNaN(first.percentage) ? 1 : first.percentage;
        }
        return new LogicalSubPath(new LogicalPath(nodes.stream().mapToLong(Long::longValue).toArray(),
                links.stream().mapToLong(Long::longValue).toArray()), startPercentage, endPercentage, last.cost);
    }
}
