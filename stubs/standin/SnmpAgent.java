package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stands in for the SNMP agent of a device (no real one is available): answers SNMP v1/v2c get
 * and set for the values it holds, on a loopback address, port 161; a get sent by
 * broadcast to 255.255.255.255 port 161 is answered too, from that loopback address. Only its
 * communities are answered; a set through a read-only community is refused (noAccess). The
 * device stand-ins fill its values and communities; a delay makes it answer slowly.
 */
public class SnmpAgent implements CommandResponder {

    private final String address;
    private final TreeMap<OID, Variable> values = new TreeMap<>();
    private final Map<String, Boolean> communities = new ConcurrentHashMap<>();  // name -> may set
    private Snmp snmp;
    private DefaultUdpTransportMapping own, broadcast;
    private int delayMs;

    public SnmpAgent(String address) {
        this.address = address;
    }

    public synchronized void start() throws IOException {
        own = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), 161));
        snmp = new Snmp(own);
        // a get sent by broadcast: each agent on this machine gets a copy (SO_REUSEADDR)
        broadcast = new DefaultUdpTransportMapping(
            new UdpAddress(InetAddress.getByName("255.255.255.255"), 161), true);
        snmp.addTransportMapping(broadcast);
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    public synchronized void stop() throws IOException {
        if (snmp != null) {
            snmp.close();
            snmp = null;
        }
    }

    public void setDelay(int ms) {
        delayMs = ms;
    }

    public synchronized void put(String oid, Variable value) {
        values.put(new OID(oid), value);
    }

    public synchronized Variable get(String oid) {
        return values.get(new OID(oid));
    }

    public void setCommunity(String name, boolean write) {
        communities.put(name, write);
    }

    public void removeCommunity(String name) {
        communities.remove(name);
    }

    public void processPdu(CommandResponderEvent e) {
        Boolean write = communities.get(new String(e.getSecurityName()));
        PDU pdu = e.getPDU();
        if (write == null || pdu == null) {
            return;  // an unknown community gets no answer
        }
        if (e.getTransportMapping() == broadcast) {
            if (pdu.getType() != PDU.GET) {
                return;
            }
            e.getStateReference().setTransportMapping(own);  // answered from the own address
        }
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ie) {
                return;
            }
        }
        PDU resp = (PDU) pdu.clone();
        resp.setType(PDU.RESPONSE);
        synchronized (this) {
            for (int i = 0; i < resp.size(); i++) {
                VariableBinding vb = resp.get(i);
                if (pdu.getType() == PDU.SET) {
                    // nothing is set when one value is refused
                    if (!write || !values.containsKey(vb.getOid())) {
                        resp.setErrorStatus(write ? PDU.noSuchName : PDU.noAccess);
                        resp.setErrorIndex(i + 1);
                        break;
                    }
                } else {
                    Variable v = values.get(vb.getOid());
                    if (v == null) {
                        resp.setErrorStatus(PDU.noSuchName);
                        resp.setErrorIndex(i + 1);
                        break;
                    }
                    resp.set(i, new VariableBinding(vb.getOid(), v));
                }
            }
            if (pdu.getType() == PDU.SET && resp.getErrorStatus() == PDU.noError) {
                for (int i = 0; i < pdu.size(); i++) {
                    values.put(pdu.get(i).getOid(), pdu.get(i).getVariable());
                }
            }
        }
        try {
            e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(),
                e.getSecurityModel(), e.getSecurityName(), e.getSecurityLevel(), resp,
                e.getMaxSizeResponsePDU(), e.getStateReference(), new StatusInformation());
            e.setProcessed(true);
        } catch (Exception ex) {
            System.err.println("SnmpAgent: " + ex);
        }
    }
}
