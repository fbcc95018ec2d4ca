package dorladex.dorladex.ipdiscovery;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

import dorladex.dorladex.OEMInfo;
import standin.EtsDevice;

public class IPDiscoveryThreadTest {

    // an answer holding sysDescr's object ID, then an octet string of that length form and text
    static byte[] answer(byte[] length, String text) {
        byte[] head = { 0x30, 0, 6, 8, 43, 6, 1, 2, 1, 1, 1, 0, 4 };
        byte[] b = Arrays.copyOf(head, head.length + length.length + text.length() + 4);
        System.arraycopy(length, 0, b, head.length, length.length);
        System.arraycopy(text.getBytes(), 0, b, head.length + length.length, text.length());
        return b;
    }

    @Test
    public void extractsTheValueInShortAndLongLengthForms() {
        IPDiscoveryThread th = new IPDiscoveryThread(null, "127.0.0.1", 40);
        th.terminate();
        String text = "x".repeat(300);
        assertEquals("lab", th.extractObjValue(answer(new byte[] { 3 }, "lab")));
        assertEquals(text.substring(100),
                     th.extractObjValue(answer(new byte[] { (byte) 0x81, (byte) 200 }, text.substring(100))));
        assertEquals(text, th.extractObjValue(answer(new byte[] { (byte) 0x82, 1, 44 }, text)));
    }

    @Test
    public void reportsAnAddressOnceForAllItsAnswers() throws Exception {
        EtsDevice device = new EtsDevice(new String[] { "--address", "127.0.0.67",
                                                        "--community", "public" });
        device.start();
        List<String> found = new Vector<>();
        List<Integer> done = new Vector<>();
        DiscoveryInterface iface = new DiscoveryInterface() {
            public void reportServer(String addr, String value) {
                found.add(addr + " " + value);
            }
            public void searchComplete(int code, String msg) {
                done.add(code);
            }
        };
        // two searches of the same address, four requests each
        IPDiscoveryThread.initialize();
        IPDiscoveryThread a = IPDiscoveryThread.registerRequest(iface, "127.0.0.67");
        IPDiscoveryThread b = IPDiscoveryThread.registerRequest(iface, "127.0.0.67");
        try {
            a.join(10000);
            b.join(10000);
        } finally {
            a.terminate();
            b.terminate();
            device.stop();
        }
        assertEquals(Arrays.asList(0, 0), done);
        assertEquals(Arrays.asList("/127.0.0.67 " + OEMInfo.getIPDiscoveryIDString() + " ETS8 V3.6/2"),
                     found);
    }
}
