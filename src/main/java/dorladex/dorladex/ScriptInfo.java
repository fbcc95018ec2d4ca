package dorladex.dorladex;

/**
 * Fixed descriptive values of a script family: its name, icon, help and package.
 */
public abstract class ScriptInfo {
    public abstract String getOnlineHelpURLSuffix();
    public abstract String getIconName();
    public abstract String getIconLabel();
    public abstract String getIconBalloonString();
    public abstract String getFamilyName();
    // the family's package below the root package (see Script.buildClassName)
    public abstract String getDirectoryName();
    public abstract boolean supportsIPDiscovery();
    public abstract int getOrderWeight();
}
