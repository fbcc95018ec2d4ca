/*
 * Builds a 300-byte BOOTP request by hand and checks that BootPInfo.parse followed by
 * BootPInfo.set gives back the same bytes, once with the cookie bytes in the vendor area and once
 * without, and that hasNewRoms follows the cookie.
 */
package dorladex.dorladex.bootp;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class BootPTest {

    // a request for 00-80-a3-00-00-ff, the bytes of its transaction ID, seconds and addresses
    // mostly with their high bits set
    static byte[] request(boolean cookie) {
        byte[] b = new byte[300];
        // With 0x81 + 5 * i, i = 4 gives 0x95 and i = 25 gives 0xfe, but i = 26 and 27 wrap to
        // 0x03 and 0x08 in the byte cast, so not every byte has its high bit set.
        for (int i = 4; i < 28; i++) {
            b[i] = (byte) (0x81 + 5 * i);
        }
        b[0] = b[1] = 1;
        b[2] = 6;
        // These two bytes are cleared after the loop has filled them.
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

    @Test
    public void parseAndSetGiveTheRequestBack() {
        for (boolean cookie : new boolean[] { true, false }) {
            byte[] b = request(cookie);
            BootPInfo bp = BootPInfo.parse(b);
            assertEquals(cookie, bp.hasNewRoms);
            // set may return more than 300 bytes, so copyOf trims it, or zero-pads it, to the
            // request's length before the bytes are compared.
            assertArrayEquals(b, Arrays.copyOf(BootPInfo.set(bp), 300));
        }
    }
}
