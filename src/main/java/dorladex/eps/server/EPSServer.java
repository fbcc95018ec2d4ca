package dorladex.eps.server;

import dorladex.dorladex.server.GordianServer;
import dorladex.dorladex.server.Node;

/**************************************************************
 * Server of the Print Servers and the ETS: what a product
 * offers, by its product ID.
 **************************************************************/
public class EPSServer extends GordianServer {

    /**************************************************************
     * Method hasOutgoing tells whether the server makes outgoing
     * connections, which only the ETS products do.
     **************************************************************/
    public boolean hasOutgoing() {
        String pid = getProductID();
        return( pid.equals("2c") || pid.equals("3a") || pid.equals("3b") ||
                pid.equals("3c") || pid.equals("3d") );
    }

    /**
     * The EPS products, the MPS and the LPS: all but the ETS.
     */
    public boolean hasAppleTalk() {
        return( !hasOutgoing() );
    }

    /**
     * All but the MPS and the LPS.
     */
    public boolean hasLogging() {
        return( !isMPSOrLPS() );
    }

    /**
     * All but the EPS1 and the EPS2.
     */
    public boolean hasIPSecurity() {
        String pid = getProductID();
        return( !(pid.equals("1a") || pid.equals("1b")) );
    }

    /**
     * The MPS and the LPS number their ports from 0, the others from 1.
     */
    public int getStartingSerialPortNumber() {
        if(isMPSOrLPS()) {
            return(0);
        }
        return(1);
    }

    private boolean isMPSOrLPS() {
        String pid = getProductID();
        return( pid.equals("5a") || pid.equals("5c") );
    }

    /**
     * The node for spec, read from the server: netware.nds.* is
     * the NDS settings; other specs have no node here.
     */
    protected Node createNode(String spec) {
        if(spec.startsWith("netware.nds.")) {
            return(new NetwareNDSCN(this, spec));
        }
        return(null);
    }
} //EPSServer
