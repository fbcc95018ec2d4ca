package dorladex.dorladex;

import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The first panel of the script window: a button for each thing the script offers, with its
 * prompt beside it. The script's own entries come first, then the standard ones.
 */
public class ScriptPage1 extends ScriptPanel implements ActionListener {

    private static final String RELOAD_PAGE = "dorladex.reload.RLDIntHLSFileURLPage";

    private Maintenance maintenance;
    private Statistics statistics;
    private String setupPage;
    private String rebootPage;
    private boolean reload;

    private GridBagLayout gridbag;
    private GridBagConstraints c;
    private Button scriptButtons[];
    private Button maintButton, statsButton, setupButton, rebootButton, reloadButton, exitButton;

    /**
     * Finds out what the script offers. show is false when page 1 is not to be shown (the script
     * only runs an operation): then only what performOperation needs is looked up.
     */
    public void init(Script script, boolean show) {
        this.script = script;
        window = script.getScriptWindow();
        rebootPage = script.getRebootPageName(Script.DEFAULT_CID);
        reload = script.supportsFirmwareReloading(Script.DEFAULT_CID);
        if(show) {
            // the script builds its maintenance entries from the main server
            needMainServer();
            maintenance = script.createMaintenance();
            statistics = script.createStatistics();
            setupPage = script.firstInitialSetup();
        }
    }

    public void layoutPanel() {
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        setLayout(gridbag);
        c.insets.top = 5;
        c.insets.left = 10;

        String titles[] = script.getPage1Titles();
        String prompts[] = script.getPage1Prompts();
        int n = (titles == null ? 0 : titles.length);
        scriptButtons = new Button[n];
        for(int i = 0; i < n; i++) {
            scriptButtons[i] = addEntry(titles[i], prompts == null ? "" : prompts[i]);
        }
        String product = script.getProductName(Script.DEFAULT_CID);
        maintButton = null;
        if(maintenance != null) {
            maintButton = addEntry("Maintenance", "Look at or change the configuration of\nthis " +
                                   product + ".");
        }
        statsButton = null;
        if(statistics != null) {
            statsButton = addEntry(script.getPage1StatsTitle(), script.getPage1StatsPrompt());
        }
        setupButton = null;
        if(setupPage != null) {
            setupButton = addEntry("Initial Setup", "Set up this " + product +
                                   " step by step.");
        }
        rebootButton = null;
        if(rebootPage != null) {
            rebootButton = addEntry("Reboot", "Reboot this " + product + ", reload its firmware\n" +
                                    "or initialize it to factory defaults.");
        }
        reloadButton = null;
        if(reload) {
            reloadButton = addEntry("Firmware Reload", "Load new firmware into this " + product + ".");
        }
        exitButton = addEntry("Exit", "Close the connection to " + script.getServerName(Script.DEFAULT_CID) + ".");
    }

    // one row: the button and its prompt
    private Button addEntry(String title, String prompt) {
        Button b = new Button(title);
        b.addActionListener(this);
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(b, c);
        add(b);
        LinkLabel label = new LinkLabel(prompt, 0, 10, 0);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(label, c);
        add(label);
        return(b);
    }

    public void setupWindow() {
        window.setButton(window.exitButton, "Exit", true);
    }

    public void actionPerformed(ActionEvent e) {
        Object t = e.getSource();
        for(int i = 0; i < scriptButtons.length; i++) {
            if(t == scriptButtons[i]) {
                showPanel(script.doPage1Action(i + 1), false);
            }
        }
        if(t == maintButton) {
            needMainServer();
            // made anew: the product may have changed since init (demo mode's key x)
            window.setScriptPanel(maintenance = script.createMaintenance());
        } else if(t == statsButton) {
            needMainServer();
            (statistics = script.createStatistics()).open();
        } else if(t == setupButton) {
            openWindow("Initial Setup", setupPage);
        } else if(t == rebootButton) {
            performOperation(Script.OPERATION_REBOOT);
        } else if(t == reloadButton) {
            performOperation(Script.OPERATION_RELOAD);
        } else if(t == exitButton) {
            window.close();
        }
    }

    /**
     * Starts an operation asked for at startup: the reload wizard or the reboot panel (the _ONLY
     * ones end the script when the reboot is done). Other operations are not part of this program.
     */
    public void performOperation(int op) {
        if(op == Script.OPERATION_RELOAD || op == Script.OPERATION_RELOAD_ONLY) {
            openWindow("Firmware Reload", RELOAD_PAGE);
        } else if(op == Script.OPERATION_REBOOT || op == Script.OPERATION_REBOOT_ONLY) {
            showPanel(rebootPage, op == Script.OPERATION_REBOOT_ONLY);
        } else {
            Debug.report("FLOW", 0, "ScriptPage1: operation " + op + " is not supported.");
        }
    }

    // opens the page in a window of its own
    private void openWindow(String title, String page) {
        needMainServer();
        script.createWindow(title + " (" + script.getServerName(Script.DEFAULT_CID) + ")", page);
    }

    // shows the script panel of that name in the script window
    private void showPanel(String name, boolean exitWhenDone) {
        // null: nothing to show (an external script has done the action)
        if(name == null) {
            return;
        }
        try {
            ScriptPanel p = (ScriptPanel) Class.forName(script.buildClassName(name)).newInstance();
            if(p instanceof RebootScriptPanel) {
                ((RebootScriptPanel) p).exitWhenDone = exitWhenDone;
            }
            window.setScriptPanel(p);
        } catch(ClassNotFoundException e) {
            ButtonDialog.Report(window, "Page Not Available",
                                "The page '" + name + "' is not part of this program.");
        } catch(Exception e) {
            Debug.printStackTrace(e);
            ButtonDialog.Report(window, "Page Not Available",
                                "The page '" + name + "' could not be opened: " + e);
        }
    }
}
