package dorladex.lsw;

import static dorladex.dorladex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.List;
import java.awt.Window;
import java.util.ArrayList;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import dorladex.dorladex.Gui;
import dorladex.dorladex.ScriptPanel;
import dorladex.dorladex.ScriptWindow;
import standin.LswSwitch;
import unnamed.EZWebCon;

/** The LSW8F-S jobs, each from the start against the stand-in switch. */
public class ConnectTest {
    /**
     * The MIB-II interface table entry prefix, to which a column number and an interface index are
     * added.
     */
    static final String IF = "1.3.6.1.2.1.2.2.1.";
    /**
     * Every switch started in a test, so tearDown can stop them all.
     */
    ArrayList<LswSwitch> switches = new ArrayList<>();

    @BeforeClass
    public static void setUp() throws Exception {
        home();
    }

    @After
    public void tearDown() {
        closeAll();
        for (LswSwitch s : switches) s.stop();
    }

    LswSwitch lsw(String... args) throws Exception {
        LswSwitch s = new LswSwitch(args);
        s.start();
        switches.add(s);
        return s;
    }

    // the start: LSW8F-S chosen, the server entered, Connect
    static void start(String server) {
        EZWebCon shell = Gui.start("LSW8F-S", server);
        // Checks that the product list ended up with LSW8F-S selected.
        assertTrue(((List) component(shell, List.class, null)).getSelectedItem().startsWith("LSW8F-S"));
    }

    // ... and the communities given; returns page 1's window
    static ScriptWindow connect(String server, String get, String set) {
        start(server);
        Window d = window("SNMP Communities");
        type(d, 0, get);
        type(d, 1, set);
        click(d, "OK");
        return (ScriptWindow) shows("LSW8F-S Management", "[Statistics/Monitoring]");
    }

