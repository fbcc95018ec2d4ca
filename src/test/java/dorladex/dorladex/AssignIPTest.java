package dorladex.dorladex;

import static dorladex.dorladex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.TextField;
import java.awt.Window;
import org.junit.After;
import org.junit.Test;

import standin.EtsDevice;
import unnamed.EZWebCon;

/** Assign IP from the start: BootPWindow and BootPServer answering the device stand-in. */
public class AssignIPTest {
    /**
     * Both are matched as parts of window titles by Gui.find, not as whole titles.
     */
    static final String TITLE = "Assign IP Address to Server", STATUS = "Assign IP Address Status";
    EtsDevice device, other;
    EZWebCon shell;

    @After
    public void tearDown() {
        // Gui.text shows buttons as "[label]", so "[Cancel]" means the server is still waiting; it
        // is cancelled and its window awaited before closeAll disposes the rest.
        Window s = find(STATUS);        // a server still waiting is cancelled
        if (s != null && text(s).contains("[Cancel]")) {
            click(s, "Cancel");
            gone(STATUS);
        }
        closeAll();
        for (EtsDevice d : new EtsDevice[] { device, other }) {
            if (d != null) d.stop();
        }
    }

    EtsDevice device(String addr, String hw) throws Exception {
        EtsDevice d = new EtsDevice(new String[] { "--address", addr, "--hardware", hw });
        d.start();
        return d;
    }

    // Assign IP from the start, filled in (subnet null: "None" stays ticked)
    Window open(String hw, String ip, String subnet, String loadhost) throws Exception {
        // JUnit makes a new instance for each test, so the shell is built once per test and reused
        // by a second open() in that test; the PictureManager is set before the shell is built.
        if (shell == null) {
            Script.pictureManager = new PictureManager();
            shell = new EZWebCon();
            shell.setVisible(true);
        }
        click(shell, "Assign IP");
        Window w = window(TITLE);
        // Waiting on an empty task means everything queued on the event thread before it has run,
        // so the values typed next are not overwritten afterwards.
        EventQueue.invokeAndWait(() -> { });       // its constructor has set its defaults
        fill(w, hw, ip, loadhost);
        if (subnet != null) {
            ((Checkbox) component(w, Checkbox.class, null)).setState(false);
            type(w, 2, subnet);
        }
        return w;
    }

    /**
     * Field indices count visible text components in layout order: 0 Ethernet, 1 IP, 3 load host;
     * field 2, the subnet, is left as it is.
     */
    void fill(Window w, String hw, String ip, String loadhost) {
        type(w, 0, hw);
        type(w, 1, ip);
        type(w, 3, loadhost);
    }

    @Test
    public void assignsAddressLoadHostAndSubnet() throws Exception {
        device = device("127.0.0.60", "00-80-a3-00-00-60");
        other = device("127.0.0.61", "00-80-a3-00-00-61");
        click(open("00-80-a3-00-00-60", "127.0.0.70", null, "127.0.0.71"), "OK");
        Window s = window(STATUS);
        // another Ethernet address is not answered, and the server waits on
        assertEquals("BOOTP: no reply", other.bootp(3));
        assertTrue(text(s).contains("is now ready to assign"));
        assertEquals("BOOTP reply: address 127.0.0.70, load host 127.0.0.71, subnet (none), "
                     + "vendor area unchanged", device.bootp(10));
        shows(STATUS, "IP address 127.0.0.70 to ethernet\naddress 00-80-a3-00-00-60.");
        answer(STATUS, "OK");
        gone(STATUS);

        // The same Ethernet address with colons instead of dashes is accepted, and with "None"
        // cleared the reply now carries the subnet.
        click(open("00:80:a3:00:00:60", "127.0.0.72", "255.255.240.0", "127.0.0.71"), "OK");
        assertEquals("BOOTP reply: address 127.0.0.72, load host 127.0.0.71, subnet 255.255.240.0",
                     device.bootp(10));
        shows(STATUS, "IP address 127.0.0.72 (with subnet 255.255.240.0)");
        answer(STATUS, "OK");
        gone(STATUS);
    }

    @Test
    public void refusesMistakesAndASecondAssignment() throws Exception {
        Window w = open("00-80-a3-00-00-60", "127.0.0.70", null, "127.0.0.71");
        // Ethernet address, IP address, load host, the dialog, the text of the field focused
        String[][] bad = {
            { "00-80-a3-00-00-60", "0.0.0.0", "127.0.0.71", "Invalid IP", "0.0.0.0" },
            { "ff-ff-ff-ff-ff-ff", "127.0.0.70", "127.0.0.71", "Invalid Ethernet", "ff-ff-ff-ff-ff-ff" },
            { "00-80-a3-00-00-60", "127.0.0.70", "255.255.255.255", "Invalid Loadhost", "255.255.255.255" } };
        // Each bad row is typed over the whole form, refused by a dialog named in column 3, and
        // after OK the field holding the bad text must own the focus within 5 seconds.
        for (String[] b : bad) {
            fill(w, b[0], b[1], b[2]);
            click(w, "OK");
            answer(b[3], "OK");
            waitFor("the field of " + b[4] + " focused", 5000, () -> {
                Component f = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                return f instanceof TextField && ((TextField) f).getText().equals(b[4]);
            });
        }
        fill(w, "00-80-a3-00-00-60", "127.0.0.70", "127.0.0.71");
        click(w, "OK");
        // The valid values start the server: the status window opens and the dialog closes.
        Window s = window(STATUS);
        gone(TITLE);
        // A second dialog while the first server waits is refused with an Error window and closes
        // too.
        click(open("00-80-a3-00-00-62", "127.0.0.73", null, "127.0.0.71"), "OK");
        shows("Error", "Already assigning an IP address");
        answer("Error", "OK");
        gone(TITLE);
        // Cancelling here leaves tearDown no waiting server to find.
        click(s, "Cancel");
        gone(STATUS);
    }
}
