package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.snmp4j.smi.OctetString;

import dorladex.dorladex.OEMInfo;

/**
 * Stands in for a terminal/print server device (no real one is available): its
 * telnet dialogue on a loopback address, port 23, over a plain socket. On connect it prints '#'
 * and takes the login password, then "Enter username> ", then the prompt "Local> " ("Local>> "
 * once privileged). A command's answer is its lines, each ended by CR LF, then the prompt.
 * "def" settings are what "list" shows; "set" ones are in effect until the next boot, which
 * puts the defined ones in effect. While up, its SNMP agent (standin.SnmpAgent) answers the
 * system group for the communities in effect (access read: read only). "init reload" boots
 * with the software file fetched by TFTP from the load host: a file made as
 * FirmwareFtpSite.firmware makes them for its product gives the device its version.
 *
 * Start: java standin.EtsDevice --address 127.0.0.2 --name ETS_LAB --product ETS8
 *   --version V3.6/2 --hardware 00-80-a3-11-22-33 --login access --priv system
 *   --loadhost (undefined) --reboot-seconds 3 [--port 23] [--community public]
 *   [--sysdescr "<discovery ID> ETS8 V3.6/2"] [--bootp 30]
 * (all optional; these are the defaults). It prints each command it gets on stdout.
 * BOOTP: with --bootp N, and for each line "bootp" typed on its console, it asks for an address
 * for its hardware address (see bootp) and prints the reply.
 */
public class EtsDevice {

    private static final String NL = "\r\n";

    private String address = "127.0.0.2";
    private int port = 23;
    private String name = "ETS_LAB";
    private String product = "ETS8";
    private String version = "V3.6/2";
    private String hardware = "00-80-a3-11-22-33";
    private String login = "access";
    private String priv = "system";
    private int rebootSeconds = 3;
    private String sysDescr;            // null: the discovery ID, product and version
    private int bootpTries;             // --bootp: BOOTP requests sent at start (0: none)
    private SnmpAgent agent;

    // defined settings (what list shows), and those in effect
    private String loadhost = "(undefined)";
    private String software = null;     // null: the default file
    private Map<String, String> communities = new LinkedHashMap<>();
    private Map<String, String> runCommunities = new LinkedHashMap<>();
    // NetWare NDS settings (def and set alike); NDS is never licensed here
    private Map<String, String> nds = new LinkedHashMap<>(Map.of("context", "O=LAB", "tree", "LAB_TREE"));

    private ServerSocket listener;
    private final List<Session> sessions = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    private boolean stopped;
    private int nextPort = 1;

