/*
 * Base script for servers reached through a GordianTelnet authenticator. Most query and connection
 * methods cast getAuth() to GordianTelnet and delegate to it. startup authenticates the primary
 * connection at privileged level and compares its firmware version with getMinFirmwareVersion().
 * When the version is too old and reloading is supported, startup sets newOperation, and
 * forceOperation later returns that value in place of the requested operation. Other members check
 * a firmware file's header and supply password type specs.
 */
package dorladex.dorladex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public abstract class GordianScript extends Script
{
   // magic numbers found in firmware files for the MIPS, 68k and N32K
   // platforms.
   protected static final short MIPS_MAGIC = 0x6201;
   protected static final short M68K_MAGIC = 0x150;
   protected static final short N32K_MAGIC = 0x5401;
   /**
    * Holds the first 514 bytes read by checkMagicOfSysFile; it is null until that has run.
    */
   protected byte[] firmwareBytes;

   /**
    * Returns false if privileged authentication fails or the version string cannot be parsed. A
    * version below the minimum is reported, and the result is then whatever
    * supportsFirmwareReloading returns, which is true here unless overridden.
    */
   protected boolean startup()
   {
      if (!authenticate(Authentication.DEFAULT_CID,
	       Authentication.PRIV) )
	 return false;
      String vers = getServerSoftwareVersion(Authentication.DEFAULT_CID);

      try
	 {
	    if (Script.lantronixVersionCompare(
		     getServerSoftwareVersion(Authentication.DEFAULT_CID),
		     getMinFirmwareVersion()) < 0)
	       {
		  String msg = "Your " + 
		     getProductName(Authentication.DEFAULT_CID) + 
		  " is running an unsupported version " +
		  "of firmware: " + vers + ". The minimum " +
		  "required version is " +
		  getMinFirmwareVersion() + ".";
		  if (supportsFirmwareReloading(Authentication.DEFAULT_CID))
		     {
			msg += "\n\nYou will be sent to the Firmware Reload Wizard now.";
			// Sets the value that forceOperation will return afterwards.
			newOperation = OPERATION_RELOAD_ONLY;
		     }

		  ButtonDialog.Report(getScriptWindow(), "Illegal Version",
				      Script.wrapText(msg, 60));
		  return supportsFirmwareReloading(Authentication.DEFAULT_CID);
	       }
	 }
      catch (IllegalArgumentException e)
	 {
	    ButtonDialog.Report(getScriptWindow(), "Bad Version Format",
				"Your " + getProductName(Authentication.DEFAULT_CID) + " has an illegally formatted " +
				"version\nnumber: " + vers + ".");
	    return false;
	 }
      
      return true;
   }
   
   /**
    * Returns the operation set by startup, if any, in place of the caller's.
    */
   protected int forceOperation(int operation)
   {
      if (newOperation != -1)
	 return newOperation;
      else
	 return operation;
   }
   
   /**
    * Drops every authenticated connection to NONE, ignores that result and cantCancel, and always
    * returns true.
    */
   protected boolean shutdown(boolean cantCancel)
   {
      authenticate(Authentication.ALL_CID,
		   Authentication.NONE);
      return true;
   }
   
   protected void authEvent(int cid, AuthEvent evt)
   {
      // The cast requires evt to be a ResultMessageEvent.
      Enumeration enumeration = ((ResultMessageEvent)evt).messages();
      while (enumeration.hasMoreElements())
	 {
	    ResultMessage msg = (ResultMessage)enumeration.nextElement();
	    // Each unhandled error is posted once and marked handled, so later passes skip it. With no
	    // main server, nothing is posted and errors stay unhandled.
	    if (msg.error && !msg.handled && getMainServer()!=null)
	       {
		  getMainServer().postInfoMessageToStatus(getStatusLinePrefix(cid) + msg.command + " ==> " + msg.result);
		  msg.handled = true;
	       }
	 }
   }
   
   
   /**
    * This and the delegating methods below throw ClassCastException if the authenticator is not a
    * GordianTelnet.
    */
   public GordianTelnet auth()
   {
      return (GordianTelnet)getAuth();
   }
   
   public String getNextLine(int cid, boolean wait) throws 
   InDemoModeException, IOException
   {
      return  ((GordianTelnet)getAuth()).getNextLine(cid, wait);
   }
   
   public String GetTokenAfterToken(int cid, 
				    String command,
				    String searchTerm,
				    int num,
				    String delims) throws InDemoModeException
   {
      return  ((GordianTelnet)getAuth()).GetTokenAfterToken(cid, command, searchTerm, num, delims);
   }
   
   
   public Vector GetTokenListAfterToken(int cid, 
					String command,
					String searchTerm,
					int num,
					String delims) throws InDemoModeException
   {
      return ((GordianTelnet)getAuth()).GetTokenListAfterToken(cid, command, searchTerm, num, delims);
   }
   
   
   // this is a multi version of the above-- searches for multiple strings
   // in parallel for one token after each.
   public String[] GetTokenAfterTokens(int cid, 
				       String command,
				       String[] searchTerm,
				       int[] num,
				       String delims)  throws InDemoModeException
   {
      return  ((GordianTelnet)getAuth()).GetTokenAfterTokens(cid, command, searchTerm, num, delims);
   }
   
   // find out who is the privileged user on the server.
   public String GetPrivilegedUser(int cid) throws  InDemoModeException
   {  
      return ((GordianTelnet)getAuth()).GetPrivilegedUser(cid);
   }
   
   // parse each line to retrieve particular token numbers. These
   // numbers start from 1. e.g. if the first line returned is:
   // '1 2 3 4', then tokens 2 and three would be '2' and '3'.
   public String[] GetTokensEachLine(int cid, String command, int firstLine,
				     int [] num, String delims) throws InDemoModeException
   {
    
      // Same as the six-argument form with constPerLine false.
      return ((GordianTelnet)getAuth()).GetTokensEachLine(cid, command, firstLine,
	    num, delims, false);
   }

   // constPerLine-- guaranteed to be the same number of tokens per line. 
   public String[] GetTokensEachLine(int cid, String command, int firstLine,
				     int [] num, String delims, boolean constPerLine) throws InDemoModeException
   {
    
      return ((GordianTelnet)getAuth()).GetTokensEachLine(cid, command, firstLine,
	    num, delims, constPerLine);
   }

   /**
    * If the telnet lookup throws NullPointerException, the ID is looked up from the product name
    * instead.
    */
   public String getProductID(int cid)
   {
      try 
	 {
	    return ((GordianTelnet)getAuth()).getProductID(cid);
	 }
      catch (NullPointerException e)
	 {
	    return PlatformDatabase.getIDFromName(getProductName(cid));
	 }
   }

   
   
   // destroy connection, log off if logged in.
   public void destroyConnection(int cid)
   {
      ((GordianTelnet)getAuth()).authenticate(cid, Authentication.NONE);
      ((GordianTelnet)getAuth()).destroyConnection(cid);
   }
   
   // create and connect to additional telnet connection to server:port with password
   // return cid of new connection.
   public int createConnection(String server, int port, String loginPwd, String privPwd)
   {
      return ((GordianTelnet)getAuth()).createConnection(server, port, loginPwd, privPwd);
   }

   public int createConnection(String server, String loginPwd, String privPwd)
   {
      return ((GordianTelnet)getAuth()).createConnection(server, loginPwd, privPwd);
   }



   /**
    * Shows a three-field dialog pre-filled with defName, "access" and "system". An empty response
    * gives -1; otherwise a connection is made on the default port and its cid is returned.
    */
   public int createMissingConnection(String defName, String prompt)
   {
      String[] prompts = { "Enter server name:", "Enter login password:", "Enter privileged password:" };
      TypeSpec[] typeSpecs = { Script.getDNSHostOrIPAddrType(),
			       getLoginPasswordType(false),
			       getPrivPasswordType(false) };
      String[] errorNames = { "server name", "login password", "privileged password" };
      EntryDialog dlg = new EntryDialog(this, getScriptWindow(),
	 "Additional Server", prompt, prompts, typeSpecs, errorNames);
      dlg.setPrompt(defName, 0);
      dlg.setPrompt("access", 1);
      dlg.setPrompt("system", 2);
      dlg.setVisible( true );
      // Clones the response so it is no longer tied to the dialog's vector.
      Vector resp = (Vector) dlg.responseVector.clone();
      dlg = null;
      if (resp.size() == 0)
	 return -1;
      return createConnection((String) resp.elementAt(0),
			      (String) resp.elementAt(1),
			      (String) resp.elementAt(2));
   }
   
   // read the start of the firmware file and compare the magic number
   // at bytes 512-513 with want_magic.
   protected boolean checkMagicOfSysFile(InputStream stream, short want_magic)
   {
      // Exactly 514 bytes, so indexes 512 and 513 exist. readFully throws EOFException, an
      // IOException, on a shorter stream, which gives false.
      firmwareBytes = new byte[514];
      
      // read the files.
      try 
	 {
	    DataInputStream in = new DataInputStream(stream);
	    in.readFully(firmwareBytes);
	    
	    // The high byte comes first; for example, bytes 0x62 and 0x01 give 0x62*256+1, which
	    // equals MIPS_MAGIC.
	    short magic = (short)(firmwareBytes[512] * 256 +  firmwareBytes[513]);
	    Debug.report("file_magic = " + magic + " ==? " + want_magic);
	    return magic == want_magic;
	 }
      catch (IOException e)
	 {
	    Debug.printStackTrace(e);
	    return false;
	 }
   }
   
   public byte[] getFirmwareFilesBytes()
   {
      return firmwareBytes;
   }
   
   /**
    * Reports that an init-reload may not be aborted.
    */
   public boolean okToAbortInitReloads()
   {
      return false;
   }

   public String getRebootPageName(int cid)
   {
      return "dorladex.GordianRebootPage";
   }
   
   public boolean supportsFirmwareReloading(int cid)
   {
      return true;
   }
   
   public String getFtpDirectoryName(int cid)
   {
      // The directory is chosen by product ID, so it follows getProductID's name-based fallback.
      return PlatformDatabase.getFtpDirectoryNameFromPlatform( getProductID(cid) );
   }
   
   public String getFirmwareSysFileName(int cid)
   {
      return PlatformDatabase.getSysFileNameFromPlatform( getProductID(cid) );
   }

   /**
    * Both password types use the same alphanumeric spec, with bounds 1 and 7.
    */
   public static TypeSpec getLoginPasswordType(boolean nochange)
   {
      return TypeSpec.alphanumericpassword(nochange,
	                              1,
				      7);
   }
	 
   public static TypeSpec getPrivPasswordType(boolean nochange)
   {
      return TypeSpec.alphanumericpassword(nochange,
	                              1,
				      7);
   }
	 
   
   public abstract String getMinFirmwareVersion();
   
   
   
   /**
    * -1 means no operation is forced.
    */
   private int newOperation = -1;
}
