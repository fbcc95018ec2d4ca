package dorladex.dorladex.reload;

/**
 * A firmware file on the FTP site: its version (such as V3.6/2), the text listed for it and
 * where it is.
 */
public class AvailableSysFile {

    public String description;
    public String version;
    public String url;
}
