package dorladex.dorladex;

import java.awt.Frame;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

// This class does authentication over telnet connections to servers.

public class GordianTelnet extends Authentication
{
	/**
	 * A server name equal to this value turns on demo mode in init; no real server is meant to
	 * carry this name.
	 */
	private static final String demoModeName = "!!";

// Init the class. The vector contains the login and the
// privileged passwords

	protected void	init(Script script, String serverName, String family,
						Frame window, Vector authInfo, Vector otherInfo)
	{
		// The base class gets the script and window before anything here can throw, so they are
		// set even when the otherInfo check below fails.
		super.init(script, window);

		String loginPwd;
		// Missing entries become null: an empty or absent authInfo gives null for both passwords,
		// and one entry gives a login password but a null privileged password.
		if (authInfo != null && authInfo.size() > 0)
		{
			loginPwd = (String) authInfo.elementAt(0);
		} else
		{
			loginPwd = null;
		}
		String privPwd;
		if (authInfo != null && authInfo.size() > 1)
		{
			privPwd = (String) authInfo.elementAt(1);
		} else
		{
			privPwd = null;
		}

		this.family = family;

		// otherInfo must hold exactly two entries: the demo product ID first, then the demo server
		// software version. Any other size, even in a non-demo session, aborts init.
		if (otherInfo == null || otherInfo.size() != 2)
		{
			throw new InvalidAuthSetup("Your script must add the default " +
							"demo mode platform ID and server software " +
							"version in the otherInfo " +
							"vector passed to your getAuthenticationType " +
							"method (in that order).");
		}

// set up the default demo data. We must shove the two elements from
// the otherInfo vector into the global data area to use in case demoMode
//  is ever turned on dynamically (after answering the initial user prompt).

		defaultDemoProductID = (String) (otherInfo.elementAt(0));
		defaultDemoServerSoftwareVersion = (String) (otherInfo.elementAt(1));

		// Demo mode is decided here, before the default connection is built, and it is passed to
		// every later reconnect and authenticate call.
		if (serverName.equals(demoModeName))
		{
			Debug.report("DEMO MODE! -- all data is created by the script.");
			demoMode = true;
		}

		// The default connection (#-1) is built even in demo mode. The extra connections list
		// starts empty and is only created on the first createConnection.
		defaultConnection = new Connection(window, serverName,
						loginPwd, privPwd, family, this);
		connections = null;
	 }

// destroy a connection. Note that the default connection cannot be
// destroyed

	public void destroyConnection(int cid)
	{
		// Only slots 0 to size-1 can be destroyed; the default connection (-1) is rejected here.
		if (cid < 0 || cid >= connections.size())
		{
			throw new IllegalArgumentException("destroyConnection: illegal "+
											"connection number");
		}

		// The slot is overwritten with the default connection instead of removed, so the numbers
		// of later connections stay valid. getConnection then rejects this number.
		connections.setElementAt(defaultConnection, cid);

		// now, if all the others are set to defaultConnection, remove them all

		for (int i = cid + 1; i < connections.size(); i++)
		{
			Connection c = (Connection) connections.elementAt(i);
			if (c != defaultConnection)
			{
				return;
			}
		}

		// Every slot from cid on is a placeholder, so all of them are dropped. For example, [A, B,
		// C] with 2 destroyed becomes [A, B]. [A, def, C] with 2 destroyed becomes [A, def],
		// because earlier placeholders stay. The next createConnection reuses number cid.
		connections.setSize(cid);
	}

// create a connection. The connection number is returned. A value of -1 
// means no telnet connection could be established.

	public int createConnection(String server, String loginPwd,
										String privPwd)
	{
		Connection c = new Connection(window, server, loginPwd,
									privPwd, family, this);
		if (c == null)
		{
			return -1;
		}
		if (connections == null)
		{
			// Created on first use, so the first extra connection gets number 0.
			connections = new Vector(3);
		}
		connections.addElement(c);
		// The new connection's number is its index: the first gets 0, the second 1.
		return connections.size() - 1;
	}

// create a connection on a given port. The connection number is returned.
// A value of -1 means no telnet connection could be established.

	public int createConnection(String server, int port, String loginPwd,
												String privPwd)
	{
		Connection c = new Connection(window, server, port, loginPwd,
									privPwd, family, this, null, null);
		if (c == null)
		{
			return -1;
		}
		if (connections == null)
		{
			connections = new Vector(3);
		}
		connections.addElement(c);
		return connections.size() - 1;
	}

// reconnect to a server. This reopens a telnet connection.

