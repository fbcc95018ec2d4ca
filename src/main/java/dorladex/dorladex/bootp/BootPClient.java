package dorladex.dorladex.bootp;

/**
 * The window that starts a BootPServer: it is told how the assignment goes (the codes
 * BootPServer names) and is asked whether the user has cancelled.
 */
public interface BootPClient
{
    public void bootPStatus(int statusCode);

    public boolean cancelled();
}
