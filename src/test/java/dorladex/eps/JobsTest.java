package dorladex.eps;

import static dorladex.dorladex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import dorladex.dorladex.ConditionalPanel;
import dorladex.dorladex.DecWithUnitsEntryField;
import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.OEMInfo;
import dorladex.dorladex.Script;
import standin.EtsDevice;
import unnamed.EZWebCon;

/** The ETS/EPS jobs, each run from the program's start against the device stand-in. */
public class JobsTest {
    EtsDevice device;

    @BeforeClass
    public static void setUp() throws Exception {
        home();
    }

    @After
    public void tearDown() {
        closeAll();
        if (device != null) device.stop();
    }

    static EtsDevice device(String address, String opts) throws Exception {
        // split drops trailing empty strings, so an empty opts adds no empty argument. One reboot
        // second keeps each reboot short.
        EtsDevice d = new EtsDevice(("--address " + address + " --name LAB --reboot-seconds 1 " + opts)
                                    .split(" "));
        d.start();
        return d;
    }

    static Window connect(String address) {
        start(null, address, "access", "system");
        return window("Management (LAB/");
    }

    @Test
    public void connectAsksWrongPasswordAgainAndKeepsIt() throws Exception {
        device = device("127.0.0.2", "");
        // No passwords are given, so the program asks for both.
        start(null, "127.0.0.2");
        Window d = window("Login Password");
        type(d, 0, "wrong");
        click(d, "OK");
        // The same password dialog comes back with a note, and the second answer is accepted.
        d = shows("Login Password", "was not accepted");
        type(d, 0, "access");
        click(d, "OK");
        d = window("Privileged Password");
        type(d, 0, "system");
        click(d, "OK");
        Window w = window("ETS/EPS Management (LAB/127.0.0.2/00-80-a3-11-22-33) V1.1/4");
        // (?s) lets .* match across lines, so this checks that the page entries appear in this
        // order.
        assertTrue(text(w).matches("(?s).*\\[Maintenance].*\\[Statistics/Monitoring].*\\[Initial Setup]"
                                   + ".*\\[Reboot].*\\[Firmware Reload].*\\[Exit].*"));
        click(w, "Help");
        shows("Show Document", OEMInfo.getDefaultDefaultBaseHelpURL() + "ets_eps/");
        answer("Show Document", "OK");
        click(w, "Maintenance");
        String t = text(shows("Management (LAB/", "Telnet Hosts"));
        assertTrue(t.contains("Dialback") && t.contains("SLIP") && t.contains("Logging"));
        closeAll();
        // the next session logs in with the passwords kept: a dialog would stop it before page 1
        start(null, "127.0.0.2");
        window("Management (LAB/");
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        start(null, "127.0.0.3");
        shows("Connection Failed", "127.0.0.3");
        answer("Connection Failed", "OK");
        // Gives a late page 1 time to appear before checking that none did.
        Thread.sleep(1000);
        assertNull(find("Management"));
    }

    @Test
    public void demoMode() throws Exception {
        // The address "!!" starts the program in demo mode, with made-up server values.
        start(null, "!!");
        Window w = window("ETS/EPS Management (DEMO MODE/0.0.0.0/xx-xx-xx-xx-xx-xx) V1.1/4");
        EPSScript s = (EPSScript) script(w);
        assertTrue(text(w).contains("this ETS8."));
        assertEquals("V3.5/1", s.getServerSoftwareVersion(Script.DEFAULT_CID));
        // Demo mode refuses device queries with InDemoModeException.
        try {
            s.GetTokenAfterToken(Script.DEFAULT_CID, "show server", "Product:", 0, " ");
            fail();
        } catch (InDemoModeException e) {
        }
        // Each demo answer changes a value the script reports, waited for below.
        demoKey(w, 'x', "5a");
        waitFor("product MPS", 5000, () -> "MPS".equals(s.getProductName(Script.DEFAULT_CID)));
        demoKey(w, 'y', "V3.7/5");
        waitFor("version V3.7/5", 5000, () -> "V3.7/5".equals(s.getServerSoftwareVersion(Script.DEFAULT_CID)));
        click(w, "Maintenance");
        shows("Management (DEMO MODE/", "AppleTalk");
    }

    // types key in the script window and answers the demo dialog it opens
    static void demoKey(Window w, char key, String answer) {
        // The key is posted with invokeLater, so the test thread goes on to look for the dialog
        // rather than waiting for the key's handling.
        EventQueue.invokeLater(() -> w.dispatchEvent(
            new KeyEvent(w, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key)));
        // The dialog is the first showing window owned by the script window.
        Window d = waitFor("demo dialog", 5000, () -> Arrays.stream(w.getOwnedWindows())
                           .filter(Window::isShowing).findFirst().orElse(null));
        type(d, 0, answer);
        click(d, "OK");
    }

