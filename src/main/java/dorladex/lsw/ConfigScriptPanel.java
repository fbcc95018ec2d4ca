package dorladex.lsw;

import java.awt.BorderLayout;

import dorladex.dorladex.CustomScriptPanel;
import dorladex.dorladex.Debug;
import dorladex.dorladex.NoSuchImageException;
import dorladex.dorladex.Script;

public class ConfigScriptPanel extends CustomScriptPanel {
	ConfigPanel configPanel;
	// Now we need to get the scriptpanel to lay itself out
	public void layoutPanel() {
		// The panel is built only once, from the script's address, product name and communities as
		// they are at first layout; later layouts reuse it and keep its state.
		if (configPanel==null) {
			configPanel = new ConfigPanel(script.getServerIPAddress(Script.DEFAULT_CID),
											script.getProductName(Script.DEFAULT_CID),
											script.getAuthInfo(Script.DEFAULT_CID));
		}
		
		setLayout(new BorderLayout());
		add("Center", configPanel);
	}

	// we need to setup the window
	public void setupWindow() {
		// the exit button becomes a "Menu" button
		window.exitButton.enable();
		window.exitButton.setLabel("Menu");
		try {
			window.exitButton.setImage(Script.getImage("Menu"));
		} catch (NoSuchImageException e) {
			Debug.printStackTrace(e);
		}
		
		window.exitButton.show();
		window.exitButton.invalidate();
	}
	
	// When the panel is brought up
	public void displayed() {
		Debug.report ("ConfigScriptPanel Displayed!");
	}
	// When the panel is undisplayed
	public void undisplayed() {
		Debug.report ("ConfigScriptPanel Undisplayed!");
		// Stops the panel's activity when leaving; expects layoutPanel to have run first.
		configPanel.stopAll();
	}
	
	// Help dialog...
	public void helpButtonCallback() {
		// Help is looked up by the fully qualified class name.
		script.showHelp(this.getClass().getName());
	}
}
