/*
 * Builds the program's main window. It loads every ScriptInfo registered with ServiceLoader, lists
 * the families by order weight, and on Connect starts the chosen family's Script class on the
 * typed server, on a new thread. Assign IP opens BootPWindow, and Discover opens DiscoverDialog,
 * which writes into the same server field. As the LauncherInterface, it serves scripts documents
 * through the desktop, along with the code base, version data and one shared Preferences object,
 * where passwords are kept per server under server.auth.0, server.auth.1 and so on.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ServiceLoader;
import java.util.Vector;

import dorladex.dorladex.BootPWindow;
import dorladex.dorladex.ButtonDialog;
import dorladex.dorladex.ButtonPanel;
import dorladex.dorladex.Debug;
import dorladex.dorladex.JMFrame;
import dorladex.dorladex.LauncherInterface;
import dorladex.dorladex.LinkLabel;
import dorladex.dorladex.OEMInfo;
import dorladex.dorladex.PictureManager;
import dorladex.dorladex.Preferences;
import dorladex.dorladex.Script;
import dorladex.dorladex.ScriptInfo;

/**
 * The start of the program: its main window lists the script families, asks for the server to
 * manage and starts the family's script on it. Scripts reach the program (documents, saved
 * passwords, preferences) through LauncherInterface.
 */
public class EZWebCon extends JMFrame implements LauncherInterface {

    private Preferences prefs;

    // the families found (see META-INF/services), lightest first, as listed in familyList
    Vector families = new Vector();
    List familyList;
    TextField serverField;
    Button connectButton, aboutButton, quitButton, assignButton, discoverButton;

    public static void main(String args[]) {
        Script.pictureManager = new PictureManager();
        EZWebCon shell = new EZWebCon();
        shell.setVisible(true);
        shell.toFront();
    }

    public EZWebCon() {
        super(null, null, OEMInfo.getApplicationName(), 460, 320);
        app = this;
        setLayout(new BorderLayout());
        add("North", new LinkLabel("Choose the kind of server to manage, enter the server's\n" +
                                   "name or IP address and click Connect.", 10, 10, 5));

        familyList = new List(4, false);
        for(ScriptInfo si : ServiceLoader.load(ScriptInfo.class)) {
            int i = 0;
            // Insertion keeps families sorted by getOrderWeight, with equal weights placed after
            // those already there: weights loaded as 60, 20, 60 end up 20, 60, 60, the two 60s in
            // load order. familyList gets the same index, so a list index picks its ScriptInfo in
            // families.
            while(i < families.size() &&
                  ((ScriptInfo) families.elementAt(i)).getOrderWeight() <= si.getOrderWeight()) {
                i++;
            }
            families.insertElementAt(si, i);
            familyList.add(si.getFamilyName() + "  -  " + si.getIconLabel(), i);
        }
        // With no families, nothing is selected and connect and canDiscover see index -1.
        if(families.size() > 0) {
            familyList.select(0);
        }
        familyList.addActionListener(this);
        add("Center", familyList);

        Panel south = new Panel();
        south.setLayout(new BorderLayout());
        Panel serverPanel = new Panel();
        serverPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        serverPanel.add(new Label("Server:"));
        serverField = new TextField(30);
        serverField.addActionListener(this);
        serverPanel.add(serverField);
        south.add("North", serverPanel);
        aboutButton = new Button("About");
        connectButton = new Button("Connect");
        quitButton = new Button("Quit");
        aboutButton.addActionListener(this);
        connectButton.addActionListener(this);
        quitButton.addActionListener(this);
        assignButton = new Button("Assign IP");
        discoverButton = new Button("Discover");
        assignButton.addActionListener(this);
        discoverButton.addActionListener(this);
        // Discover is offered for the families whose servers answer IPDiscoveryThread
        familyList.addItemListener(e -> discoverButton.setEnabled(canDiscover()));
        // The listener reacts only to later selection changes, so the state for the first family
        // is set here.
        discoverButton.setEnabled(canDiscover());
        Component left[] = { aboutButton, assignButton, discoverButton };
        Component right[] = { connectButton, quitButton };
        south.add("South", new ButtonPanel(false, left, right));
        add("South", south);
    }

    public void buttonClicked(Object target, String label) {
        // Return in the server field and a double click in the family list act as Connect too.
        if(target == connectButton || target == serverField || target == familyList) {
            connect();
        } else if(target == aboutButton) {
            about(null);
        } else if(target == quitButton) {
            close();
        } else if(target == assignButton) {
            new BootPWindow(this, null, this);
        } else if(target == discoverButton) {
            new DiscoverDialog(this, serverField);
        }
    }

    private boolean canDiscover() {
        int i = familyList.getSelectedIndex();
        return(i >= 0 && ((ScriptInfo) families.elementAt(i)).supportsIPDiscovery());
    }

