package dorladex.dorladex;

/**
 * The statistics a script offers on page 1: the page that shows them, opened in a window of its
 * own.
 */
public class Statistics {

    private String pageName;
    private Script script;

    public Statistics(String pageName, Script script) {
        this.pageName = pageName;
        this.script = script;
    }

    public void open() {
        script.createWindow(script.getPage1StatsTitle() + " (" + script.getServerName(Script.DEFAULT_CID) + ")",
                            pageName);
    }
}