	public boolean reconnect(int cid)
	{
		Connection c = getConnection(cid, "reconnect");
		return c.reconnect(demoMode);
	}

// authenticate from the current level to level with a connection
// or -1 for default connection

	public boolean authenticate(int cid, int level)
	{
// if cid is ALL_CID, authenticate all the connections to level

		if (cid == ALL_CID)
		{
			// The default connection goes first, then every slot in order. Slots left by
			// destroyConnection hold the default connection, so it may be authenticated again.
			boolean res = defaultConnection.authenticate(level, 
															demoMode);
			if (connections != null)
			{
				Enumeration enumeration = connections.elements();
				while (enumeration.hasMoreElements())
				{
					Connection c = (Connection)(enumeration.nextElement());
					// &= does not short-circuit, so every connection is tried even after one
					// fails. The result is true only if all succeed.
					res &= c.authenticate(level, demoMode);
				}
				return res;
			}
			return res;
		}
		else
		{
			Connection c = getConnection(cid, "authenticate");
			return c.authenticate(level, demoMode);
		}
	}

// get a line for data

	public String	getNextLine(int cid, boolean wait)
												throws InDemoModeException, IOException
	{	 
		// The demo check comes before getConnection, so no connection is touched in demo mode.
		if (demoMode)
		{
			throw new InDemoModeException();
		}
		Connection c = getConnection(cid, "getNextLine");
		return c.getNextLine(wait);
	}

// get all the results for a command. Results are returned as a flat string

	public String sendCommand(int cid, String command, boolean wantResult)
															throws InDemoModeException
	{
		if (demoMode)
		{
			throw new InDemoModeException();
		}
		Connection c = getConnection(cid, "sendCommand");
		String res = c.sendCommand(command, wantResult);
		
		if (res != null)
		{
			ResultMessageEvent evt = null;
			// Errors are scanned before infos, and one event collects both. So an event lists all
			// error lines first, and it is sent only if at least one marker was found.
			evt = addMessages(command, "%Error: ", evt, res, true);
			evt = addMessages(command, "%Info: ", evt, res, false);

			if (evt != null)
			{
				sendAuthEventToScript(cid, evt);
			}
		}
		
		return res;
	}

// turn caching off and on for a connection

	public void setCaching(int cid, boolean val)
	{
		Connection c = getConnection(cid, "setCaching");
		c.setCaching(val);
	}

// collect every line following 'term' in the result into a message event

	private static final ResultMessageEvent	addMessages(
				String command,
				String term, ResultMessageEvent evt,
				String res, boolean error)
	{
		// Each occurrence of term starts a message, which runs to the next newline, newline
		// excluded. For example, "x%Error: bad\ny" with term "%Error: " adds "bad". If no newline
		// follows, the rest of res is the message and the scan ends. With no match, evt is
		// returned unchanged, possibly null.
		for (int i = 0; i != -1; )
		{
			i = res.indexOf(term, i);
			if (i != -1)
			{
				i += term.length();
				int j = res.indexOf("\n", i);
				if (evt == null)
				{
					evt = new ResultMessageEvent();
				}

				String msg;
				if (j != -1)
				{
					msg = res.substring(i, j);
					i = j + 1;
				}
				else
				{
					msg = res.substring(i);
					i = -1;
				}
				evt.addMessage(command, msg, error);
			}
		}
		return evt;
	}

// get the privileged user of a connection.

	public String GetPrivilegedUser(int cid) throws InDemoModeException
	{
		if (demoMode)
		{
			throw new InDemoModeException();
		}

		Connection c = getConnection(cid, "GetPrivilegedUser");
		return c.GetPrivilegedUser();
	}

// Get the token after token. gets the 'num' token after 'searchToken'.
// 'num' is 0 base. a '0' would be the first token after searchToken.

	public String	GetTokenAfterToken(int cid, String command,
				String searchToken, int num,
				String delims) throws InDemoModeException
	{
		if (demoMode)
		{
			throw new InDemoModeException();
		}
		Connection c = getConnection(cid, "GetTokenAfterToken");
		return c.GetTokenAfterToken(command, searchToken, num, delims);
	}

// Get all the tokens from the command results after the searchToken. 

