package dorladex.dorladex;

/**
 * Thrown for a request that needs the server while the script only demonstrates one.
 */
public class InDemoModeException extends Exception {

    public InDemoModeException() {
        super("No server in demo mode");
    }
}
