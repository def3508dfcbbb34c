-- Schema of the route server's network, in the vendor database's SQL.
-- The data-build procedures of ElocationPartition read the partitioned tables below and create
-- their own output tables (new_partition, new_trucking_data, new_turn_restriction_data and
-- sdo_router_data_version); the route server reads those under the names partition,
-- router_trucking_data and router_turn_restriction_data.

-- One row per network: the tables the network library reads it from.
CREATE TABLE network_metadata (
  network VARCHAR2(32) PRIMARY KEY,
  node_table_name VARCHAR2(32),
  link_table_name VARCHAR2(32),
  partition_blob_table_name VARCHAR2(32)
);

-- The router's nodes, with the partition each belongs to.
CREATE TABLE node (
  node_id NUMBER PRIMARY KEY,
  partition_id NUMBER NOT NULL,
  geometry SDO_GEOMETRY
);

-- The router's directed edges. A two-way road is stored twice, as edge_id and -edge_id.
-- partition_id is the partition of the start node; length is in metres, speed_limit in metres
-- per second; divider 'N' means the road may be reached from either side.
CREATE TABLE edge (
  edge_id NUMBER PRIMARY KEY,
  start_node_id NUMBER NOT NULL,
  end_node_id NUMBER NOT NULL,
  partition_id NUMBER NOT NULL,
  func_class NUMBER NOT NULL,
  length NUMBER NOT NULL,
  speed_limit NUMBER NOT NULL,
  divider VARCHAR2(1),
  name VARCHAR2(128),
  geometry SDO_GEOMETRY
);

-- Partitioned network, input of partition_router.
CREATE TABLE node_part (
  vertex_id NUMBER PRIMARY KEY,
  p_id NUMBER NOT NULL,
  x NUMBER NOT NULL,
  y NUMBER NOT NULL,
  outedges MDSYS.NUM_ARRAY,
  inedges MDSYS.NUM_ARRAY
);

-- turn_restrictions lists the edges that may not be entered from this edge.
CREATE TABLE edge_part (
  edge_id NUMBER PRIMARY KEY,
  source_id NUMBER NOT NULL,
  target_id NUMBER NOT NULL,
  source_p_id NUMBER NOT NULL,
  target_p_id NUMBER NOT NULL,
  length NUMBER NOT NULL,
  speed_limit NUMBER NOT NULL,
  func_class NUMBER NOT NULL,
  turn_restrictions MDSYS.NUM_ARRAY
);

-- The highway network (partition 0).
CREATE TABLE super_node_ids (
  node_id NUMBER PRIMARY KEY
);

CREATE TABLE super_edge_ids (
  edge_id NUMBER PRIMARY KEY
);

-- Trucking restrictions, input of create_trucking_data: one row per restriction of an edge,
-- in the partition of the edge. maintype 10 height, 20 weight, 21 weight per axle, 30 length,
-- 40 width (metres, tonnes), 50 legal restriction of subtype 21 to 29.
CREATE TABLE partitioned_router_transport (
  partition_id NUMBER NOT NULL,
  edge_id NUMBER NOT NULL,
  maintype NUMBER NOT NULL,
  subtype NUMBER NOT NULL,
  value NUMBER NOT NULL
);

-- Turn restrictions, input of create_turn_restriction_data: the links of each restricted
-- sub-path (nav strand) in sequence, each in its partition, and in partition 0 too for highway
-- links.
CREATE TABLE partitioned_router_nav_strand (
  partition_id NUMBER NOT NULL,
  nav_strand_id NUMBER NOT NULL,
  seq_num NUMBER NOT NULL,
  link_id NUMBER NOT NULL
);

-- The vehicles a nav strand applies to (bit mask; 1023 all vehicles).
CREATE TABLE router_condition (
  nav_strand_id NUMBER PRIMARY KEY,
  applies_to NUMBER NOT NULL
);

CREATE TABLE router_max_seq (
  nav_strand_id NUMBER PRIMARY KEY,
  max_seq_num NUMBER NOT NULL
);
