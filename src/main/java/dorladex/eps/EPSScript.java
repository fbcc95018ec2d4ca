package dorladex.eps;

import java.io.InputStream;
import java.util.Vector;

import dorladex.eps.server.EPSServer;
import dorladex.dorladex.Debug;
import dorladex.dorladex.GordianScript;
import dorladex.dorladex.InDemoModeException;
import dorladex.dorladex.Maintenance;
import dorladex.dorladex.Script;
import dorladex.dorladex.Statistics;

/**************************************************************
 * Script extension for the Print Servers and the ETS
 **************************************************************/
public final class EPSScript extends GordianScript {

    /** Minimum firmware version we are compatible with. */
    private static final String MIN_FIRMWARE_VERSION = "V3.5/1";

    /**************************************************************
     * Method getAuthenticationType adds the information required
     * for security initialization to otherInfo.
     * @param otherInfo Receives the product ID and the minimum
     * firmware version.
     *
     * @return String Returns the name of the authentication type
     * used to talk to the whatever platform is being supported.
     * This must be a name of a properties object in
     * authentication.properties
     **************************************************************/
    public String getAuthenticationType(Vector otherInfo) {
        // Order matters: the product ID goes first and the minimum firmware version second, as the
        // method comment describes.
        otherInfo.addElement("3a");
        otherInfo.addElement(MIN_FIRMWARE_VERSION);
        // This must name a properties object in authentication.properties.
        return("GordianTelnet");
    } //getAuthenticationType


    /**************************************************************
     * Returns the name of the page which starts the initial
     * configuration of a server which the script has just come
     * across.
     **************************************************************/
    protected String firstInitialSetup() { return("InterviewSelect"); }

