/*
 * Base class for a device-management script: it builds the main window, loads an Authentication
 * implementation by reflection, runs the subclass startup hook, and then shows page 1 and may run
 * a startup operation. Commands go through sendCommand, which splits a line into single commands.
 * Each command goes to the Authentication connection, or is written to per-connection command-file
 * streams while those streams are set. The instance tracks open windows, an optional main Server
 * and other Server objects, all released in close. Static helpers cover version-string comparison,
 * tag-aware word wrapping and building code-base URLs.
 */
package dorladex.dorladex;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import dorladex.dorladex.server.OrderList;
import dorladex.dorladex.server.Server;

/**
 * Subclasses must supply the authentication type, version strings, firmware bytes, statistics and
 * maintenance objects, the help database name and the command keywords. Everything else has a
 * default that does nothing or returns null, false or true.
 */
public abstract class Script implements HostInterface {

    // operations requested at startup; values at or above BASE_EXIT_OPERATION
    //  close the script once the operation is done
    public static final int OPERATION_NOOP = 0;
    public static final int OPERATION_EXTRACT = 1;
    public static final int OPERATION_DOWNLOAD = 2;
    public static final int OPERATION_RELOAD = 3;
    public static final int OPERATION_RELOAD_ONLY = 4;
    public static final int OPERATION_REBOOT = 5;
    public static final int OPERATION_REBOOT_ONLY = 6;
    /**
     * An operation value of this or higher both runs an operation and closes the script
     * afterwards; the two exit variants are this base plus the value of EXTRACT and DOWNLOAD.
     */
    public static final int BASE_EXIT_OPERATION = 100;
    public static final int OPERATION_EXTRACT_EXIT = 101;
    public static final int OPERATION_DOWNLOAD_EXIT = 102;

    // authentication levels
    public static final int AUTH_NONE = 0;
    public static final int AUTH_ACCESS = 1;
    public static final int AUTH_PRIV = 2;

    /**
     * A null result means no authentication object is created and the script runs with theAuth
     * null; the subclass may add entries to otherInfo, which are passed on to Authentication.init.
     */
    public abstract String getAuthenticationType(Vector otherInfo);

    public abstract String getScriptVersion();
    public abstract long getScriptBuildNumber();

    public Vector needToReboot() {
        return null;
    }

    public boolean useScriptWindowAfterPage1() {
        return true;
    }

    public String[] getPage1Titles() {
        return null;
    }
    public String[] getPage1Bitmaps() {
        return null;
    }
    public String[] getPage1BitmapDirs() {
        return null;
    }
    public String[] getPage1Prompts() {
        return null;
    }
    public String getPage1ScriptPanel(int action) {
        return null;
    }
    public String getPage1StatsTitle() {
        return("Statistics/Monitoring");
    }
    public String getPage1StatsBitmap() {
        return("StatisticsBM");
    }
    public String getPage1StatsBitmapDir() {
        return("dorladex");
    }
    public String getPage1StatsPrompt() {
        return("See various statistics and the overall\n" +
               "status of this " +
               getProductName(DEFAULT_CID) + ".");
    }

    public int createMissingConnection(String missingType, String missingServer) {
        return NO_CID;
    }

    public boolean isExternalScript() {
        return(false);
    }
    public ExternalScript createExternalScript(HostInterface host, String url) {
        return(null);
    }

    /**
     * The subclass panel name has priority; only when getPage1ScriptPanel gives null for this
     * action is the action handed to the external script, and with no external script the null is
     * returned.
     */
    public String doPage1Action(int act) {
        String ipanel = getPage1ScriptPanel(act);
        if(ipanel == null && externalScript != null) {
            return externalScript.doAction(act);
        } else {
            return(ipanel);
        }
    }

    protected abstract String firstInitialSetup();

    public boolean okToAbortInitReloads() {
        return(false);
    }
    public String getRebootPageName(int cid) {
        return null;
    }
    public boolean supportsFirmwareReloading(int cid) {
        return(false);
    }
    public String getCurrentLoadHost(int cid) {
        return null;
    }
    public void setLoadHost(int cid, String host, boolean reboot) throws InDemoModeException {
    }
    public String getCurrentSoftware(int cid) {
        return null;
    }
    public void setSoftware(int cid, String file, boolean reboot) throws InDemoModeException {
    }
    public void rebootReload(int cid) throws InDemoModeException {
    }
    public boolean checkForPublicCommunity(int cid) {
        return(false);
    }
    public void addPublicCommunity(int cid) throws InDemoModeException {
    }
    public void deletePublicCommunity(int cid) throws InDemoModeException {
    }
    public boolean isValidFirmwareFile(int cid, InputStream ins) {
        return(true);
    }
    public abstract byte[] getFirmwareFilesBytes();

    /**
     * When the script window is hidden after page 1, closing the external script brings that
     * window back; otherwise the window is assumed to be showing already and nothing happens.
     */
    public void externalScriptClosed(int reason) {
        if(!useScriptWindowAfterPage1()) {
            window.setVisible(true);
            window.toFront();
        }
    }

    protected void authEvent(int cid, AuthEvent ae) {}

    /**
     * Alternate entry point to init: it reuses an existing ScriptWindow and info. It does not
     * reset the window list, database or streams, so init must already have run on this instance.
     * On authentication or startup failure the given window is disposed.
     */
    public boolean testLayoutStart(ScriptWindow sw, String server, ScriptInfo si, Vector authInfo) {
        if(window != null) {
            Debug.report("Replacing existing script window!");
        }
        window = sw;
        info = si;
        boolean success = initAuthentication(server, si.getFamilyName(), window, authInfo);
        if(success) {
            success = startup();
        }
        if(!success) {
            window.dispose();
            return(false);
        } else {
            return(true);
        }
    }