	public Vector GetTokenListAfterToken(int cid, String command,
				String searchToken, int num,
				String delims)
										throws InDemoModeException
	{
		if (demoMode)
		{
			throw new InDemoModeException();
		}
		Connection c = getConnection(cid, "GetTokenListAfterToken");
		return c.GetTokenListAfterToken(command, searchToken, num,
					delims);
	}

// get the token after each searchToken element in searchTokens. Returns
// an array with an element for each element of searchTokens.

	public String[]	GetTokenAfterTokens(int cid, String command,
				String[] searchTokens,
				int[] num, String delims)
												throws InDemoModeException
	{
		if (demoMode)
		{
			throw new InDemoModeException();
		}
		Connection c = getConnection(cid, "GetTokenAfterTokens");
		return c.GetTokenAfterTokens(command, searchTokens, num, delims);
	}

// get the tokens of each line of the command results, starting at firstLine.

	public String[]	GetTokensEachLine(int cid, String command, 
				int firstLine,  int numEach[],
				String delims, boolean firstInLineConstant)
										throws InDemoModeException
	{
		if (demoMode)
		{
			throw new InDemoModeException();
		}
		Connection c = getConnection(cid, "GetTokensEachLine");
		return c.GetTokensEachLine(command, firstLine, numEach,
					delims, firstInLineConstant);
	}

// return true if we are in demo mode

	public boolean inDemoMode()
	{
		return demoMode;
	}

	/**
	 * Key 'x' asks for the demo product ID and 'y' for the demo server version; both prompts do
	 * nothing outside demo mode.
	 */
	protected int[] getActionKeyList()
	{
		return (actionKeyList);
	}

	protected void gotActionKey(int key)
	{
		if (key == actionKeyList[0])
		{
			AskUserForProductID();
		}
		if (key == actionKeyList[1])
		{
			AskUserForServerSoftwareVersion();
		}
	}

// change the product ID for demo mode

	protected void AskUserForProductID()
	{
		if (!demoMode) return;

		String[] prompts = new String[1];
		String errorNames[] = new String[1];
		TypeSpec typeSpecs[] = new TypeSpec[1];
		EntryDialog dilg;
		Vector v;
		prompts[0] = "Enter the product ID to demo:";
		errorNames[0] = "product ID";
		typeSpecs[0] = TypeSpec.alphanumeric(2, 4, null);
		dilg = new EntryDialog(
								null, window, "DEMO MODE",
								"We are currently in demo mode. No actual connection to\na server exists.",
								prompts, typeSpecs, errorNames);
		dilg.pack();
		dilg.setVisible(true);
		v = dilg.responseVector;
		dilg = null;
		// A cancelled or empty dialog keeps the earlier demo product ID.
		if (v == null || v.size() == 0)
		{
			return;
		}

		demoProductID = (String) (v.elementAt(0));
	}

// change the server software version for demo mode

	protected void AskUserForServerSoftwareVersion()
	{
		if (!demoMode) return;

		String[] prompts = new String[1];
		String errorNames[] = new String[1];
		TypeSpec typeSpec[] = new TypeSpec[1];
		EntryDialog dilg;
		Vector v;
		prompts[0] = "Enter the server software version to demo (" +
						"examples: V1.0/3 or B2.1/101): ";
		errorNames[0] = "Product Version";
		typeSpec[0] = new TypeSpec(TypeSpec.FIRMWARE_VERSION);
		dilg = new EntryDialog(
								null, window, "DEMO MODE",
								"We are currently in demo mode. No actual connection to\na server exists.",
								prompts, typeSpec, errorNames);
		dilg.pack();
		dilg.setVisible(true);
		v = dilg.responseVector;
		dilg = null;
		// A cancelled or empty dialog keeps the earlier demo version.
		if (v == null || v.size() == 0)
		{
			return;
		}
		demoServerSoftwareVersion = (String)(v.elementAt(0));
	}

	/**
	 * The login password goes first, then the privileged one, the same order init reads from
	 * authInfo.
	 */
	protected void passwordChange(String server, String loginPwd, String privPwd)
	{
		Vector authInfo = new Vector();
		authInfo.addElement(loginPwd);
		authInfo.addElement(privPwd);
		script.getApplication().newAuthInfo(server, authInfo);
	}

///////////////////////////////////////////////////////////////////
//
// Special public functions. These must always be available.
//
///////////////////////////////////////////////////////////////////

// Return the product ID. In demo mode, this is special.

