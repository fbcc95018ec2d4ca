package dorladex.lsw;

import dorladex.dorladex.OEMInfo;
import dorladex.dorladex.ScriptInfo;

/**
	Fixed descriptive values of the LSW8F-S script family.
	*/
public class LSWScriptInfo extends ScriptInfo {
	public String getOnlineHelpURLSuffix() {
		return "lsw/"; // note trailing slash
	}
	public String getIconName() {
		return "LSW";
	}
	public String getIconLabel() {
		return "Ethernet Switches";
	}
	public String getIconBalloonString() {
		return "Click here to manage a "+OEMInfo.getCompanyName()+"\n"+
				"LSW8F-S Ethernet switch.";
	}
	public String getFamilyName() {
		return "LSW8F-S";
	}
	public String getDirectoryName() {
		return "lsw";
	}
		// The switch does not answer the servers' discovery request
	public boolean supportsIPDiscovery() {
		return false;
	}
	public int getOrderWeight() {
		return 60;
	}
}
