package dorladex.dorladex.tftp;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Hashtable;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.apache.commons.net.tftp.TFTPRequestPacket;

import dorladex.dorladex.Debug;

/**
 * The built-in TFTP server (UDP port 69) that sends a firmware file to a server. A file is
 * registered for the address of the server that is to read it; the first read request from that
 * address gets it, whatever name it asks for, and ends the registration. Requests from other
 * addresses are refused. The port is open only while a file is registered.
 */
public class Tftp {

    // the codes errorMessage gets
    public static final int NO_ANSWER = -1;         // the device stopped acknowledging
    public static final int READ_ERROR = -2;        // the file or the network failed
    public static final int DEVICE_ERROR = -3;      // the device sent an error
    public static final int CANCELLED = -5;         // the user cancelled (the device boots as it was)

    private static final int BLOCK = 512;
    private static final int TRIES = 5;

    // device address -> { stream, TftpIface }
    private static Hashtable files = new Hashtable();
    private static TFTP server;

    /**
     * Registers in for the device at deviceIP and opens the port. Returns this host's address
     * as the device reaches it (null when the port can't be opened).
     */
    public static synchronized String registerFile(String deviceIP, InputStream in,
                                                   TftpIface iface) {
        try {
            InetAddress device = InetAddress.getByName(deviceIP);
            if(server == null) {
                final TFTP s = new TFTP();
                s.setDefaultTimeout(Duration.ZERO);
                s.open(TFTP.DEFAULT_PORT);
                server = s;
                start(new Thread("TFTP server") {
                    public void run() {
                        listen(s);
                    }
                });
            }
            Object f[] = { in, iface };
            files.put(device, f);
            // the address this host sends from to the device
            DatagramSocket ds = new DatagramSocket();
            ds.connect(device, TFTP.DEFAULT_PORT);
            String local = ds.getLocalAddress().getHostAddress();
            ds.close();
            return(local);
        } catch(IOException e) {
            Debug.printStackTrace(e);
            return(null);
        }
    }

    public static synchronized void unRegisterFile(String deviceIP) {
        try {
            files.remove(InetAddress.getByName(deviceIP));
        } catch(UnknownHostException e) {
            Debug.printStackTrace(e);
        }
        if(files.isEmpty() && server != null) {
            server.close();
            server = null;
        }
    }

    // answers the requests that come to port 69 until it is closed
    private static void listen(TFTP s) {
        while(s.isOpen()) {
            TFTPPacket p;
            try {
                p = s.receive();
            } catch(TFTPPacketException e) {
                continue;
            } catch(IOException e) {
                return;
            }
            if(!(p instanceof TFTPRequestPacket)) {
                continue;
            }
            final InetAddress device = p.getAddress();
            final int port = p.getPort();
            final Object f[] = (Object[]) files.get(device);
            if(f == null || !(p instanceof TFTPReadRequestPacket)) {
                // refused from a port of its own, as a transfer would answer
                try(TFTP t = new TFTP()) {
                    t.open();
                    t.send(new TFTPErrorPacket(device, port, TFTPErrorPacket.ACCESS_VIOLATION,
                                               "No file for " + device.getHostAddress()));
                } catch(IOException e) {
                    Debug.printStackTrace(e);
                }
                continue;
            }
            unRegisterFile(device.getHostAddress());
            start(new Thread("TFTP to " + device.getHostAddress()) {
                public void run() {
                    send(device, port, (InputStream) f[0], (TftpIface) f[1]);
                }
            });
        }
    }

    private static void start(Thread t) {
        t.setDaemon(true);
        t.start();
    }

    /**
     * Sends in to the device's port in blocks from a port of its own, telling iface how it
     * goes.
     */
    public static void send(InetAddress device, int port, InputStream in, TftpIface iface) {
        TFTP t = new TFTP();
        try {
            t.open();
            long total = Math.max(in.available(), 1);
            long sent = 0;
            byte buf[] = new byte[BLOCK];
            int n;
            iface.updateStatus(0);
            for(int block = 1; ; block++) {
                if(iface.cancel()) {
                    t.send(new TFTPErrorPacket(device, port, TFTPErrorPacket.UNDEFINED,
                                               "Cancelled"));
                    iface.errorMessage(CANCELLED);
                    return;
                }
                n = in.readNBytes(buf, 0, BLOCK);
                int err = sendBlock(t, new TFTPDataPacket(device, port, block, buf, 0, n));
                if(err != 0) {
                    iface.errorMessage(err);
                    return;
                }
                sent += n;
                // a short block (maybe empty) is the last
                if(n < BLOCK) {
                    iface.updateStatus(100);
                    return;
                }
                iface.updateStatus((int) Math.min(99, sent * 100 / total));
            }
        } catch(IOException e) {
            Debug.printStackTrace(e);
            iface.errorMessage(READ_ERROR);
        } finally {
            t.close();
        }
    }

    // sends the block until the device acknowledges it: 0, or the error code
    private static int sendBlock(TFTP t, TFTPDataPacket data) throws IOException {
        for(int i = 0; i < TRIES; i++) {
            t.send(data);
            try {
                while(true) {
                    TFTPPacket p = t.receive();
                    if(!p.getAddress().equals(data.getAddress()) || p.getPort() != data.getPort()) {
                        continue;
                    }
                    if(p instanceof TFTPErrorPacket) {
                        Debug.report("TFTP: " + p);
                        return(DEVICE_ERROR);
                    }
                    if(p instanceof TFTPAckPacket &&
                       ((TFTPAckPacket) p).getBlockNumber() == data.getBlockNumber()) {
                        return(0);
                    }
                }
            } catch(SocketTimeoutException | TFTPPacketException e) {
                // sent again
            }
        }
        return(NO_ANSWER);
    }
}
