package dorladex.dorladex;

/**
 * The authentication lacks a value it must answer with.
 */
public class InsufficientAuthError extends RuntimeException {

    public InsufficientAuthError(String msg) {
        super(msg);
    }
}