    /**************************************************************
     * Method createMaintenance returns an object which is capable
     * of manipulating the oddities of a particular platform.
     *
     * @return Maintenance Returns the object.
     **************************************************************/
    protected Maintenance createMaintenance() {
        // Each array below is passed with exactly one maintenance entry as that entry's keywords.
        // Keep each array with the entry that uses it when moving entries around.
        final String bootKeys[]={ "boot parameters", "boot", "tftp", "bootp", "rarp", "loadhost", "software", "startup","reload" };
        final String charKeys[]={ "inactivity timer", "broadcast", "lock", "uucp", "prompt", "network buffer", "serial delay" };
        final String dialbackKeys[]={ "dialback", "telephone", "phone", "modem", "dialback user" };
        final String limitKeys[]={ "password limit", "retransmit limit", "session limit", "rlogin", "incoming connection", "LAT", "Telnet", "both", "none" };
        final String nameKeys[]={ "server name","name" };
        final String passwordKeys[]={ "change password", "password", "passwords", "retry limit", "incoming password" };
        final String loggingKeys[]={ "debugging", "troubleshooting", "syslog", "log level", "commands", "destination","network", "printer", "system", "authentication", "dialback", "ip","ipx", "modem","ppp", "site"};
        final String portKeys[]={ "serial port", "characteristics", "baud rate", "modem", "ppp", "slip", "parity", "flow control", "modem control", "character size","terminal type", "loss notify", "verify", "telnet pad", "broadcast", "stop bits", "port", "username", "name", "speed", "command", "function", "response strings", "autobaud", "authenticate", "autoconnect", "autostart", "command completion", "dialback", "dsrlogout", "dtrwait", "inactivity logout", "interrupt", "menu", "password", "PPP detect", "SLIP detect", "printer", "security", "signal check", "verification", "parallel port"};
        final String appleTalkKeys[]={ "AppleTalk", "zone", "ZIP", "NBP" };
        final String lanmanKeys[]={ "LAN", "LAN Manager", "NetBIOS", "NetBEUI" };
        final String latKeys[]={ "LAT", "DEC" };
        final String nwGeneralKeys[]={ "NetWare","loadhost","routing","encapsulation","frame type","internal frame","IPX","IPX Frame","Frame Type","802.2","Ethernet_II","Ethernet II","SNAP","802.3","SAP","RIP" };
        final String nwNDSKeys[]={ "NetWare","nds","NetWare directory services","directory","license","context","tree"};
        final String nwNetwarePSKeys[]={ "Netware","print","print server","printserver" };
        final String nwAccessKeys[]={ "NetWare","access list","fileserver" };
        final String ipKeys[]={ "TCP","IP","TCPIP","TCP/IP","ipaddress","ip address","subnet","netmask","domain","secondary","nameserver","gateway","keepalive","host limit"};
        final String ipSecKeys[]={ "ip security","security","telnet","rlogin","TCP/IP","tcp","rtel","slip"};
        final String servicesKeys[]={ "services","print","queue","tcp port","telnet port","listener","socket","formfeed","postscript","printer" };
        final String slipDefaultPwdKeys[]={ "SLIP","serial line internet protocol","password","SLIP password","default","broadcast","force","mtu","TCP/IP" };
        final String slipPortKeys[]={ "SLIP","serial line internet protocol","TCP/IP","port","autostart","broadcast","force","mtu","IP address","rfc","default" };
        final String snmpKeys[]={ "simple network management protocol","snmp","manage","community","communities","access" };
        final String telnetHostKeys[]={ "telnet","telnet hosts","hosts","telnet hosts list" };
        final String addServiceKeys[]={"service","listener","postscript","print queue","dlc","telnet port","tcp port","formfeed","soj","eoj"};

        Maintenance retVal;
        try {
            // If construction fails the trace is printed and null is returned, so callers must
            // handle a missing Maintenance object.
            retVal=new Maintenance(this);
        } catch(Exception e) {
            Debug.printStackTrace(e);
            return(null);
        }
        // The first argument is the nesting level. Each level-2 entry follows the level-1 parent
        // added just before it, and each level-3 entry follows its level-2 parent, so call order
        // builds the tree.
        retVal.addChildParm(1,"Boot Parameters","MaintBootParamsPage", bootKeys, "Edit the values which affect the <MaintBootParamsPageDesc|boot process>.");

        //Dialbacks are only offered on units with outgoing connections.
        if(((EPSServer) mainServer).hasOutgoing()){
            retVal.addChildParm(1,"Dialback","MaintDialbackPage", dialbackKeys, "Add, delete, or edit the <MaintDialbackPageDesc|dialback users> defined on this server.");
        }

        /*
         * Server general parameters options are as follows...
         */
        StringBuffer parmTypes=new StringBuffer();
        // Broadcast, lock and UUCP are offered only on units with outgoing connections. The text
        // ends in ", " so it reads straight into the prompt entry, e.g.
        // "...<ServerUUCP|UUCP>,<Prompt|prompt>, ...".
        if(((EPSServer) mainServer).hasOutgoing()){
            parmTypes.append("<ServerBroadcast|broadcast>,<ServerLock|lock>,<ServerUUCP|UUCP>,");
        }

        retVal.addParentParm(1,"General Server");
        //If they don't have any serial ports, we won't edit the serial delay.
        if(((EPSServer) mainServer).getStartingSerialPortNumber()>0){
            // This text differs from the else branch only by the serial delay item, which is
            // listed only when the serial port numbering starts above zero.
            retVal.addChildParm(2,"Characteristics","MaintServerCharPage",charKeys, "Edit the following server parameters: "+parmTypes.toString()+"<Prompt|prompt>, "+"<InactiveTimer|inactivity timer>, "+"<NetworkBuffering|network buffering>, "+"and <SerialDelay|serial delay>.");
        }else{
            retVal.addChildParm(2,"Characteristics","MaintServerCharPage", charKeys,
                    "Edit the following server parameters: "+parmTypes.toString()+"<Prompt|prompt>, "+"<InactiveTimer|inactivity timer>, "+"and <NetworkBuffering|network buffering>.");
        }
        retVal.addChildParm(2,"Limits","MaintServerMiscPage", limitKeys,
                "Edit the following server parameters: <PasswordLimit|Password Limit>, <RetransLimit|retransmit limit>,"+" <Rlogin|rlogin> restriction, <Incoming|incoming connections>"+" allowed, and <SessionLimit|session limit>.");
        retVal.addChildParm(2,"Name","MaintChangeNamePage", nameKeys,
                "Change the <MaintChangeNamePageDesc|server's name>. The server's name is used for NetWare bindery "+ "registrations and AppleTalk NBP registrations.");
        retVal.addChildParm(2,"Passwords","MaintPasswordPage", passwordKeys, "Change the privileged and login <MaintPasswordPageDesc|passwords> which are required"+" for connecting to this print server."+" Also you can change the retry limit and incoming password setting.");

        //Allow server logging?
        if(((EPSServer) mainServer).hasLogging()){
            retVal.addChildParm(1,"Logging","MaintLoggingPage", loggingKeys,
                    "Setup server <MaintLoggingPageDesc|logging>. Logging allows someone to monitor what a print server is"+" doing and is useful for troubleshooting problems.");
        }

        retVal.addChildParm(1,"Ports","MaintPortsPage", portKeys,
                "Edit the configuration of the print server's <MaintPortsPageDesc|ports>.");

        // The protocol entries that follow are level 2 under this parent; NetWare and TCP/IP add
        // level-3 children of their own.
        retVal.addParentParm(1,"Protocols");

        //AppleTalk configuration
        if(((EPSServer) mainServer).hasAppleTalk()){
            retVal.addChildParm(2,"AppleTalk","MaintAppleTalkPage", appleTalkKeys, "Edit the <MaintAppleTalkPageDesc|AppleTalk zone> for the print server to reside in.");
        }

        //LAN Manager configuration
        retVal.addChildParm(2,"LAN Manager","MaintLanmanPage", lanmanKeys, "Edit <MaintLanmanPageDesc|LAN Manager settings>.");

        //Lat configuration
        retVal.addChildParm(2,"LAT","MaintLATPage", latKeys, "Edit <MaintLATPageDesc|LAT settings>.");

        //NetWare configuration
        retVal.addParentParm(2,"NetWare");

        //General NetWare
        retVal.addChildParm(3,"General","MaintNetwareGeneralPage", nwGeneralKeys, "Edit <MaintNetwareGeneralPageDesc|NetWare settings>.");

        //NDS
        retVal.addChildParm(3,"NDS","MaintNetwareNDSPage", nwNDSKeys, "Edit <MaintNetwareNDSPageDesc|NetWare Directory Service's (NDS) settings>.");

        //NetWare Access list stuff
        retVal.addChildParm(3,"Fileserver Access","MaintNetwareAccessPage", nwAccessKeys, "Edit the <MaintNetwareAccessPageDesc|file server access list>.");

        //NetWare Printserver stuff
        retVal.addChildParm(3,"Printserver","MaintNetwarePSPage", nwNetwarePSKeys, "Set the NetWare <PrintServer|print server>.");

        //TCP/IP configuration
        retVal.addParentParm(2,"TCP/IP");
        // IP security is a sibling at level 3 and appears only when the server reports that
        // feature.
        retVal.addChildParm(3,"General","MaintTCPIPPage", ipKeys, "Edit <MaintTCPIPPageDesc|IP settings> such as address and network mask.");
        if(((EPSServer) mainServer).hasIPSecurity()){
            retVal.addChildParm(3, "Security", "MaintIPSecurityPage", ipSecKeys, "Edit the <MaintIPSecurityPageDesc|IP security> table.");
        }

        //Services
        retVal.addChildParm(1,"Services","MaintServicesPage", servicesKeys, "Add, delete, or edit the <MaintServicesPageDesc|services> defined on this print server.");

        //SLIP
        if(((EPSServer) mainServer).hasOutgoing()){
            // The SLIP parent is added only together with its two children, so it never appears as
            // an empty branch.
            retVal.addParentParm(1,"SLIP");
            retVal.addChildParm(2,"Defaults/Password","MaintSLIPDefaultPage", slipDefaultPwdKeys, "Edit the <MaintSLIPDefaultPageDesc|default settings> for SLIP sessions as well as the SLIP password.");
            retVal.addChildParm(2,"Per-Port","MaintSLIPPortsPage", slipPortKeys, "Edit the <MaintSLIPPortsPageDesc|per-port settings> for SLIP sessions.");
        }

        //SNMP
        retVal.addChildParm(1,"SNMP","MaintSNMPPage", snmpKeys, "Add, delete, or edit the <MaintSNMPPageDesc|snmp communities> defined on this print server.");

        //Telnet hosts list
        if(((EPSServer) mainServer).hasOutgoing()){
            retVal.addChildParm(1,"Telnet Hosts","MaintTelnetHostsPage",telnetHostKeys, "Add, delete, or edit the <MaintTelnetHostsPageDesc|telnet host list> defined on this server.");
        }

        //Task to add a new service.
        retVal.addChildTask(1,"Add New Service","SRVInterview", addServiceKeys,"Add a new <ServiceDef|service> to this print server.");

        return(retVal);
    } //createMaintenance