	public String getProductID(int cid)
	{
	
		if (demoMode)
		{
			// A value entered by the user wins. Otherwise the otherInfo default is copied in on
			// first use, and a null default throws.
			if (demoProductID == null)
			{
				demoProductID = defaultDemoProductID;
			}
			if (demoProductID == null)
			{
				throw new InsufficientAuthError(
									"getProductID: the default demo productID is null!");
			}

			return demoProductID;
		} else
		{
			Connection c = getConnection(cid, "GetProductID");
			return c.getProductID();
		}
	}

// Return the hardware address. In demo mode, this is "xx-xx-xx-xx-xx-xx"

	public String getHardwareAddress(int cid)
	{
		if (demoMode)
		{
			return "xx-xx-xx-xx-xx-xx";
		}
		Connection c = getConnection(cid, "getHardwareAddress");
		return c.getHardwareAddress();
	}

// Return the server IP Address. In demo mode, this is "0.0.0.0"

	public String getServerIPAddress(int cid)
	{
		if (demoMode)
		{
			return "0.0.0.0";
		}
		Connection c = getConnection(cid, "getServerIPAddress");
		return c.getServerIPAddress();
	}

// Return the server software version. In demo mode, this is the demo version.

	public String getServerSoftwareVersion(int cid)
	{
		if (demoMode)
		{
			// Same fallback as getProductID: user entry first, then the otherInfo default, else
			// throw.
			if (demoServerSoftwareVersion == null)
			{
				demoServerSoftwareVersion = defaultDemoServerSoftwareVersion;
			}
			if (demoServerSoftwareVersion == null)
			{
				throw new InsufficientAuthError("getServerSoftwareVersion: " +
											"the default demo server software " +
											"version is null!");
			}
			return demoServerSoftwareVersion;
		}
		Connection c = getConnection(cid, "getServerSoftwareVersion");
		return c.getServerSoftwareVersion();
	}

// Return the server name. In demo mode. this is "DEMO MODE"

	public String	getServerName(int cid)
	{
		if (demoMode)
		{
			return "DEMO MODE";
		}
		Connection c = getConnection(cid, "GetServerName");
		return c.getServerName();
	}

// Return the product name associated with this platform.

	public String getProductName(int cid)
	{
		// Goes through getProductID, so in demo mode this is the name for the demo product ID.
		return PlatformDatabase.getNameFromID(getProductID(cid));
	}

// Return a vector of authInfo elements: the login and the privileged
// passwords

	public Vector getAuthInfo(int cid)
	{
		Vector v = new Vector(2);
		// Demo mode returns fixed placeholders with the same shape as a real result: login
		// password, then privileged password.
		if (demoMode)
		{
			v.addElement("foo");
			v.addElement("bar");
			return v;
		}

		Connection c = getConnection(cid, "getAuthInfo");
		v.addElement(c.getLoginPassword());
		v.addElement(c.getPrivPassword());
		return v;
	}

///////////////////////////////////////////////////////////////////
//
// Private data
//
///////////////////////////////////////////////////////////////////

// private functions

	private	Connection	getConnection(int num, String errorStr)
	{
		if (num == DEFAULT_CID)
		{
			return defaultConnection;
		}
		// Numbers at or below NO_CID give null without an exception; ALL_CID and other negatives above
		// that are rejected below.
		if (num <= NO_CID)
		{
			return null;
		}
		if (num < 0 || num >= connections.size())
		{
			throw new IllegalArgumentException(errorStr +
						": illegal connection number");
		}
		Connection c = (Connection) connections.elementAt(num);
		// A slot holding the default connection was destroyed, so its number is rejected rather
		// than silently reaching connection #-1.
		if (c == defaultConnection)
		{
			throw new IllegalArgumentException(errorStr +
						": illegal connection number");
		}
		return c;
	}

	private static final int actionKeyList[] = {'x', 'y'};

	/**
	 * Public and not final, so demo mode can be switched after init; the demo getters then fall
	 * back to the otherInfo defaults.
	 */
	public boolean demoMode = false; // true if in demo mode

	private String demoProductID;	// the productID to report in demo mode
	private String demoServerSoftwareVersion;
									// the productVersion to report in demo mode
   private String defaultDemoProductID;	// the product to report in demo mode
   private String defaultDemoServerSoftwareVersion;	// the version to report in demo mode

	private String family;			// the optional family name if there is one.

	private Connection defaultConnection;// the default connection (#-1)
	/**
	 * Null until the first createConnection; indexes here are the connection numbers.
	 */
	private Vector connections; // other connections (#0 to n)
}
