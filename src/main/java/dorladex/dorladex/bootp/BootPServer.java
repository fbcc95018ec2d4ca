/*
 * Answers one BOOTP request for one configured client on a background thread. handleRequest
 * refuses while the static serverRunning flag is set, otherwise sets it and starts the thread, and
 * run clears it in its finally block. run listens on UDP port 67 until the client cancels or a
 * request arrives from the configured Ethernet address, turns that request into a reply carrying
 * the entry fields' addresses and an optional subnet mask, and broadcasts it, reporting progress
 * through client.bootPStatus.
 */
package dorladex.dorladex.bootp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import dorladex.dorladex.Debug;
import dorladex.dorladex.EnetAddressEntryField;
import dorladex.dorladex.IPAddressEntryField;
import dorladex.dorladex.JMFrame;

public class BootPServer extends Thread
{
    public static long buildLong (IPAddressEntryField fs) {
        int[] vals = fs.getValues();

        return ((long )vals[0] << 24) | ((long )vals[1] << 16) | ((long )vals[2] << 8) | ((long )vals[3]);
    }

    /**
     * Returns -1 if a server thread is still running, else 0 after starting one; the flag is set
     * before start so later calls are refused.
     */
    public static int handleRequest (BootPClient client, EnetAddressEntryField haddr, IPAddressEntryField ipaddr, IPAddressEntryField lhaddr, IPAddressEntryField subnet) {
        if (serverRunning) {
            Debug.report("BOOTP attempt to start second server thread!");
            return -1;
        }

        BootPServer newThread = new BootPServer(client, haddr, ipaddr, lhaddr, subnet);
        serverRunning = true;
        newThread.start();

        return 0;
    }

    public BootPServer (BootPClient client, EnetAddressEntryField haddr, IPAddressEntryField ipaddr, IPAddressEntryField lhaddr, IPAddressEntryField subnet) {
        Debug.report("BOOTP", 5, "REQUEST ethernet addresss=[" + haddr.getText() + "] ip address=[" + ipaddr.getText() + "] loadhost address=[" + lhaddr.getText() + "]");
        this.client = client;
        this.haddr = haddr;
        this.ipaddr = ipaddr;
        this.lhaddr = lhaddr;
        this.subnet = subnet;
    }

    public void run () {
        /* Set up the packet to receive the data in */
        byte[] buf = new byte[516];
        BootPInfo bp = null;
        boolean didCancel;
        DatagramSocket dsg = null;
        DatagramSocket dsr = null;
        DatagramPacket dp;

        dp = new DatagramPacket(buf, 516);

        try {
            /* Receive the information and print it out. */
            dsg = new DatagramSocket(67);
            // The timeout makes receive throw an InterruptedIOException, swallowed below, so
            // cancellation is polled about twice a second.
            dsg.setSoTimeout(500);

            // didCancel records why the loop ended: true from cancellation, false when a matching
            // request broke out.
            while (!(didCancel = client.cancelled())) {
                try {
                    dsg.receive(dp);
                    byte[] recBuf = dp.getData();

                    bp = BootPInfo.parse(recBuf);

                    Debug.report("BOOTP", 5, "REQUEST incoming from hardware address " + bp.getClientHardwareString());

                    if (!bp.checkClientHardwareAddr(haddr)) {
                        continue;
                    }

                    break;
                } catch (InterruptedIOException e) {
                    ; /* Fall through */
                }
            }

            if (!didCancel) {
                // Status codes: 1 matching request received, 2 reply sent, 3 cancelled, 10 socket
                // creation failed, 11 other I/O failure, 12 any other exception.
                client.bootPStatus(1);

                if (bp == null) {
                    Debug.report("BOOTP", 0, "Invalid bootp info structure.");
                    return;
                }

                // The reply reuses the parsed request, so transaction ID, hardware fields, names
                // and vendor bytes not overwritten below are echoed.
                bp.opType = BootPInfo.BOOTP_OP_REPLY;
                bp.clientIPAddr = buildLong(ipaddr);
                bp.yourIPAddr = buildLong(ipaddr);
                bp.serverIPAddr = buildLong(lhaddr);

                // The local address replaces a zero load-host address only when the request lacked
                // the cookie prefix.
                if ((bp.serverIPAddr == 0) && !bp.hasNewRoms) {
                    /* If no server address was passed, use the
                     * local address.
                     */
                    InetAddress localAddr = InetAddress.getLocalHost();
                    byte[] bArray = localAddr.getAddress();

                    bp.serverIPAddr = ((long )bArray[0] << 24) & 0xff000000 | ((long )bArray[1] << 16) & 0xff0000L | ((long )bArray[2] << 8) & 0xff00L | ((long )bArray[3]) & 0xffL;
                }

                if (subnet != null) {
                    /* If a subnet mask was provided, set up the vendor
                     * info text prefix, then fill in the specific subnet
                     * mask information.
                     */
                    for (int i=0;i<VENDOR_BASE.length;i++)
                        bp.vendorArea[i] = VENDOR_BASE[i];
                    long subnetMask = buildLong(subnet);
                    bp.vendorArea[SUBNET_BYTE + 0] = (byte )((subnetMask >> 24) & 0xff);
                    bp.vendorArea[SUBNET_BYTE + 1] = (byte )((subnetMask >> 16) & 0xff);
                    bp.vendorArea[SUBNET_BYTE + 2] = (byte )((subnetMask >> 8) & 0xff);
                    bp.vendorArea[SUBNET_BYTE + 3] = (byte )((subnetMask) & 0xff);
                }

                Debug.report("BOOTP", 5, "REPLY sent for IP address " + ipaddr.getText() + ", hardware address " + haddr.getText());

                /* Obtain the bootp info structure to send */
                byte[] replyBuf = BootPInfo.set(bp);
		InetAddress out = InetAddress.getByName("255.255.255.255");
                dp.setData(replyBuf);
                // The destination port in dp is still the request's source port.
                dp.setAddress(out);

                dsr = new DatagramSocket(68);
                dsr.send(dp);
                dsr.close();
                client.bootPStatus(2);
            } else {
                client.bootPStatus(3);
            }
        } catch (SocketException se) {
            Debug.report("BOOTP", 0, "Could not create server socket.");
            client.bootPStatus(10);
        } catch (IOException e) {
            Debug.report("BOOTP", 0, "Failed datagram creation.");
            client.bootPStatus(11);
        } catch (Exception e) {
            client.bootPStatus(12);
        } finally {
            Debug.report("BOOTP", 5, "Server shutting down.");
            if (dsg != null) {
                dsg.close();
            }
            if (dsr != null) {
                dsr.close();
            }

            serverRunning = false;
        }
    }

    private BootPClient client;
    private JMFrame frame;
    private IPAddressEntryField lhaddr;
    private IPAddressEntryField subnet;
    private IPAddressEntryField ipaddr;
    private EnetAddressEntryField haddr;
    private static boolean serverRunning;

    private final static int SUBNET_BYTE = 6;

    /* Vendor area prefix: the magic cookie, then the subnet mask option
     * (tag 1, length 4) whose value is filled in at SUBNET_BYTE, then the
     * end marker (255).
     */
    private static byte VENDOR_BASE[] = { (byte )99, (byte )130, (byte )83, (byte )99, 1, 4, 0, 0, 0, 0, (byte )255, 0 };
}
