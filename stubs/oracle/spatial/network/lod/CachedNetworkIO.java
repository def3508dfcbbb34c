/*
 * Stand-in for the network data model library (LOD API): the network read from its partition
 * BLOBs over a connection, the partitions of each link level cached as the caching policies of
 * its configuration say (least recently used flushed first beyond maxNodes, resident partitions
 * kept). A node or link is found in the partition that its row in the network's node or link
 * table names.
 */
package oracle.spatial.network.lod;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import oracle.spatial.network.lod.util.XMLUtility;

public class CachedNetworkIO implements NetworkIO {

    private Connection connection;
    private final NetworkMetadata metadata;
    private PartitionBlobTranslator translator;
    private LODUserDataIO[] userDataIOs = new LODUserDataIO[0];
    /** Partitions by link level and id, least recently used first. */
    private final LinkedHashMap<String, LogicalPartitionImpl> cache = new LinkedHashMap<String, LogicalPartitionImpl>(16, 0.75f, true);
    private final Map<Integer, Integer> maxNodes = new HashMap<Integer, Integer>();
    private final Set<String> resident = new HashSet<String>();
    private final Map<String, Integer> partitionOf = new HashMap<String, Integer>();

    CachedNetworkIO(Connection connection, NetworkMetadata metadata, String cachingPolicies) throws LODNetworkException {
        this.connection = connection;
        this.metadata = metadata;
        if (cachingPolicies != null) {
            readCachingPolicies(cachingPolicies);
        }
    }

    /** maxNodes and residentPartitions of each link level's cachingPolicy. */
    private void readCachingPolicies(String xml) throws LODNetworkException {
        try {
            NodeList policies = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader("<policies>" + xml + "</policies>")))
                    .getElementsByTagName("cachingPolicy");
            for (int i = 0; i < policies.getLength(); i++) {
                Element policy = (Element) policies.item(i);
                int level = Integer.parseInt(policy.getAttribute("linkLevel"));
                maxNodes.put(level, Integer.parseInt(XMLUtility.getFirstChildElementValue(policy, null, "maxNodes")));
                for (String id : XMLUtility.getFirstChildElementValue(policy, null, "residentPartitions").split("[ ,]+")) {
                    if (!id.isEmpty()) {
                        resident.add(level + ":" + Integer.parseInt(id));
                    }
                }
            }
        } catch (Exception e) {
            throw new LODNetworkException(e);
        }
    }

    /** Partitions are always read from their BLOBs in this stand-in. */
    public void setReadFromBlob(boolean readFromBlob) {
    }

    public void setPartitionBlobTranslator(PartitionBlobTranslator translator) {
        this.translator = translator;
    }

    public NetworkMetadata getNetworkMetadata() {
        return metadata;
    }

    /** The user data IO of each category, in the slot of its category; a null slot has no user data. */
    public void setUserDataIOs(LODUserDataIO[] userDataIOs) {
        this.userDataIOs = userDataIOs;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * The partition at a link level, read from its BLOB with the user data of every category that
     * has an IO, unless it is cached.
     *
     * @param blobTableName the table to read from; null for the network's partition BLOB table
     * @param cache whether the partition is kept in the cache
     */
    public synchronized LogicalPartition readLogicalPartition(int partitionId, int linkLevel, int[] userDataCategories,
            String blobTableName, boolean cache) throws LODNetworkException {
        String key = linkLevel + ":" + partitionId;
        LogicalPartitionImpl partition = this.cache.get(key);
        if (partition != null) {
            return partition;
        }
        String table = blobTableName != null ? blobTableName : metadata.getPartitionBlobTableName();
        String sql = "SELECT subnetwork FROM " + table + " WHERE partition_id = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, partitionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new LODNetworkException("partition " + partitionId + " not found in " + table);
                }
                partition = (LogicalPartitionImpl) translator.blobToPartition(metadata.getNetworkName(), partitionId,
                        linkLevel, rs.getBlob(1).getBinaryStream(), true);
            }
        } catch (SQLException e) {
            throw new LODNetworkException(e);
        }
        for (LODUserDataIO io : userDataIOs) {
            if (io != null) {
                io.readUserData(partition);
            }
        }
        if (cache) {
            this.cache.put(key, partition);
            evict(linkLevel, key);
        }
        return partition;
    }

    /** Flushes the least recently used partitions of the level while it holds more nodes than its policy allows. */
    private void evict(int linkLevel, String keep) {
        Integer limit = maxNodes.get(linkLevel);
        if (limit == null) {
            return;
        }
        int nodes = cache.values().stream().filter(p -> p.getLinkLevel() == linkLevel).mapToInt(LogicalPartitionImpl::getNumberOfNodes).sum();
        for (Iterator<Map.Entry<String, LogicalPartitionImpl>> it = cache.entrySet().iterator(); it.hasNext() && nodes > limit;) {
            Map.Entry<String, LogicalPartitionImpl> entry = it.next();
            if (entry.getValue().getLinkLevel() == linkLevel && !entry.getKey().equals(keep) && !resident.contains(entry.getKey())) {
                nodes -= entry.getValue().getNumberOfNodes();
                it.remove();
            }
        }
    }

    /** The level 1 partition of a node or link, from the network's node or link table. */
    private int partitionOf(String table, String idColumn, long id) throws LODNetworkException {
        String key = table + ":" + id;
        Integer partition = partitionOf.get(key);
        if (partition == null) {
            String sql = "SELECT partition_id FROM " + table + " WHERE " + idColumn + " = ?";
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                ps.setLong(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        throw new LODNetworkException(idColumn + " " + id + " not found in " + table);
                    }
                    partition = rs.getInt(1);
                }
            } catch (SQLException e) {
                throw new LODNetworkException(e);
            }
            partitionOf.put(key, partition);
        }
        return partition;
    }

    /** A node as its own partition holds it. */
    LogicalNetNode node(long nodeId) throws LODNetworkException {
        return readLogicalPartition(partitionOf(metadata.getNodeTableName(), "node_id", nodeId), 1, null, null, true).getNode(nodeId);
    }

    /** A node as its own partition holds it, for a node that a partition holds for another. */
    LogicalNetNode node(LogicalNetNode node) throws LODNetworkException {
        LogicalNetNodeImpl impl = (LogicalNetNodeImpl) node;
        return readLogicalPartition(impl.getPartitionId(), 1, null, null, true).getNode(node.getId());
    }

    /** A link as the partition of its start node holds it. */
    LogicalNetLink link(long linkId) throws LODNetworkException {
        return readLogicalPartition(partitionOf(metadata.getLinkTableName(), "edge_id", linkId), 1, null, null, true).getLink(linkId);
    }

    /** A link as the partition of the node holds it. */
    LogicalNetLink link(LogicalNetNode node, long linkId) throws LODNetworkException {
        return readLogicalPartition(((LogicalNetNodeImpl) node).getPartitionId(), 1, null, null, true).getLink(linkId);
    }

    public LogicalNode readLogicalNode(long nodeId, int[] userDataCategories) throws LODNetworkException {
        return node(nodeId);
    }

    public LogicalHeavyPath readLogicalHeavyPath(LogicalPath path, int[] userDataCategories) throws LODNetworkException {
        long[] linkIds = path.getLinkIds();
        long[] nodeIds = path.getNodeIds();
        LogicalLink[] links = new LogicalLink[linkIds.length];
        LogicalNode[] nodes = new LogicalNode[nodeIds.length];
        for (int i = 0; i < links.length; i++) {
            links[i] = link(linkIds[i]);
        }
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = node(nodeIds[i]);
        }
        return new LogicalHeavyPath(links, nodes);
    }
}