    /**
     * Product IDs "5a" and "5c" open statistics on the port monitor page and all others on the
     * main page. This must stay in step with isMPSOrLPS, which drives the matching title, bitmap
     * and prompt. Any exception yields null.
     */
    protected Statistics createStatistics() {
        Statistics retVal;
        try {
            String pid = getProductID(DEFAULT_CID);
            if(pid.equals("5a") ||
               pid.equals("5c")) {
                retVal=new Statistics("StatsPortMonitorPage",this);
            }
            else {
                retVal=new Statistics("StatsMainPage",this);
            }
        } catch(Exception e) {
            Debug.printStackTrace(e);
            return(null);
        }
        return(retVal);
    }

    /**
      * simple routine that returns true if the product ID indicates
      * an MPS or LPS.
      */
    private boolean isMPSOrLPS() {
        String pid = getProductID(DEFAULT_CID);
        return( pid.equals("5a") || pid.equals("5c") );
    }

    /**
      * If it is an MPS/LPS, we do port monitoring.
      */
    public String getPage1StatsTitle() {
        if(isMPSOrLPS()) {
            return("Printer Monitoring");
        }
        return( super.getPage1StatsTitle() );
    }

    /**
      * If it is an MPS/LPS, we do port monitoring.
      */
    public String getPage1StatsBitmap() {
        if(isMPSOrLPS()) {
            return("PortMonBM");
        }
        return( super.getPage1StatsBitmap() );
    }

