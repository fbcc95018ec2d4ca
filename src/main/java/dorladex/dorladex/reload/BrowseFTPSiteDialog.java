/*
 * Shows a dialog listing the firmware versions found in FTP directory listings for the current
 * product, and records the URL of the version the user picks so getResultURL can return it. The
 * constructor fetches the release directory. populateList turns each directory name into a version
 * string, tags it against the running version and passes it to insertVersion, which keeps the
 * `versions` Vector and the AWT List in the same newest-first order. Ticking the checkbox fetches
 * the old-release and beta directories once into `others`, and later toggles remove or re-insert
 * those same objects. The OK button, a list action or Cancel sets resultURL and disposes the
 * dialog.
 */
package dorladex.dorladex.reload;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import dorladex.dorladex.ButtonPanel;
import dorladex.dorladex.Debug;
import dorladex.dorladex.IconButton;
import dorladex.dorladex.JMCheckbox;
import dorladex.dorladex.JMDialog;
import dorladex.dorladex.LinkLabel;
import dorladex.dorladex.NoSuchImageException;
import dorladex.dorladex.OEMInfo;
import dorladex.dorladex.Script;

public class BrowseFTPSiteDialog extends JMDialog
				 implements ActionListener, ItemListener{

	/**
	 * URL of the chosen entry, set only in buttonClicked; null after Cancel or when OK is pressed
	 * with no row selected.
	 */
	private String 		resultURL;

	private IconButton 	okBTN;
	private IconButton 	cancelBTN;

	private JMCheckbox	othersCB;

	/**
	 * Holds AvailableSysFile entries in the same order as the rows of `list`, so a list index
	 * selects its entry; insertVersion and removeSysFile change both at the same index.
	 */
	private Vector		versions;
	/**
	 * Null until the checkbox is first ticked; after that it caches every entry fetched from the
	 * old-release and beta directories, so later toggles need no new fetch.
	 */
	private Vector		others;

	private List		list;

	public BrowseFTPSiteDialog( Script script ) {

		super( script.getScriptWindow(),
		       "Browse " + Script.getCompanyName() +
		       " for " + script.getProductName(Script.DEFAULT_CID) + " firmware",
		       true,
		       script,
		       script.getApplication(),
		       false,
		       false,
		       400, 280);

		setLayout( new BorderLayout(10, 10) );

		String prompt = "Choose the version of firmware to download " +
				"from " + Script.getCompanyName() +
				" for your " + script.getProductName(Script.DEFAULT_CID) +
				" (they are listed from newest to oldest). " +
				"Firmware version " +
				script.getServerSoftwareVersion(Script.DEFAULT_CID) +
				" is currently running on " +
				script.getServerName(Script.DEFAULT_CID) +
				" (each version is marked as being " +
				"older or newer than this).";

		prompt = Script.wrapText( prompt, 60 );
		LinkLabel promptLB = new LinkLabel( prompt,
				5, 5, 0 );

		add("North", promptLB);

		Panel centerPN = new Panel();
                centerPN.setLayout( new BorderLayout(5,5) );
		list = new List();
		list.setMultipleSelections(false);
		list.addActionListener(this);
		list.addItemListener(this);

		centerPN.add("Center", list);
		othersCB = new JMCheckbox( "Include old releases and beta " +
			 		   "releases in list");
		othersCB.addActionListener(this);
		others = null;
		centerPN.add("South",othersCB);

		add("Center", centerPN);

		Component[] mainButs;
		Component[] smallButs;

		try {
			cancelBTN = new IconButton( 32L, "Cancel", "Cancel" );
			okBTN = new IconButton( 32L, "OK", "OK" );

			mainButs = null;
			smallButs = new Component[2];
			smallButs[0] = cancelBTN;
			smallButs[1] = okBTN;

			ButtonPanel bp = new ButtonPanel( false, mainButs,
							  smallButs );

			add("South", bp);

			setCancelButton( cancelBTN );

		} catch (NoSuchImageException e) {
			Debug.printStackTrace ( e );
		}

		// OK stays disabled until populateList or a user selection picks a row.
		okBTN.setEnabled(false);
		versions = new Vector();

		// Passing null for the cache means release-directory entries are never recorded in
		// `others`, so unticking the checkbox never removes them.
		populateList( OEMInfo.getReleaseDirectoryName(), true, null );

		pack();
		setVisible(true);
	}

	/**
	 * Re-inserts cached old and beta entries; insertVersion skips any whose version is already
	 * listed.
	 */
	private void populateList( Vector others )
	{
		Enumeration e = others.elements();
		while (e.hasMoreElements()) {
			AvailableSysFile item = (AvailableSysFile)e.nextElement();
			insertVersion( item );
		}
	}

	private void populateList( String directory, boolean selectFirst,
				   Vector others )
	{
		setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );

		String baseFtpUrl = OEMInfo.getBaseFirmwareURL() + directory;

		String currentVer = script.getServerSoftwareVersion(Script.DEFAULT_CID);

		try {

			String targetModel = script.getFtpDirectoryName(Script.DEFAULT_CID);
			// The listing URL is the base URL, then the directory, then the model directory name,
			// each followed by a slash.
			String directoryUrl = baseFtpUrl + "/" +
					      targetModel + "/";

			FTPDirectoryFetch dirFetch = new FTPDirectoryFetch();

			Vector versionNames;
			StringBuffer malErr = new StringBuffer();

			versionNames = dirFetch.doFetch( directoryUrl, malErr );

			if (versionNames != null) {
				for (int i=0; i<versionNames.size(); i++) {
					String rawVer = (String)versionNames.
								elementAt(i);
					Debug.report("got version = "+rawVer);

					// Example: a raw name "v5.8" has its last dot at index 2, so newVer becomes
					// "V" + "5" + "/" + "8" = "V5/8". A name with no dot makes substring throw,
					// and the catch below skips the remaining names.
					int dotIndex = rawVer.lastIndexOf(".");

					String newVer;

					// Only names starting with v or V become "V" versions; every other name gets
					// "B", which the selection loop below treats as beta.
					if (rawVer.charAt(0) == 'v' ||
					   rawVer.charAt(0) == 'V') {
						newVer = "V";
					} else {
						newVer = "B";
					}
					newVer += rawVer.substring(1,dotIndex) + "/" +
						  rawVer.substring(dotIndex+1);

					int verComp = Script.lantronixVersionCompare(
								newVer, currentVer);

					String desc = newVer;
					if ( verComp == 0 ) { // the same
						desc += " [current version]";
					} else if ( verComp < 0 ) { // was lower
						desc += " [older than " +
							currentVer + "]";
					} else { // higher
						desc += " [newer than " +
							currentVer + "]";
					}

					AvailableSysFile extFile;
					extFile = new AvailableSysFile();

					extFile.description = desc;
					extFile.version = newVer;
					extFile.url = directoryUrl + rawVer + "/" +
						      script.getFirmwareSysFileName(Script.DEFAULT_CID);

					// Entries are cached even when insertVersion rejects them as duplicates;
					// removeSysFile matches by identity, so such an entry is simply not found
					// later.
					if ( others != null ) {
						others.addElement(extFile);
					}

					insertVersion(extFile);
				}

				// Example: with rows B6/1, V5/9, V5/8 the loop stops at i=1 and selects V5/9; if
				// every row is a "B" version, i reaches the size and falls back to 0.
				if ( selectFirst ) {
					if ( versions.size() > 0 ) {
						// Make sure first one listed is not a beta
						// version

						int i;

						for (i=0; i<versions.size(); i++) {
							AvailableSysFile avf =
									(AvailableSysFile)
								versions.elementAt(i);

							if (avf.version.charAt(0) == 'V') {
								break;
							}
						}
						if ( i==versions.size() )
							i = 0;

						// A programmatic select does not fire an AWT item event, so OK is enabled
						// explicitly.
						list.select(i);

						okBTN.setEnabled(true);

					} else {
						okBTN.setEnabled(false);
					}
				}
			}

		} catch (Exception e) {
			Debug.printStackTrace(e);
		}

		setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
	}

        // Insert a new version into the vector at the correct place,
        // keeping the list sorted from newest to oldest.
	protected boolean insertVersion( AvailableSysFile newOne )
	{
		// The loop stops at the first entry older than newOne, or leaves i at the size to append.
		// Example: with V6/0 and V5/8 listed, V5/9 compares lower than V6/0 and higher than V5/8,
		// so it goes in at index 1.
		int i=0;

		for (i=0; i<versions.size(); i++) {
			AvailableSysFile avf = (AvailableSysFile)
					versions.elementAt(i);

			int verComp = Script.lantronixVersionCompare(
							newOne.version,
							avf.version );

			// Already in the list
			if ( verComp == 0 ) {
				return false;
			}
			// Bigger than the one in the list
			if ( verComp > 0 ) {
				break;
			}
		}

		// Both inserts use the same index, which keeps list rows and `versions` aligned.
		list.addItem( newOne.description, i ) ;
		versions.insertElementAt( newOne, i );

		return true;
	}

	protected void addRemoveOthers()
	{
		if ( !othersCB.getState() ) {

			Enumeration e = others.elements();
			while (e.hasMoreElements()) {
				AvailableSysFile item;
				item = (AvailableSysFile)e.nextElement();
				removeSysFile ( item );
			}

			// If the removed entries included the selected row, the top row is selected so a
			// choice remains.
			if ( list.getSelectedIndex() == -1 )
				list.select(0);
		} else {
			// The first tick fetches both directories into the new cache; later ticks re-insert
			// from it.
			if ( others == null ) {
				others = new Vector();

				populateList( OEMInfo.getOldReleaseDirectoryName(),
					      false, others );

				populateList( OEMInfo.getBetaDirectoryName(),
					      false, others );
			} else {
				populateList( others );
			}
		}
	}

	protected void removeSysFile( AvailableSysFile delFile )
	{
		for (int i=0; i<versions.size(); i++) {
			AvailableSysFile avf = (AvailableSysFile)
					versions.elementAt(i);
			// Identity comparison removes only the exact cached object, never a release entry with
			// an equal version.
			if ( avf == delFile ) {
				list.delItem(i);
				versions.removeElementAt(i);
				break;
			}
		}
	}

	public void actionPerformed(ActionEvent evt)
	{
		// An AWT List action event, such as a double-click on a row, is handled like OK.
		if ( evt.getSource() == list ) {
			buttonClicked(okBTN, null);
		} else if ( evt.getSource() == othersCB ) {
			addRemoveOthers();
		} else {
			super.actionPerformed(evt);
		}
	}

	public void itemStateChanged(ItemEvent evt)
	{
		// OK is enabled exactly while a row is selected.
		if ( evt.getStateChange() == ItemEvent.SELECTED )
			okBTN.setEnabled(true);
		else if ( evt.getStateChange() == ItemEvent.DESELECTED )
			okBTN.setEnabled(false);
	}

	public void buttonClicked( Object target, String buttonName)
	{
		if ( target == okBTN ) {
			if (list.getSelectedIndex() >= 0) {
				AvailableSysFile avf = (AvailableSysFile)
					      versions.elementAt(list.getSelectedIndex());
				resultURL = avf.url;
			} else {
				resultURL = null;
			}
		} else if ( target == cancelBTN ) {
			resultURL = null;
		}

		// Every button path hides and disposes the dialog, and resultURL has already been decided.
		setVisible(false);
		dispose();
	}

	public String getResultURL()
	{
		return resultURL;
	}
}
