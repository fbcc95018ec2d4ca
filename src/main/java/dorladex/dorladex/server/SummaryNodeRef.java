package dorladex.dorladex.server;

/**
 * A summary row whose node is sent with it to the server numbered serverID.
 */
public
class SummaryNodeRef extends SummaryItem {
  public Node node;
  public int serverID;

  public SummaryNodeRef(Node node,int sid,int level,String name,String value,String page) {
    super(level,name,value,page);
    this.node=node;
    serverID=sid;
  }
}
