package dorladex.lsw;

import java.util.Vector;

import dorladex.dorladex.ButtonDialog;
import dorladex.dorladex.Maintenance;
import dorladex.dorladex.Script;
import dorladex.dorladex.Statistics;

public final class LSWScript extends Script {
	// Initialization
	protected boolean startup() {
		String prod;
		// first, make sure that we have a proper address and such
		if (getServerIPAddress(DEFAULT_CID)==null) {
			ButtonDialog.Report(getScriptWindow(), "Invalid LSW8F-S", "Invalid IP Address or LSW8F-S name.");
			return false;
		}
		
		// Else, ensure that there's a proper device out there...
		prod = getProductName(DEFAULT_CID);

		// Checked before the prefix test, because "Cancelled" would otherwise fail it and show the
		// not-found report after the user has already cancelled.
		if (prod!=null && prod.equals("Cancelled"))	{
			return false;
		} else if ((prod==null) || !prod.toUpperCase().startsWith("LSW8F")) {
			ButtonDialog.Report(getScriptWindow(), "Invalid LSW8F-S", "LSW8F-S device not found at "+getServerIPAddress(DEFAULT_CID)+".");
			return false;
		} else {
			setWindowTitle();
			return true;
		}
	}
	
		// Clean up
	protected boolean shutdown(boolean cantCancel) {
		return true;
	}
	
		// Returns a list of titles to be placed in the first page (or tab)
		// of the main JM window
	public String[] getPage1Titles() {
		// The title, bitmap, bitmap-dir and prompt arrays hold one entry per first-page button, in
		// the same order as action codes 1 and 2 in getPage1ScriptPanel.
		String[] hold={"Configuration", "Statistics/Monitoring"};
		return hold;
	}
	
		// Bitmaps for the buttons of the first page
	public String[] getPage1Bitmaps() {
		String[] bitmaps={"MaintenanceBM", "StatisticsBM"};
		return bitmaps;
	}
	public String[] getPage1BitmapDirs() {
		// One null directory for each bitmap.
		String[] hold={null,null};
		return hold;
	}
	public String[] getPage1Prompts() {
		// The product name is read again each time the prompts are built.
		String[] hold={"Configure specific parameters or modify"+
							"\nan existing configuration on this "+getProductName(DEFAULT_CID)+
							".",
							"See various statistics and the overall"+
							"\nstatus of this "+getProductName(DEFAULT_CID)+
							"."};
		return hold;
	}
	
	// Returns the name of the ScriptPanel class for the chosen
	// first page action, or null if there is none.
	public String getPage1ScriptPanel(int actionCode) {
		// Panel classes are named without a package; any code other than 1 or 2 gives null.
		if (actionCode==1)
			return "ConfigScriptPanel";
		else if (actionCode==2)
			return "StatsScriptPanel";
		else
			return null;
	}
	
	public String defCommand() {
		return null;
	}
	public String setCommand() {
		return null;
	}
	public String purgeCommand() {
		return null;
	}
	public String clearCommand() {
		return null;
	}
		// Returns the name of the authentication class
	public String getAuthenticationType(Vector otherInfo) {
		// Names XactAuthentication relative to the dorladex package.
		return "lsw.XactAuthentication";
	}
	protected String firstInitialSetup() {
		return null;
	}
	
		// Supported Maintenance Operations
	protected Maintenance createMaintenance() {
		return null;
	}
	
		// Statistics
	protected Statistics createStatistics() {
		return null;
	}
	
		// Returns help database name
	protected String getHelpDatabaseName() {
		return "LSWHelpDatabase";
	}
		// Returns the script version
	public String getScriptVersion() {
		return Version.value;
	}
	// Returns current build number as a long
	public long getScriptBuildNumber() {
		return Version.build;
	}
	protected String getRequiredDorlaDexVersion() {
		return null;
	}
	public byte[] getFirmwareFilesBytes() {
		return null;
	}
	
}
