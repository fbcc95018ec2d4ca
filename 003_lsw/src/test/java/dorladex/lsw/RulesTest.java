package dorladex.lsw;

import static org.junit.Assert.*;

import java.net.InetAddress;
import org.junit.After;
import org.junit.Test;

import dorladex.lsw.lsw.SnmpDevice;
import dorladex.lsw.snmpwrapper.SnmpResponse;
import standin.LswSwitch;

public class RulesTest {
    LswSwitch sw;

    @After
    public void tearDown() {
        if (sw != null) sw.stop();
    }

    void lsw(String... args) throws Exception {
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
        assertEquals("LSW8F-S", a.getProductName(-1));
        assertEquals("V2.0/1", a.getServerSoftwareVersion(-1));
        lsw("--address", "127.0.0.88", "--sysdescr", "LSW8F-S");
        a.run();
        assertEquals("LSW8F-S", a.getProductName(-1));
        assertNull(a.getServerSoftwareVersion(-1));
    }

    @Test
    public void snmpDeviceErrors() throws Exception {
        SnmpDevice d = new SnmpDevice("127.0.0.90", null);   // nothing answers there
        d.initSnmp(200, 1);
        long t0 = System.currentTimeMillis();
        SnmpResponse r = d.get("System");
        assertFalse(r.status);
        assertEquals("No answer from 127.0.0.90.", r.msg);
        assertTrue(System.currentTimeMillis() - t0 >= 400);
        d.closeSnmp();

        lsw("--address", "127.0.0.91", "--set", "private");
        d = new SnmpDevice("127.0.0.91", null);
        d.initSnmp(2000, 0);
        r = d.set("sysName", "X");
        assertFalse(r.status);
        assertEquals("No access", r.msg);
        r = d.get("System");   // the system group, sysDescr first
        assertTrue(r.msg, r.status && r.msg.startsWith("LSW8F-S V1.2/3|0.0|") && r.msg.contains("|admin|LSW_LAB|lab|"));
        d.closeSnmp();
    }
}
