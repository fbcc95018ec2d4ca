package dorladex.dorladex.reload;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Panel;
import java.awt.TextField;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import dorladex.dorladex.ButtonDialog;
import dorladex.dorladex.Debug;
import dorladex.dorladex.LinkLabel;
import dorladex.dorladex.Page;
import dorladex.dorladex.Script;

/**
 * Reload page - Get the URL for the new firmware
 * file that the server should load.
 */
public final class RLDIntHLSFileURLPage extends Page {

    private TextField urlTF;
    private Button browseLocalBTN;
    private Button browseFTPBTN;

    public void layoutPage() {

        setLayout(new BorderLayout());

        // Get some paragraphs
        LinkLabel label =
                new LinkLabel("Enter the URL of the new firmware file to " +
                        "send to " + script.getServerName(Script.DEFAULT_CID) + ". " +
                        "Click on the\n" +
                        "'Browse local...' button to choose a local file, or " +
                        "click on the 'Browse " +
                        Script.getCompanyName() + "...'\n" +
                        "button to choose a file on the " + Script.getCompanyName() +
                        " FTP site:", 1, 10, 0);

        add(BorderLayout.NORTH, label);

        urlTF = new TextField(60);
        urlTF.addActionListener(this);

        browseLocalBTN = new Button("Browse local...");
        browseFTPBTN = new Button("Browse " + Script.getCompanyName() + "...");

        Panel panel = new Panel();
        panel.setLayout(new BorderLayout());
        panel.add(BorderLayout.NORTH, urlTF);

        Panel bp = new Panel();
        bp.add(browseLocalBTN);
        bp.add(browseFTPBTN);
        panel.add(BorderLayout.SOUTH, bp);

        add(BorderLayout.CENTER, panel);

        LinkLabel closer = new LinkLabel("Click the Next button below continue.",
                10, 20, 0);

        add(BorderLayout.SOUTH, closer);
    }


    /**
     * Gets the name which may be used to make a hyperlink to this page.
     */
    public String getDisplayName() {

        return "Firmware File URL";
    }


    /**
     * Gets the page that should be displayed to the user when the Next
     * button is pressed.
     */
    public Page nextPage() {

        // Pass the URL on to the next page
        try {
            setInterviewDatabaseItem("RLDIntFileURL", urlTF.getText());
        } catch (NoSuchMethodException e) {
            Debug.printStackTrace(e);
        }

        return super.getPage("dorladex.reload.RLDIntHLSLocalDestPage");
    }


    /**
     * Validates information entered by user.
     */
    public boolean validateInputs() {

        // Make sure the URL is valid
        try {
            new URL(urlTF.getText());
            return true;
        } catch (MalformedURLException e) {
            ButtonDialog.Report(script.getScriptWindow(), "Bad Firmware File URL",
                    "The URL you entered is invalid. Please check it and" +
                            "\ntry again.");

            return false;
        }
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
        // Not needed for this page
    }


    /**
     * Called when a button is clicked
     */
    public void buttonClicked(Object target, String name) {
        // If the local file browser button was pushed
        if (target == browseLocalBTN) {
            // Get a file from the user
            FileDialog dilg = new FileDialog(window, "Select a firmware file:",
                    FileDialog.LOAD);
            dilg.setVisible(true);

            String filename = dilg.getFile();

            if (filename != null) {
                String dir = dilg.getDirectory();

                File file = new File(dir + filename);

                String url = "file:" + file.getAbsolutePath();

                // Make sure any slashes in the path are slashes acceptable
                // by a URL
                if (File.separatorChar != '/')
                    url = url.replace(File.separatorChar, '/');

                urlTF.setText(url);
            }
        } else if (target == browseFTPBTN) {
            // Post the FTP dialog
            BrowseFTPSiteDialog dlog = new BrowseFTPSiteDialog(script);
            String res = dlog.getResultURL();

            if (res != null)
                urlTF.setText(res);
        }
    }
}
