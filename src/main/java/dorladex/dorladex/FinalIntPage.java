package dorladex.dorladex;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.IOException;

import dorladex.dorladex.server.OrderList;

/**
 * The last page of an interview: the summary of the new configuration (the main server's order
 * list). Finish sends the configuration to the server(s) or saves it as command file(s); a thread
 * does that work, and the window closes once it has worked.
 */
public class FinalIntPage extends GBRelativePage {

    private Checkbox sendCB, saveCB;

    public void layoutPage() {
        addLinePrompt("This is the new configuration:", 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        addLineComponent(server.getOrderList().buildSummaryTable(), 10);
        c.fill = GridBagConstraints.NONE;
        CheckboxGroup group = new CheckboxGroup();
        sendCB = new Checkbox("Send the configuration to the server(s) now", group, true);
        saveCB = new Checkbox("Save the configuration as command file(s)", group, false);
        addLineComponent(sendCB, 10);
        addLineComponent(saveCB, 0);
        addLinePrompt("Click on the Finish button below to go ahead.", 20);
    }

    public String getDisplayName() {
        return("Summary");
    }

    /**
     * Starts the send or the save and keeps the window on this page. A save whose file the user
     * does not choose, a failed or cancelled send and a failed save stay on this page.
     */
    public Page nextPage() {
        final OrderList orders = server.getOrderList();
        File f = null;
        if(saveCB.getState()) {
            FileDialog dlg = new FileDialog(window, "Save Command File(s)", FileDialog.SAVE);
            dlg.setVisible(true);
            if(dlg.getFile() == null) {
                return(this);
            }
            f = new File(dlg.getDirectory(), dlg.getFile());
        }
        final File file = f;
        new Thread("Finish " + script.getServerName(Script.DEFAULT_CID)) {
            public void run() {
                boolean done = false;
                try {
                    if(file == null) {
                        done = orders.localToServer(true, true);
                    } else {
                        done = orders.saveCommandFileToDisk(file, true);
                    }
                } catch(IOException e) {
                    ButtonDialog.Report(window, "Save Failed",
                                        "The command file(s) could not be saved:\n" + e);
                }
                if(done) {
                    finishRightButtonCallback(null);
                }
            }
        }.start();
        return(this);
    }

    public boolean validateInputs() {
        return(true);
    }

    public void generateConfiguration() {
    }

    public void setDefaults() {
    }
}
