package dorladex.lsw;

import java.awt.BorderLayout;

import dorladex.dorladex.CustomScriptPanel;
import dorladex.dorladex.Debug;
import dorladex.dorladex.NoSuchImageException;
import dorladex.dorladex.Script;

public class StatsScriptPanel extends CustomScriptPanel {
	StatPanel statPanel;
	// Now we need to get the scriptpanel to lay itself out
	public void layoutPanel() {
		// The panel is built only once, from the script's address, product name and communities as
		// they are at first layout; later layouts reuse it and keep its state.
		if (statPanel==null) {
			statPanel = new StatPanel(script.getServerIPAddress(Script.DEFAULT_CID),
											script.getProductName(Script.DEFAULT_CID),
											script.getAuthInfo(Script.DEFAULT_CID));
		}
		
		setLayout(new BorderLayout());
		add("Center", statPanel);
	}

	// we need to setup the window
	public void setupWindow() {
		// the exit button becomes a "Menu" button
		window.exitButton.setEnabled(true);
		window.exitButton.setLabel("Menu");
		try {
			window.exitButton.setImage(Script.getImage("Menu"));
		} catch (NoSuchImageException e) {
			Debug.printStackTrace(e);
		}
		
		window.exitButton.setVisible(true);
		window.exitButton.invalidate();
	}
	
	// When the panel is brought up
	public void displayed() {
		Debug.report ("StatsScriptPanel Displayed!");
	}
	// When the panel is undisplayed
	public void undisplayed() {
		Debug.report ("StatsScriptPanel Undisplayed!");
		// Stops the panel's activity when leaving; expects layoutPanel to have run first.
		statPanel.stopAll();
	}
	
	// Help dialog...
	public void helpButtonCallback() {
		// Help is looked up by the fully qualified class name.
		script.showHelp(this.getClass().getName());
	}
}
