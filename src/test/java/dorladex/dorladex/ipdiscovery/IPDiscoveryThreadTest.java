/*
 * Feeds extractObjValue hand-built answers whose octet-string length is written in the short form
 * and in the one-byte and two-byte long forms, and checks that the text comes back whole each
 * time.
 */
package dorladex.dorladex.ipdiscovery;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class IPDiscoveryThreadTest {

    // an answer holding sysDescr's object ID, then an octet string of that length form and text
    static byte[] answer(byte[] length, String text) {
        byte[] head = { 0x30, 0, 6, 8, 43, 6, 1, 2, 1, 1, 1, 0, 4 };
        // Four zero bytes follow the text, so the value never runs to the end of the buffer.
        byte[] b = Arrays.copyOf(head, head.length + length.length + text.length() + 4);
        System.arraycopy(length, 0, b, head.length, length.length);
        System.arraycopy(text.getBytes(), 0, b, head.length + length.length, text.length());
        return b;
    }

    @Test
    public void extractsTheValueInShortAndLongLengthForms() {
        // The thread is terminated at once, because extractObjValue is called directly and the
        // test needs no running discovery.
        IPDiscoveryThread th = new IPDiscoveryThread(null, "127.0.0.1", 40);
        th.terminate();
        String text = "x".repeat(300);
        assertEquals("lab", th.extractObjValue(answer(new byte[] { 3 }, "lab")));
        assertEquals(text.substring(100),
                     th.extractObjValue(answer(new byte[] { (byte) 0x81, (byte) 200 }, text.substring(100))));
        // 0x82 means two length bytes follow: 1 * 256 + 44 = 300, the text's length, while 0x81
        // 200 above gives 200 in a single byte.
        assertEquals(text, th.extractObjValue(answer(new byte[] { (byte) 0x82, 1, 44 }, text)));
    }
}
