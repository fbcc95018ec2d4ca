package dorladex.dorladex;

public class NoSuchImageException extends Exception {

    public NoSuchImageException(String msg) {
        super(msg);
    }
}
