package dorladex.dorladex.reload;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.File;

import dorladex.dorladex.JMCheckbox;
import dorladex.dorladex.JMCheckboxGroup;
import dorladex.dorladex.LinkLabel;
import dorladex.dorladex.Page;
import dorladex.dorladex.Script;

/**
 * Reload page - Get where the firmware file is kept on this computer
 * and how the server gets it: from the built-in TFTP server, from this
 * computer's own TFTP server (the file is copied into a folder it serves)
 * or from the server's load host. Next starts the reload; the reload
 * thread closes the window when the server runs the new firmware.
 */
public final class RLDIntHLSLocalDestPage extends Page {

    private String srcURL;
    private TextField destTF;
    private TextField loadhostTF;
    private TextField softwareTF;
    private JMCheckbox tftpCB;
    private JMCheckbox copyCB;
    private JMCheckbox loadhostCB;
    private Thread reload;

    public void layoutPage() {

        srcURL = (String) getInterviewDatabaseItem("RLDIntFileURL");
        String server = script.getServerName(Script.DEFAULT_CID);
        String name = srcURL.substring(srcURL.lastIndexOf('/') + 1);

        setLayout(new BorderLayout());

        add(BorderLayout.NORTH, new LinkLabel("Enter where the firmware file is to be put " +
                "on this computer, and choose how\n" + server + " is to get it:", 1, 10, 0));

        // A file URL is already on this computer; anything else goes to the home folder
        String dest = localPath();
        if(dest == null) {
            dest = System.getProperty("user.home") + File.separator + name;
        }
        destTF = new TextField(dest, 60);

        JMCheckboxGroup group = new JMCheckboxGroup();
        tftpCB = new JMCheckbox("Send it from this program's built-in TFTP server", group);
        copyCB = new JMCheckbox("Copy it to the place above, which this computer's TFTP " +
                "server serves", group);
        loadhostCB = new JMCheckbox("Have " + server + " load it from its load host:", group);
        tftpCB.setState(true);

        String loadhost = script.getCurrentLoadHost(Script.DEFAULT_CID);
        loadhostTF = new TextField(loadhost == null ? "" : loadhost, 20);
        softwareTF = new TextField(name, 30);

        Panel lhp = new Panel();
        lhp.add(new Label("Load host:"));
        lhp.add(loadhostTF);
        lhp.add(new Label("File:"));
        lhp.add(softwareTF);

        Panel panel = new Panel();
        panel.setLayout(new GridLayout(0, 1));
        panel.add(destTF);
        panel.add(tftpCB);
        panel.add(copyCB);
        panel.add(loadhostCB);
        panel.add(lhp);

        add(BorderLayout.CENTER, panel);

        add(BorderLayout.SOUTH, new LinkLabel("Click the Next button below to start the " +
                "reload.", 10, 20, 0));
    }


    /**
     * The path of a file URL (as the reload threads take it), else null.
     */
    private String localPath() {

        if(!srcURL.startsWith("file:")) {
            return(null);
        }

        // Skip the slashes after the scheme, keeping the last one
        int i = srcURL.indexOf(":") + 1;
        while(i < srcURL.length() - 1 && srcURL.charAt(i + 1) == '/') {
            i++;
        }

        return(srcURL.substring(i));
    }


    /**
     * Gets the name which may be used to make a hyperlink to this page.
     */
    public String getDisplayName() {

        return("Firmware File Destination");
    }


    /**
     * Starts the reload the user chose (unless one still runs) and stays on
     * this page; the reload thread moves on when it is done.
     */
    public Page nextPage() {

        if(reload == null || !reload.isAlive()) {
            String dest = destTF.getText();

            // A file URL whose own place is the destination needs no copy
            boolean needCopy = !dest.equals(localPath());

            if(tftpCB.getState()) {
                reload = new EZReloadThread(this, script, srcURL, dest, needCopy, null,
                        needCopy);
            } else if(copyCB.getState()) {
                reload = new CopyReloadThread(this, script, srcURL, dest, needCopy, null);
            } else {
                reload = new InitReloadThread(this, script, loadhostTF.getText(),
                        softwareTF.getText(), null);
            }

            reload.start();
        }

        return(this);
    }


    /**
     * Validates information entered by user.
     */
    public boolean validateInputs() {
        // The reload threads report what they can't use
        return(true);
    }


    /**
     * Generates a configuration file to auto set this setting
     * in future instances of this program.
     */
    public void generateConfiguration() {
        // Not implemented in this page
    }


    /**
     * Sets defaults for the page (before it is loaded).
     */
    public void setDefaults() {
        // The defaults come from the URL when the page is laid out
    }
}