    /**
     * Builds "<family> Management (<name>[/<ip>][/<hw>]) <version>". The IP part is added only
     * when it differs from the name, so a host known only by its address appears once. For
     * example, name "srv", IP "a", hardware "h" gives "Fam Management (srv/a/h) V1".
     */
    protected void setWindowTitle() {
        if(window != null) {
            String title;
            String sname = getServerName(DEFAULT_CID);
            String saddr = getServerIPAddress(DEFAULT_CID);
            String haddr = getHardwareAddress(DEFAULT_CID);
            title = info.getFamilyName() + " Management (" + sname;
            if(saddr != null && !sname.equals(saddr)) {
                title = title + "/" + saddr;
            }
            if(haddr != null) {
                title = title + "/" + haddr;
            }
            title = title + ") " + getScriptVersion();
            window.setTitle(title);
        }
    }

    protected abstract Statistics createStatistics();
    protected abstract Maintenance createMaintenance();

    protected abstract String getRequiredDorlaDexVersion();

    /**
     * A null required version accepts any API version; otherwise the match must be exact, so "2"
     * accepts only "2" and not "2.0".
     */
    private boolean checkRequiredDorlaDexVersion() {
        String reqVers = getRequiredDorlaDexVersion();
        if(reqVers == null) {
            return(true);
        }
        String jmVers = getDorlaDexAPIVersion();
        if(jmVers.equals(reqVers)) {
            return(true);
        }
        return(false);
    }

    private static String getDorlaDexAPIVersion() {
        return("2");
    }

    public static String getDorlaDexVersion() {
        return("V1.1/4");
    }

    public static long getDorlaDexBuildNumber() {
        return(33);
    }

    public Authentication getAuth() {
        return(theAuth);
    }

    public void setStatusDialog(StatusDialog dlog) {
        statusDlog = dlog;
    }

    /**
     * Values read by the getters when there is no authentication object (file mode); it must be
     * set before those getters run in that mode.
     */
    private Hashtable headerStore;

    public void setHeaderStore(Hashtable h) {
        headerStore = h;
    }

    /**
     * While at least one stream is registered, _sendCommand writes commands to the stream at index
     * cid+1 instead of sending them, so the first stream added serves DEFAULT_CID.
     */
    public void addCommandFileStream(PrintStream ps) {
        if(cmdFilePS == null) {
            cmdFilePS = new Vector();
        }
        cmdFilePS.addElement(ps);
    }

    public void clearCommandFileStreams() {
        cmdFilePS = null;
    }

    public void clearStatusDialog() {
        statusDlog = null;
    }

    // initialize authentication for the main host based on the authentication
    //  type of the base script class and optional other info from the subclass
    // iff this fails, this means we cannot do anything with the host
    private boolean initAuthentication(String name, String family, Frame win, Vector authInfo) {
        // Capacity 2 is only an initial size; the subclass may add any number of items to this
        // vector inside getAuthenticationType.
        Vector otherInfo = new Vector(2);
        String sclass;
        if((sclass = getAuthenticationType(otherInfo)) == null) {
            theAuth = null;
            return(true);
        }
        // A bare class name is looked up under the root package plus "dorladex.". A dotted name
        // only gets the root package prefixed when it does not already contain it.
        if(sclass.indexOf(".") == -1) {
            sclass = getRootPackageName() + "dorladex." + sclass;
        } else {
            if(sclass.indexOf(getRootPackageName()) == -1) {
                sclass = getRootPackageName() + sclass;
            }
        }
        try {
            // Any failure to load, instantiate or initialise the class leaves theAuth null and
            // returns false, which makes init and testLayoutStart dispose the window and stop.
            Class c = Class.forName(sclass);
            theAuth = (Authentication) c.newInstance();
            theAuth.init(this, name, family, win, authInfo, otherInfo);
        } catch(Exception e) {
            Debug.report("Script.initAuthentication: failed to create authentication class. " +
                         "No server communications are possible: " + e);
            theAuth = null;
            return(false);
        }
        return(true);
    }

    /**
     * With no external script, the name comes from the connection; a NullPointerException, as
     * raised when theAuth is null, falls back to the "ServerName" header value read from a loaded
     * file.
     */
    public String getServerName(int cid) {
        if(externalScript == null) {
            try {
                return(theAuth.getServerName(cid));
            } catch(NullPointerException npe) {
                return((String)headerStore.get("ServerName"));
            }
        } else {
            return externalScript.getServerName();
        }
    }

    // If cid == DEFAULT_CID, this MUST return the program name
    // if cid > 0, this can return a more "user friendly" product name
    public String getProductName(int cid) {
        // Same fallback rule as getServerName, using the "ProductName" header value.
        if(externalScript == null) {
            try {
                return(theAuth.getProductName(cid));
            } catch(NullPointerException npe) {
                return((String)headerStore.get("ProductName"));
            }
        } else {
            return externalScript.getProductName();
        }
    }

    /**
     * Unlike the neighbouring getters there is no header fallback here, so this needs either an
     * external script or a non-null theAuth.
     */
    public Vector getAuthInfo(int cid) {
        if(externalScript == null) {
            return(theAuth.getAuthInfo(cid));
        } else {
            return externalScript.getAuthInfo();
        }
    }

    public String getFtpDirectoryName(int cid) {
        return null;
    }

    public String getFirmwareSysFileName(int cid) {
        return null;
    }

