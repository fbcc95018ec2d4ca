package dorladex.dorladex;

import static dorladex.dorladex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import dorladex.dorladex.server.Node;
import dorladex.dorladex.server.OrderList;
import dorladex.dorladex.server.Server;
import dorladex.dorladex.server.StatusInfo;
import mlsoft.mct.MlGrid;
import standin.EtsDevice;

/**
 * The initial setup interview from the start, against a device stand-in named LAB40 (each test on
 * an address of its own in 127.0.0.40-49: a port just closed may not be bound again at once).
 */
public class InitialSetupTest {
    /**
     * other is the second server a test connects to; each is stopped in tearDown when set.
     */
    EtsDevice device, other;
    /**
     * The interview window; its current page and that page's server are read from it.
     */
    PageWindow setup;
    Server server;

    @BeforeClass
    public static void setUp() throws Exception {
        // One temporary home folder for all tests of the class, so saved preferences never touch
        // the real one.
        home();
    }

    @After
    public void tearDown() {
        closeAll();
        if (device != null) device.stop();
        if (other != null) other.stop();
    }

    // EZWebCon -> Connect, then the setup
    private void start(String address) throws Exception {
        // Each test passes an address of its own so no port is reused at once.
        device = new EtsDevice(new String[] { "--address", address, "--name", "LAB40",
                                              "--reboot-seconds", "1" });
        device.start();
        // No family name, so the list's selection is left as it is; both passwords are kept for
        // the address before Connect.
        Gui.start(null, address, "access", "system");
        setup();
    }

    // page 1's Initial Setup -> Next: the NDS licence page, read from the device
    private void setup() {
        // The title is matched by its start, as the server's full title carries more after the
        // name.
        click(window("ETS/EPS Management (LAB40"), "Initial Setup");
        setup = (PageWindow) window("Initial Setup (LAB40)");
        click(setup, "Next");
        assertTrue(text(shows("NetWare NDS License", "has not been licensed")).contains("[License NDS...]"));
        // Helpers use this server to set database items and to reach its order list.
        server = setup.getPage().server;
    }

    private MlGrid summary() {
        shows("Summary", "This is the new configuration");
        // The first visible grid in the interview is the summary's.
        return (MlGrid) component(setup, MlGrid.class, null);
    }

    // the final page, the NDS node in the order list as a page puts it there
    private void summaryWithNode(String address) throws Exception {
        start(address);
        click(setup, "Next");
        summary();
        // Added after the summary is built, the context node is what Finish sends or saves.
        server.getOrderList().addNodeToOrderList(server, server.get("netware.nds.context"),
                                                 "netware.nds.context");
    }

    // another server (i from 0) the configuration is also for, not connected yet
    private void needServer(int i, String name) {
        // ServerName and ProductName describe the other server; the prompt is the text "Additional
        // Server" later shows.
        Hashtable h = new Hashtable();
        h.put("ServerName", name);
        h.put("ProductName", "ETS8");
        server.getOrderList().needServer(i, "", h, true, "Enter the server " + name + ":");
    }

    // Finish with "Save" chosen, into name in a new folder
    private File saveAs(String name) throws Exception {
        // Any checkbox whose label starts with "Save" is ticked, so Finish saves instead of
        // sending.
        for (Component k : setup.getPage().getComponents()) {
            if (k instanceof Checkbox && ((Checkbox) k).getLabel().startsWith("Save")) ((Checkbox) k).setState(true);
        }
        click(setup, "Finish");
        FileDialog fd = (FileDialog) window("Save Command File(s)");
        File dir = Files.createTempDirectory("cmd").toFile();
        // Setting folder and file, then hiding the dialog, stands for the user choosing a name;
        // the folder is returned for read().
        fd.setDirectory(dir.toString());
        fd.setFile(name);
        fd.setVisible(false);
        return dir;
    }

