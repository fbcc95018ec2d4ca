package dorladex.dorladex.reload;

import static dorladex.dorladex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.EtsDevice;
import standin.FirmwareFtpSite;
import standin.TftpDaemon;

/** The firmware reload wizard from the start, against the device, FTP site and load host stand-ins. */
public class ReloadTest {
    /**
     * Each test gets a fresh folder for firmware files and copies, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    EtsDevice device;
    FirmwareFtpSite site;
    TftpDaemon loadhost;

    @BeforeClass
    public static void setUp() throws Exception {
        home();
    }

    @After
    public void tearDown() {
        closeAll();
        if (device != null) device.stop();
        if (site != null) site.stop();
        if (loadhost != null) loadhost.stop();
    }

    // connects the program to a new device LAB at address
    void connect(String address, String... args) throws Exception {
        // For example, args "--community", "public" give the six arguments "--address", address,
        // "--name", "LAB", "--community", "public".
        String[] a = Arrays.copyOf(new String[] { "--address", address, "--name", "LAB" }, 4 + args.length);
        System.arraycopy(args, 0, a, 4, args.length);
        device = new EtsDevice(a);
        device.start();
        // Both passwords are passed to start, so no password dialog comes up before page 1.
        start(null, address, "access", "system");
    }

    // page 1's Firmware Reload entry: the wizard's URL page
    Window wizard() {
        click(window("ETS/EPS Management (LAB/"), "Firmware Reload");
        return window("Firmware File URL");
    }

    File firmware(String name, String product) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), FirmwareFtpSite.firmware(product, "V3.6/3"));
        return f;
    }

    /**
     * Flipping the state with setState alone fires no item event in AWT, so the test dispatches an
     * ItemEvent itself on the event thread to make the wizard react as it would to a click.
     */
    static void tick(Container c, String label) throws Exception {
        Checkbox cb = (Checkbox) waitFor(label, 5000, () -> checkbox(c, label));
        EventQueue.invokeAndWait(() -> {
            cb.setState(!cb.getState());
            cb.dispatchEvent(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb,
                                           cb.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        });
    }

    /**
     * Searches depth first and returns the first checkbox whose label starts with label, or null
     * if there is none.
     */
    static Checkbox checkbox(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof Checkbox && ((Checkbox) k).getLabel().startsWith(label)) return (Checkbox) k;
            Checkbox cb = k instanceof Container ? checkbox((Container) k, label) : null;
            if (cb != null) return cb;
        }
        return null;
    }

    // the reload's last words (the copy and load host ways pause 20 s before they wait)
    static String done(String dialog) {
        // Polls for up to 60 s until the dialog shows the running-firmware message, then returns
        // that dialog's text.
        return text(waitFor("the reload", 60000, () -> {
            Window w = find(dialog);
            return w != null && text(w).contains("is now running firmware") ? w : null;
        }));
    }

    @Test
    public void localFileByBuiltInTftp() throws Exception {
        File sys = firmware("ETS8.SYS", "ETS8");
        connect("127.0.0.20");
        Window w = wizard();
        type(w, 0, "file:" + sys.getPath());
        click(w, "Next");
        // a file: URL needs no copy: the destination is the file itself
        w = shows("Firmware File Destination", sys.getPath() + "\n");
        click(w, "Next");
        assertTrue(done("Sending firmware file to LAB").contains("version V3.6/3."));
        gone("Firmware File Destination");
        // The file the firmware was sent from is still there afterwards.
        assertTrue(sys.exists());
        // the public community was added for the wait and removed again
        assertTrue(device.received().containsAll(Arrays.asList(
            "def snmp community public access read", "purge snmp public", "clear snmp public")));
    }

    @Test
    public void ftpSiteVersionCopiedToLoadHostFolder() throws Exception {
        site = new FirmwareFtpSite(new String[0]);
        site.start();
        File folder = tmp.newFolder("tftpboot");
        loadhost = new TftpDaemon(new String[] { "--folder", folder.getPath() });
        loadhost.start();
        // The device is started with the public community already defined, which the last two
        // assertions depend on.
        connect("127.0.0.21", "--community", "public");
        Window w = wizard();
        click(w, "Browse Examplecorp...");
        Window d = shows("Browse Examplecorp for ETS8 firmware", "V3.6/3");
        List list = (List) component(d, List.class, null);
        java.util.List<String> pub = Arrays.asList("B3.7/101 [newer than V3.6/2]",
            "V3.6/3 [newer than V3.6/2]", "V3.6/2 [current version]", "V3.5/1 [older than V3.6/2]");
        assertEquals(pub, Arrays.asList(list.getItems()));
        // Index 1 is V3.6/3, the version named in the dialog's text, and not the beta at index 0.
        assertEquals(1, list.getSelectedIndex());
        // old releases and betas go in order; V3.5/1, also in pub/old_rel, is listed once
        tick(d, "Include old releases");
        assertEquals(Arrays.asList("B3.7/102 [newer than V3.6/2]", "B3.7/101 [newer than V3.6/2]",
            "V3.6/3 [newer than V3.6/2]", "B3.6/301 [newer than V3.6/2]", "V3.6/2 [current version]",
            "V3.5/1 [older than V3.6/2]", "V3.4/2 [older than V3.6/2]", "V3.3/4 [older than V3.6/2]"),
            Arrays.asList(list.getItems()));
        // Ticking the box a second time turns it off and restores the list of published releases
        // only.
        tick(d, "Include old releases");
        assertEquals(pub, Arrays.asList(list.getItems()));
        list.select(1);
        click(d, "OK");
        shows("Firmware File URL", "ftp://ftp.examplecorp.example/pub/ets8/v3.6.3/ETS8.SYS");
        click(w, "Next");
        // anything but a file: URL goes to the home folder first
        w = shows("Firmware File Destination", System.getProperty("user.home") + File.separator + "ETS8.SYS");
        File dest = new File(folder, "ETS8.SYS");
        // The destination is typed into the served folder, so Copy it puts the file where the load
        // host finds it.
        type(w, 0, dest.getPath());
        tick(w, "Copy it");
        click(w, "Next");
        assertTrue(done("Reloading firmware file").contains("version V3.6/3."));
        assertTrue(dest.exists());
        assertTrue(device.received().contains("def server loadhost 127.0.0.1"));
        // the device had the public community: nothing added or removed
        assertFalse(device.received().contains("def snmp community public access read"));
        assertFalse(device.received().contains("purge snmp public"));
    }

    @Test
    public void oldFirmwareReloadedFromItsLoadHost() throws Exception {
        // The folder is created first, so firmware() can write into it by its relative name.
        File folder = tmp.newFolder("tftpboot");
        firmware("tftpboot/ETS8.SYS", "ETS8");
        loadhost = new TftpDaemon(new String[] { "--address", "127.0.0.25", "--folder", folder.getPath() });
        loadhost.start();
        // The device reports V3.4/2, which triggers the Illegal Version report before the wizard
        // opens.
        connect("127.0.0.22", "--version", "V3.4/2");
        // below V3.5/1: reported, then the wizard opens
        answer("Illegal Version", "OK");
        Window w = window("Firmware File URL");
        type(w, 0, "ftp://ftp.examplecorp.example/pub/ets8/v3.6.3/ETS8.SYS");
        click(w, "Next");
        // Because the device loads the file itself, the destination is the bare file name.
        w = shows("Firmware File Destination", "ETS8.SYS");
        tick(w, "Have LAB load it");
        type(w, 1, "127.0.0.25");
        click(w, "Next");
        assertTrue(done("Reloading firmware file").contains("version V3.6/3."));
        assertTrue(device.received().containsAll(Arrays.asList(
            "def server loadhost 127.0.0.25", "def server software \"ETS8.SYS\"", "init reload")));
    }

    @Test
    public void harmlessMistakes() throws Exception {
        connect("127.0.0.23");
        Window w = wizard();
        type(w, 0, "not a URL");
        click(w, "Next");
        answer("Bad Firmware File URL", "OK");
        gone("Bad Firmware File URL");
        window("Firmware File URL");

        // firmware of another product
        type(w, 0, "file:" + firmware("ETS16.SYS", "ETS16").getPath());
        click(w, "Next");
        click(window("Firmware File Destination"), "Next");
        answer("Bad Firmware File", "OK");
        gone("Sending firmware file");

        // cancelled while the file is copied: the partial copy goes
        click(w, "Back");
        File slow = new File(tmp.getRoot(), "SLOW.SYS");
        // mkfifo needs a Unix-like system. Reading the named pipe blocks until the writer thread
        // sends data, so the copy stays in progress until the latch is released.
        assertEquals(0, new ProcessBuilder("mkfifo", slow.getPath()).start().waitFor());
        CountDownLatch cancelled = new CountDownLatch(1);
        // Writes a complete firmware image, then holds the rest back until Cancel has been
        // clicked, so the cancel lands while the copy is still open.
        Thread source = new Thread(() -> {
            try (OutputStream o = new FileOutputStream(slow)) {
                o.write(FirmwareFtpSite.firmware("ETS8", "V3.6/3"));
                o.flush();
                cancelled.await();
                o.write(new byte[8192]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        source.start();
        type(w, 0, "file:" + slow.getPath());
        click(w, "Next");
        File copy = new File(tmp.getRoot(), "COPY.SYS");
        type(window("Firmware File Destination"), 0, copy.getPath());
        click(w, "Next");
        click(shows("Downloading firmware file", "Saving firmware file"), "Cancel");
        // Running an empty task on the event queue makes sure the Cancel click has been handled
        // before more data is released.
        EventQueue.invokeAndWait(() -> { });
        cancelled.countDown();
        gone("Downloading firmware file");
        assertFalse(copy.exists());
        // No load host, software or init command was sent, so the device was never told to reload.
        assertFalse(device.received().stream().anyMatch(c -> c.startsWith("def server") || c.startsWith("init")));
    }
}
