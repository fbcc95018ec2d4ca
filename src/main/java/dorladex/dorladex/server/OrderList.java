/*
 * Gathers the work for one configuration send in theList, whose entries are NonSummaryNodeRef,
 * SummaryNodeRef and SummaryItem objects. Each ref carries a server ID: 0 for mainServer, and k
 * for the k-th entry of otherServers, whose prompt sits at the same index in prompts.
 * localToServer opens any missing connections, then _localToServer walks the list twice, counting
 * with preSend and then sending, and afterwards reboots are offered. saveCommandFileToDisk runs
 * the same walk while command file streams are registered with the script.
 */
package dorladex.dorladex.server;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import dorladex.dorladex.ButtonDialog;
import dorladex.dorladex.Debug;
import dorladex.dorladex.RebootThread;
import dorladex.dorladex.Script;
import dorladex.dorladex.StatusDialog;

import mlsoft.mct.MlGrid;
import mlsoft.mct.MlResources;

/**
 * The order list holds the nodes and summary items to be sent to the main server and any
 * other registered servers. When it is time to send a configuration change to the
 * server, the order list is traversed and items are "executed" in the order in which they
 * occur in the order list.
 */
public
class OrderList {
  Server mainServer;
  /**
   * Holds the other servers in registration order. An entry's position plus one is its server ID,
   * so removing one renumbers every later server.
   */
  Vector otherServers;
  /**
   * Holds the prompt strings parallel to otherServers, index for index; registerServer and
   * deregisterServer change both together.
   */
  Vector prompts;
  protected Vector theList;
  protected Script script;
  StatusDialog ltsDlog;
  