    // the script's start has ended (without a window when it failed)
    static void ended(String server) {
        // The script runs on a thread named for the server, so the start has ended once no such
        // thread is left; this waits up to 30 s.
        waitFor("the script to end", 30000, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("Script for " + server)));
    }

    // the panel the script window shows, once it is of class c and laid out
    static ScriptPanel panel(ScriptWindow w, Class<?> c) {
        // Returns the panel only once it is of class c and has components, and waits up to 5 s for
        // that.
        return waitFor("the panel", 5000, () -> { ScriptPanel p = w.getScriptPanel();
            return c.isInstance(p) && p.getComponentCount() > 0 ? p : null; });
    }

    // the Configuration panel, once it has read the settings
    static ConfigPanel configuration(ScriptWindow w) {
        click(w, "Configuration");
        ConfigPanel cp = ((ConfigScriptPanel) panel(w, ConfigScriptPanel.class)).configPanel;
        // Apply is enabled only after the settings have been read, so the test waits up to 10 s
        // for it.
        waitFor("the settings", 10000, () -> cp.applyBTN.isEnabled());
        return cp;
    }

    @Test
    public void connectShowsPage1() throws Exception {
        lsw("--address", "127.0.0.80");
        start("127.0.0.80");
        Window d = window("SNMP Communities");
        // Both communities default to public.
        assertTrue(text(d).contains("Get Community:\npublic\nSet Community:\npublic\n"));
        click(d, "OK");
        Window w = shows("LSW8F-S Management", "[Configuration]");
        String title = ((Frame) w).getTitle();
        assertTrue(title, title.startsWith("LSW8F-S Management (127.0.0.80") && title.endsWith(") B1.0/403"));
        // No Connecting dialog is left over once page 1 shows.
        assertNull(find("Connecting..."));
    }

    @Test
    public void cancelEndsQuietly() throws Exception {
        // The switch delays its answers by 8 s, so the connection is still pending when Cancel is
        // clicked.
        lsw("--address", "127.0.0.81", "--delay", "8000");
        start("127.0.0.81");
        answer("SNMP Communities", "OK");
        long t0 = System.currentTimeMillis();
        Window d = window("Connecting...");
        // The Connecting dialog appears only after at least 2.5 s.
        assertTrue(System.currentTimeMillis() - t0 >= 2500);
        click(d, "Cancel");
        ended("127.0.0.81");
        // The second start is cancelled earlier, at the communities dialog.
        start("127.0.0.81");
        answer("SNMP Communities", "Cancel");
        ended("127.0.0.81");
        // Neither cancel reports an error or opens page 1.
        assertNull(find("Invalid LSW8F-S"));
        assertNull(find("LSW8F-S Management"));
    }

    @Test
    public void deviceNotFound() throws Exception {
        // a label over 63 characters never resolves, and no lookup leaves the machine
        start("x".repeat(64) + ".lsw");
        assertTrue(text(window("Invalid LSW8F-S")).contains("Invalid IP Address or LSW8F-S name."));
        closeAll();
        lsw("--address", "127.0.0.82", "--sysdescr", "ETS8 V3.6/2");
        connectFails("127.0.0.82");
        connectFails("127.0.0.83");   // nothing answers there
    }

    void connectFails(String server) {
        start(server);
        answer("SNMP Communities", "OK");
        Window r = waitFor("the report", 30000, () -> find("Invalid LSW8F-S"));
        assertTrue(text(r).contains("LSW8F-S device not found at " + server + "."));
        closeAll();
    }

    @Test
    public void configurationApplies() throws Exception {
        // The switch accepts sets only with the community private and starts with the contact Ann.
        LswSwitch s = lsw("--address", "127.0.0.84", "--set", "private", "--contact", "Ann");
        ScriptWindow w = connect("127.0.0.84", "public", "private");
        ConfigPanel cp = configuration(w);
        assertEquals("LSW_LAB|Ann|lab", cp.fields[0].getText() + "|" + cp.fields[1].getText() + "|"
                     + cp.fields[2].getText());
        assertTrue(cp.ports[2].getState());
        type(cp, 0, "CORE_SW");
        // Ports are indexed from 0, so unticking index 2 sets interface 3's column 7 to 2 while
        // interface 4 keeps 1.
        cp.ports[2].setState(false);
        // Field 0 holds the value that is written to 1.3.6.1.2.1.1.5.0 below.
        click(cp, "Apply");
        waitFor("applied", 10000, () -> cp.statusLB.getText().contains("applied"));
        assertEquals("CORE_SW", s.value("1.3.6.1.2.1.1.5.0"));
        assertEquals("2", s.value(IF + "7.3"));
        assertEquals("1", s.value(IF + "7.4"));
        click(w, "Menu");
        shows("LSW8F-S Management", "[Statistics/Monitoring]");
    }

    @Test
    public void refusedSetIsReported() throws Exception {
        LswSwitch s = lsw("--address", "127.0.0.85", "--set", "private");
        // The set community public is not the switch's private, so Apply fails with No access and
        // the name is not changed.
        ScriptWindow w = connect("127.0.0.85", "public", "public");
        click(configuration(w), "Apply");
        assertTrue(text(window("Apply Failed")).contains("No access"));
        assertEquals("LSW_LAB", s.value("1.3.6.1.2.1.1.5.0"));
    }

    @Test
    public void statisticsRefreshUntilLeft() throws Exception {
        lsw("--address", "127.0.0.86");
        ScriptWindow w = connect("127.0.0.86", "public", "public");
        click(w, "Statistics/Monitoring");
        StatPanel sp = ((StatsScriptPanel) panel(w, StatsScriptPanel.class)).statPanel;
        // The first snapshot is taken once cell [0][1] has a value, and a refresh then has to
        // change the text.
        String first = waitFor("counters", 10000, () -> sp.cells[0][1].getText().isEmpty() ? null : text(sp));
        waitFor("a refresh", 10000, () -> !text(sp).equals(first));
        assertEquals("up|down", sp.cells[0][0].getText() + "|" + sp.cells[4][0].getText());
        assertEquals("0", sp.cells[4][1].getText());
        click(w, "Menu");
        shows("LSW8F-S Management", "[Configuration]");
        String left = text(sp);
        // Three refresh periods after leaving the page, the panel has not changed.
        Thread.sleep(3 * StatPanel.REFRESH_MS);
        assertEquals(left, text(sp));
    }

    @Test
    public void configurationStopsWhenLeft() throws Exception {
        // A 500 ms delay on each answer lets the test leave the page before the reads finish.
        lsw("--address", "127.0.0.87", "--delay", "500");
        ScriptWindow w = connect("127.0.0.87", "public", "public");
        click(w, "Configuration");
        ConfigPanel cp = ((ConfigScriptPanel) panel(w, ConfigScriptPanel.class)).configPanel;
        click(w, "Menu");
        shows("LSW8F-S Management", "[Configuration]");
        Thread.sleep(4000);   // the four values would have come by now
        assertEquals("", cp.fields[2].getText());
        // Apply stays disabled because the settings were never fully read.
        assertFalse(cp.applyBTN.isEnabled());
    }
}
