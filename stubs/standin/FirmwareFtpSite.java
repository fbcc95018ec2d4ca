package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import dorladex.dorladex.PlatformDatabase;

/**
 * Stands in for the company's firmware FTP site (not reachable from here): an FTP server
 * (MockFtpServer) on port 21 of a loopback address, anonymous login, holding pub, pub/old_rel
 * and priv, each with <model>/<version>/<SYS file> for every product of PlatformDatabase. The
 * files are made at start as firmware() makes them. The program finds the site by the host name
 * ftp.examplecorp.example, which a hosts file points here (see the README).
 *
 * Start: java standin.FirmwareFtpSite [--address 127.0.0.1] [--port 21]
 */
public class FirmwareFtpSite {

    // each folder and the versions it holds for every model
    private static final String[][] TREE = {
        { "pub", "v3.6.3", "v3.6.2", "v3.5.1", "b3.7.101" },
        { "pub/old_rel", "v3.5.1", "v3.4.2", "v3.3.4" },
        { "priv", "b3.7.102", "b3.6.301" }
    };

    // the products whose firmware has the magic number 0x5401 (the others have 0x0150)
    private static final List<String> MAGIC_5401 = List.of("1a", "1b", "2a", "2b", "3a", "3b");

    private String address = "127.0.0.1";
    private int port = 21;
    private FakeFtpServer server;

    public static void main(String[] args) throws Exception {
        new FirmwareFtpSite(args).start();
        Thread.currentThread().join();
    }

    public FirmwareFtpSite(String[] args) {
        for(int i = 0; i + 1 < args.length; i += 2) {
            switch(args[i]) {
            case "--address": address = args[i + 1]; break;
            case "--port": port = Integer.parseInt(args[i + 1]); break;
            default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
    }

    public void start() throws IOException {
        InetAddress bind = InetAddress.getByName(address);
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        for(char a = '1'; a <= '5'; a++) {
            for(char b = 'a'; b <= 'd'; b++) {
                String id = "" + a + b;
                String product = PlatformDatabase.getNameFromID(id);
                if(product == null) {
                    continue;
                }
                for(String[] folder : TREE) {
                    for(int i = 1; i < folder.length; i++) {
                        FileEntry f = new FileEntry("/" + folder[0] + "/"
                            + PlatformDatabase.getFtpDirectoryNameFromPlatform(id) + "/"
                            + folder[i] + "/" + PlatformDatabase.getSysFileNameFromPlatform(id));
                        f.setContents(firmware(product, version(folder[i])));
                        fs.add(f);
                    }
                }
            }
        }
        server = new FakeFtpServer() {
            {
                serverSocketFactory = p -> new ServerSocket(p, 50, bind);
            }
        };
        server.setServerControlPort(port);
        server.setFileSystem(fs);
        UserAccount anonymous = new UserAccount("anonymous", "", "/");
        anonymous.setPasswordRequiredForLogin(false);
        server.addUserAccount(anonymous);
        server.start();
    }

    public void stop() {
        server.stop();
    }

    // the version a folder name stands for: v3.6.2 is V3.6/2, b3.6.201 is B3.6/201
    private static String version(String dir) {
        int dot = dir.lastIndexOf('.');
        return(dir.substring(0, 1).toUpperCase() + dir.substring(1, dot) + "/"
               + dir.substring(dot + 1));
    }

    /**
     * A firmware file of the product: 512 bytes of header, the product's magic number (high
     * byte first) at bytes 512-513, then the version and a newline, padded to 1400 bytes.
     */
    public static byte[] firmware(String product, String version) {
        byte[] f = new byte[1400];
        byte[] head = ("Firmware for " + product).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, f, 0, head.length);
        int magic = magic(product);
        f[512] = (byte) (magic >> 8);
        f[513] = (byte) magic;
        byte[] v = (version + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, f, 514, v.length);
        return(f);
    }

    // the version in a firmware file, null when it is not one for the product
    public static String versionOf(byte[] f, String product) {
        if(f.length < 515 || ((f[512] & 0xff) << 8 | (f[513] & 0xff)) != magic(product)) {
            return(null);
        }
        int end = 514;
        while(end < f.length && f[end] != '\n') {
            end++;
        }
        return(new String(f, 514, end - 514, StandardCharsets.US_ASCII));
    }

    private static int magic(String product) {
        return(MAGIC_5401.contains(PlatformDatabase.getIDFromName(product)) ? 0x5401 : 0x0150);
    }
}
