/*
 * Unit tests of Script: how sendCommand splits commands into one command file per CID, how
 * firmware version strings compare, and how wrapText breaks lines at a width.
 */
package dorladex.dorladex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

import dorladex.eps.EPSScript;

public class ScriptTest {

    @Test
    public void sendCommandSplitsIntoCommandFilesByCid() throws Exception {
        Script s = new EPSScript();
        s.setCaching(Script.DEFAULT_CID, false);        // file mode: no connection to tell
        ByteArrayOutputStream[] out = new ByteArrayOutputStream[3];
        for (int i = 0; i < 3; i++) {
            out[i] = new ByteArrayOutputStream();
            // The streams are added in order; the assertions show the default CID writing to the
            // first, CID 0 to the second and NO_CID - 1 to the third.
            s.addCommandFileStream(new PrintStream(out[i], true));
        }
        // the status line names the server of each command
        StringBuffer status = new StringBuffer();
        // Records every status line so the server name put before each command can be checked.
        s.setStatusDialog(new StatusDialog(StatusDialog.STATUS_LINE, "Save", "Saving") {
            public void setStatusText(String text) { status.append(text + "|"); }
        });
        for (String name : new String[] { "main", "one", "two" }) s.setCIDName(name);
        // Semicolons and line breaks end commands except inside quotes, so "x;y\r\nz" stays whole
        // while "def b" and "c" become lines of their own.
        assertNull(s.sendCommand(Script.DEFAULT_CID, "set a \"x;y\r\nz\";def b\r\nc"));
        s.sendCommand(0, "d;");
        // Neither the empty command left by the trailing ";" nor an empty string writes a line.
        s.sendCommand(0, "");
        s.sendCommand(Script.NO_CID - 1, "e");
        assertEquals("set a \"x;y\r\nz\"\ndef b\nc\n", out[0].toString());
        assertEquals("d\n", out[1].toString());
        assertEquals("e\n", out[2].toString());
        // Each line is prefixed with the name set for its CID, in the order setCIDName was called.
        assertTrue(status.toString(), status.toString().endsWith("|[one] d|[two] e|"));
    }

    @Test
    public void lantronixVersionCompare() {
        assertEquals(1, Script.lantronixVersionCompare("V3.6/2", "V3.5/1"));
        assertEquals(-1, Script.lantronixVersionCompare("V2.9/9", "V3.0/1"));
        assertEquals(-1, Script.lantronixVersionCompare("V3.5/1", "V3.5/2"));
        assertEquals(0, Script.lantronixVersionCompare("V3.5/1", "V3.5/1"));
        // The third argument true lets a version without a bug number compare equal to any bug
        // number.
        assertEquals(0, Script.lantronixVersionCompare("V3.5", "V3.5/9", true));
        // a B release is older than the V release with its bug number / 100
        assertEquals(1, Script.lantronixVersionCompare("V1.1/4", "B1.1/412"));
        assertEquals(1, Script.lantronixVersionCompare("B1.1/512", "V1.1/4"));
        assertEquals(-1, Script.lantronixVersionCompare("B1.1/312", "V1.1/4"));
        // Each bad form must throw: a wrong first letter, a missing bug number, swapped
        // separators, a letter in the version, a V bug of 100 and a B bug of 99.
        for (String bad : new String[] { "X3.5/1", "V3.5", "V3/5.1", "V3.x/1", "V3.5/100", "B3.5/99" }) {
            try {
                Script.lantronixVersionCompare("V3.5/1", bad);
                fail(bad);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void wrapText() {
        // Text no wider than the width comes back unchanged, its tab kept.
        assertEquals("x\ty z", Script.wrapText("x\ty z", 5));
        assertEquals("one two \nthree four\nfive six", Script.wrapText("one two three four five six", 10));
        // Leading spaces and the empty line are dropped.
        assertEquals("lead x\nnext line \nhere", Script.wrapText("  lead x\n\nnext line here", 10));
        // a tag counts with its text only and is never broken
        assertEquals("<A|bb> <C|dd> ee\nff gg hh", Script.wrapText("<A|bb> <C|dd> ee ff gg hh", 8));
        assertEquals("see <T|the help page> \nnow", Script.wrapText("see <T|the help page> now", 10));
        // A backslash makes the next character plain text, so "\<b\>" is not a tag and "\\" is one
        // backslash.
        assertEquals("a <b> c \\ \nd e f g", Script.wrapText("a \\<b\\> c \\\\ d e f g", 10));
        // When the text must wrap, the tab becomes spaces.
        assertEquals("x    y z\nw v q r", Script.wrapText("x\ty z w v q r", 8));
    }
}
