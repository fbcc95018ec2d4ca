package standin;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;

/**
 * Stands in for an LSW8F-S Ethernet switch (no real one is available): its SNMP agent
 * (standin.SnmpAgent) on a loopback address, port 161, holding the system group (sysDescr
 * "LSW8F-S <version>", name, contact, location) and the interface table of its eight ports:
 * admin state (settable), operational state (up while the port is enabled and has a link) and
 * traffic counters, which grow every second on the ports that are up. Gets are answered through
 * the get and the set community, sets only through the set one (through the get community they
 * are refused: noAccess); other communities get no answer. --delay makes it answer slowly.
 *
 * Start: java standin.LswSwitch --address 127.0.0.80 --version V1.2/3 --name LSW_LAB
 *   --contact admin --location lab --get public --set private --links 1,2,3,4 --delay 0
 *   [--sysdescr "LSW8F-S V1.2/3"]
 * (all optional; these are the defaults; --delay in milliseconds). Port 161 needs root.
 */
public class LswSwitch {

    private static final String SYS = "1.3.6.1.2.1.1.", IF = "1.3.6.1.2.1.2.2.1.";
    private static final int PORTS = 8;
    // ifInOctets, ifInUcastPkts, ifOutOctets, ifOutUcastPkts
    private static final int[] COUNTERS = { 10, 11, 16, 17 };

    private String address = "127.0.0.80";
    private String version = "V1.2/3";
    private String name = "LSW_LAB";
    private String contact = "admin";
    private String location = "lab";
    private String getCommunity = "public";
    private String setCommunity = "private";
    private String sysDescr;            // null: "LSW8F-S <version>"
    private int delay = 0;
    private boolean[] linked = new boolean[PORTS + 1];
    private SnmpAgent agent;
    private Timer timer;
    private long started;

    public static void main(String[] args) throws Exception {
        new LswSwitch(args).start();
        Thread.currentThread().join();
    }

    public LswSwitch(String[] args) {
        String links = "1,2,3,4";
        for(int i = 0; i < args.length; i += 2) {
            String v = (i + 1 < args.length ? args[i + 1] : "");
            switch(args[i]) {
            case "--address": address = v; break;
            case "--version": version = v; break;
            case "--name": name = v; break;
            case "--contact": contact = v; break;
            case "--location": location = v; break;
            case "--get": getCommunity = v; break;
            case "--set": setCommunity = v; break;
            case "--links": links = v; break;
            case "--delay": delay = Integer.parseInt(v); break;
            case "--sysdescr": sysDescr = v; break;
            default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        for(String p : links.split(",")) {
            if(!p.isBlank()) {
                linked[Integer.parseInt(p.trim())] = true;
            }
        }
    }

    public synchronized void start() throws IOException {
        started = System.currentTimeMillis();
        agent = new SnmpAgent(address);
        agent.put(SYS + "1.0", new OctetString(sysDescr != null ? sysDescr : "LSW8F-S " + version));
        agent.put(SYS + "2.0", new OID("0.0"));          // sysObjectID: none
        agent.put(SYS + "3.0", new TimeTicks(0));
        agent.put(SYS + "4.0", new OctetString(contact));
        agent.put(SYS + "5.0", new OctetString(name));
        agent.put(SYS + "6.0", new OctetString(location));
        agent.put(SYS + "7.0", new Integer32(2));        // sysServices: a layer 2 device
        for(int p = 1; p <= PORTS; p++) {
            agent.put(IF + "7." + p, new Integer32(1));
            for(int c : COUNTERS) {
                agent.put(IF + c + "." + p, new Counter32(0));
            }
        }
        tick(false);
        agent.setCommunity(getCommunity, false);
        agent.setCommunity(setCommunity, true);
        agent.setDelay(delay);
        agent.start();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                tick(true);
            }
        }, 1000, 1000);
    }

    public synchronized void stop() {
        timer.cancel();
        try {
            agent.stop();
        } catch(IOException e) {
        }
    }

    // a value the agent holds, by OID, as text
    public String value(String oid) {
        return(agent.get(oid).toString());
    }

    // a port is up while enabled (admin state 1) and linked; an up port's counters grow
    private void tick(boolean traffic) {
        agent.put(SYS + "3.0", new TimeTicks((System.currentTimeMillis() - started) / 10));
        for(int p = 1; p <= PORTS; p++) {
            boolean up = linked[p] && agent.get(IF + "7." + p).toInt() == 1;
            agent.put(IF + "8." + p, new Integer32(up ? 1 : 2));
            for(int i = 0; up && traffic && i < COUNTERS.length; i++) {
                String oid = IF + COUNTERS[i] + "." + p;
                long more = (i % 2 == 0 ? 64 : 1) * (i < 2 ? 10 + p : 5 + p);    // octets: 64 a packet
                agent.put(oid, new Counter32((agent.get(oid).toLong() + more) & 0xffffffffL));
            }
        }
    }
}