    public String getHardwareAddress(int cid) {
        if(externalScript == null) {
            try {
                return(theAuth.getHardwareAddress(cid));
            } catch(NullPointerException npe) {
                return((String)headerStore.get("HardwareAddress"));
            }
        } else {
            return externalScript.getHardwareAddress();
        }
    }

    /**
     * Without a connection there is no address to report, so the fixed text "File Mode" is
     * returned instead of a header value.
     */
    public String getServerIPAddress(int cid) {
        if(externalScript == null) {
            try {
                return(theAuth.getServerIPAddress(cid));
            } catch(NullPointerException npe) {
                return("File Mode");
            }
        } else {
            return externalScript.getServerIPAddress();
        }
    }

    public String getServerSoftwareVersion(int cid) {
        if(externalScript == null) {
            try {
                return(theAuth.getServerSoftwareVersion(cid));
            } catch(NullPointerException npe) {
                return((String)headerStore.get("ServerSoftware"));
            }
        } else {
            return externalScript.getServerSoftwareVersion();
        }
    }

    /**
     * Connection ids map to list index cid+1, so DEFAULT_CID maps to index 0 in the command-file
     * and status-name lists.
     */
    public static final int DEFAULT_CID = -1;
    /**
     * Ids at or below this value are first folded by NO_CID - cid before the cid+1 indexing, so
     * NO_CID itself ends up at index 1 and NO_CID-1 at index 2.
     */
    public static final int NO_CID = -1024;

    // same as sendCommand, but doesn't wait for a response or check for an error
    //  result
    public void sendCommandNoResponse(int cid, String line) throws InDemoModeException {
        sendCommand(cid, line, false);
    }

    // basic call for sending a command and returning the result or dealing with
    //  error or no response
    // throws up the error dialog if required
    public String sendCommand(int cid, String line) throws InDemoModeException {
        return sendCommand(cid, line, true);
    }

    /**
     * Returns null when nothing is sent, for example for an empty line. Quote characters only
     * toggle delimiter handling and stay in the text that is sent, so "a\";\"b" goes out as one
     * command containing the quotes.
     */
    public String sendCommand(int cid, String line, boolean wantResult)
        throws InDemoModeException {

        String res = null;

        // Delimiters are returned as tokens so the loop can tell separators and quotes from text.
        StringTokenizer st = new StringTokenizer(line, ";\"\r\n", true);
        String cmd = new String();
        boolean inQuote = false;
        String tok = "";

        while(st.hasMoreTokens()) {
            String last = tok;
            tok = st.nextToken();
            if(tok.equals("\"")) {
                inQuote = !inQuote;
            } else if((tok.equals(";") || tok.equals("\r") || tok.equals("\n")) &&
                      !inQuote) {
                // Each delimiter outside quotes sends whatever has been gathered so far, even if
                // it is empty; a CR LF pair counts as one delimiter. So "a\r\nb" sends "a", then
                // "b", and "a;;b" sends "a", then "", then "b". Only the result of the last
                // command sent is returned.
                if(!(tok.equals("\n") && last.equals("\r"))) {
                    res = _sendCommand(cid, cmd, wantResult);
                }
                cmd = new String();
                continue;
            }
            cmd = cmd + tok;
        }

        // Trailing text after the last delimiter is sent only when non-empty, so "a;" sends "a"
        // once and not a final empty command.
        if(cmd.length() > 0) {
            res = _sendCommand(cid, cmd, wantResult);
        }

        return(res);
    }

    /**
     * The status line is updated before the command goes out or is written to a file, so the
     * dialog shows the command in progress.
     */
    private String _sendCommand(int cid, String line, boolean wantResult) throws InDemoModeException {
        if(statusDlog != null) {
            statusDlog.setStatusText(getStatusLinePrefix(cid) + line);
        }
        if(cmdFilePS != null) {
            // Folds ids at or below NO_CID as described at NO_CID; for example DEFAULT_CID (-1)
            // writes to stream 0 and cid 0 to stream 1. In this mode nothing is sent and the
            // result is always null.
            if(cid <= NO_CID) cid = NO_CID - cid;
            ((PrintStream)cmdFilePS.elementAt(cid+1)).println(line);
            return(null);
        } else {
            return(theAuth.sendCommand(cid, line, wantResult));
        }
    }

    /**
     * Returns an empty prefix when no names are set, so the status text is then the bare command.
     */
    protected String getStatusLinePrefix(int cid) {
        // Status names are indexed by cid+1 like the command files (a cid at or below NO_CID
        // mapped the same way), so the first name added belongs to DEFAULT_CID.
        if(cidNames == null) {
            return("");
        } else {
            if(cid <= NO_CID) cid = NO_CID - cid;
            String res = "[" + cidNames.elementAt(cid+1) + "] ";
            Debug.report("cid = " + cid + " / " + res);
            return(res);
        }
    }

    private StatusDialog statusDlog;

    private Vector cmdFilePS;
    private Vector winList;
    private Vector cidNames;

    /**
     * Names are appended in call order, so the Nth call names index N-1, which is cid N-2; passing
     * null drops every name at once.
     */
    public void setCIDName(String name) {
        if(name == null) {
            cidNames = null;
        } else {
            if(cidNames == null) cidNames = new Vector();
            cidNames.addElement(name);
        }
    }

    // are results cached from successive query commands? can be called before/during
    //  initialization or close
    // true by default
    public void setCaching(int cid, boolean newval) {
        // Without an authentication object there is nothing to cache, so the call is ignored.
        if(theAuth == null) return;
        theAuth.setCaching(cid, newval);
    }

