package dorladex.dorladex.server;

import java.util.StringTokenizer;

import dorladex.dorladex.InDemoModeException;

/**
 * A part of a server's configuration (named by its spec), read from the server and sent back to
 * it as commands.
 */
public
abstract class Node {
  public String myspec;
  protected Server server;

  public Node(Server server,String spec) {
    this.server=server;
    myspec=spec;
  }
  /**
   * True when the commands of this node take effect only after the server reboots.
   */
  public abstract boolean needToReboot();
  /**
   * Appends the commands this node will send, one a line, to cmds and returns their number;
   * -1 aborts the whole send.
   */
  public abstract int preSend(StringBuffer cmds,StatusInfo info);
  /**
   * Sends the commands of preSend to the server, one step of info's progress each. False when
   * preSend aborts or the user cancels. In demo mode nothing reaches a server.
   */
  public boolean localToServer(boolean permanent,StatusInfo info) {
    StringBuffer cmds=new StringBuffer();
    if (preSend(cmds,info)==-1)
      return(false);
    StringTokenizer st=new StringTokenizer(cmds.toString(),"\n");
    while (st.hasMoreTokens()) {
      if (info.checkCancel())
        return(false);
      try {
        server.script.sendCommand(server.cid,st.nextToken());
      }
      catch (InDemoModeException e) {
        // demo mode: there is no server to send to
      }
      info.nodeSent();
    }
    return(true);
  }
  /**
   * The work of the node when it is not a list of commands (see ActionNode); result receives
   * what it has to tell. By default the node's commands are sent.
   */
  public boolean action(boolean permanent,StringBuffer result) {
    return(localToServer(permanent,new StatusInfo(null,0)));
  }
}