  public OrderList(Script script,Server mainServer) {
    this.script=script;
    this.mainServer=mainServer;
    otherServers=new Vector();
    prompts=new Vector();
    theList=new Vector();
  }
  /**
   * Maps a server to its ID by identity: 0 for mainServer, otherwise its one-based position in
   * otherServers, so the third registered other server gets 3. An unregistered server throws
   * IllegalArgumentException.
   */
  public int calculateServerID(Server server) {
    int sid=-1;
    if (server!=mainServer) {
      Enumeration en=otherServers.elements();
      int i=1;
      while (en.hasMoreElements()) {
        Server oserver=(Server)en.nextElement();
        if (oserver==server) {
          sid=i;
          break;
        }
        i++;
      }
    }
    else {
      sid=0;
    }
    if (sid==-1) {
      throw new IllegalArgumentException("server not registered with order list.");
    }
    return(sid);
  }
  /**
   * Keeps at most one NonSummaryNodeRef per node, compared by identity, and a repeat call keeps
   * the first entry's spec and server ID. The ID is computed before the duplicate check, so an
   * unregistered server throws even for a node that is already listed.
   */
  public void addNodeToOrderList(Server server,Node node,String spec) {
    int sid=calculateServerID(server);
    NonSummaryNodeRef item=new NonSummaryNodeRef(node,spec,sid);
    Enumeration en=theList.elements();
    Object obj;
    while (en.hasMoreElements()) {
      obj=en.nextElement();
      if (obj instanceof NonSummaryNodeRef) {
        if (((NonSummaryNodeRef)obj).node==node) {
          return;
        }
      }
    }
    theList.addElement(item);
  }
  public void save(PrintStream ps,String headerLine) {
    // Appends the entry count to the header, so headerLine "Items " with three entries prints
    // "Items 3"; each entry then saves itself in list order.
    ps.println(headerLine+theList.size());
    Enumeration en=theList.elements();
    while (en.hasMoreElements()) {
      Object item=en.nextElement();
      if (item instanceof NonSummaryNodeRef) {
        ((NonSummaryNodeRef)item).save(ps);
      }
      else {
        ((SummaryItem)item).save(ps);
      }
    }
  }
  /**
   * The send dialog shows on its own only when the counted commands reach at least this many and
   * script.getAuth() is non-null; otherwise only alwaysDialog shows it.
   */
  private static final int MIN_NUM_COMMANDS_FOR_DLOG=20;
  public MlGrid buildSummaryTable() {
    MlResources rsrc=new MlResources();
    MlGrid table=new MlGrid();
    table.addColumns(2);
    rsrc.clear();
    rsrc.add("autoSelect",false);
    rsrc.add("horizontalSizePolicy","SIZE_TO_FIT");
    rsrc.add("cellAlignment","ALIGNMENT_LEFT");
    rsrc.add("columns",2);
    rsrc.add("headingRows",1);
    rsrc.add("simpleHeadings","Parameter|Value");
    rsrc.add("simpleWidths","32c 64c");
    rsrc.add("blankBackground",Color.lightGray);
    rsrc.add("highlightColor",Color.blue);
    rsrc.add("highlightRowMode",true);
    rsrc.add("selectBackground",Color.blue);
    table.setValues(rsrc);
    rsrc.clear();
    rsrc.add("cellDefaults",true);
    rsrc.add("rowType","CONTENT");
    rsrc.add("column",-1);
    rsrc.add("cellBackground",Color.lightGray);
    rsrc.add("cellLeftBorderType","BORDER_LINE");
    rsrc.add("cellRightBorderType","BORDER_LINE");
    rsrc.add("cellTopBorderType","BORDER_LINE");
    rsrc.add("cellBottomBorderType","BORDER_LINE");
    rsrc.add("cellTopBorderColor",Color.gray);
    rsrc.add("cellLeftBorderColor",Color.gray);
    rsrc.add("cellRightBorderColor",Color.white);
    rsrc.add("cellBottomBorderColor",Color.white);
    table.setValues(rsrc);
    rsrc.clear();
    rsrc.add("rowType","HEADING");
    rsrc.add("cellBackground","#c0c0c0");
    rsrc.add("cellLeftBorderType","BORDER_LINE");
    rsrc.add("cellRightBorderType","BORDER_LINE");
    rsrc.add("cellTopBorderType","BORDER_LINE");
    rsrc.add("cellBottomBorderType","BORDER_LINE");
    rsrc.add("cellTopBorderColor",Color.gray);
    rsrc.add("cellLeftBorderColor",Color.gray);
    rsrc.add("cellRightBorderColor",Color.white);
    rsrc.add("cellBottomBorderColor",Color.white);
    table.setValues(rsrc);
    table.setValue("layoutFrozen",true);
    Enumeration en=theList.elements();
    int row=0;
    // Only SummaryItem entries produce rows. Each addToSummaryTable call receives the next free
    // row and returns the row index handed to the next item.
    while (en.hasMoreElements()) {
      Object obj=en.nextElement();
      SummaryItem item;
      if (obj instanceof SummaryItem) {
        item=(SummaryItem)obj;
        row=item.addToSummaryTable(table,row);
      }
    }
    table.setValue("layoutFrozen",false);
    return(table);
  }
  /**
   * A non-null list from script.needToReboot() is returned as is. Otherwise the result holds the
   * Integer ID of each server with a listed node whose needToReboot() is true, each ID once, in
   * first-seen order; entries that are not node refs are skipped.
   */
  public Vector needToReboot() {
    Vector res=script.needToReboot();
    if (res!=null)
      return(res);
    res=new Vector();
    Enumeration en=theList.elements();
    Node node=null;
    int sid=-1;
    Object item;
    while (en.hasMoreElements()) {
      item=en.nextElement();
      if (item instanceof NonSummaryNodeRef) {
        node=((NonSummaryNodeRef)item).node;
        sid=((NonSummaryNodeRef)item).serverID;
      }
      else if (item instanceof SummaryNodeRef) {
        node=((SummaryNodeRef)item).node;
        sid=((SummaryNodeRef)item).serverID;
      }
      else {
        continue;
      }
      if (node.needToReboot()) {
        Integer sidI=new Integer(sid);
        if (!res.contains(sidI))
          res.addElement(sidI);
      }
    }
    return(res);
  }
  public void addElement(Object obj) {
    theList.addElement(obj);
  }
  /**
   * Empties each other server with removeAll and clears the list. The servers stay registered with
   * their prompts, and mainServer is not emptied.
   */
  public void reset() {
    Enumeration en=otherServers.elements();
    Server oServer;
    while (en.hasMoreElements()) {
      oServer=(Server)en.nextElement(); 
      oServer.removeAll();
    }
    theList.setSize(0);
  }
  public int size() {
    return(theList.size());
  }
  public Object elementAt(int i) {
    return(theList.elementAt(i));
  }
  public Enumeration elements() {
    return(theList.elements());
  }
  public int numOtherServers() {
    return(otherServers.size());
  }
  public Server getServerByID(int sid) {
    if (sid==0) {
      return(mainServer);
    }
    return((Server)otherServers.elementAt(sid-1));
  }
  public String getPromptByID(int sid) {
    if (sid==0) {
      return(null);
    }
    return((String)prompts.elementAt(sid-1));
  }
  public void needServer(int i,String source,Hashtable headerStore,boolean permanent,String prompt) {
Debug.report("OrderList.needServer: "+i+"/ "+prompt);
    Server oServer;
    // At most one server is created per call, and only while fewer than i+1 are registered. Its
    // placeholder cid is NO_CID-i, for example -1026 for i=2, which marks it as not yet connected.
    if (otherServers.size()<i+1) {
      oServer=script.createOtherServer(source,permanent,Script.NO_CID-i,this,prompt,headerStore);
      // Registering stores the prompt at the new server's index, which is where
      // makeMissingConnections looks for it.
      registerServer(oServer,prompt);
    }
  }
  protected boolean makeMissingConnections() {
    Enumeration en=otherServers.elements();
    Server oServer;
    int i=0;
    String prompt;
    while (en.hasMoreElements()) {
      oServer=(Server)en.nextElement();
      // servers without a real connection yet carry a cid of NO_CID or below
      if (oServer.cid<=Script.NO_CID) {
        prompt=(String)prompts.elementAt(i);
        int cid=script.createMissingConnection(oServer.getServerName(),prompt);

        // Stops at the first failed connection, which keeps its placeholder cid, and later servers
        // stay unconnected. Authentication runs only after the connection succeeds.
        if (cid==-1)
          return(false);
        oServer.cid=cid;
        oServer.authenticate(Script.AUTH_PRIV);
      }
      i++;
    }
    return(true);
  }
  public void registerServer(Server server,String prompt) {
    // A server that is already registered is ignored, prompt included, so otherServers and prompts
    // keep the same length.
    if (!otherServers.contains(server)) {
      otherServers.addElement(server);
      prompts.addElement(prompt);
    }
  }
  public void deregisterServer(Server server) {
    int i=otherServers.indexOf(server);
    if (i!=-1) {
      otherServers.removeElementAt(i);
      prompts.removeElementAt(i);
    }
  }
  /**
   * maxLen -1 means no limit; any other value below 7 throws IllegalArgumentException.
   */
  public String createServerList(int maxLen) {
    if ((maxLen!=-1) && (maxLen<7)) {
      throw new IllegalArgumentException("createServerList must have a maxLen of at least 7 or -1 for infinite.");
    }
    if (otherServers.size()==0) {
      String str=mainServer.getServerName();
      // A lone name that is too long is cut at its first dot if that dot falls within maxLen, so
      // "router.lan" with maxLen 8 gives "router". Otherwise the name keeps maxLen-3 characters
      // plus "...".
      if ((maxLen!=-1) && (str.length()>maxLen)) {
        int i=str.indexOf(".");
        if ((i!=-1) && (i<=maxLen)) {
          return(str.substring(0,i));
        }
        else {
          return(str.substring(0,maxLen-3)+"...");
        }
      }
      return(str);
    }
    StringBuffer res=new StringBuffer(mainServer.getServerName());
    Server oServer;
    int i,snLen;
    // When the main name alone is over the limit, the word "servers" replaces all names.
    if ((maxLen!=-1) && (res.length()>maxLen)) {
      return("servers");
    }
    if (otherServers.size()!=1) {
      Enumeration en=otherServers.elements();
      while (en.hasMoreElements()) {
        oServer=(Server)en.nextElement();
        snLen=oServer.getServerName().length();
        // The next name's length is checked against maxLen-3, leaving room for "...". Once a name
        // doesn't fit, it and every later name become a single "...".
        if ((maxLen!=-1) && (res.length()+snLen>maxLen-3)) {
          res.append("...");
          break;
        }
        // The last name gets ", and", so a main server plus two others reads "m, a, and b".
        if (en.hasMoreElements()) {
          res.append(", "+oServer.getServerName());
        }
        else {
          res.append(", and "+oServer.getServerName());
        }
      }
    }
    else {
      // With exactly one other server the form is "m and o", with no comma.
      res.append(" and "+((Server)otherServers.elementAt(0)).getServerName());
    }
    return(res.toString());
  }
  /**
   * Only a case-insensitive "Yes" starts a RebootThread on the server's cid; the method returns
   * without waiting for the thread.
   */
  protected void rebootAServer(Server server) {
    String ans;

    ans=ButtonDialog.YesNoDialog(script.getScriptWindow(),
      "Reboot "+server.getServerName()+"?",
      "The configuration which was just sent to "+server.getServerName()+
      "\nwill not take "+
      "effect until you reboot "+server.getServerName()+
      ".\nDo you want to reboot it?",false);
    if ((ans!=null) && ans.equalsIgnoreCase("Yes")) {
      RebootThread th;
      th=new RebootThread(script,server.cid,-1,2,null);
      th.start();
      return;
    }
  }
  /**
   * A missing connection aborts the send before any status dialog exists. After a successful send,
   * a permanent change offers reboots only to the servers from needToReboot, and a non-permanent
   * one offers a reboot to every server, mainServer first. A failed or cancelled send offers none.
   */
  public boolean localToServer(boolean alwaysDialog,boolean permanent) {
    boolean res=true;
    Vector rebList=null;
    Server oServer;

// ltsDlog stays null if the connection step fails, so a later postInfoMessageToStatus builds a
// fresh dialog.
ltsDlog=null;
    if (!makeMissingConnections()) {
      ButtonDialog.Report(script.getScriptWindow(),"Connection Failed",
        "One of the required connections failed or\nwas cancelled. The send configuration to\n"+
        "server must be cancelled.");
      return(false);
    }
    createLocalToServerStatus();
    res=_localToServer(alwaysDialog,ltsDlog,"Abort send to server?",
      "Are you sure you want to abort the configuration send to\n"+
      "server? Doing so may leave your server in a strange state.\n"+
      "Are you sure you want to abort?",
      permanent);
    if (res) {
      String str;
      str=Script.wrapText("The new configuration was sent to "+
        createServerList(-1)+".\n\nClick on 'OK' to dismiss this dialog.",50);
      ltsDlog.setText(str);
      if (permanent) {
        rebList=needToReboot();
        if ((rebList!=null) && (rebList.size()>0)) {
          Enumeration en=rebList.elements();
          Server server;
          int sid;
          while (en.hasMoreElements()) {
            sid=((Integer)en.nextElement()).intValue();
            server=getServerByID(sid);
            rebootAServer(server);
          }
        }
      }
      else {
        rebootAServer(mainServer);
        Enumeration en=otherServers.elements();
        while (en.hasMoreElements()) {
          oServer=(Server)en.nextElement();
          rebootAServer(oServer);
        }
        return(res);
      }
    }
    return(res);
  }
  /**
   * Create a StatusDialog for sending the configuration and set the internal variable ltsDlog.
   */
  private void createLocalToServerStatus() {
    String str;
    str=Script.wrapText("The new configuration is being sent to "+
      createServerList(-1)+"... Please wait...",50);
      ltsDlog=new StatusDialog(StatusDialog.THERMOMETER|StatusDialog.CANCEL|StatusDialog.INFO|
        StatusDialog.STATUS_LINE,"Send Configuration ("+createServerList(22)+")",str);
    ltsDlog.setTherm(0);
    script.setStatusDialog(ltsDlog);
    // The script gets the names main server first and then the others in registration order, the
    // same order as the server IDs. With a single server, the name is set to null.
    if (numOtherServers()>0) {
      script.setCIDName(mainServer.getServerName());
      Enumeration en=otherServers.elements();
      Server oServer;
      while (en.hasMoreElements()) {
        oServer=(Server)en.nextElement();
        script.setCIDName(oServer.getServerName());
      }
    }
    else {
      script.setCIDName(null);
    }
  }
  public void postInfoMessageToStatus(String info) {
    // Creates the status dialog on first use and makes it visible, so info can be posted outside a
    // send.
    if (ltsDlog==null)
      createLocalToServerStatus();
    if (!ltsDlog.isVisible())
      ltsDlog.setVisible(true);
    ltsDlog.appendInfo(info);
    ltsDlog.repaint();
  }
  /**
   * Returns false on cancel, on a preSend result of -1, or when a node's localToServer fails; in
   * each case dlog is hidden, disposed and cleared from the script. Returns true only after every
   * entry is sent.
   */
  boolean _localToServer(boolean alwaysDialog,StatusDialog dlog,String cancelTitle,
      String cancelPrompt,boolean permanent) {
    Node node;
    Hashtable ht=null;
    boolean res=true;
    Object item;
    int n,count=0;
    StatusInfo info=new StatusInfo(dlog,count);

    // The table records the nodes already counted, so a node listed several times reaches preSend
    // only once.
    if (theList.size()>0)
      ht=new Hashtable(theList.size());
    else
      ht=new Hashtable(1);
    Enumeration en=theList.elements();
    while (en.hasMoreElements()) {
      if (info.checkCancel()) {
        dlog.setVisible(false);
        dlog.dispose();
        script.clearStatusDialog();
        return(false);
      }
      item=en.nextElement();
      if (item instanceof NonSummaryNodeRef) {
        node=((NonSummaryNodeRef)item).node;
      }
      else if (item instanceof SummaryNodeRef) {
        node=((SummaryNodeRef)item).node;
      }
      else
        continue;
      if (!ht.containsKey(node)) {
        n=node.preSend(new StringBuffer(),info);
Debug.report("SERVER",9," count for node ("+node.myspec+") = "+n);
        if (n==-1) {
          if (dlog!=null) {
            dlog.setVisible(false);
            dlog.dispose();
            script.clearStatusDialog();
          }
          return(false);
        }
        count+=n;
        ht.put(node,node);
      }
    }
    if ((dlog!=null) && (alwaysDialog ||
        ((count>=MIN_NUM_COMMANDS_FOR_DLOG) && (script.getAuth()!=null)))) {
      dlog.setVisible(true);
      dlog.repaint();
    }
Debug.report("SERVER",9,"Sending "+count+" nodes.");
    info.setNumNodes(count);
    en=theList.elements();
    info.setCancelDialog(script,cancelTitle,cancelPrompt);
    // Unlike the counting pass, this pass doesn't skip nodes seen before, and it sends entries in
    // list order.
    while (en.hasMoreElements()) {
      item=en.nextElement();
      if (item instanceof NonSummaryNodeRef) {
        // An ActionNode runs action instead of localToServer, and its outcome isn't checked, so
        // res is left unchanged.
        if (((NonSummaryNodeRef)item).node instanceof ActionNode) {
          ((NonSummaryNodeRef)item).node.action(permanent,new StringBuffer());
        }
        else {
          res&=((NonSummaryNodeRef)item).node.localToServer(permanent,info);
        }
        if (!res) {
          if (dlog!=null) {
            dlog.setVisible(false);
            dlog.dispose();
            script.clearStatusDialog();
          }
          return(false);
        }
      }
      else if (item instanceof SummaryNodeRef) {
        res&=((SummaryNodeRef)item).node.localToServer(permanent,info);
        if (!res) {
          if (dlog!=null) {
            dlog.setVisible(false);
            dlog.dispose();
            script.clearStatusDialog();
          }
          return(false);
        }
      }
    }
    if (dlog!=null) {
      dlog.done(alwaysDialog);
      script.clearStatusDialog();
    }
    return(true);
  }
  /**
   * With other servers registered, writes one file per server named by
   * createMultiServerCmdFileName, number 1 for mainServer and 2 upwards for the others, so
   * "cmds.txt" with two others gives cmds1.txt, cmds2.txt and cmds3.txt. With none, it writes the
   * given file directly.
   */
  public boolean saveCommandFileToDisk(File file,boolean permanent) throws java.io.IOException {
    PrintStream ps,ops[];
    File []oFile;
    StatusDialog dlog=null;
    boolean res;
    int num=otherServers.size()+1;
    
    dlog=new StatusDialog(StatusDialog.THERMOMETER|StatusDialog.CANCEL,"Save Command File(s) ("+file.getName()+")",
      "The command file(s) '"+file.getName()+"' is/are being "+
      "saved...Please Wait...");
    dlog.setTherm(0);
    if (num>1) {
      Enumeration en;
      Server oserver;
      int i;
      
      String baseName=file.getName();
      oFile=new File[num];
      oFile[0]=new File(file.getParentFile(),createMultiServerCmdFileName(baseName,1));
      ps=new PrintStream(new FileOutputStream(oFile[0]));
      script.addCommandFileStream(ps);
      i=0;
      en=otherServers.elements();
      ops=new PrintStream[num-1];
      while (en.hasMoreElements()) {
        oserver=(Server)en.nextElement();
        oFile[i+1]=new File(file.getParentFile(),createMultiServerCmdFileName(baseName,i+2));
        try {
          ops[i]=new PrintStream(new FileOutputStream(oFile[i+1]));
        }
        catch (IOException e) {
          // The streams opened so far are unregistered and closed before the failure is passed on.
          script.clearCommandFileStreams();
          ps.close();
          for (int j=0;j<i;j++)
            ops[j].close();
          throw e;
        }
        script.addCommandFileStream(ops[i]);
        i++;
      }
    }
    else {
      ops=null;
      oFile=null;
      ps=new PrintStream(new FileOutputStream(file));
      script.addCommandFileStream(ps);
      num=-1;
    }
    try {
      // Each header gets its file's number and the total file count; in the single-file case it
      // gets -1.
      mainServer.saveHeader(ps,true,1,num);
      if (num!=-1) {
        Enumeration en;
        int i;
        Server oserver;
        
        i=0;
        en=otherServers.elements();
        while (en.hasMoreElements()) {
          oserver=(Server)en.nextElement();
          oserver.saveHeader(ops[i],true,i+2,num);
          i++;
        }
      }
      res=_localToServer(true,dlog,"Abort command file save?",
        "Are you sure you want to abort saving the command file(s)?"+
        "Doing so will leave a partial command file(s) on disk.\n\n"+
        "Are you sure you want to abort?",
        permanent);
    }
    finally {
      // The streams are unregistered and closed even when the save throws, so no open file stays
      // registered with the script.
      script.clearCommandFileStreams();
      ps.close();
      if (num!=-1) {
        for (int i=0;i<num-1;i++) {
          ops[i].close();
        }
        ops=null;
      }
    }
    String resPrompt;
    if (num!=-1) {
      resPrompt="The command files have "+(res?"":"NOT ")+"been successfully saved to\n"+
        "files: ";
      // Lists the names of all files but the last, separated by ", " with a line break after every
      // third. With two files the text reads "'c1' and 'c2'.".
      for (int i=0;i<num-1;i++) {
        resPrompt+="'"+oFile[i].getName()+"'";
        if (num==2)
          resPrompt+=" ";
        else
          resPrompt+=", ";
        if (((i+1) %3)==0)
          resPrompt+="\n";
      }
      resPrompt+="and '"+oFile[num-1].getName()+"'.";
    }
    else {
      resPrompt="The command file has "+(res?"":"NOT ")+"been successfully saved to\n"+
        "file '"+file.getName()+"'.";
    }
    dlog.setText(resPrompt);
    return(res);
  }
  /**
   * Inserts the number before the last dot, so "a.b.txt" with 3 gives "a.b3.txt"; a name without a
   * dot gets the number appended.
   */
  protected String createMultiServerCmdFileName(String base,int num) {
    int i=base.lastIndexOf(".");
    if (i==-1)
      return(base+num);
    return(base.substring(0,i)+num+base.substring(i));
  }
}
