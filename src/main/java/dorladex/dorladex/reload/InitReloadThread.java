package dorladex.dorladex.reload;

import java.awt.Cursor;

import dorladex.dorladex.Debug;
import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.Page;
import dorladex.dorladex.Script;
import dorladex.dorladex.StatusDialog;

/**
 * Provides asynchronous initiation of a firmware reload
 */
public class InitReloadThread extends Thread implements WaitForBootThreadClient {

    private Page page;
    private Script script;
    private Page nextp;
    private String loadhost;
    private String software;
    private StatusDialog statusDlog;

    public InitReloadThread(Page page, Script script, String loadhost,
                            String software, Page nextp) {
        super();

        this.page = page;
        this.script = script;
        this.loadhost = loadhost;
        this.software = software;
        this.nextp = nextp;

        disableWindow();
    }


    /**
     * Callback from Wait For Boot Thread that the server
     * is up.
     */
    public synchronized void serverIsUp() {
        notify();
    }


    /**
     * Run the thread.
     */
    public synchronized void run() {
        boolean success = false;

        // Set the mouse cursor
        page.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Create and show the status dialog
        statusDlog =
                new StatusDialog(0,
                        "Reloading firmware file",
                        "Initiating firmware reload for " +
                                script.getServerName(Script.DEFAULT_CID) +
                                "...           \nPlease Wait...");

        statusDlog.setTherm(0);
        statusDlog.setVisible(true);

        boolean hadPub = true;
        try {
            // Set the load host and software, then reboot to reload
            script.setLoadHost(Script.DEFAULT_CID, loadhost, false);
            script.setSoftware(Script.DEFAULT_CID, software, false);

            hadPub = WaitForBootThread.setupForWaitForBoot(script);

            script.rebootReload(Script.DEFAULT_CID);

            // Authenticate
            script.authenticate(Script.DEFAULT_CID, Script.AUTH_NONE);

            // Write to status dialog
            statusDlog.setText("Reloading firmware for " +
                    script.getServerName(Script.DEFAULT_CID) +
                    "...\nPlease Wait (this may take " + "a while)...");

            // Pause 20 seconds before waiting for bootup
            try {
                Thread.sleep(20 * 1000);
            } catch (InterruptedException e) {}

            // Wait for server to come back up
            WaitForBootThread wfbth = new WaitForBootThread(this, script);
            wfbth.start();
            success = true;

            wait();

        } catch (InDemoModeException e) {
            success = true;
        } catch (InterruptedException e) {
            Debug.printStackTrace(e);
        }

        if (success) {
            success = false;

            // Reconnect to the server and authenticate
            statusDlog.setText("Reconnecting to server " +
                    script.getServerName(Script.DEFAULT_CID) +
                    "...");

            // Sleep for .5 seconds
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Debug.printStackTrace(e);
            }

            // Reconnect
            script.reconnect(Script.DEFAULT_CID);
            script.authenticate(Script.DEFAULT_CID, Script.AUTH_PRIV);

            try {
                WaitForBootThread.cleanupAfterWaitForBoot(script, hadPub);
            } catch (InDemoModeException e) {}

            // Note success in status dialog
            statusDlog.setText("Server " +
                    script.getServerName(Script.DEFAULT_CID) +
                    " is now running firmware\nversion " +
                    script.getServerSoftwareVersion(Script.DEFAULT_CID) + ".");

            statusDlog.done(true);
            statusDlog.repaint();

            success = true;
        } else {
            statusDlog.done(false);
            statusDlog = null;
        }

        enableWindow();

        // Simulate an OK button press to kick us to the next page
        if (success)
            page.finishRightButtonCallback(nextp);

        // Set the mouse cursor back to default
        page.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }


    /**
     * Disable the window's buttons
     */
    private void disableWindow() {

        script.getScriptWindow().leftButton.setEnabled(false);
        script.getScriptWindow().rightButton.setEnabled(false);
        script.getScriptWindow().exitButton.setEnabled(false);
    }


    /**
     * Enable the window's buttons
     */
    private void enableWindow() {

        script.getScriptWindow().leftButton.setEnabled(true);
        script.getScriptWindow().rightButton.setEnabled(true);
        script.getScriptWindow().exitButton.setEnabled(true);
    }
}
