package dorladex.dorladex;

import java.util.Vector;

/**
 * A script running outside this program; the hosting Script hands it the page 1 actions it has no
 * panel for and takes the server's details from it.
 */
public interface ExternalScript {
    public String doAction(int act);
    public String getServerName();
    public String getProductName();
    public Vector getAuthInfo();
    public String getHardwareAddress();
    public String getServerIPAddress();
    public String getServerSoftwareVersion();
}