    private static String read(File dir, String name) throws Exception {
        // Reads the file with the platform's default charset.
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    public void registerMailsAndDeviceRefusesLicence() throws Exception {
        start("127.0.0.40");
        click(setup, "License NDS...");
        Window d = shows("Register NDS License", "00-80-a3-11-22-33");
        assertTrue(text(d).contains("nds@examplecorp.example"));
        click(d, "Register");
        String mail = text(window("Show Document"));
        // The mail body carries product, server name and hardware address, URL-encoded (%3A a
        // colon, %20 a space, %0A a line break).
        assertTrue(mail, mail.contains("mailto:nds@examplecorp.example?subject=NDS%20License&body="
                                       + "Product%3A%20ETS8%0AServer%20name%3A%20LAB40%0A"
                                       + "Hardware%20address%3A%2000-80-a3-11-22-33"));
        answer("Show Document", "OK");
        shows("Send Configuration", "set netware nds license ==> NDS license not granted");
        // licensed here: the NDS settings page is next, not part of this program
        click(setup, "Next");
        // The page after a granted licence is not part of this program, so a "Page Not Available"
        // window names it.
        assertTrue(text(window("Page Not Available")).contains("BSCIntNWNDSPage"));
    }

    @Test
    public void cancelSendsNothingAndNextFollowsEnabledPages() throws Exception {
        start("127.0.0.42");
        click(setup, "License NDS...");
        answer("Register NDS License", "Cancel");
        // Each row: the page expected, then the values of BSCIntLMPage and BSCIntLATPage; the page
        // marked "Enabled" is the one Next tries.
        String[][] branches = { { "BSCIntLMPage", "Enabled", "" }, { "BSCIntLATPage", "", "Enabled" } };
        for (String[] b : branches) {
            server.setItemInDatabase("BSCIntLMPage", b[1]);
            server.setItemInDatabase("BSCIntLATPage", b[2]);
            click(setup, "Next");
            assertTrue(text(window("Page Not Available")).contains(b[0]));
            answer("Page Not Available", "OK");
            gone("Page Not Available");
        }
        server.setItemInDatabase("BSCIntLATPage", "");
        // With both pages off, Next goes straight to the summary.
        click(setup, "Next");
        assertEquals("No", summary().getString(1, 1));
        assertFalse(device.received().toString().contains("license"));
    }

    @Test
    public void summaryShowsAgainAsItWasAfterBackAndNext() throws Exception {
        start("127.0.0.43");
        click(setup, "Next");
        MlGrid g = summary();
        // Two rows: the NDS heading and its indented licence line.
        assertEquals(2, g.getRowCount());
        assertEquals("NetWare NDS License", g.getString(0, 0));
        assertEquals("    NDS Licensed", g.getString(1, 0));
        click(setup, "Back");
        click(setup, "Back");
        shows("Initial Setup (LAB40) - Start", "step by step");
        click(setup, "Next");
        String t = text(shows("NetWare NDS License", "has not been licensed"));
        // The licence text shows once, not added again by the second visit.
        assertEquals(t.indexOf("has not been"), t.lastIndexOf("has not been"));
        click(setup, "Next");
        g = summary();
        assertEquals(2, g.getRowCount());
        assertEquals("No", g.getString(1, 1));
    }

    @Test
    public void finishSendsNodesAndRebootsOnYes() throws Exception {
        // The context node makes Finish send def and set commands for the context and the tree,
        // then ask to reboot.
        summaryWithNode("127.0.0.44");
        click(setup, "Finish");
        answer("Reboot LAB40?", "Yes");
        shows("Send Configuration (LAB40)", "The new configuration was sent to LAB40.");
        shows("Rebooting LAB40", "has been rebooted");
        gone("Initial Setup");
        String got = device.received().toString();
        for (String cmd : new String[] { "def netware nds context O=LAB", "set netware nds context O=LAB",
                                         "def netware nds tree LAB_TREE", "set netware nds tree LAB_TREE",
                                         "init delay 0" }) {
            // "init delay 0" must follow Yes to the reboot.
            assertTrue(cmd, got.contains(cmd));
        }
    }

    @Test
    public void finishSavesCommandFiles() throws Exception {
        summaryWithNode("127.0.0.45");
        File dir = saveAs("cfg.txt");
        shows("Save Command File(s) (cfg.txt)", "has been successfully saved");
        String f = read(dir, "cfg.txt");
        assertTrue(f, f.startsWith("# ServerName: LAB40\n# ProductName: ETS8\n"
                                   + "# HardwareAddress: 00-80-a3-11-22-33\n# ServerSoftware: V3.6/2\n"
                                   + "def netware nds context O=LAB\nset netware nds context O=LAB\n"));
        assertFalse(device.received().toString().contains("nds context"));
        answer("Save Command File(s)", "OK");
        gone("Initial Setup (LAB40)");
        // again, with another server: a file for each
        needServer(0, "LAB41");
        setup();
        click(setup, "Next");
        summary();
        dir = saveAs("cfg.txt");
        shows("Save Command File(s)", "'cfg1.txt' and 'cfg2.txt'");
        // Each file is headed with its number out of the total, "1 of 2" here.
        assertTrue(read(dir, "cfg1.txt").contains("# File: 1 of 2\ndef netware nds context"));
        assertTrue(read(dir, "cfg2.txt").startsWith("# ServerName: LAB41\n# ProductName: ETS8\n"));
    }

    @Test
    public void missingConnectionIsAskedForAndRebootedOnYes() throws Exception {
        other = new EtsDevice(new String[] { "--address", "127.0.0.47", "--name", "LAB41",
                                             "--reboot-seconds", "1" });
        other.start();
        start("127.0.0.46");
        needServer(0, "LAB41");
        // a setting of LAB41's that takes effect when it boots
        OrderList orders = server.getOrderList();
        // The server added by needServer, reached through its ID.
        Server lab41 = orders.getServerByID(1);
        // A node that only asks for a reboot and adds no commands, so LAB41 alone is rebooted.
        orders.addNodeToOrderList(lab41, new Node(lab41, "boot") {
            public boolean needToReboot() { return true; }
            public int preSend(StringBuffer cmds, StatusInfo info) { return 0; }
        }, "boot");
        click(setup, "Next");
        summary();
        click(setup, "Finish");
        Window d = shows("Additional Server", "Enter the server LAB41:");
        // An empty entry is refused with "Invalid Entry" and the prompt stays open for another
        // try.
        type(d, 0, "");
        click(d, "OK");
        answer("Invalid Entry", "OK");
        type(d, 0, "127.0.0.47");
        click(d, "OK");
        shows("Send Configuration", "The new configuration was sent to LAB40 and LAB41.");
        // Connecting to LAB41 logs it in with the privileged password before the send.
        assertTrue(other.received().contains("set privileged"));
        answer("Reboot LAB41?", "Yes");
        shows("Rebooting LAB41", "has been rebooted");
        assertTrue(other.received().contains("init delay 0"));
        // LAB40 has no node needing a reboot, so it gets no "init delay 0".
        assertFalse(device.received().contains("init delay 0"));
    }

    @Test
    public void cancelledConnectionStopsTheSend() throws Exception {
        start("127.0.0.48");
        needServer(0, "LAB41");
        needServer(1, "LAB42");
        click(setup, "Next");
        summary();
        click(setup, "Finish");
        // Cancelling the first prompt ends Finish with "Connection Failed": neither the other
        // prompt nor a send follows.
        answer("Additional Server", "Cancel");
        window("Connection Failed");
        assertNull(find("Additional Server"));
        assertNull(find("Send Configuration"));
        // again: the cancelled server is asked for again, then the next one
        other = new EtsDevice(new String[] { "--address", "127.0.0.49", "--name", "LAB41" });
        other.start();
        answer("Connection Failed", "OK");
        click(setup, "Finish");
        Window d = shows("Additional Server", "Enter the server LAB41:");
        type(d, 0, "127.0.0.49");
        click(d, "OK");
        // After LAB41 connects, the prompt moves on to LAB42.
        shows("Additional Server", "Enter the server LAB42:");
    }
}
