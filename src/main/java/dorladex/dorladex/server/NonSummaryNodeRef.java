package dorladex.dorladex.server;

import java.io.PrintStream;

/**
 * An order list entry: a node to be sent to the server numbered serverID, with no summary row.
 */
public
class NonSummaryNodeRef {
  public Node node;
  public String spec;
  public int serverID;

  public NonSummaryNodeRef(Node node,String spec,int sid) {
    this.node=node;
    this.spec=spec;
    serverID=sid;
  }
  public void save(PrintStream ps) {
    ps.println("node|"+serverID+"|"+spec);
  }
}
