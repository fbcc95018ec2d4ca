package dorladex.dorladex;

import static dorladex.dorladex.Gui.*;
import static org.junit.Assert.*;

import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import org.junit.After;
import org.junit.Test;

import standin.EtsDevice;
import unnamed.EZWebCon;

/** Discover from the start: IPDiscoveryThread asking the device stand-ins' SNMP agents. */
public class DiscoverTest {
    EtsDevice device, other;

    @After
    public void tearDown() {
        closeAll();
        for (EtsDevice d : new EtsDevice[] { device, other }) {
            if (d != null) d.stop();
        }
    }

    @Test
    public void listsTheMatchingServerOnceAndFillsTheServerField() throws Exception {
        Script.pictureManager = new PictureManager();
        device = new EtsDevice(new String[] { "--address", "127.0.0.64", "--community", "public" });
        // Its own description is what keeps it out of the list.
        other = new EtsDevice(new String[] { "--address", "127.0.0.65", "--community", "public",
                                             "--sysdescr", "Other Networks switch" });
        device.start();
        other.start();
        EZWebCon shell = new EZWebCon();
        shell.setVisible(true);
        click(shell, "Discover");
        Window d = window("Discover Servers");
        String[][] searches = { { "127.0.0.66", "No servers found." },
                                { "255.255.255.255", "Search complete: 1 found." } };
        // Each row is the address typed and the result text the dialog must show after "Searching"
        // that address.
        for (String[] s : searches) {
            type(d, 0, s[0]);
            click(d, "Search");
            shows("Discover Servers", "Searching " + s[0]);
            shows("Discover Servers", s[1]);
        }
        // asked four times, it answered four times
        List found = (List) component(d, List.class, null);
        // The single entry is the address, two spaces, the OEM discovery ID string and the product
        // with its version.
        assertArrayEquals(new String[] { "127.0.0.64  " + OEMInfo.getIPDiscoveryIDString()
                                         + " ETS8 V3.6/2" }, found.getItems());
        found.select(0);
        click(d, "Use");
        gone("Discover Servers");
        assertEquals("127.0.0.64", ((TextField) component(shell, TextField.class, null)).getText());
    }
}
