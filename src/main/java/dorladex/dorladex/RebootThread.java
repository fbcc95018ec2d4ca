package dorladex.dorladex;

/**
 * Reboots a server (the main server unless the connection cid of another is given): op 0
 * initializes it to factory defaults, 1 reloads its firmware, 2 reboots it. With waitMin >= 0 the
 * server's users are told once a minute how long they have left. After a reload or reboot the
 * thread waits until the server answers again and logs back in; then the page (if any) is told
 * that the work is done.
 */
public class RebootThread extends Thread {

    // seconds between tries to reach the server again, and how many tries are made
    private static final int POLL_SECONDS = 3;
    private static final int POLL_TRIES = 200;

    private Script script;
    private int cid;
    private int waitMin;
    private int op;
    private RebootScriptPanel page;

    public RebootThread(Script script, int waitMin, int op, RebootScriptPanel page) {
        this(script, Script.DEFAULT_CID, waitMin, op, page);
    }

    public RebootThread(Script script, int cid, int waitMin, int op, RebootScriptPanel page) {
        this.script = script;
        this.cid = cid;
        this.waitMin = waitMin;
        this.op = op;
        this.page = page;
    }

    public void run() {
        String name = script.getServerName(cid);
        String what = (op == 0 ? "initialized to factory defaults" :
                       (op == 1 ? "reloaded" : "rebooted"));
        StatusDialog dlog = new StatusDialog(0, "Rebooting " + name, "Server " + name + " will be " +
                                             what + ".\nPlease Wait...");
        dlog.setVisible(true);
        enableButtons(false);
        try {
            for(int m = waitMin; m >= 0; m--) {
                String when = GordianRebootPage.convertToMinutes(m);
                script.sendCommand(cid, "broadcast all Server " + name + " will be " + what + " " +
                                   when + ".");
                dlog.setText("Server " + name + " will be " + what + " " + when + ".\n" +
                             "Its users have been told.");
                if(m > 0) {
                    sleep(60 * 1000);
                }
            }
            dlog.setText("Server " + name + " is being " + what + "...");
            if(op == 0) {
                script.sendCommandNoResponse(cid, "init factory");
                dlog.setText("Server " + name + " is being initialized to factory defaults.\n" +
                             "It will have no IP address until one is assigned to it again.");
            } else {
                if(op == 1) {
                    script.rebootReload(cid);
                } else {
                    script.sendCommandNoResponse(cid, "init delay 0");
                }
                dlog.setText("Waiting for server " + name + " to come back up...");
                int tries = 0;
                do {
                    sleep(POLL_SECONDS * 1000);
                } while(!script.reconnect(cid) && ++tries < POLL_TRIES);
                dlog.setText("Logging back in to server " + name + "...");
                if(script.authenticate(cid, Script.AUTH_PRIV)) {
                    dlog.setText("Server " + name + " has been " + what + ".\nIt is running " +
                                 "firmware version " + script.getServerSoftwareVersion(cid) + ".");
                } else {
                    dlog.setText("Server " + name + " did not answer again.");
                }
            }
        } catch(InDemoModeException e) {
            dlog.setText("Demo mode: nothing was sent to server " + name + ".");
        } catch(InterruptedException e) {
            Debug.printStackTrace(e);
        }
        dlog.done(true);
        enableButtons(true);
        if(page != null) {
            page.finishRightButtonCallback();
        }
    }

    private void enableButtons(boolean enable) {
        ScriptWindow w = script.getScriptWindow();
        w.leftButton.setEnabled(enable);
        w.rightButton.setEnabled(enable);
        w.exitButton.setEnabled(enable);
    }
}
