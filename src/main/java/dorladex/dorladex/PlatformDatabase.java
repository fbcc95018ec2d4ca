package dorladex.dorladex;

/**
 * The products of the ETS/EPS family by product ID and name. The firmware of a product lies in
 * the FTP directory named by the product in lower case, in the file named by the product in upper
 * case with ".SYS". Unknown IDs and names give null.
 */
public class PlatformDatabase {

    private static final String platforms[][] = {
        { "1a", "EPS1" },
        { "1b", "EPS2" },
        { "1c", "EPS4" },
        { "1d", "EPS12" },
        { "2a", "EPS2p2" },
        { "2b", "EPS4p1" },
        { "2c", "ETS4p4" },
        { "3a", "ETS8" },
        { "3b", "ETS8p" },
        { "3c", "ETS16" },
        { "3d", "ETS16p" },
        { "5a", "MPS" },
        { "5c", "LPS" }
    };

    public static String getIDFromName(String name) {
        for(int i = 0; i < platforms.length; i++) {
            if(platforms[i][1].equals(name)) {
                return(platforms[i][0]);
            }
        }
        return(null);
    }

    public static String getNameFromID(String id) {
        for(int i = 0; i < platforms.length; i++) {
            if(platforms[i][0].equals(id)) {
                return(platforms[i][1]);
            }
        }
        return(null);
    }

    public static String getFtpDirectoryNameFromPlatform(String id) {
        String name = getNameFromID(id);
        if(name == null) {
            return(null);
        }
        return(name.toLowerCase());
    }

    public static String getSysFileNameFromPlatform(String id) {
        String name = getNameFromID(id);
        if(name == null) {
            return(null);
        }
        return(name.toUpperCase() + ".SYS");
    }
}
