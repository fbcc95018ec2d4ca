package dorladex.dorladex;

/**
 * What a script offers the external script it hosts (see Script.createExternalScript).
 */
public interface HostInterface {
}
