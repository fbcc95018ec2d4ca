package dorladex.dorladex;

/**
 * The script did not hand its authentication what it needs to start.
 */
public class InvalidAuthSetup extends RuntimeException {

    public InvalidAuthSetup(String msg) {
        super(msg);
    }
}