    // complete reopening of connection, returns true if successful
    public boolean reconnect(int cid) {
        // Without an authentication object, reconnecting reports success so file-mode callers
        // proceed.
        if(theAuth == null) return(true);
        return(theAuth.reconnect(cid));
    }

    // authenticate the connection (again). returns true if successful
    // level = 1 is login, = 2 is enable
    private boolean neverConnected;
    /**
     * Level follows the AUTH_ constants; with no authentication object every request succeeds.
     * AUTH_NONE is used by close to log out all connections.
     */
    public boolean authenticate(int cid, int level) {
        if(theAuth == null) return(true);
        boolean res = theAuth.authenticate(cid, level);
        // The title is rebuilt only after a successful login at a real level, because the server
        // name and addresses come from the connection.
        if(neverConnected && res && level != AUTH_NONE) {
            setWindowTitle();
        }
        return(res);
    }

    /**
     * The window name parameter shadows the window field inside this method. The new page is added
     * to winList so close can ask it to close; construction failures are only logged.
     */
    public synchronized void createWindow(String window, String winclass) {
        try {
            PageWindow p = new PageWindow(window, this, winclass);
            if(p != null) {
                p.setVisible(true);
                p.toFront();
                winList.addElement(p);
            }
        } catch(Exception e) {
            Debug.report("Failed to create pageWindow " + winclass + ":" + e);
        }
    }

    // used by JMFrame to keep track of windows (don't try to register something
    //  that's just a RootPanel as we won't be able to get back to it when we
    //  need to fully deregister it!)
    public synchronized void registerWindow(JMFrame w) {
        // A JMFrame registered twice is listed twice, and deregisterWindow removes only one entry
        // per call.
        if(w != null) {
            winList.addElement(w);
        }
    }

    public synchronized void deregisterWindow(JMFrame w) {
        if(w != null) {
            winList.removeElement(w);
        }
    }

    // shutdown communications if defined
    // return false if a page says it can't shut down (user cancel)
    //  this leaves the entire script in really strange state, so cantCancel
    //  is a hint from the caller that it doesn't really care if the close fails
    // destroy communications if any
    public boolean close(boolean cantCancel) {
        // Servers are freed first, then windows, then the shutdown hook, then all connections are
        // logged out. If cantCancel is false, the first refusal returns false with the servers
        // already freed and the remaining windows still open.
        freeMainServer();
        if(otherServers != null) {
            for(Enumeration e = otherServers.elements(); e.hasMoreElements(); ) {
                Server oServer = (Server) e.nextElement();
                oServer.reset();
            }
            // The vector is emptied before it is dropped so its Server entries lose this reference
            // right away.
            otherServers.setSize(0);
            otherServers = null;
            System.gc();
        }
        Vector wins;
        // The loop walks a copy taken under the lock, so deregisterWindow calls made while windows
        // close cannot change the list being walked.
        synchronized(this) {
            wins = (Vector)(winList.clone());
        }
        for(Enumeration e = wins.elements(); e.hasMoreElements(); ) {
            JMFrame w = (JMFrame) e.nextElement();
            // Page windows get the cantCancel hint so they can decide whether to refuse; other
            // frames use their plain close.
            if(w instanceof PageWindow) {
                if(!((PageWindow) w).close(cantCancel)) {
                    if(!cantCancel) {
                        return(false);
                    }
                }
            } else {
                if(!w.close()) {
                    if(!cantCancel) {
                        return(false);
                    }
                }
            }
        }
        if(!shutdown(cantCancel)) {
            if(!cantCancel) {
                return(false);
            }
        }
        if(theAuth != null) {
            // ALL_CID with AUTH_NONE drops authentication on every connection after the windows
            // and hook have finished.
            theAuth.authenticate(Authentication.ALL_CID, AUTH_NONE);
        }
        return(true);
    }

    protected boolean shutdown(boolean cantCancel) {
        return(true);
    }


    // make sure that IF someone forgets to close the thing, that something happens
    public void finalize() {
        // Uses cantCancel true so no window refusal can stop cleanup during garbage collection.
        Debug.report("FINALIZE", 7, "Script.finalize()");
        close(true);
    }

    //////////////////////////////////////   SCRIPT INFO
    private ScriptInfo info;

    //////////////////////////////////////   AUTHENTICATION (CONNECTION)
    private Authentication theAuth;

    // access to info processed by OEM- (or family-) specific Scripts for a family of
    //  products
    public String getFamily() {
        return(info.getFamilyName());
    }

    public ScriptInfo getScriptInfo() {
        return(info);
    }

    /**
     * Null while no extra server exists; createOtherServer creates it on first use and
     * freeOtherServer sets it back to null when the last server is removed.
     */
    protected Vector otherServers;
    protected Server mainServer;

    /**
     * Set only in init when isExternalScript is true; when non-null, the identity getters and
     * doPage1Action consult it instead of theAuth.
     */
    protected ExternalScript externalScript;

    public Server getMainServer() {
        return mainServer;
    }

    //////////////////////////////  PICTURE DATABASE
    public static PictureManager pictureManager;

    /**
     * Static and backed by the shared pictureManager, which must be set before any image is
     * requested.
     */
    public static Image getImage(String fName) throws NoSuchImageException {
        return(pictureManager.getImage(fName));
    }

    public static Image getImage(String fName, String viewDataDir) throws NoSuchImageException {
        return(pictureManager.getImage(fName, viewDataDir));
    }

    //////////////////////////////   HELP
    private HelpDatabase helpURLDatabase;
    private LauncherInterface application;

