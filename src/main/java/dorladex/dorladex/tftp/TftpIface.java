package dorladex.dorladex.tftp;

/**
 * What Tftp asks and tells while it sends a registered file.
 */
public interface TftpIface {

    // true when the transfer is to stop
    public boolean cancel();

    // percent of the file sent: 0 when the device asks for it, 100 when it has it all
    public void updateStatus(int percent);

    // the transfer failed (codes in Tftp)
    public void errorMessage(int code);
}
