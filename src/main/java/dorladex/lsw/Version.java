/*
 * Constants that LSWScript returns as its script version and build number.
 */
package dorladex.lsw;

public class Version {
	public static final String value = "B1.0/403";
	public static final String date = "5/8/98";
	public static final long build = 28;
}