    // About with the Shift key held down opens the easter egg window instead
    public void actionPerformed(ActionEvent evt) {
        // A Shift-click on About is handled here and never passed to super.actionPerformed.
        if(evt.getSource() == aboutButton && (evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
            Script.easterEgg();
        } else {
            super.actionPerformed(evt);
        }
    }

    protected boolean close() {
        super.close();
        // System.exit ends the whole program, including script threads started by connect.
        System.exit(0);
        return(true);
    }

    /**
     * Starts, on a thread of its own, the chosen family's script on the server entered.
     */
    void connect() {
        int i = familyList.getSelectedIndex();
        final String server = serverField.getText().trim();
        // An unselected family (index -1) or a name of only spaces, which trim leaves empty, only
        // brings up the report.
        if(i < 0 || server.length() == 0) {
            ButtonDialog.Report(this, "Connect", "Choose the kind of server and enter its name " +
                                "or IP address.");
            return;
        }
        final ScriptInfo info = (ScriptInfo) families.elementAt(i);
        // The script starts on its own thread, so the event thread is not held for the length of
        // init.
        new Thread("Script for " + server) {
            public void run() {
                startScript(info, server);
            }
        }.start();
    }

    // the script class is <root><dir>.<DIR>Script, as Script names the server classes
    private void startScript(ScriptInfo info, String server) {
        String dir = info.getDirectoryName();
        // For the directory "lsw", the name ends in "lsw.LSWScript" after the root package name.
        String name = Script.getRootPackageName() + dir + "." + dir.toUpperCase() + "Script";
        try {
            Script script = (Script) Class.forName(name).newInstance();
            script.init(server, info, this, "", getSavedAuthInfo(server), Script.OPERATION_NOOP);
        } catch(Exception e) {
            Debug.printStackTrace(e);
            ButtonDialog.Report(this, "Script Failed", "The " + info.getFamilyName() +
                                " script could not be started:\n" + e);
        }
    }

    // the passwords kept for that server, or null
    private Vector getSavedAuthInfo(String server) {
        Vector v = new Vector();
        String s;
        // Indexes are read from 0 up to the first missing key: with server.auth.0 and
        // server.auth.1 set and server.auth.2 absent, two entries return, and keys after a gap are
        // not read.
        while((s = getPreferences().getProperty(server + ".auth." + v.size())) != null) {
            v.addElement(s);
        }
        return(v.size() == 0 ? null : v);
    }

    public static void about(String imagePath) {
        ButtonDialog.Report(null, "About " + OEMInfo.getApplicationName(),
                            OEMInfo.getApplicationName() + "\n" +
                            "Version " + Script.getDorlaDexVersion() + ", build " +
                            Script.getDorlaDexBuildNumber() + "\n" +
                            OEMInfo.getCompanyName());
    }

    //////////////////////////////////////   LauncherInterface

    /**
     * Opens the document in the desktop's browser (a mailto: one in its mail program); where
     * there is none, the address is shown to the user.
     */
    public void showDocument(URL url) throws MalformedURLException {
        try {
            if(Desktop.isDesktopSupported()) {
                Desktop d = Desktop.getDesktop();
                // mailto: addresses go only to the mail action and all others only to browse; a
                // missing action, or an exception from toURI or the call, falls through to the
                // dialog showing the address.
                if(url.getProtocol().equals("mailto") && d.isSupported(Desktop.Action.MAIL)) {
                    d.mail(url.toURI());
                    return;
                }
                if(!url.getProtocol().equals("mailto") && d.isSupported(Desktop.Action.BROWSE)) {
                    d.browse(url.toURI());
                    return;
                }
            }
        } catch(Exception e) {
            Debug.report("EZWebCon.showDocument: " + e);
        }
        ButtonDialog.Report(this, "Show Document", "Please open this address:\n" + url);
    }

    // there are no frames to target: the document is shown as any other
    public void showDocument(URL url, String page) throws MalformedURLException {
        showDocument(url);
    }

    public void newAuthInfo(String authID, Vector authInfo) {
        // Element i is stored under authID.auth.i, and a null deletes that key; keys at or past
        // authInfo.size() stay. Since getSavedAuthInfo stops at the first missing index, a null
        // also hides the entries after it.
        for(int i = 0; i < authInfo.size(); i++) {
            if(authInfo.elementAt(i) == null) {
                getPreferences().remove(authID + ".auth." + i);
            } else {
                getPreferences().setProperty(authID + ".auth." + i, authInfo.elementAt(i).toString());
            }
        }
        getPreferences().save();
    }

    // the directory the program's classes were loaded from
    public URL getCodeBase() {
        try {
            // Resolving "." against the code source gives its directory: a location ending in
            // app.jar yields the folder holding the jar, and a classes/ directory yields itself.
            return(new URL(EZWebCon.class.getProtectionDomain().getCodeSource().getLocation(), "."));
        } catch(MalformedURLException e) {
            Debug.printStackTrace(e);
            return(null);
        }
    }

    public String getVersion() {
        return(Script.getDorlaDexVersion());
    }

    public long getBuildNumber() {
        return(Script.getDorlaDexBuildNumber());
    }

    public String getShellName() {
        return(OEMInfo.getApplicationName());
    }

    /**
     * Synchronized because script threads and the event thread may both call first; the first
     * caller creates the one Preferences object that all later calls return.
     */
    public synchronized Preferences getPreferences() {
        if(prefs == null) {
            prefs = new Preferences();
        }
        return(prefs);
    }

    public String getDefaultHelpURLPrompt() {
        return(null);
    }
}
