package dorladex.dorladex.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

import dorladex.dorladex.Debug;
import dorladex.dorladex.Script;

/**
 * A server being configured: its connection (cid) through the script, the items read from it or
 * set by the interview (the database), its configuration nodes and the order list of what is to
 * be sent to it. A server without a connection yet (cid<=NO_CID) answers its name and product
 * from its header store.
 */
public
abstract class Server {
  public int cid=Script.DEFAULT_CID;
  public Script script;
  protected OrderList orders;
  protected Hashtable database=new Hashtable();
  Hashtable nodes=new Hashtable();
  Hashtable headerStore;

  // the header lines of a command file start with this
  private static final String HEADER_PREFIX="# ";

  /**
   * Subclasses give the node for spec, read from the server, or null when they have none.
   */
  protected abstract Node createNode(String spec);

  public void init(Script script,String config,boolean fromFile,OrderList orders,String fileName) {
    this.script=script;
    if (orders==null)
      orders=new OrderList(script,this);
    this.orders=orders;
  }
  /**
   * Reads the header saveHeader wrote at the top of a command file and hands it to the script,
   * which answers from it while no server is connected. False when the file can't be read or
   * has no header.
   */
  public boolean init(Script script,String config,boolean fromFile,File file,OrderList orders,String fileName) {
    init(script,config,fromFile,orders,fileName);
    Hashtable header=new Hashtable();
    try {
      BufferedReader in=new BufferedReader(new FileReader(file));
      try {
        String line;
        int i;
        while (((line=in.readLine())!=null) && line.startsWith(HEADER_PREFIX)) {
          i=line.indexOf(": ");
          if (i!=-1)
            header.put(line.substring(HEADER_PREFIX.length(),i),line.substring(i+2));
        }
      }
      finally {
        in.close();
      }
    }
    catch (IOException e) {
      Debug.report("Server: cannot read "+file+": "+e);
      return(false);
    }
    if (!header.containsKey("ServerName"))
      return(false);
    setHeaderStore(header);
    script.setHeaderStore(header);
    return(true);
  }
  public void setHeaderStore(Hashtable headerStore) {
    this.headerStore=headerStore;
  }
  public void setConnectionID(int cid) {
    this.cid=cid;
  }
  private String getHeaderItem(String key) {
    if (headerStore==null)
      return(null);
    return((String)headerStore.get(key));
  }
  public String getServerName() {
    if (cid<=Script.NO_CID)
      return(getHeaderItem("ServerName"));
    return(script.getServerName(cid));
  }
  public String getProductName() {
    if (cid<=Script.NO_CID)
      return(getHeaderItem("ProductName"));
    return(script.getProductName(cid));
  }
  public boolean authenticate(int level) {
    return(script.authenticate(cid,level));
  }
  /**
   * Drops what was read from the server and what was to be sent to it.
   */
  public void reset() {
    removeAll();
    orders.reset();
  }
  public void removeAll() {
    database.clear();
    nodes.clear();
  }
  public OrderList getOrderList() {
    return(orders);
  }
  /**
   * Writes the header of a command file: lines "# key: value" for the keys the script reads back
   * in file mode, and "# File: n of num" when the configuration goes to num files (num!=-1).
   */
  public void saveHeader(PrintStream ps,boolean permanent,int n,int num) {
    boolean connected=(cid>Script.NO_CID);
    ps.println(HEADER_PREFIX+"ServerName: "+getServerName());
    ps.println(HEADER_PREFIX+"ProductName: "+getProductName());
    ps.println(HEADER_PREFIX+"HardwareAddress: "+
      (connected?script.getHardwareAddress(cid):getHeaderItem("HardwareAddress")));
    ps.println(HEADER_PREFIX+"ServerSoftware: "+
      (connected?script.getServerSoftwareVersion(cid):getHeaderItem("ServerSoftware")));
    if (num!=-1)
      ps.println(HEADER_PREFIX+"File: "+n+" of "+num);
  }
  public void postInfoMessageToStatus(String info) {
    orders.postInfoMessageToStatus(info);
  }
  /**
   * An unknown key gives "".
   */
  public String getItemFromDatabase(String key) {
    String item=(String)database.get(key);
    if (item==null)
      return("");
    return(item);
  }
  public void setItemInDatabase(String key,String value) {
    database.put(key,value);
  }
  /**
   * The node for spec is read from the server the first time it is asked for, then kept.
   */
  public Node get(String spec) {
    Node node=(Node)nodes.get(spec);
    if (node==null) {
      node=createNode(spec);
      if (node!=null)
        nodes.put(spec,node);
    }
    return(node);
  }
  /**
   * A page that heads its rows again (left by Next once more) first drops the rows it headed
   * before: the heading and the deeper rows after it.
   */
  public void addSummaryHeader(int level,String title,String page) {
    for (int i=0;i<orders.size();i++) {
      Object item=orders.elementAt(i);
      if ((item instanceof SummaryItem) && (((SummaryItem)item).value==null) &&
          title.equals(((SummaryItem)item).name) && page.equals(((SummaryItem)item).page)) {
        orders.theList.removeElementAt(i);
        while ((i<orders.size()) && (orders.elementAt(i) instanceof SummaryItem) &&
               (((SummaryItem)orders.elementAt(i)).level>level))
          orders.theList.removeElementAt(i);
        break;
      }
    }
    orders.addElement(new SummaryItem(level,title,null,page));
  }
  public void addSummaryValue(int level,String name,String value,String page) {
    orders.addElement(new SummaryItem(level,name,value,page));
  }
}
