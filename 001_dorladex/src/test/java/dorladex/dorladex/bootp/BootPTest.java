package dorladex.dorladex.bootp;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

import dorladex.dorladex.EnetAddressEntryField;
import dorladex.dorladex.Gui;
import dorladex.dorladex.IPAddressEntryField;

public class BootPTest {

    // a request for 00-80-a3-00-00-ff, its numbers with their high bits set
    static byte[] request(boolean cookie) {
        byte[] b = new byte[300];
        for (int i = 4; i < 28; i++) {
            b[i] = (byte) (0x81 + 5 * i);
        }
        b[0] = b[1] = 1;
        b[2] = 6;
        b[10] = b[11] = 0;
        byte[] hw = { 0, (byte) 0x80, (byte) 0xa3, 0, 0, (byte) 0xff };
        System.arraycopy(hw, 0, b, 28, 6);
        b[44] = 's';
        b[45] = (byte) 0xe9;
        b[108] = 'f';
        byte[] vendor = cookie ? new byte[] { 99, (byte) 130, 83, 99, (byte) 255 }
                               : new byte[] { 'V', 'N', 'D' };
        System.arraycopy(vendor, 0, b, 236, vendor.length);
        return b;
    }

    static EnetAddressEntryField enet(String s) {
        EnetAddressEntryField f = new EnetAddressEntryField();
        f.setText(s);
        return f;
    }

    static IPAddressEntryField ip(String s) {
        IPAddressEntryField f = new IPAddressEntryField();
        f.setText(s);
        return f;
    }

    @Test
    public void parseAndSetGiveTheRequestBack() {
        for (boolean cookie : new boolean[] { true, false }) {
            byte[] b = request(cookie);
            BootPInfo bp = BootPInfo.parse(b);
            assertEquals(cookie, bp.hasNewRoms);
            assertArrayEquals(b, Arrays.copyOf(BootPInfo.set(bp), 300));
        }
    }

    @Test
    public void checksTheHardwareAddress() {
        BootPInfo bp = BootPInfo.parse(request(true));
        assertTrue(bp.checkClientHardwareAddr(enet("00-80-a3-00-00-ff")));
        assertTrue(bp.checkClientHardwareAddr(enet("00:80:A3:00:00:FF")));
        assertFalse(bp.checkClientHardwareAddr(enet("00-80-a3-00-00-fe")));
    }

    @Test
    public void buildsTheAddressAsANumber() {
        assertEquals(0xc0a8c8ffL, BootPServer.buildLong(ip("192.168.200.255")));
    }

    @Test
    public void replyCarriesTheSubnetInItsVendorArea() throws Exception {
        List<Integer> codes = new Vector<>();
        BootPClient client = new BootPClient() {
            public void bootPStatus(int code) {
                codes.add(code);
            }
            public boolean cancelled() {
                return false;
            }
        };
        assertEquals(0, BootPServer.handleRequest(client, enet("00-80-a3-00-00-ff"),
                                                  ip("127.0.0.70"), ip("127.0.0.71"),
                                                  ip("255.255.240.0")));
        DatagramPacket p = new DatagramPacket(new byte[600], 600);
        try (DatagramSocket s = new DatagramSocket()) {
            s.setSoTimeout(500);
            for (int i = 0; ; i++) {        // until the server listens
                s.send(new DatagramPacket(request(false), 300,
                                          InetAddress.getByName("127.0.0.1"), 67));
                try {
                    s.receive(p);
                    break;
                } catch (SocketTimeoutException e) {
                    assertTrue(i < 20);
                }
            }
        }
        BootPInfo reply = BootPInfo.parse(p.getData());
        assertEquals(0x7f000046L, reply.yourIPAddr);
        assertEquals(0x7f000047L, reply.serverIPAddr);
        assertArrayEquals(new byte[] { 99, (byte) 130, 83, 99, 1, 4, (byte) 255, (byte) 255,
                                       (byte) 240, 0, (byte) 255, 0 },
                          Arrays.copyOf(reply.vendorArea, 12));
        Gui.waitFor("assigned", 5000, () -> codes.equals(Arrays.asList(1, 2)));
    }
}