    // helpLoc is a string to permit creating the help database from the context
    //   of the helpDatabase
    public void init(String host, ScriptInfo info, LauncherInterface application,
                     String helpLoc, Vector otherAuthInfo, int op)
        throws NoSuchImageException, ClassNotFoundException,
               IllegalAccessException, InstantiationException {
        // The external script is created before the version check, so a failed check returns with
        // it set but with winList, the database and the window left unset.
        boolean isExternal = isExternalScript();
        if(isExternal) {
            externalScript = createExternalScript(this, host);
            if(externalScript == null) {
                Debug.report("FLOW", 0, "Failed to create external script.");
            }
        }

        if(!checkRequiredDorlaDexVersion()) {
            Debug.report("Bad version of base classes for this script.");
            return;
        }
        // Clears the per-run state; neverConnected starts true, so the first successful
        // authenticate refreshes the title.
        cmdFilePS = null;
        statusDlog = null;
        winList = new Vector();
        database = new Hashtable();
        neverConnected = true;
        this.application = application;
        this.info = info;

        otherServers = null;
        if(application != null && helpLoc != null) {
            loadHelpDatabase(application, helpLoc);
        }
        // A window exists only when both info and host are given; without one, theAuth stays null
        // and the script runs in file mode with header-store fallbacks.
        if(info != null && host != null) {
            window = new ScriptWindow(info.getFamilyName() + " Management (" + host + ") " +
                                      getScriptVersion(), this);
        } else {
            window = null;
        }
        if((info == null) || (host == null) || (window == null)) {
            theAuth = null;
        } else {
            if(!initAuthentication(host, info.getFamilyName(), window,
                                   otherAuthInfo)) {
                if(window != null) {
                    window.dispose();
                }
                return;
            }
            // startup runs only after authentication is set up, and its failure disposes the
            // window just like an authentication failure.
            if(!startup()) {
                if(window != null) {
                    window.dispose();
                }
                return;
            }
            // The subclass may replace the requested operation, but only on the connected path; in
            // file mode op stays as passed.
            op = forceOperation(op);
        }

        if(window != null) {
            ScriptPage1 page1 = new ScriptPage1();
            // For example, OPERATION_EXTRACT_EXIT (101) never shows the window: page 1 runs the
            // extract and close(true) follows. OPERATION_EXTRACT (1) shows the window and then
            // runs the extract.
            page1.init(this, op < BASE_EXIT_OPERATION);
            if(op < BASE_EXIT_OPERATION) {
                window.setScriptPanel(page1);
                window.setVisible(true);
                window.toFront();
            }
            if(op != OPERATION_NOOP) {
                page1.performOperation(op);
                if(op >= BASE_EXIT_OPERATION) {
                    // exit the app now ...
                    close(true);
                }
            }
        }
    }

    /**
     * Default keeps the caller's operation; overriding lets a subclass force, for example, a
     * reload on startup.
     */
    protected int forceOperation(int op) {
        return(op);
    }

    protected boolean startup() {
        return(true);
    }

    /**
     * A null name from the subclass means no help; any creation or init failure also leaves
     * helpURLDatabase null, which showHelp reports instead of failing.
     */
    private void loadHelpDatabase(LauncherInterface application, String helpLoc) {
        String name;
        name = getHelpDatabaseName();
        if(name == null) {
            helpURLDatabase = null;
            return;
        }
        // The name is resolved as in buildClassName, so a bare name is looked up under the
        // script's directory package.
        name = buildClassName(name);
        try {
            Class c = Class.forName(name);
            helpURLDatabase = (HelpDatabase) c.newInstance();
            helpURLDatabase.init(info, application, helpLoc);
        } catch(Exception e) {
            Debug.report("FLOW", 0, "Unable to create help database!");
            helpURLDatabase = null;
        }
    }
    // EASTER EGG
    public static void easterEgg() {
        new JMTWindow();
    }

    /**
     * Per-script key/value store shared by pages, created in init; as a Hashtable it rejects null
     * keys and values.
     */
    private Hashtable database;

    // hashtable operations:
    //  put
    //  get
    //  remove
    //  containsKey
    //  clear

    public Object setDatabaseItem(String key, Object item) {
        // Returns the previous value stored under the key, or null if there was none.
        return(database.put(key, item));
    }
    public Object getDatabaseItem(String key) {
        return(database.get(key));
    }
    public Object removeDatabaseItem(String key) {
        return(database.remove(key));
    }
    public boolean databaseContainsKey(String key) {
        return(database.containsKey(key));
    }
    public void emptyDatabase() {
        database.clear();
    }

    ///////////////////////////////////////   MAIN WINDOW

    // other windows will be implemented as "pages"
    protected ScriptWindow window;


    public ScriptWindow getScriptWindow() {
        return(window);
    }

    /**
     * Returns null on failure, and the server is recorded in otherServers only once init has
     * succeeded. The header store and connection id are set before init, so init can already use
     * them.
     */
    public Server createOtherServer(String config, boolean fromFile, int numericCID,
                                    OrderList orders, String fileName, Hashtable headerStore) {
        try {
            String dirName = info.getDirectoryName();
            // For a directory name "abc" this loads root + "abc.server.ABCServer"; setMainServer
            // uses the same naming.
            Class c = Class.forName(getRootPackageName() +
                                    dirName + "." +
                                    "server." +
                                    dirName.toUpperCase() + "Server");
            Server oServer = (Server) c.newInstance();
            oServer.setHeaderStore(headerStore);
            oServer.setConnectionID(numericCID);
            oServer.init(this, config, fromFile, orders, fileName);
            if(otherServers == null) {
                otherServers = new Vector(1);
            }
            otherServers.addElement(oServer);
            return(oServer);
        } catch(IllegalArgumentException iae) {
            ButtonDialog.Report(getScriptWindow(), "Server Connection Failed",
                Script.wrapText("The server is running a version of firmware with an illegally formatted version number!", 60));
        } catch (Exception e) {
            Debug.report("Failed to create Server instance: " + e);
            Debug.printStackTrace(e);
        }
        return(null);
    }

