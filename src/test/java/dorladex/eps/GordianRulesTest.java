package dorladex.eps;

import static dorladex.dorladex.Gui.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dorladex.dorladex.Script;
import standin.EtsDevice;

/** The rules of the telnet scripts, on the EPS script connected to the device stand-in. */
public class GordianRulesTest {
    /**
     * Static because one device and connection serve both tests, set up in connect and stopped in
     * tearDown.
     */
    static EtsDevice device;
    static EPSScript script;

    @BeforeClass
    public static void connect() throws Exception {
        home();
        // The two communities defined here are what list snmp reports below.
        device = JobsTest.device("127.0.0.7", "--community public --community private");
        script = (EPSScript) script(JobsTest.connect("127.0.0.7"));
    }

    @AfterClass
    public static void tearDown() {
        closeAll();
        device.stop();
    }

    @Test
    public void tokenQueriesOfCommandOutput() throws Exception {
        assertEquals("ETS8", script.GetTokenAfterToken(Script.DEFAULT_CID, "show server", "Product:", 0, " "));
        // A label missing from the output gives null instead of an exception.
        assertNull(script.GetTokenAfterToken(Script.DEFAULT_CID, "show server", "Uptime:", 0, " "));
        assertEquals(Arrays.asList("Addr:", "00-80-a3-11-22-33"),
                     script.GetTokenListAfterToken(Script.DEFAULT_CID, "show server", "Software:", 2, " "));
        // Reads one token after each label, for two labels in the same output.
        assertArrayEquals(new String[] { "(undefined)", "ETS8.SYS" }, script.GetTokenAfterTokens(
            -1, "list server boot", new String[] { "Loadhost:", "File:" }, new int[] { 0, 2 }, " "));
        // Takes columns 1 and 2 from each line of output, so the two communities give four tokens
        // in all.
        assertArrayEquals(new String[] { "public", "read", "private", "read" },
                          script.GetTokensEachLine(Script.DEFAULT_CID, "list snmp", 0, new int[] { 1, 2 }, " "));
        assertEquals("EZWebCon", script.GetPrivilegedUser(Script.DEFAULT_CID));
    }

    @Test
    public void connectionNumbering() throws Exception {
        assertEquals(0, script.createConnection("127.0.0.7", "access", "system"));
        assertEquals(1, script.createConnection("127.0.0.7", 23, "access", "system"));
        // Connection 1 answers as the same LAB device once it is authenticated.
        assertTrue(script.authenticate(1, Script.AUTH_ACCESS));
        assertEquals("LAB", script.GetTokenAfterToken(1, "show server", "Name:", 0, " "));
        script.destroyConnection(1);
        // the last number is given again; one destroyed before a living one is not
        assertEquals(1, script.createConnection("127.0.0.7", "access", "system"));
        script.destroyConnection(0);
        assertEquals(2, script.createConnection("127.0.0.7", "access", "system"));
        // Connection 0 was destroyed and 3 was never created, so both are refused.
        for (int cid : new int[] { 0, 3 }) {
            try {
                script.sendCommand(cid, "show server");
                fail("cid " + cid);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
