package dorladex.dorladex.reload;

import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import dorladex.dorladex.Debug;
import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.Script;

/**
 * Waits for a rebooting server: asks it for its sysDescr by SNMP (community public) until it
 * answers, then tells the client.
 */
public class WaitForBootThread extends Thread {

    // milliseconds one question waits for the answer
    private static final int TIMEOUT = 2000;

    private WaitForBootThreadClient client;
    private Script script;

    public WaitForBootThread(WaitForBootThreadClient client, Script script) {
        super("Wait for boot");
        this.client = client;
        this.script = script;
        setDaemon(true);
    }

    public void run() {
        try {
            Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            CommunityTarget target = new CommunityTarget(new UdpAddress(
                    InetAddress.getByName(script.getServerIPAddress(Script.DEFAULT_CID)),
                    SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT),
                    new OctetString("public"));
            target.setTimeout(TIMEOUT);
            target.setRetries(0);
            PDU pdu = new PDU();
            pdu.add(new VariableBinding(SnmpConstants.sysDescr));
            while(snmp.send(pdu, target).getResponse() == null) {
                Debug.report("RELOAD", 5, "Waiting for " + script.getServerName(Script.DEFAULT_CID));
            }
            snmp.close();
        } catch(Exception e) {
            // nothing to poll with: the client goes on as if the server were up
            Debug.printStackTrace(e);
        }
        client.serverIsUp();
    }

    /**
     * Gives the server the public community for the wait where it has none. Returns whether it
     * had one.
     */
    public static boolean setupForWaitForBoot(Script script) throws InDemoModeException {
        boolean hadPub = script.checkForPublicCommunity(Script.DEFAULT_CID);
        if(!hadPub) {
            script.addPublicCommunity(Script.DEFAULT_CID);
        }
        return(hadPub);
    }

    // removes the public community again where setupForWaitForBoot added it
    public static void cleanupAfterWaitForBoot(Script script, boolean hadPub)
        throws InDemoModeException {
        if(!hadPub) {
            script.deletePublicCommunity(Script.DEFAULT_CID);
        }
    }
}
