/*
 * Converts between a BOOTP message and its fields. parse reads a received byte array at fixed
 * offsets into a new instance, and set writes an instance back in the same big-endian layout, so a
 * parsed request can be edited and re-encoded as a reply. parse also derives hasNewRoms from the
 * first vendor bytes.
 */
package dorladex.dorladex.bootp;

import dorladex.dorladex.Debug;
import dorladex.dorladex.EnetAddressEntryField;

public class BootPInfo {
    /**
     * Sizes match the field widths that set and parse copy, so their loops need no bounds checks.
     */
    public BootPInfo () {
        clientHardwareAddr = new byte[16];
        serverHostName = new char[64];
        bootFileName = new char[128];
        vendorArea = new byte[64];
    }

    /**
     * Renders all 16 bytes whatever hardwareAddrLen says, each as unpadded lowercase hex joined by
     * dashes, e.g. 0x0A,0x1B,0 gives "a-1b-0-...".
     */
    public String getClientHardwareString () {
        StringBuffer rv = new StringBuffer();

        for (int i=0;i<clientHardwareAddr.length;i++) {
            rv.append("-" + Integer.toHexString(clientHardwareAddr[i] & 0xff));
        }

        return rv.toString().substring(1, rv.toString().length());
    }

    /**
     * Compares only as many bytes as the entry field returns, casting each int to byte, so 255
     * matches a stored 0xff.
     */
    public boolean checkClientHardwareAddr (EnetAddressEntryField haddr) {
        int[] checkValues = haddr.getValues();
        
        for (int i=0;i<checkValues.length;i++) {
            if ((byte)checkValues[i] != clientHardwareAddr[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Fields fill bytes 0-299: header 0-27, hardware address 28-43, server name 44-107, boot file
     * 108-235, vendor area 236-299; bytes 300-431 stay zero.
     */
    public static byte[] set (BootPInfo bip) {
        byte[] rv = new byte[432];
        int count;
        int i;

        rv[0] = (byte )(bip.opType & 0xff);
        rv[1] = (byte )(bip.netHardwareType & 0xff);
        rv[2] = (byte )(bip.hardwareAddrLen & 0xff);
        rv[3] = (byte )(bip.hopCount & 0xff);

        rv[4] = (byte )((bip.transactionID & 0xff000000) >> 24);
        rv[5] = (byte )((bip.transactionID & 0xff0000) >> 16);
        rv[6] = (byte )((bip.transactionID & 0xff00) >> 8);
        rv[7] = (byte )((bip.transactionID & 0xff));

        rv[8] = (byte )((bip.seconds & 0xff00) >> 8);
        rv[9] = (byte )((bip.seconds & 0xff));
        rv[10] = 0;
        rv[11] = 0;

        rv[12] = (byte )((bip.clientIPAddr & 0xff000000) >> 24);
        rv[13] = (byte )((bip.clientIPAddr & 0xff0000) >> 16);
        rv[14] = (byte )((bip.clientIPAddr & 0xff00) >> 8);
        rv[15] = (byte )((bip.clientIPAddr & 0xff));

        rv[16] = (byte )((bip.yourIPAddr & 0xff000000) >> 24);
        rv[17] = (byte )((bip.yourIPAddr & 0xff0000) >> 16);
        rv[18] = (byte )((bip.yourIPAddr & 0xff00) >> 8);
        rv[19] = (byte )((bip.yourIPAddr & 0xff));

        rv[20] = (byte )((bip.serverIPAddr & 0xff000000) >> 24);
        rv[21] = (byte )((bip.serverIPAddr & 0xff0000) >> 16);
        rv[22] = (byte )((bip.serverIPAddr & 0xff00) >> 8);
        rv[23] = (byte )((bip.serverIPAddr & 0xff));

        rv[24] = (byte )((bip.routerIPAddr & 0xff000000) >> 24);
        rv[25] = (byte )((bip.routerIPAddr & 0xff0000) >> 16);
        rv[26] = (byte )((bip.routerIPAddr & 0xff00) >> 8);
        rv[27] = (byte )((bip.routerIPAddr & 0xff));

        count = 28;
        // count advances on every pass, so the server name always starts at 44; address bytes past
        // hardwareAddrLen stay zero.
        for (i=0;i<16;i++,count++) {
            if (i < bip.hardwareAddrLen) {
                rv[count] = bip.clientHardwareAddr[i];
            }
        }

        for (i=0;i<64;i++) {
            // parse widened each byte to char with sign extension; casting back keeps the low 8
            // bits, so every byte round-trips unchanged.
            rv[count++] = (byte )bip.serverHostName[i];
        }

        for (i=0;i<128;i++) {
            rv[count++] = (byte )bip.bootFileName[i];
        }

        for (i=0;i<64;i++) {
            rv[count++] = bip.vendorArea[i];
        }

        return rv;
    }

    /**
     * Needs at least 300 bytes of data, or it throws ArrayIndexOutOfBoundsException.
     */
    public static BootPInfo parse (byte[] data) {
        BootPInfo rv = new BootPInfo();
        int count;
        int i;

        rv.opType = data[0];
        rv.netHardwareType = data[1];
        rv.hardwareAddrLen = data[2];
        rv.hopCount = data[3];

        rv.transactionID = (data[4] << 24) | ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 8) | (data[7] & 0xff);
        rv.seconds = ((data[8] & 0xff) << 8) | (data[9] & 0xff);
        rv.unused = ((data[10] & 0xff) << 8) | (data[11] & 0xff);

        // 0xffL widens the top byte to long so high addresses stay positive, e.g. C0 A8 01 0A
        // gives 3232235786 rather than a negative int.
        rv.clientIPAddr = ((data[12] & 0xffL) << 24) | ((data[13] & 0xff) << 16) | ((data[14] & 0xff) << 8) | (data[15] & 0xff);
        rv.yourIPAddr = ((data[16] & 0xffL) << 24) | ((data[17] & 0xff) << 16) | ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        rv.serverIPAddr = ((data[20] & 0xffL) << 24) | ((data[21] & 0xff) << 16) | ((data[22] & 0xff) << 8) | (data[23] & 0xff);
        rv.routerIPAddr = ((data[24] & 0xffL) << 24) | ((data[25] & 0xff) << 16) | ((data[26] & 0xff) << 8) | (data[27] & 0xff);

        count = 28;
        for (i=0;i<16;i++,count++) {
            if (i < rv.hardwareAddrLen) {
                rv.clientHardwareAddr[i] = data[count];
            }
        }

        for (i=0;i<64;i++) {
            rv.serverHostName[i] = (char )data[count++];
        }

        for (i=0;i<128;i++) {
            rv.bootFileName[i] = (char )data[count++];
        }

        // Stays true only if the first five vendor bytes equal cookie; all 64 bytes are copied
        // either way.
        rv.hasNewRoms = true;
        StringBuffer vstring = new StringBuffer();

        for (i=0;i<64;i++) {
            rv.vendorArea[i] = data[count++];
            if (i < cookie.length) {
                int check = rv.vendorArea[i] & 0xff;
                vstring.append(":" + Integer.toHexString(check));
                if (check != cookie[i])
                    rv.hasNewRoms = false;
            }
        }

        Debug.report("BOOTP", 6, "Vendor string = [" + vstring + "]" );

        return rv;
    }

    public int opType;
    public int netHardwareType;
    public int hardwareAddrLen;
    public int hopCount;
    public int transactionID;
    public int seconds;
    public int unused;
    public long clientIPAddr;
    public long yourIPAddr;
    public long serverIPAddr;
    public long routerIPAddr;
    public byte[] clientHardwareAddr;
    public char[] serverHostName;
    public char[] bootFileName;
    public byte[] vendorArea;
    public boolean hasNewRoms;

    public static int BOOTP_OP_REQUEST = 1;
    public static int BOOTP_OP_REPLY = 2;

    private static int cookie[] = { 99, 130, 83, 99, 255 };
}