    @Test
    public void maintenanceFollowsTheServer() throws Exception {
        // An MPS device gets an AppleTalk maintenance page without the Logging entry that an ETS
        // has.
        device = device("127.0.0.5", "--product MPS");
        Window w = connect("127.0.0.5");
        click(w, "Maintenance");
        assertFalse(text(shows("Management (LAB/", "AppleTalk")).contains("Logging"));
        type(w, 0, "zone");
        click(w, "Find");
        List list = (List) component(w, List.class, null);
        // Find selects the indented AppleTalk entry for "zone".
        waitFor("AppleTalk found", 5000, () -> "    AppleTalk".equals(list.getSelectedItem()));
        click(w, "Open");
        shows("Page Not Available", "MaintAppleTalkPage' is not part of this program");
    }

    @Test
    public void rebootPage() throws Exception {
        device = device("127.0.0.6", "");
        Window w = connect("127.0.0.6");
        openReboot(w);
        broadcastNow(w);
        // the minutes field takes no entry its TypeSpec (0 to 120) refuses
        for (String refused : new String[] { "abc", "-5", "500" }) {
            type(w, 0, refused);
            waitFor("0 minutes kept", 5000, () -> "0".equals(((DecWithUnitsEntryField) component(w, DecWithUnitsEntryField.class, null)).getText()));
        }
        confirm(w, "Yes", "has been rebooted");
        // Everything the device received up to and including this reboot, joined with "|".
        String r = String.join("|", device.received());
        assertTrue(r.endsWith(REBOOTED_NOW));
        openReboot(w);
        confirm(w, "Yes", "has been rebooted");
        // The second reboot has no broadcast, so only the reboot commands follow.
        assertEquals(r + "|init delay 0|show server|set privileged", String.join("|", device.received()));
        openReboot(w);
        // The first checkbox on the page is the factory-settings choice.
        Checkbox factory = (Checkbox) component(w, Checkbox.class, null);
        EventQueue.invokeAndWait(() -> factory.setState(true));
        int n = device.received().size();
        // No sends nothing and shows no Rebooting status, so the command count stays at n.
        confirm(w, "No", null);
        Thread.sleep(500);
        assertNull(find("Rebooting"));
        assertEquals(n, device.received().size());
        // The factory reboot's status reports that the device has no IP address, and its first
        // command is init factory.
        confirm(w, "Yes", "no IP address");
        assertEquals("init factory", device.received().get(n));
    }

    @Test
    public void sessionLeftQuietLongerThanTheReadTimeoutStillWorks() throws Exception {
        device = device("127.0.0.8", "");
        Window w = connect("127.0.0.8");
        openReboot(w);
        Thread.sleep(32000);  // Connection's read timeout is 30 s
        broadcastNow(w);
        confirm(w, "Yes", "has been rebooted");
        assertTrue(String.join("|", device.received()).endsWith(REBOOTED_NOW));
    }

    /**
     * The commands of a broadcast reboot with 0 minutes, as the end of everything the device
     * received.
     */
    static final String REBOOTED_NOW = "|broadcast all Server LAB will be rebooted now.|init delay 0|show server|set privileged";

    // on the reboot page: the broadcast on, 0 minutes
    static void broadcastNow(Window w) throws Exception {
        // The broadcast panel is turned on on the event thread, then field 0 gets the minutes.
        ConditionalPanel broadcast = (ConditionalPanel) component(w, ConditionalPanel.class, null);
        EventQueue.invokeAndWait(() -> broadcast.setState(true));
        type(w, 0, "0");
    }

    static void openReboot(Window w) {
        click(w, "Reboot");
        shows("Management (LAB/", "Select which action");
    }

    // OK on the reboot page, the answer to "Are you sure?", then the status saying done
    static void confirm(Window w, String answer, String done) {
        click(w, "OK");
        answer("Are you sure?", answer);
        gone("Are you sure?");
        if (done != null) {
            shows("Rebooting", done);
            answer("Rebooting", "OK");
        }
    }

    @Test
    public void aboutAndEasterEgg() {
        EZWebCon shell = new EZWebCon();
        shell.setVisible(true);
        click(shell, "About");
        Window d = shows("About EZWebCon", "Version " + Script.getDorlaDexVersion());
        assertTrue(text(d).startsWith("EZWebCon\n"));
        click(d, "OK");
        // Shift-clicking About opens the team window instead of the About box.
        click(shell, "About", ActionEvent.SHIFT_MASK);
        window("The EZWebCon Team");
    }
}