    /**
      * If it is an MPS/LPS, we do port monitoring.
      */
    public String getPage1StatsBitmapDir() {
        if(isMPSOrLPS()) {
            return("eps");
        }
        return( super.getPage1StatsBitmapDir() );
    }

    /**
      * If it is an MPS/LPS, we do port monitoring.
      */
    public String getPage1StatsPrompt() {
        if(isMPSOrLPS()) {
            return("Monitors the status of a printer attached\nto the "+getProductName(DEFAULT_CID)+".");
        }
        return( super.getPage1StatsPrompt() );
    }

    /***************************************************************
     * Method getHelpDatabaseName returns the name of the database
     * that has the HTML links for help.
     *
     * @return String Returns the name of the help database.
     ***************************************************************/
    protected String getHelpDatabaseName() {
        return("EPSHelpDatabase");
    } //getHelpDatabaseName


    /***************************************************************
     * Method getScriptVersion returns what version of the script
     * this is
     ***************************************************************/
    public String getScriptVersion() { return("V1.1/4"); }
    public long getScriptBuildNumber() { return(31); }




    /**************************************************************
     * Method getRequiredDorlaDexVersion returns the version of
     * DorlaDex which the script requires.
     *
     * @return String
     **************************************************************/
    protected String getRequiredDorlaDexVersion() { return("2"); }



    /**************************************************************
     * Method getMinFirmwareVersion gets the first version of the
     * firmware code which we are syntactically compatible with.
     *
     * @return String returns the Xyr/ee string representation of
     * the minimum firmware version.
     **************************************************************/
    public String getMinFirmwareVersion() {
        // This returns the same constant that getAuthenticationType hands to authentication, so
        // the two values cannot disagree.
        return(MIN_FIRMWARE_VERSION);
    } //getMinFirmwareVersion


    /**************************************************************
     * Method defCommand returns the low level command name used
     * to "lock" a value but not put it into effect.
     *
     * @return String Returns the low level command, e.g "set" or
     * "def".
     **************************************************************/
    public String defCommand() { return("def"); }


    /**************************************************************
     * Method setCommand returns the low level command name used
     * to both "lock" a value into CMOS and put it into effect.
     *
     * @return String Returns the low level command, e.g "set" or
     * "def".
     **************************************************************/
    public String setCommand() { return("set"); }


    public String purgeCommand() { return("purge"); }


    public String clearCommand() { return("clear"); }


    /**
     * Returns null in demo mode, when no reply comes back, or when the reply has no "TFTP
     * Loadhost:" label.
     */
    public String getCurrentLoadHost(int cid) {
        String res;
        try {
            res = sendCommand(cid, "list server boot");
        }
        catch(InDemoModeException e) {
            return(null);
        }
        if(res==null) {
            return(null);
        }
        int i = res.indexOf("TFTP Loadhost:");
        if(i==-1) {
            return(null);
        }
        i = i + 14;
        while(Character.isSpace(res.charAt(i))) {
            ++i;
        }
        int j = i;
        for(; !Character.isSpace(res.charAt(j)); ++j) {}
        String lh = res.substring(i,j);
        if(lh.equals("(undefined)")) {
            lh = "0.0.0.0";
        }
        return(lh);
    }


    public void setLoadHost(int cid, String newhost, boolean set)
    throws InDemoModeException {
        // def is always sent so the value is stored; set also puts it into effect and is sent only
        // when requested.
        sendCommand(cid, "def server loadhost "+newhost);
        if(set) {
            sendCommand(cid, "set server loadhost "+newhost);
        }
    }


