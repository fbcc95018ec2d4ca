/*
 * Looks for servers by sending an SNMP get request to one peer and reporting each reply whose
 * value starts with ID_STRING. registerRequest starts a thread bound to a local port offset by a
 * static counter; run sends four rounds 250 ms apart, each reading replies until a one-second
 * timeout, then calls searchComplete. recHash, shared by every thread, keeps an address from being
 * reported twice until initialize, which must run before any request. terminate clears current and
 * iface, which every loop checks under the object's lock.
 */
package dorladex.dorladex.ipdiscovery;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;

import dorladex.dorladex.Debug;
import dorladex.dorladex.OEMInfo;

public class IPDiscoveryThread extends Thread
{
    /* Constructor */
    public IPDiscoveryThread (DiscoveryInterface iface, String peerName, int portrel) {
        this.peerName = peerName;
	this.iface = iface;

	try {
            sendSock = new DatagramSocket(READ_PORT + portrel);
            sendPacket = new DatagramPacket(sbuf, sbuf.length, InetAddress.getByName(peerName), SEND_PORT);
        } catch (Exception e) {
            Debug.printStackTrace(e);
	}
    }

    /* Sends one SNMP request and reports every matching server that answers */
    private void doRequest()
    {
	DatagramPacket recPacket;
	String value;

        try {
            synchronized (this) {
                if (sendSock == null) {
                    return;
                }
        
                // The timeout ends each round: receive throws an InterruptedIOException, caught
                // silently at the bottom.
                sendSock.setSoTimeout(1000);
                sendSock.send(sendPacket);
	    }
        } catch (Exception e) {
            // A send failure reports NETWORK_ERROR to the listener and ends only this round.
            Debug.printStackTrace(e);
            synchronized (this) {
                if (iface != null) {
                    iface.searchComplete(NETWORK_ERROR, e.getMessage());
                }
            }
            return;
        }

        try {
            while (true) {
                synchronized (this) {
                    if (current == null) {
                        return;
		    }
		}

                recPacket = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);

                synchronized (this) {
                    if (sendSock == null) {
		        return;
                    }

                    // receive holds this object's lock, so terminate waits at its synchronized
                    // blocks until a packet arrives or the timeout expires.
                    sendSock.receive(recPacket);
		}

                // The reply is lowercased before the test, so ID_STRING matches only if it has no
                // uppercase letters.
                if ((value=extractObjValue(recPacket.getData())) != null && value.toLowerCase().startsWith(ID_STRING)) {
		    String addr = recPacket.getAddress().toString();
                    synchronized (this) {
                        if (current != null) {
                            synchronized (recHash) {
                                // Reports an address only the first time any thread sees it since
                                // initialize.
                                if (recHash.get(addr) == null) {
                                    if (iface == null)
                                        return;

                                    iface.reportServer(addr, value);
				}

				recHash.put(addr, "");
			    }              
			} else
                            return;
		    }
                } 
	    }
        } catch (InterruptedIOException e) { 
        } catch (Exception e) {
	    Debug.printStackTrace(e);
        }
    }

    public void run ()
    {
	/* Send out a string of 4 requests */
        for (int i=0;i<4;i++) {
            // These checks let terminate stop the thread between rounds, skipping the completion
            // call.
            synchronized (this) {
                if (current == null) {
                    return;
                }
            }

            Debug.report("FLOW", 5, "Discovery Request " + i);
	    doRequest();

            synchronized (this) {
                if (current == null) {
                    return;
                }
            }

	    try { sleep(250); } catch (Exception e) { Debug.printStackTrace(e); }
	}

	// Reached only after all four rounds; a terminated thread returns earlier, or finds iface
	// cleared, without reporting completion.
	synchronized (this) {
	    if (iface != null) {
	        iface.searchComplete(0, null);
	    }
	}
    }

    /**
     * Finds the first run of the objectID bytes, skips the type byte at i+8, reads the BER length
     * at i+9 and returns that many bytes as text, or null if not found.
     */
    public String extractObjValue (byte[] data) {
        int increment, octets;

        for (int i=0;i<data.length-8;i++) {
            if ((data[i] == objectID[0]) &&
                (data[i + 1] == objectID[1]) &&
                (data[i + 2] == objectID[2]) &&
                (data[i + 3] == objectID[3]) &&
                (data[i + 4] == objectID[4]) &&
                (data[i + 5] == objectID[5]) &&
                (data[i + 6] == objectID[6]) &&
                (data[i + 7] == objectID[7])) {
                // Long form: 0x82 then 01 2C gives octets 2 and length 300, text starting at i+12.
                if ((data[i + 9] & 0x80) != 0) {
                    /* Multiple bytes for length */

                    octets = data[i + 9] & 0x7f;
                    increment = (8 * (octets - 1));
                    int len = 0;

                    for (int j=0;j<octets;j++) {
                        // The mask removes the byte's sign extension, e.g. 0x81 shifted by 8 gives
                        // 0x8100.
                        len |= (data[i + 10 + j] << increment) & ((0xff) << increment);
                        increment -= 8;
		    }

                    return new String(data, 0, i + 10 + octets, len);
		}
		else {
                    // Short form: a length byte of 26 means 26 bytes starting at i+10.
                    return new String(data, 0, i + 10, data[i + 9] & 0xff);
		}
	    }
	}

	return null;
    }

    /**
     * Clearing current and iface first stops further reports and completion calls; join then waits
     * at most one second.
     */
    public void terminate ()
    {
        synchronized (this) {
            if (current != null) {
                current = null;
                iface = null;
            }
        }

        Debug.report("FLOW", 5, "Stopping discovery thread.");

        synchronized (this) {
            if (sendSock != null) {
                sendSock.close();
                sendSock = null;
	    }
	}

	try {
            join(1000);
        } catch (InterruptedException e) { }
    }

    /**
     * Clears the reported addresses and restarts port offsets at READ_PORT; doRequest locks
     * recHash, so it must not be null.
     */
    public static void initialize ()
    {
        recHash = new Hashtable<>(23);
	num = 0;
    }

    public static void shutdown ()
    {
	recHash = null;
    }

    public static IPDiscoveryThread registerRequest (DiscoveryInterface iface, String address)
    {
        IPDiscoveryThread th = new IPDiscoveryThread(iface, address, num++);
	th.start();

	return th;
    }

    /* Members */
    private static int num;
    protected static Hashtable recHash = null;
    /**
     * Non-null while the thread is active; terminate's null is the stop signal.
     */
    private IPDiscoveryThread current = this;
    private DiscoveryInterface iface;
    private String peerName;

    /* Constants */
    public static final int NETWORK_ERROR = 1;

    public static final byte SEQUENCE = 0x30;
    public static final byte STRING = 0x04;
    public static final byte GETREQ = (byte )0xa0;
    public static final byte INTEGER = 0x02;
    public static final byte OBJECTID = 0x06;

    public static String ID_STRING = OEMInfo.getIPDiscoveryIDString();

    public static final int PACKET_SIZE = 530;
    public static final int READ_PORT = 34719;
    public static final int SEND_PORT = 161;

    DatagramSocket sendSock;
    DatagramPacket sendPacket;

    /**
     * The request sent each round, with community "public" and one variable naming the objectID
     * bytes that extractObjValue seeks in replies; the length bytes 41, 28, 14 and 12 must change
     * with the contents.
     */
    static final byte sbuf[] =
	{ SEQUENCE, 41,
          INTEGER, 1, 0,
          STRING, 6,
          'p', 'u', 'b', 'l', 'i', 'c',
          GETREQ, 28,
          INTEGER, 4, 1, 2, 3, 4,
          INTEGER, 1, 0,
          INTEGER, 1, 0,
          SEQUENCE, 14,
          SEQUENCE, 12,
          OBJECTID, 8,
          43, 6, 1, 2, 1, 1, 1, 0,
          5, 0 

        };

    static byte objectID[] = { 43, 6, 1, 2, 1, 1, 1, 0 };
}
