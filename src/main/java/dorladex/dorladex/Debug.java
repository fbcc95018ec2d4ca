package dorladex.dorladex;

/**
 * Debug output, written to stderr. A message given a category is shown when its level is at or
 * below the level chosen for that category by the system property dorladex.debug.<CATEGORY>
 * (default 0, so level 0 always shows).
 */
public class Debug {

    public static void report(String msg) {
        System.err.println(msg);
    }

    public static void report(String category, int level, String msg) {
        if(level <= Integer.getInteger("dorladex.debug." + category, 0).intValue()) {
            System.err.println(category + ": " + msg);
        }
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace(System.err);
    }
}
