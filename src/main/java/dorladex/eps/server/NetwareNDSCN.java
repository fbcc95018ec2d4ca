package dorladex.eps.server;

import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.Script;
import dorladex.dorladex.server.GordianServer;
import dorladex.dorladex.server.Node;
import dorladex.dorladex.server.Server;
import dorladex.dorladex.server.StatusInfo;

/**************************************************************
 * The NetWare Directory Services (NDS) settings of a server,
 * read with "show netware nds": whether NDS is licensed (the
 * server's database item NDSIsLicensed, "Yes" or "No"), the
 * NDS context and the NDS tree.
 **************************************************************/
public class NetwareNDSCN extends Node {

    private String context;
    private String tree;

    public NetwareNDSCN(Server server, String spec) {
        super(server, spec);
        String labels[] = { "NDS Licensed:", "NDS Context:", "NDS Tree:" };
        int num[] = { 0, 0, 0 };
        String res[] = new String[3];
        try {
            res = ((GordianServer) server).GetTokenAfterTokens("show netware nds", labels, num, " \t");
        } catch(InDemoModeException e) {
            // demo mode: nothing to read, NDS is not licensed
        }
        server.setItemInDatabase("NDSIsLicensed", ("Yes".equalsIgnoreCase(res[0]) ? "Yes" : "No"));
        context = res[1];
        tree = res[2];
    }

    /**************************************************************
     * Method licenseNDS marks the server licensed for NDS (the
     * license command itself is sendLicenseCommand).
     **************************************************************/
    public static void licenseNDS(Server server) {
        server.setItemInDatabase("NDSIsLicensed", "Yes");
    }

    /**************************************************************
     * Method sendLicenseCommand asks the main server to take its
     * NDS license; the server's answer reaches the send status.
     **************************************************************/
    public static void sendLicenseCommand(Script script) {
        try {
            script.sendCommand(Script.DEFAULT_CID, script.setCommand() + " netware nds license");
        } catch(InDemoModeException e) {
            // demo mode: there is no server to license
        }
    }

    /**
     * The server joins its NDS tree only when it boots.
     */
    public boolean needToReboot() {
        return(true);
    }

    /**
     * The script's def and set commands of the settings read (a
     * setting the server did not give is left out).
     */
    public int preSend(StringBuffer cmds, StatusInfo info) {
        return(addSetting(cmds, "context", context) + addSetting(cmds, "tree", tree));
    }

    private int addSetting(StringBuffer cmds, String name, String value) {
        if(value == null) {
            return(0);
        }
        cmds.append(server.script.defCommand() + " netware nds " + name + " " + value + "\n");
        cmds.append(server.script.setCommand() + " netware nds " + name + " " + value + "\n");
        return(2);
    }
} //NetwareNDSCN