    /**
     * The server is reset before removal. The otherServers list must exist whenever a non-null
     * server is passed, and it goes back to null once it is empty.
     */
    public void freeOtherServer(Server oServer) {
        if(oServer != null) {
            oServer.reset();
            otherServers.removeElement(oServer);
            if(otherServers.size() == 0) {
                otherServers = null;
            }
            System.gc();
        }
    }

    /**
     * Safe to call repeatedly: it does nothing when no main server is set, and setMainServer calls
     * it before creating a replacement.
     */
    public void freeMainServer() {
        if(mainServer != null) {
            mainServer.reset();
            mainServer = null;
            System.gc();
        }
    }

    /**
     * Any previous main server is released first, so on failure mainServer may be left null or
     * holding an instance that failed init.
     */
    public void setMainServer(String fileName, boolean emulation) {
        freeMainServer();
        Debug.report("Setting server for " + fileName);
        try {
            String dirName = info.getDirectoryName();
            Class c = Class.forName(getRootPackageName() +
                                    dirName + "." +
                                    "server." +
                                    dirName.toUpperCase() + "Server");
            mainServer = (Server) c.newInstance();
            mainServer.init(this, fileName, emulation, null, null);
        } catch (Exception e) {
            Debug.report("Failed to create Server instance: " + e);
            Debug.printStackTrace(e);
        }
    }

    /**
     * Returns init's result; any exception, whether from creating the instance or loading the
     * file, yields false.
     */
    public boolean setMainServer(File f, boolean emulation) {
        freeMainServer();
        Debug.report("Setting server for loaded file.");
        try {
            String dirName = info.getDirectoryName();
            Class c = Class.forName(getRootPackageName() +
                                    dirName + "." +
                                    "server." +
                                    dirName.toUpperCase() + "Server");
            mainServer = (Server) c.newInstance();
            try {
                return(mainServer.init(this, "", emulation, f, null, null));
            } catch (Exception e) {
                Debug.report("Failed to load configuration: " + e);
                Debug.printStackTrace(e);
            }
        } catch (Exception e) {
            Debug.report("Failed to create Server instance from file: " + e);
            Debug.printStackTrace(e);
        }
        return(false);
    }

    /**
     * The second argument is passed through unchanged to the help database along with the topic.
     */
    public void showHelp(String topic, String thisHelp) {
        if(helpURLDatabase == null) {
            Debug.report("FLOW", 0, "Script: no help database!");
        } else {
            helpURLDatabase.setVisible(topic, thisHelp);
        }
    }

    public void showHelp(String topic) {
        showHelp(topic, null);
    }

    protected abstract String getHelpDatabaseName();

    /**
     * Both variants need a non-null application; the string is parsed as a URL first, so a
     * malformed one throws before anything is shown.
     */
    public void showDocument(String where, String window) throws MalformedURLException {
        URL url = new URL(where);
        Debug.report("SERVER", 9, "script.showDocument (" + url + ", " + window + ").");
        application.showDocument(url, window);
    }
    public void showDocument(String where) throws MalformedURLException {
        URL url = new URL(where);
        Debug.report("SERVER", 9, "script.showDocument (" + url + ").");
        application.showDocument(url);
    }

    public Preferences getPreferences() {
        return(application.getPreferences());
    }

    public LauncherInterface getApplication() {
        return application;
    }

    // versions are stored as V<major>.<minor>/<bug> or B<major>.<minor>/<bug>
    // V versions need a bug number below 100, B versions one of 100 or more.
    // when the release types differ, the bug number of the V is compared with
    //  the B's bug number divided by 100, and on a tie the B is the older one.
    public static int lantronixVersionCompare(String v1, String v2) throws IllegalArgumentException {
        // Bug numbers are included; both strings must be valid or IllegalArgumentException is
        // thrown.
        return(lantronixVersionCompare(v1, v2, false));
    }

    // compare the version numbers, optionally ignoring bug numbers
    public static int lantronixVersionCompare(String v1, String v2, boolean ignBugs)
        throws IllegalArgumentException {
        // Both strings are parsed before comparing, so an invalid second string throws even if the
        // first already differs.
        LTXVersionRecord vr1;
        LTXVersionRecord vr2;
        vr1 = parseLTXVersion(v1, ignBugs);
        vr2 = parseLTXVersion(v2, ignBugs);
        // Fields are compared as numbers, so "V1.2/3" is older than "V1.10/0" because minor 2 is
        // less than 10, although it sorts later as text.
        if(vr1.major != vr2.major) {
            return(vr1.major < vr2.major ? -1 : 1);
        }
        if(vr1.minor != vr2.minor) {
            return(vr1.minor < vr2.minor ? -1 : 1);
        }
        // With the same release type, bug numbers decide and then the internal flag, where the
        // internal build counts as older.
        if(vr1.relType == vr2.relType) {
            if(ignBugs) return 0;
            if(vr1.bug < vr2.bug) return(-1);
            if(vr1.bug > vr2.bug) return(1);
            if(vr1.internal == vr2.internal) return(0);
            return vr1.internal ? -1 : 1;
        } else {
            // With ignBugs set and differing types, major and minor ties are broken only by type,
            // so "V1.1" is newer than "B1.1".
            if(!ignBugs) {
                if(vr1.bugmajor < vr2.bugmajor) return(-1);
                if(vr1.bugmajor > vr2.bugmajor) return(1);
            }
            // For example "V1.1/4" against "B1.1/450": 4 equals 450/100, so the B side is older
            // and the result is 1.
            return vr1.relType == 'B' ? -1 : 1;
        }
    }

