package dorladex.dorladex.reload;

/**
 * What a WaitForBootThread tells when the server it waits for answers again.
 */
public interface WaitForBootThreadClient {

    public void serverIsUp();
}