    public static void main(String[] args) throws Exception {
        EtsDevice device = new EtsDevice(args);
        device.start();
        if(device.bootpTries > 0) {
            device.bootp(device.bootpTries);
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line = console.readLine()) != null) {
            if(line.trim().equals("bootp")) {
                device.bootp(10);
            }
        }
        Thread.currentThread().join();
    }

    public EtsDevice(String[] args) {
        for(int i = 0; i < args.length; i += 2) {
            String v = (i + 1 < args.length ? args[i + 1] : "");
            switch(args[i]) {
            case "--address": address = v; break;
            case "--port": port = Integer.parseInt(v); break;
            case "--name": name = v; break;
            case "--product": product = v; break;
            case "--version": version = v; break;
            case "--hardware": hardware = v; break;
            case "--login": login = v; break;
            case "--priv": priv = v; break;
            case "--loadhost": loadhost = v; break;
            case "--reboot-seconds": rebootSeconds = Integer.parseInt(v); break;
            case "--community": communities.put(v, "read"); break;
            case "--sysdescr": sysDescr = v; break;
            case "--bootp": bootpTries = Integer.parseInt(v); break;
            default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
    }

    public synchronized void start() throws IOException {
        stopped = false;
        received.clear();
        boot();
    }

    public synchronized void stop() {
        stopped = true;
        closeAll();
    }

    // the commands received since start, in order
    public synchronized List<String> received() {
        return(new ArrayList<>(received));
    }

    // the defined settings take effect, and the device listens
    private synchronized void boot() throws IOException {
        runCommunities = new LinkedHashMap<>(communities);
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(address, port));
        listener = ss;
        daemon(() -> accept(ss));
        agent = new SnmpAgent(address);
        agent.put("1.3.6.1.2.1.1.1.0", new OctetString(sysDescr != null ? sysDescr
            : OEMInfo.getIPDiscoveryIDString() + " " + product + " " + version));
        agent.put("1.3.6.1.2.1.1.5.0", new OctetString(name));
        for(Map.Entry<String, String> e : runCommunities.entrySet()) {
            agent.setCommunity(e.getKey(), !e.getValue().equals("read"));
        }
        agent.start();
    }

    private void accept(ServerSocket ss) {
        try {
            while(true) {
                Session s = new Session(ss.accept());
                synchronized(this) {
                    sessions.add(s);
                }
                daemon(s::run);
            }
        } catch(IOException e) {
            // the listener was closed: reboot, factory defaults or stop
        }
    }

    // every session ends and nothing listens
    private synchronized void closeAll() {
        try {
            if(listener != null) {
                listener.close();
            }
        } catch(IOException e) {
        }
        listener = null;
        for(Session s : new ArrayList<>(sessions)) {
            s.close();
        }
        try {
            if(agent != null) {
                agent.stop();
            }
        } catch(IOException e) {
        }
        agent = null;
    }

    private void reboot() {
        closeAll();
        daemon(() -> {
            try {
                Thread.sleep(rebootSeconds * 1000L);
                synchronized(this) {
                    if(!stopped) {
                        boot();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        });
    }

    // init reload: the boot takes the software file from the load host (the defined one, which
    //  the boot puts in effect) by TFTP, and its version when it is firmware for this product
    private void reload() {
        String host, file;
        synchronized(this) {
            host = loadhost;
            file = (software == null ? product.toUpperCase() + ".SYS" : software);
        }
        TFTPClient tftp = new TFTPClient();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            tftp.open(0, InetAddress.getByName(address));
            tftp.receiveFile(file, TFTP.BINARY_MODE, b, host);
            String v = FirmwareFtpSite.versionOf(b.toByteArray(), product);
            System.out.println("reload " + file + " from " + host + ": "
                               + (v == null ? "not firmware for " + product : v));
            synchronized(this) {
                version = (v == null ? version : v);
            }
        } catch(IOException e) {
            System.out.println("reload " + file + " from " + host + ": " + e);
        } finally {
            tftp.close();
        }
        reboot();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    // the vendor area of its BOOTP requests: the magic cookie, then the end option
    private static final byte[] VENDOR = { 99, (byte) 130, 83, 99, (byte) 255 };

    /**
     * Asks by BOOTP for an address for its hardware address: a request from a port of its own
     * (not 68) to 255.255.255.255 port 67, sent up to tries times a second apart until the reply
     * to it comes. Prints and returns what the reply gives: its address, load host and subnet
     * (from the vendor area), and whether the vendor area came back as sent.
     */
    public String bootp(int tries) throws IOException {
        byte[] req = new byte[300];
        byte[] hw = new byte[6];
        String[] h = hardware.split("[-:]");
        for(int i = 0; i < hw.length; i++) {
            hw[i] = (byte) Integer.parseInt(h[i], 16);
        }
        int xid = new Random().nextInt();
        req[0] = 1;                 // request, Ethernet, 6 bytes of hardware address
        req[1] = 1;
        req[2] = 6;
        ByteBuffer.wrap(req).putInt(4, xid);
        System.arraycopy(hw, 0, req, 28, 6);
        System.arraycopy(VENDOR, 0, req, 236, VENDOR.length);
        String res = "BOOTP: no reply";
        try(DatagramSocket s = new DatagramSocket()) {
            s.setBroadcast(true);
            s.setSoTimeout(1000);
            byte[] buf = new byte[600];
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            for(int t = 0; t < tries && res.endsWith("no reply"); t++) {
                s.send(new DatagramPacket(req, req.length,
                                          InetAddress.getByName("255.255.255.255"), 67));
                try {
                    do {
                        s.receive(p);
                    } while(buf[0] != 2 || ByteBuffer.wrap(buf).getInt(4) != xid
                            || !Arrays.equals(Arrays.copyOfRange(buf, 28, 34), hw));
                    byte[] vendor = Arrays.copyOfRange(buf, 236, 300);
                    res = "BOOTP reply: address " + ip(buf, 16) + ", load host " + ip(buf, 20)
                        + ", subnet " + subnet(vendor)
                        + (Arrays.equals(vendor, Arrays.copyOfRange(req, 236, 300))
                           ? ", vendor area unchanged" : "");
                } catch(SocketTimeoutException e) {
                    // asks again
                }
            }
        }
        System.out.println(res);
        return(res);
    }

    private static String ip(byte[] b, int at) {
        return((b[at] & 0xff) + "." + (b[at + 1] & 0xff) + "." + (b[at + 2] & 0xff) + "."
               + (b[at + 3] & 0xff));
    }

    // the subnet mask option (1) of a vendor area that starts with the cookie, or "(none)"
    private static String subnet(byte[] v) {
        int i = 4;
        while(Arrays.equals(v, 0, 4, VENDOR, 0, 4) && i + 5 < v.length && v[i] != (byte) 255) {
            if(v[i] == 1) {
                return(ip(v, i + 2));
            }
            i += (v[i] == 0 ? 1 : 2 + (v[i + 1] & 0xff));
        }
        return("(none)");
    }

    // the answer to one command line, or null when the session ends
    private synchronized String command(Session s, String line) {
        String[] w = words(line);
        String c0 = word(w, 0), c1 = word(w, 1), c2 = word(w, 2);
        boolean def = c0.equals("def") || c0.equals("define");
        boolean set = c0.equals("set");
        boolean purge = c0.equals("purge");
        boolean clear = c0.equals("clear");
        if(line.length() == 0) {
            return("");
        }
        received.add(line);
        System.out.println(line);
        if((def || set || purge || clear || c0.equals("init") || c0.equals("broadcast"))
           && !s.privileged) {
            return("%Error: Privileged command" + NL);
        }
        if(c0.equals("show") && c1.equals("server")) {
            return("Server Name: " + name + NL + "Product: " + product + NL
                   + "Software: " + version + NL + "Hardware Addr: " + hardware + NL);
        } else if(c0.equals("show") && c1.equals("users")) {
            String res = "";
            for(Session o : sessions) {
                if(o.user != null) {
                    res += "Port " + o.port + ": " + o.user
                        + (o.privileged ? " Privileged" : "") + NL;
                }
            }
            return(res);
        } else if(c0.equals("list") && c1.equals("server") && c2.equals("boot")) {
            String file = (software == null ? "(default path) " + product.toUpperCase() + ".SYS"
                           : software);
            return("TFTP Loadhost: " + loadhost + NL + "Software File: " + file + NL);
        } else if(c0.equals("list") && c1.equals("snmp")) {
            String res = "";
            for(Map.Entry<String, String> e : communities.entrySet()) {
                res += e.getKey() + " " + e.getValue() + NL;
            }
            return(res);
        } else if((def || set) && c1.equals("server") && c2.equals("loadhost") && w.length == 4) {
            if(def) {
                loadhost = w[3];
            }
            return("");
        } else if((def || set) && c1.equals("server") && c2.equals("software") && w.length == 4) {
            if(def) {
                software = w[3];
            }
            return("");
        } else if((def || set) && c1.equals("snmp") && c2.equals("community") && w.length == 6
                  && word(w, 4).equals("access")) {
            (def ? communities : runCommunities).put(w[3], w[5].toLowerCase());
            if(set) {
                agent.setCommunity(w[3], !w[5].equalsIgnoreCase("read"));
            }
            return("");
        } else if((purge || clear) && c1.equals("snmp") && w.length == 3) {
            if((purge ? communities : runCommunities).remove(w[2]) == null) {
                return("%Error: No community " + w[2] + NL);
            }
            if(clear) {
                agent.removeCommunity(w[2]);
            }
            return("");
        } else if(c0.equals("show") && c1.equals("netware") && c2.equals("nds")) {
            return("NDS Licensed: No" + NL + "NDS Context: " + nds.get("context") + NL
                   + "NDS Tree: " + nds.get("tree") + NL);
        } else if((def || set) && c1.equals("netware") && c2.equals("nds")
                  && word(w, 3).equals("license")) {
            // licenses are granted by the maker only, never by this stand-in
            return("%Error: NDS license not granted" + NL);
        } else if((def || set) && c1.equals("netware") && c2.equals("nds") && w.length == 5) {
            nds.put(word(w, 3), w[4]);
            return("");
        } else if(c0.equals("broadcast") && c1.equals("all") && w.length > 2) {
            return("");
        } else if(c0.equals("init") && c1.equals("reload")) {
            s.write("%Info: Reloading" + NL);
            closeAll();
            daemon(this::reload);
            return(null);
        } else if(c0.equals("init") && c1.equals("delay") && c2.equals("0")) {
            s.write("%Info: Rebooting" + NL);
            reboot();
            return(null);
        } else if(c0.equals("init") && c1.equals("factory")) {
            s.write("%Info: Returning to factory defaults" + NL);
            closeAll();     // the device has no IP address and so answers nothing
            return(null);
        } else if(c0.equals("logout")) {
            return(null);
        }
        return("%Error: Unknown command" + NL);
    }

    // words of a command line; "quoted text" is one word
    private static String[] words(String line) {
        List<String> w = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while(m.find()) {
            w.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return(w.toArray(new String[0]));
    }

    private static String word(String[] w, int i) {
        return(i < w.length ? w[i].toLowerCase() : "");
    }

    // one telnet session
    private class Session {
        private Socket socket;
        private InputStream in;
        private OutputStream out;
        private int port;
        private String user;            // set once logged in
        private boolean privileged;
        private boolean skipLF;         // the last line ended with CR

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = socket.getInputStream();
            out = socket.getOutputStream();
            synchronized(EtsDevice.this) {
                port = nextPort++;
            }
        }

        void run() {
            try {
                write("#");
                String line;
                while((line = readLine()) != null && !line.equals(login)) {
                    write("Invalid password" + NL + "#");
                }
                if(line == null) {
                    return;
                }
                write("Enter username> ");
                String u = readLine();
                if(u == null) {
                    return;
                }
                user = (u.trim().length() > 0 ? u.trim() : "Port_" + port);
                write("Local> ");
                while((line = readLine()) != null) {
                    line = line.trim();
                    String answer;
                    if(line.equalsIgnoreCase("set privileged")) {
                        answer = privileged(line);
                    } else {
                        answer = command(this, line);
                    }
                    if(answer == null) {
                        return;
                    }
                    write(answer + (privileged ? "Local>> " : "Local> "));
                }
            } catch(IOException e) {
                // the session was closed
            } finally {
                close();
            }
        }

        // asks for the privileged password; the session then takes the privilege from any other
        private String privileged(String line) throws IOException {
            synchronized(EtsDevice.this) {
                received.add(line);
                System.out.println(line);
            }
            write("Password> ");
            String p = readLine();
            if(p == null || !p.equals(priv)) {
                return("Invalid password" + NL);
            }
            synchronized(EtsDevice.this) {
                for(Session o : sessions) {
                    o.privileged = false;
                }
                privileged = true;
            }
            return("");
        }

        // the next line; null at the end
        String readLine() throws IOException {
            StringBuilder b = new StringBuilder();
            while(true) {
                int c = in.read();
                if(c == -1) {
                    return(null);
                }
                if(skipLF) {
                    skipLF = false;
                    if(c == '\n' || c == 0) {
                        continue;
                    }
                }
                if(c == '\r' || c == '\n') {
                    skipLF = (c == '\r');
                    return(b.toString());
                }
                b.append((char) c);
            }
        }

        synchronized void write(String s) {
            try {
                out.write(s.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch(IOException e) {
                // the session's own thread ends it when its read fails
            }
        }

        void close() {
            try {
                socket.close();
            } catch(IOException e) {
            }
            synchronized(EtsDevice.this) {
                sessions.remove(this);
            }
        }
    }
}