    /**
     * Returns a record with the type letter, major, minor, bug, bugmajor and internal fields; any
     * format problem becomes IllegalArgumentException, including a non-numeric field.
     */
    private static LTXVersionRecord parseLTXVersion(String vers, boolean ignoreBug)
        throws IllegalArgumentException {
        LTXVersionRecord vr = new LTXVersionRecord();
        int minTokens;
        vr.relType = vers.charAt(0);
        if(vr.relType != 'V' && vr.relType != 'B') {
            throw new IllegalArgumentException("The first character must be V or B and " +
                                               "not " + vr.relType + " in " + vers);
        }
        String relNum = vers.substring(1);
        // Delimiters come back as tokens, so "1.1/4" gives five tokens: "1", ".", "1", "/", "4".
        StringTokenizer st = new StringTokenizer(relNum, "./i(", true);
        int numTokens = st.countTokens();
        // Three tokens (major, dot, minor) are enough when bugs are ignored; otherwise the slash
        // and bug number are required too.
        if(ignoreBug) {
            minTokens = 3;
        } else {
            minTokens = 5;
        }
        if( numTokens < minTokens) {
            throw new IllegalArgumentException("Illegal version number: " + vers);
        }
        String major = st.nextToken();
        String dot = st.nextToken();
        if(!dot.equals(".")) {
            throw new IllegalArgumentException("Illegal version number: " + vers);
        }
        String minor = st.nextToken();
        String slash;
        String bug;
        bug = "";
        // The bug part is read whenever more than three tokens exist, even when bugs are ignored.
        if(numTokens > 3) {
            slash = st.nextToken();
            if(!slash.equals("/")) {
                throw new IllegalArgumentException("Illegal version number: " + vers);
            }
            bug = st.nextToken();
        }
        vr.internal = false;
        if(numTokens > 5) {
            String int_s = st.nextToken();
            if(int_s.equals("int")) {
                vr.internal = true;
            }
        }

        try {
            vr.major = Integer.valueOf(major, 10).intValue();
            vr.minor = Integer.valueOf(minor, 10).intValue();
            if(numTokens > 3) {
                vr.bug = Integer.valueOf(bug, 10).intValue();
            }
        } catch(NumberFormatException nfe) {
            throw new IllegalArgumentException("Illegal version number: " + vers);
        }
        // Enforces the ranges: V needs a bug below 100 and uses it as is, while B needs 100 or
        // more and keeps bug/100 for cross-type comparison, so B bug 450 gives bugmajor 4.
        if(numTokens > 3) {
            if(vr.relType == 'V') {
                if(vr.bug >= 100) {
                    throw new IllegalArgumentException("Illegal version number: " + vers);
                }
                vr.bugmajor = vr.bug;
            } else {
                if(vr.bug < 100) {
                    throw new IllegalArgumentException("Illegal version number: " + vers);
                }
                vr.bugmajor = vr.bug/100;
            }
        }

        return(vr);
    }

    // word-wraps text to at most maxPerLine characters per line (-1: no wrap)
    // <...|...> tags are copied through whole, a backslash escapes <, > and |
    public static String wrapText(String text, int maxPerLine) {
        // Returns the text unchanged when no wrap is requested or it already fits. Otherwise, for
        // example, "hello big world" at width 10 gives "hello big \nworld": the space before
        // "world" still fits at column 10, and "world" moves to a new line.
        StringBuffer res;
        StringTokenizer st;
        StringBuffer tag = null;

        if(maxPerLine == -1) {
            return(text);
        }
        if(text.length() <= maxPerLine) {
            return(text);
        }
        res = new StringBuffer();

        // Whitespace, tag characters and backslash are kept as tokens so each can be handled on
        // its own.
        st = new StringTokenizer(text, " \t\r\n<>|\\", true);

        int nextChar = 0;
        int state = 0;          // 0 = normal, 2 = <..> found
        String tok = "";
        boolean escaped = false;
        String nextTok;

        while(st.hasMoreTokens()) {
            tok = st.nextToken();
            // Inside a tag every token, including the closing ">", is collected into the tag
            // buffer; those after "|" still count toward line width but are not written directly.
            if(state == 2){
                tag.append(tok);
            }
            // A single backslash is dropped and marks the next token as escaped; a doubled
            // backslash yields one literal backslash.
            if(tok.equals("\\")) {
                if(!escaped) {
                    escaped = true;
                    continue;
                }
                escaped = false;
            }
            if(tok.equals("<") || tok.equals(">") || tok.equals("|")) {
                if(escaped) {
                    escaped = false;
                } else {
                    // encapsulate the tag
                    if(tok.equals("<") && state == 0 && st.hasMoreTokens()) {
                        // The part between "<" and "|" is copied into the tag without being
                        // counted toward line width; the "|" itself is consumed by the inner loop
                        // and appended back.
                        tag = new StringBuffer("<");
                        while(st.hasMoreTokens()) {
                            nextTok = st.nextToken();
                            if(nextTok.equals("|")) break;
                            tag.append(nextTok);
                        }
                        tag.append("|");
                        state = 2;
                        continue;
                    } else
                        if(tok.equals(">") && state == 2) {
                            // The whole tag, from "<" through ">", is written at once, so a line
                            // break is never placed inside it.
                            res.append(tag.toString());
                            tag = null;
                            state = 0;
                            continue;
                        }
                }
            }
            // Whitespace at the start of a line is skipped; a CR or LF ends the line, and outside
            // a tag writes one newline.
            if(tok.equals(" ") || tok.equals("\r") || tok.equals("\n") ||
               tok.equals("\t")) {
                // avoid leading spaces / blank lines
                if(nextChar == 0) {
                    continue;
                } else {
                    if(tok.equals("\r") || tok.equals("\n")) {
                        if(state == 0) {
                            res.append("\n");
                        }
                        nextChar = 0;
                        continue;
                    }
                }
            }
            // A token that would pass the width starts a new line first; a space or tab that
            // triggers the break is dropped rather than starting the new line.
            if(tok.length() + nextChar > maxPerLine) {
                if(nextChar != 0) {
                    if(state == 0) {
                        res.append("\n");
                    }
                    nextChar = 0;
                }
                // avoid leading spaces on word-wrapping only
                if(tok.equals(" ") || tok.equals("\t")) {
                    continue;
                }
            }
            // A tab counts as four spaces for both the output and the width.
            if(tok.equals("\t")) {
                tok = "    ";
            }
            if(state == 0) {
                res.append(tok);
            }
            nextChar += tok.length();
        }

        return(res.toString());
    }