    public String getCurrentSoftware(int cid) {
        String res;
        try {
            res = sendCommand(cid, "list server boot");
        }
        catch(InDemoModeException e) {
            return(null);
        }
        if(res==null) {
            return(null);
        }
        // 14 is also the length of "Software File:". Unlike the load host, the value runs to the
        // end of the line, so a name containing spaces is kept whole.
        int i = res.indexOf("Software File:");
        if(i==-1) {
            return(null);
        }
        i = i + 14;
        while(Character.isSpace(res.charAt(i))) {
            ++i;
        }
        int j = i;
        for(; res.charAt(j)!='\n'; ++j) {}
        String software = res.substring(i,j);
        // 15 is the length of "(default path) ", so "Software File: (default path) X.SYS\n" yields
        // "X.SYS".
        if(software.startsWith("(default path) ")) {
            software = software.substring(15);
        }
        return(software);
    }

    public void setSoftware(int cid, String newsoftware, boolean set)
    throws InDemoModeException {
        // The name is quoted so a value with spaces reaches the server as one argument.
        sendCommand(cid, "def server software \""+newsoftware+"\"");
        if(set) {
            sendCommand(cid, "set server software \""+
                newsoftware+"\"");
        }
    }


    public void rebootReload(int cid)
    throws InDemoModeException {
        sendCommand(cid, "init reload");
    }


    /**
     * Demo mode answers true. A missing reply or no "public" in the listing answers false;
     * otherwise the word after "public" is the access level, and anything but "None" in any case
     * counts as present.
     */
    public boolean checkForPublicCommunity(int cid) {
        String res;
        try {
            res = sendCommand(cid, "list snmp");
        }
        catch(InDemoModeException e) {
            return(true);
        }
        if(res==null) {
            return(false);
        }
        int i = res.indexOf("public");
        if(i==-1) {
            return(false);
        }
        // 6 is the length of "public".
        i = i + 6;
        while(Character.isSpace(res.charAt(i))) {
            ++i;
        }
        int j = i;
        for(; !Character.isSpace(res.charAt(j)); ++j) {}
        String access = res.substring(i,j);
        return(!access.equalsIgnoreCase("None"));
    }


    public void addPublicCommunity(int cid)
        throws InDemoModeException {
        // The community is stored with def and made active with set, both with read access only.
        sendCommand(cid, "def snmp community public access read");
        sendCommand(cid, "set snmp community public access read");
    }


    public void deletePublicCommunity(int cid)
        throws InDemoModeException {
        // purge and clear are issued together, the removal counterparts of the def and set pair in
        // addPublicCommunity.
        sendCommand(cid, "purge snmp public");
        sendCommand(cid, "clear snmp public");
    }


    /***************************************************************
     * Method isValidFirmwareFile determines whether a stream is
     * in a format which we think is valid, by checking the magic
     * number expected for the server's product ID.
     *
     * @param stream the stream from which to determine
     * validity.
     *
     * @return boolean Returns true if the stream looks like a
     * valid firmware file.  Unknown products return false.
     ***************************************************************/
    public boolean isValidFirmwareFile(int cid, InputStream stream)
    {
        // Product IDs are matched exactly and each maps to one of two magic values. Any ID not
        // listed is reported and rejected, so new products must be added here before firmware can
        // be loaded.
        String platform = getProductID(cid);
        Debug.report("We are going to load software to "+platform);

        // with different servers we have to check the right magic
        if( platform.equals("3a") )
        {
            return( checkMagicOfSysFile( stream, N32K_MAGIC) );
        }
        else if( platform.equals("3b") )
        {
            return( checkMagicOfSysFile( stream, N32K_MAGIC) );
        }
        else if( platform.equals("3c") )
        {
            return( checkMagicOfSysFile( stream, M68K_MAGIC ) );
        }
        else if( platform.equals("3d") )
        {
            return( checkMagicOfSysFile( stream, M68K_MAGIC ) );
        }
        else if( platform.equals("5a") )
        {
            return( checkMagicOfSysFile( stream, M68K_MAGIC ) );
        }
        else if( platform.equals("5c") )
        {
            return( checkMagicOfSysFile( stream, M68K_MAGIC ) );
        }
        else if( platform.equals("1a") ||
            platform.equals("1b") ||
            platform.equals("2a") ||
            platform.equals("2b") )
        {
            return( checkMagicOfSysFile( stream, N32K_MAGIC) );
        }
        else if( platform.equals("1c")  ||
            platform.equals("1d") ||
            platform.equals("2c") )
        {
            return( checkMagicOfSysFile( stream, M68K_MAGIC ) );
        }
        else
        {
            Debug.report( "FLOW", 0, "Unknown: "+platform);
            return(false);
        }
    }
} //EPSScript
