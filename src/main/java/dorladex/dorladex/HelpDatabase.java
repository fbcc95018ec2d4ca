package dorladex.dorladex;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds the help page of a topic (a page or panel class name) and shows it: the help location
 * (or the built-in one), the family's part of the online help, then the topic's .htm file.
 */
public class HelpDatabase {

    private ScriptInfo info;
    private LauncherInterface app;
    private String helpLoc;

    public void init(ScriptInfo info, LauncherInterface app, String helpLoc) {
        this.info = info;
        this.app = app;
        this.helpLoc = helpLoc;
    }

    public String getHelpURL(String topic) {
        String base = (helpLoc != null && helpLoc.length() > 0) ? helpLoc
                      : OEMInfo.getDefaultDefaultBaseHelpURL();
        return(base + (info == null ? "" : info.getOnlineHelpURLSuffix()) + topic + ".htm");
    }

    public void setVisible(String topic) {
        setVisible(topic, null);
    }

    /**
     * thisHelp, when given, names the place within the topic's page to show.
     */
    public void setVisible(String topic, String thisHelp) {
        String where = getHelpURL(topic) + (thisHelp == null ? "" : "#" + thisHelp);
        try {
            app.showDocument(new URL(where));
        } catch(MalformedURLException e) {
            Debug.report("FLOW", 0, "HelpDatabase: bad help URL " + where + ": " + e);
        }
    }
}
