package dorladex.dorladex;

import java.awt.Frame;
import java.util.Vector;

/**
 * Base for a connection back end. A script sends commands through it by cid, and results come back
 * through sendAuthEventToScript. Subclasses fill in the connection, authentication and server-info
 * parts.
 */
public abstract class Authentication
{
   // degree of authentication to authenticate to.
   public static final int NONE = 0;
   public static final int ACCESS = 1;
   public static final int PRIV = 2;
   /**
    * Protected base value of 100, well above NONE, ACCESS and PRIV, leaving room for levels that
    * only subclasses use.
    */
   protected static final int INTERNAL_LEVELS_BASE = 100;
   
   // cid used to refer to the primary connection.
   public static final int DEFAULT_CID = -1;

   // A cid that is not assigned to a particular connection.
   // used as a place holder in CID list arguments
   public static final int NO_CID = -1024;

   // do operation for all authenticated cids
   public static final int ALL_CID = -2;
   
   protected Frame window;
   protected Script script;
   
   /**
    * Must run before sendAuthEventToScript, which calls through script without a null check.
    */
   protected void init(Script script,
	 Frame window)
   {
      this.script = script;
      this.window = window;
   }
   
   protected void sendAuthEventToScript(int cid,
	 AuthEvent evt)
   {
      script.authEvent(cid, evt);
   }
   
   protected abstract void init(Script script,
	 String serverName,
	 String family,
	 Frame window,
	 Vector authInfo,
	 Vector otherInfo);
   
   // reconnect to cid. Typically used for cases when connection
   // has died at some point and attempting to send command to it
   // returned an InDemoModeException.
   // return true if reconnected successfully, false otherwise.
   public abstract boolean reconnect(int cid);

   // set authentication level for a cid, return true on success,
   // false on failure
   public abstract boolean authenticate(int cid,
	 int level);

   // send a command to a device, return eventual result string.
   // If wait is true, block until the command has completed, otherwise
   // return immediatelty and ignore results. If this is called
   // while authenticating to any cid that has failed authentication
   // throw InDemoModeException
   public abstract String sendCommand(int cid,
	 String command,
	 boolean wait)
	 throws InDemoModeException;
  
   public abstract boolean inDemoMode();
   
   // these don't attempt to retrieve any type information,
   // they just retrieve what is stored in memory.
   // return the best available guess of what these values
   // are for cid, or null if none available yet.
   public abstract String getServerName( int cid);
   public abstract String getProductName( int cid);
   public abstract String getHardwareAddress( int cid);
   // Ethernet IP Address of the server
   public abstract String getServerIPAddress( int cid);
   public abstract String getServerSoftwareVersion( int cid);

   // pass on whether to attempt to cache send responses.
   // default is no caching
   public void setCaching(int cid, boolean val){}
   // get prompts used in AuthEvents passed to script. For use
   // in PromptHandlerPanel.
   public Vector getAuthInfo( int cid) { return null;}

   // return a list of unique action keys to watch for during command
   // execution
   protected abstract int [] getActionKeyList();
   protected abstract void gotActionKey( int key);
}
