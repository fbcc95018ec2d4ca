/*
 * Adapts a Server to a GordianScript. Each query is forwarded to the inherited script field, cast
 * to GordianScript, together with this server's cid, so the script answers for this server's
 * connection. The script field must hold a GordianScript, or each forwarding call fails with a
 * ClassCastException. getProductID is the one method that can answer without the script, and it
 * does so when no real connection exists yet.
 */
package dorladex.dorladex.server;

import java.io.IOException;
import java.util.Vector;

import dorladex.dorladex.GordianScript;
import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.PlatformDatabase;
import dorladex.dorladex.Script;

public
abstract class GordianServer extends Server {
  public String getProductID() {
    // A cid of NO_CID or below means no real connection exists yet, so the product ID comes from
    // the product name instead of from the script.
    if (cid <= Script.NO_CID) {
      return PlatformDatabase.getIDFromName(getProductName());
    }
    return((GordianScript)script).getProductID(cid);
  }
  /**
   * The wait flag is passed through unchanged; the script decides whether and how long the read
   * blocks.
   */
  public String getNextLine(boolean wait) throws InDemoModeException,IOException {
    return((GordianScript)script).getNextLine(cid,wait);
  }
  public String GetTokenAfterToken(String command,String searchTerm,int num,String delims) throws InDemoModeException {
    return((GordianScript)script).GetTokenAfterToken(cid,command,searchTerm,num,delims);
  }
  public Vector GetTokenListAfterToken(String command,String searchTerm,int num,String delims) throws InDemoModeException {
    return((GordianScript)script).GetTokenListAfterToken(cid,command,searchTerm,num,delims);
  }
  public String [] GetTokenAfterTokens(String command,String []searchTerm,int []num,String delims) throws InDemoModeException {
    return((GordianScript)script).GetTokenAfterTokens(cid,command,searchTerm,num,delims);
  }
  public String GetPrivilegedUser() throws InDemoModeException {
    return((GordianScript)script).GetPrivilegedUser(cid);
  }
  /**
   * Runs the same query as the six-argument form, with constPerLine fixed at false.
   */
  public String [] GetTokensEachLine(String command,int firstLine,int []num,String delims) throws InDemoModeException {
    return((GordianScript)script).GetTokensEachLine(cid,command,firstLine,num,delims,false);
  }
  public String [] GetTokensEachLine(String command,int firstLine,int []num,String delims, boolean constPerLine) throws InDemoModeException {
    return((GordianScript)script).GetTokensEachLine(cid,command,firstLine,num,delims,constPerLine);
  }
}
