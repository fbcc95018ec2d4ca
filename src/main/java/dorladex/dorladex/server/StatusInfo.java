package dorladex.dorladex.server;

import dorladex.dorladex.ButtonDialog;
import dorladex.dorladex.Script;
import dorladex.dorladex.StatusDialog;

/**
 * The progress of a send to the server(s) in its status dialog (which may be null): the
 * thermometer moves one step of numNodes for each command sent, and a click on Cancel is
 * confirmed by the cancel dialog before the send stops.
 */
public
class StatusInfo {
  StatusDialog dlog;
  int numNodes;
  int sent;
  Script script;
  String cancelTitle;
  String cancelPrompt;
  boolean keepOn;

  public StatusInfo(StatusDialog dlog,int count) {
    this.dlog=dlog;
    numNodes=count;
  }
  public void setNumNodes(int numNodes) {
    this.numNodes=numNodes;
    sent=0;
  }
  public void setCancelDialog(Script script,String title,String prompt) {
    this.script=script;
    cancelTitle=title;
    cancelPrompt=prompt;
  }
  /**
   * True when the dialog was cancelled and the user confirms it (no cancel dialog set: without
   * asking). The dialog stays cancelled, so once the user has said No the send goes on without
   * asking again.
   */
  public boolean checkCancel() {
    if ((dlog==null) || keepOn || !dlog.cancelled())
      return(false);
    if (script==null)
      return(true);
    String ans=ButtonDialog.YesNoDialog(script.getScriptWindow(),cancelTitle,cancelPrompt,false);
    if ((ans!=null) && ans.equalsIgnoreCase("Yes"))
      return(true);
    keepOn=true;
    return(false);
  }
  public void nodeSent() {
    sent++;
    if ((dlog!=null) && (numNodes>0))
      dlog.setTherm(Math.min(100,sent*100/numNodes));
  }
}
