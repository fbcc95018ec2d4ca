package dorladex.dorladex;

/**
 * Base of a script's reboot panel. The thread doing the reboot calls finishRightButtonCallback
 * when it is over; with exitWhenDone the script ends then.
 */
public abstract class RebootScriptPanel extends ScriptPanel {

    protected boolean exitWhenDone;

    public abstract void finishRightButtonCallback();
}
