package dorladex.dorladex;

import java.awt.Panel;

/**
 * A panel shown in the centre of the script window. The window calls init, layoutPanel and
 * setupWindow each time the panel is set, then displayed; undisplayed when it is replaced. The
 * window's buttons come back to the callbacks below.
 */
public abstract class ScriptPanel extends Panel {

    protected Script script;
    protected ScriptWindow window;

    public void init(Script script, ScriptWindow window) {
        this.script = script;
        this.window = window;
    }

    public abstract void layoutPanel();

    // the window has hidden the left and right buttons and made the exit button "Menu"
    public void setupWindow() {
        window.setButton(window.rightButton, "OK", true);
    }

    public void displayed() {
    }

    public void undisplayed() {
    }

    public void helpButtonCallback() {
        script.showHelp(getClass().getName());
    }

    // default: done with this panel, back to page 1
    public void rightButtonCallback() {
        window.setScriptPanel(null);
    }

    // the main server is made when a panel or page needs it
    void needMainServer() {
        if(script.getMainServer() == null) {
            script.setMainServer((String) null, false);
        }
    }
}
