package dorladex.dorladex.ipdiscovery;

/**
 * Told by an IPDiscoveryThread of each server that answers (its address and its answer) and of
 * the end of the search (code 0, or NETWORK_ERROR with the error's message).
 */
public interface DiscoveryInterface
{
    public void reportServer(String addr, String value);

    public void searchComplete(int code, String msg);
}
