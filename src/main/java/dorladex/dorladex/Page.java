package dorladex.dorladex;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dorladex.dorladex.server.Server;

/**
 * One page of a PageWindow (an interview or a wizard). The window sets script, window and server,
 * calls setDefaults and layoutPage once, and arriveFromPrevious each time Next brings the page up.
 * On Next it asks validateInputs, then generateConfiguration, then nextPage: null ends the
 * window; the page itself keeps the window on it while a thread does the page's work, and that
 * thread then calls finishRightButtonCallback.
 */
public abstract class Page extends Panel implements ActionListener {

    protected Script script;
    protected PageWindow window;
    protected Server server;

    public abstract void layoutPage();
    public abstract String getDisplayName();
    public abstract Page nextPage();
    public abstract boolean validateInputs();
    public abstract void generateConfiguration();
    public abstract void setDefaults();

    // clicks of the page's buttons come here
    public void buttonClicked(Object target, String name) {
    }

    public void arriveFromPrevious() {
    }

    public void actionPerformed(ActionEvent evt) {
        buttonClicked(evt.getSource(), evt.getActionCommand());
    }

    /**
     * The page of that name (as for Script.buildClassName), or null when it is not part of this
     * program (the user is told).
     */
    public Page getPage(String name) {
        return(window.loadPage(name));
    }

    public void setInterviewDatabaseItem(String key, Object value) throws NoSuchMethodException {
        script.setDatabaseItem(key, value);
    }

    public Object getInterviewDatabaseItem(String key) {
        return(script.getDatabaseItem(key));
    }

    // a thread has finished this page's work: go on to next (null: the window is done)
    public void finishRightButtonCallback(Page next) {
        window.showNextPage(next);
    }
}
