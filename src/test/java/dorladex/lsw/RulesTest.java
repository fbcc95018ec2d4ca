package dorladex.lsw;

import static org.junit.Assert.*;

import java.net.InetAddress;
import org.junit.After;
import org.junit.Test;

import dorladex.dorladex.Script;
import standin.LswSwitch;

public class RulesTest {
    LswSwitch sw;

    @After
    public void tearDown() {
        if (sw != null) sw.stop();
    }

    void lsw(String... args) throws Exception {
        // Stops the running switch first, so only one switch runs at a time.
        if (sw != null) sw.stop();
        sw = new LswSwitch(args);
        sw.start();
    }

    // product and version from the system entry's first value (sysDescr)
    @Test
    public void systemEntryParsing() throws Exception {
        XactAuthentication a = new XactAuthentication();
        a.inetAddress = InetAddress.getByName("127.0.0.88");
        lsw("--address", "127.0.0.88", "--version", "V2.0/1");
        a.run();
        assertEquals("LSW8F-S", a.getProductName(Script.DEFAULT_CID));
        assertEquals("V2.0/1", a.getServerSoftwareVersion(Script.DEFAULT_CID));
        // The same XactAuthentication runs again, now against a switch given only a sysDescr, and
        // its earlier version must no longer show.
        lsw("--address", "127.0.0.88", "--sysdescr", "LSW8F-S");
        a.run();
        assertEquals("LSW8F-S", a.getProductName(Script.DEFAULT_CID));
        assertNull(a.getServerSoftwareVersion(Script.DEFAULT_CID));
    }
}
