/*
 * Checks Tftp's one-file server with an Apache Commons Net client bound to a chosen loopback
 * address that plays the device. The test class is also the transfer's callback object, recording
 * every progress percentage and the last error code. The first test checks that only the
 * registered address gets the file, that the bytes match and that the progress steps are exact.
 * The second test breaks off a transfer with an error packet and expects the device-error code and
 * no 100 %.
 */
package dorladex.dorladex.tftp;

import static dorladex.dorladex.Gui.waitFor;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.junit.Test;

public class TftpTest implements TftpIface {
    /**
     * The callbacks arrive from the transfer while the test thread reads them, hence a concurrent
     * list and a volatile field.
     */
    List<Integer> progress = new CopyOnWriteArrayList<>();
    volatile int error;

    public boolean cancel() { return false; }
    public void updateStatus(int percent) { progress.add(percent); }
    public void errorMessage(int code) { error = code; }

    static TFTPClient device(String address) throws IOException {
        TFTPClient c = new TFTPClient();
        // Port 0 takes any free port, and binding to address makes requests come from the device
        // address the server checks.
        c.open(0, InetAddress.getByName(address));
        return c;
    }

    @Test
    public void sendsTheRegisteredFileToItsDeviceOnly() throws Exception {
        byte[] file = new byte[1024];
        new Random(1).nextBytes(file);
        // registerFile returns the address the device should load from, which is also used as the
        // server host for every request.
        String here = Tftp.registerFile("127.0.0.30", new ByteArrayInputStream(file), this);
        assertEquals("127.0.0.1", here);
        try {
            device("127.0.0.31").receiveFile("ETS8.SYS", TFTP.BINARY_MODE, new ByteArrayOutputStream(), here);
            fail("an unregistered address got a file");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No file for 127.0.0.31"));
        }
        // two full blocks, then the empty last one
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertEquals(1024, device("127.0.0.30").receiveFile("ETS8.SYS", TFTP.BINARY_MODE, got, here));
        assertArrayEquals(file, got.toByteArray());
        waitFor("the end", 5000, () -> progress.contains(100));
        // The exact sequence of percentages is checked, ending in 100 only after the last block.
        assertEquals(Arrays.asList(0, 50, 99, 100), progress);
        assertEquals(0, error);
    }

    @Test
    public void anErrorFromTheDeviceEndsTheTransfer() throws Exception {
        // 1400 bytes is more than two 512-byte blocks, so the transfer is still under way when the
        // error arrives.
        String here = Tftp.registerFile("127.0.0.32", new ByteArrayInputStream(new byte[1400]), this);
        TFTPClient dev = device("127.0.0.32");
        // The read request is built by hand to port 69, so the test can answer the first data
        // packet with an error instead of an acknowledgement.
        dev.send(new TFTPReadRequestPacket(InetAddress.getByName(here), 69, "ETS8.SYS", TFTP.BINARY_MODE));
        TFTPPacket data = dev.receive();
        assertTrue(data instanceof TFTPDataPacket);
        // The error goes to the address and port the data came from, which is the transfer's own
        // port.
        dev.send(new TFTPErrorPacket(data.getAddress(), data.getPort(), TFTPErrorPacket.OUT_OF_SPACE, "full"));
        waitFor("the error", 5000, () -> error == Tftp.DEVICE_ERROR);
        assertFalse(progress.contains(100));
    }
}
