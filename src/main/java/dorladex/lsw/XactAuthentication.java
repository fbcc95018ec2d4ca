package dorladex.lsw;

import java.awt.Frame;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

import dorladex.dorladex.Authentication;
import dorladex.dorladex.Debug;
import dorladex.dorladex.EntryDialog;
import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.Script;
import dorladex.dorladex.StatusDialog;
import dorladex.dorladex.TypeSpec;
import dorladex.lsw.lsw.SnmpDevice;
import dorladex.lsw.snmpwrapper.SnmpResponse;

/**
	Authenticates access to a device over SNMP, asking the user for the
	get and set communities and reading the product name and software
	version from the device.
	*/
public class XactAuthentication extends Authentication implements java.lang.Runnable {
	/**
	 * Set by run when the query ends, normally or by exception; init polls it to stop waiting.
	 */
	volatile boolean done;
	
	protected String serverName;
	InetAddress inetAddress;
	Vector authInfo;

	String productName, hardwareAddress, softwareVersion;
	
	
	/** Retrieves the name of the product found on the device.

		@param	cid	ignored
		*/
	public String getProductName(int cid) {
		return productName;
	}
	
	/** Retrieves the hardware address of the device.

			@param	cid	ignored
			*/
	public String getHardwareAddress(int cid) {
		return hardwareAddress;
	}
	/** Generic commands are not supported; always returns "".
		*/
	public String sendCommand(int cid, String command, boolean wantResult) {
		return "";
	}
	
	/** Retrieves the IP Address of the device, or null if it could not be resolved.

		@param	cid ignored -- there is always only one dest device
			*/
	public String getServerIPAddress(int cid) {
		if (inetAddress!=null) {
			return inetAddress.getHostAddress();
		} else {
			return null;
		}
	}
	
	/** Retrieves the software version of the device.

		@param	cid ignored
			*/
	public String getServerSoftwareVersion(int cid) {
		return softwareVersion;
	}
	public boolean reconnect(int cid) {
		return false;
	}
	
	public boolean authenticate(int cid, int wantedAuthLevel) {
		return false;
	}
	public String sendCommand(int cid, String command) throws InDemoModeException {return null;};
	public boolean inDemoMode() {return false;}
	public String getServerName(int cid) {
		return serverName;
	}
	/** Resolves the host, asks for the SNMP communities and queries the
		device on a separate thread, showing a cancellable status dialog
		if the query takes longer than a few seconds.

		@param	host the host name or address which we are to talk to.
		@param	parent the parent frame of the new window
		*/
		protected void init(Script script, String host, String family,
								Frame parent, Vector authInfo, 
								Vector otherInfo) {
			super.init(script,parent);
			serverName = host;
			try {
				// If the host does not resolve, inetAddress stays null, getServerIPAddress returns
				// null and neither the communities nor the device are asked for.
				inetAddress = InetAddress.getByName(host);
			} catch (Exception e) {
				Debug.printStackTrace(e);
				inetAddress = null;
				return;
			}
			
			boolean ans = requestCommunity(script, parent);

			if (ans==false) {
				// A cancelled community dialog is reported by this product name, and the device is
				// never queried.
				productName = "Cancelled";
				return;
			}

			done = false;
			Thread ct = new Thread(this);
			ct.start();
			
			StatusDialog statDlog=null;
			// The status dialog appears only after 3000 ms, so a quick answer shows no dialog at
			// all.
			long dlogTime = System.currentTimeMillis()+3000;
			
			Debug.report("Thread we'll block = " + Thread.currentThread().getName());
			while (done!=true) {
				try {
					// Polls every 100 ms; an interrupt is ignored and the loop keeps waiting.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}	

				if (statDlog==null && System.currentTimeMillis()>=dlogTime) {
					statDlog = new StatusDialog(StatusDialog.CANCEL,"Connecting...","Connecting to "+host+"...Please wait...");
					statDlog.show();
				}
					
				if (statDlog!=null) {
					if (statDlog.cancelled()) {
						// On cancel, stops the query thread and waits for it to end, then marks the
						// product name (so the query can't overwrite it) before leaving the loop.
						ct.stop();
						try {
							ct.join();
						} catch (InterruptedException e) {
						}
						productName = "Cancelled";
							done = true;
					}
				}
			}
			
			if (statDlog!=null) {
				statDlog.hide();
				statDlog.dispose();
				statDlog = null;
			}
		}
		
	/** Retrieves the communities entered by the user.
	
		@return a vector holding the get and set communities
	*/
	public Vector getAuthInfo(int cid) {
		return authInfo;
	}
	
	// Asks for the community
	boolean requestCommunity(Script script, Frame parwin) {
		String prompts[] = new String[2];
			prompts[0] = "Get Community:";
			prompts[1] = "Set Community:";

		String errorNames[] = new String[2];
			errorNames[0] = "";
			errorNames[1] = "";
		String[] defaults = new String[2];
			defaults[0]="public";
			defaults[1]="public";
		TypeSpec[] typeSpecs = new TypeSpec[2];
			// Each community is 1 to 30 alphanumeric characters, and both default to "public".
			typeSpecs[0] = TypeSpec.alphanumeric(1,30,null);
			typeSpecs[1] = TypeSpec.alphanumeric(1,30,null);

		Vector comm;
		comm = EntryDialog.getPasswords(script, parwin,"SNMP Communities", "", prompts, defaults, typeSpecs, errorNames);
		// authInfo is replaced on every request; an empty result counts as a cancel and leaves
		// authInfo empty.
		authInfo = new Vector();

		if (comm.size()==0)
			return false;
		for (int i = 0; i<comm.size(); i++)
			authInfo.addElement(comm.elementAt(i));
		return true;
			
	}
	
	// Reads the product name and software version from the device's "System" entry
	public void run() {
		SnmpDevice theDevice = new SnmpDevice(inetAddress.getHostAddress(), null);
		theDevice.initSnmp(6000, 2);

		hardwareAddress="";
		SnmpResponse resp=null;
		// Cleared first so a failed or refused query leaves the product name and version null.
		productName = null;
		softwareVersion = null;
		try {
			resp = theDevice.get("System");
			if (resp.status==true) {
				String text = resp.msg;
				// Only the text before the first "|" is used: its first word is the product, the
				// second, if any, the version. "LSW8F-S 1.2|x" gives "LSW8F-S" and "1.2". An empty
				// message makes nextToken throw.
				StringTokenizer stk = new StringTokenizer(text,"|");
				text = stk.nextToken();
				stk = new StringTokenizer(text, " ");
				productName = stk.nextToken();
				if (stk.hasMoreTokens()) {
					softwareVersion = stk.nextToken();
				}
				
			}
		} finally {
			// In finally so the device is closed and init's wait ends even when the query throws.
			theDevice.closeSnmp();
			done = true;
		}
	}
	protected int[] getActionKeyList() {return null;}
	protected void gotActionKey(int key) {}
}
