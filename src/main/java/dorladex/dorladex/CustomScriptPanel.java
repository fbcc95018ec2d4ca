package dorladex.dorladex;

/**
 * Base of the panels a script brings for its own page-1 entries (named by getPage1ScriptPanel).
 */
public abstract class CustomScriptPanel extends ScriptPanel {
}
