package dorladex.eps;

import java.awt.Button;

import dorladex.eps.server.NetwareNDSCN;
import dorladex.dorladex.Debug;
import dorladex.dorladex.GBRelativePage;
import dorladex.dorladex.Page;
import dorladex.dorladex.Script;

/**
 * This page displays to the user three things:  First that the server has been licensed
 * for NetWare Directory Services (NDS).  Second, if it HASN'T been licensed, that it CAN
 * be licensed for the protocol.  This is a free license, but the user should consciously
 * make the choice when configuring their network that they need this protocol and then
 * license it.  Third, it displays a message that reports whether the user has successfully
 * licensed the protocol.  In the event that it has been licensed, the user won't have to
 * license it.
 */
public final class BSCIntNDSLicensePage extends GBRelativePage {
private boolean licensed=false;
private boolean revisit=false;

private Button licenseBTN;

/**
 * Where the action is, this displayed the prompt to the user asking them to
 * license NDS.  If the server was already licensed, the text displayed to the user
 * will reflect that.
 */
public void layoutPage() {
    // On a revisit the licensed flag is kept from the earlier layout or from buttonClicked instead
    // of being read again from the database, so a license granted on this page still shows after
    // the page is rebuilt.
    if(!revisit) {
        server.get("netware.nds.context");
        // The comparison ignores case, and any stored value other than "Yes" lays out the
        // unlicensed prompt and the License button.
        licensed=server.getItemFromDatabase("NDSIsLicensed").equalsIgnoreCase("Yes");
    }
    String prodName=server.getProductName();
    c.ipady=2;
    if(licensed) {
        addLinePrompt("This "+prodName+" is already licensed for NetWare "+"Directory Services (NDS).\nPlease click the Next button "+"below to continue.",0);
    } else {
        //First the explanation.
        c.insets.bottom=10;
        addLinePrompt("This "+prodName+" has not been licensed to use NetWare "+"Directory Services (NDS).\nIf you want to use NDS on this "+"server, you will need to license it with "+Script.getCompanyName()+".\nLicensing is provided free "+"of charge. Please click on the button below to\n"+
            "license this "+prodName+" for NDS use.",0);
        c.insets.bottom=0;
        //Now the button.
            try {
            licenseBTN=new Button("License NDS...");
            addLineComponent(licenseBTN,10);
        } catch(Exception e) {
            Debug.report("BSC NDS License page: Failed to add button.");
        }
        //Finally the instructions
        addLinePrompt("Click on the Next button below to continue.",20);
    }
}


/**
 * Just queries the protocol licensing dialog to see whether it succeeded in
 * licensing for NDS.
 */
public void buttonClicked(Object component,String actualActionCmd) {
    // The dialog's result always replaces licensed, so the flag follows the most recent attempt.
    // The server object is marked licensed before the license command is sent through the script.
    licensed=NDSRegisterDialog.register(script);
    if(licensed) {
        NetwareNDSCN.licenseNDS(server);
        NetwareNDSCN.sendLicenseCommand(script);
    }
}


/**
 * The name shown for this page.
 */
public String getDisplayName() { return "NetWare NDS License"; }

/**
 * The first arrival only records that the page has been seen. Later arrivals clear and rebuild the
 * layout so the prompt and button match the current licensed flag.
 */
public void arriveFromPrevious() {
    if(revisit) {
        removeAll();layoutPage();
    } else
        revisit=true;
}


/**
 * If licensed, we go on to the NetWare NDS page.  If not, we skip ahead to the
 * LAN Manager or LAT page if enabled, otherwise to the final page.
 */
public Page nextPage() {
    // The NDS settings page is reached only when licensed; otherwise LAN Manager is tried before
    // LAT, then the final page.
    if(licensed)
        return(getPage("BSCIntNWNDSPage"));
    else { //Not licensed.  Skip the NDS page.
        // The match is exact and case-sensitive, so only the stored value "Enabled" turns a page
        // on.
        boolean lm = server.getItemFromDatabase("BSCIntLMPage").equals("Enabled");
        boolean lat = server.getItemFromDatabase("BSCIntLATPage").equals("Enabled");
        if (lm)
            return(getPage("BSCIntLMPage"));
        else if (lat)
            return(getPage("BSCIntLATPage"));
        else
            return(getPage("dorladex.FinalIntPage"));
    }
}
public boolean validateInputs() { return(true); }
public void generateConfiguration() {
    String pageName=getClass().getName();
    server.addSummaryHeader(0,"NetWare NDS License",pageName);
    // The summary reports the flag as it stands when the configuration is generated, including a
    // license granted by the button.
    String val=(licensed?"Yes":"No");
    server.addSummaryValue(1,"NDS Licensed",val,pageName);
}
public void setDefaults() { }
}
