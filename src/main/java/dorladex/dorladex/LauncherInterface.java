package dorladex.dorladex;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
* This interface is used to allow a script launched by an Applet
* or an Application to perform specific  applet-only actions.
* These are actions that that would not work as well with application,
* especially getCodeBase()
*/

public interface LauncherInterface
{
/**
* show a document using the applets app context.
*
* @param url a URL to show.
*/

	public void	showDocument(URL url) throws MalformedURLException;

/**
* show a document using the applets app context in the given target.
*
* @param url a URL to show.
*/

	public void	showDocument(URL url, String page) throws MalformedURLException;

/**
* save authentication info. The UI calls this so the script can save the passwords
* for use in the next session.
*
* @param authID the ID to save under (probably the product name).
* @param authInfo a vector which contains a specific order set of data for
* authentication, such as passwords, privilege levels, etc.
*/

	public void	newAuthInfo(String authID, Vector authInfo);

/**
* Return the codebase used to load this script. This may or may
* not return a valid URL if no network is involved.
*/

	public URL	getCodeBase();

/***
* return the version of the application.
*/

	public String	getVersion();

/***
* return the build number of the application.
*/

	public long getBuildNumber();

/***
* Return the name of the OEM shell running us
*/

	public String	getShellName();

/**
* Return the preferences object. If it does not exists, it is created.
*/

	public Preferences	getPreferences();

/***
* This is the URL prompt for the help at the end of links created by
* getFullyQualifiedHelpLocation(). If 0, no prompt is needed.
*/

	public String	getDefaultHelpURLPrompt();
}