    public static String getRootPackageName() {
        return(OEMInfo.getRootPackageName());
    }

    /**
     * The root package is concatenated with no separator added; a name without a dot is placed
     * under the script's directory package, while a dotted name is taken as relative to the root
     * package.
     */
    public String buildClassName(String partialName) {
        String rootPackage = getRootPackageName();
        if(partialName.indexOf('.') == -1) {
            partialName = rootPackage + info.getDirectoryName() +
                          "." + partialName;
        } else {
            partialName = rootPackage + partialName;
        }
        return(partialName);
    }

    public static int getButtonHorizSpacing() {
        return(10);
    }

    public static int getButtonVertSpacing() {
        return(10);
    }

    // semantics currently follow what is needed to get documents for the
    //  configuration, strip leaves it without the protocol header
    public static String getCodeBase(LauncherInterface application, boolean strip) {
        // Everything from the first "dorladex.html" onward is removed; a code base without it is
        // kept whole.
        String codeBase = application.getCodeBase().toString();
        int i;
        // Cuts the URL at "dorladex.html", keeping only the directory part.
        if((i = codeBase.indexOf("dorladex.html")) >= 0) {
            codeBase = codeBase.substring(0, i);
        }
        // With strip set, everything up to and including the first colon is removed, so the scheme
        // name goes and any slashes after it remain.
        if(strip) {
            i = codeBase.indexOf(":");
            codeBase = codeBase.substring(i+1);
        }
        return(codeBase);
    }

    // the base URL of documents directly updated with DorlaDex
    // MUST add the trailing slash
    public static String getBaseDorlaDexURL(LauncherInterface application) {
        // Appends the first segment of the root package plus "/"; for a root of "a.b." that is
        // "a/". With an empty root, the code base is returned unchanged.
        String codeBase = getCodeBase(application, false);
        Debug.report("Codebase = " + codeBase);
        String root = getRootPackageName();
        if(root.length() > 0) {
            int i;
            if((i = root.indexOf(".")) != -1) {
                root = root.substring(0, i);
            }
            root = root + "/";
            Debug.report("Root = " + root);
            i = codeBase.indexOf(root);
            // ignore it for now
            codeBase = codeBase + root;
        }
        return(codeBase);
    }

    public static String getCompanyName() {
        return(OEMInfo.getCompanyName());
    }

    public static String getApplicationName() {
        return(OEMInfo.getApplicationName());
    }

    public abstract String defCommand();
    public abstract String setCommand();
    public abstract String purgeCommand();
    public abstract String clearCommand();

    public static Color getBackgroundColor() {
        // Light Grey 3
        return(new Color(211, 211, 211));
    }

    /**
     * Logs the legend and then the text with spaces, LF and CR made visible; for example "a b\r\n"
     * is logged as "a~b&*".
     */
    public void DebugOutWithInvisibles(String res) {
        StringBuffer sb = new StringBuffer(res);
        int len = sb.length();
        char c [] = new char[len];
        Debug.report("spaces become ~");
        Debug.report("line feeds (\\n) become *");
        Debug.report("carriage returns (\\r) become &");
        sb.getChars(0, len, c, 0);
        for(int i=0; i<len; i++) {
            if(c[i] == ' ') {
                c[i] = '~';
            }
            if(c[i] == '\n') c[i] = '*';
            if(c[i] == '\r') c[i] = '&';
        }
        StringBuffer rb = new StringBuffer(len);
        rb.append(c);
        Debug.report(rb.toString());
    }

    public static TypeSpec getDNSHostNameType() {
        return(TypeSpec.fullhost(1, 255, false));
    }

    public static TypeSpec getDNSHostOrIPAddrType() {
        return(new TypeSpec(TypeSpec.DNS_HOST | TypeSpec.IP_ADDRESS, 1L, 255L));
    }

    /**
     * Both action-key methods pass straight to the authentication object, so they need theAuth to
     * be non-null.
     */
    int[] getActionKeyList() {
        return(theAuth.getActionKeyList());
    }

    void gotActionKey(int actionKeyID) {
        theAuth.gotActionKey(actionKeyID);
    }
}
