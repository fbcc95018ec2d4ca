/*
 * Describes what a typed-in value may be and checks it. The factory methods combine flag bits with
 * limits, and isValid tests a string against them in a fixed order, where the first kind of check
 * that applies decides the result. Flags are bits, so several may be set at once. isPassword only
 * reports the PASSWORD bit, for whoever displays the value.
 */
package dorladex.dorladex;

/**
 * The type of a value the user types in, and its check. The flags say what is accepted; min and
 * max are the limits of its length, or of its value for a decimal. With NOCHANGE an empty value
 * is accepted too (it keeps the old one).
 */
public class TypeSpec {

    public static final long DECIMAL = 0x1L;
    public static final long ALPHANUMERIC = 0x2L;
    public static final long IP_ADDRESS = 0x20L;
    public static final long PASSWORD = 0x100L;          // echoed as '*'
    public static final long NOCHANGE = 0x200L;
    public static final long FIRMWARE_VERSION = 0x800L;  // e.g. V3.5/1 or B2.1/101
    public static final long DNS_HOST = 0x10000L;        // with IP_ADDRESS: either (65568)

    private long flags;
    private long min;
    private long max;
    private String extraChars = "";

    public TypeSpec(long flags) {
        // With no limits the length check in isValid passes for any string, since a length is
        // never below 0 nor above Long.MAX_VALUE.
        this(flags, 0L, Long.MAX_VALUE);
    }

    public TypeSpec(long flags, long min, long max) {
        this.flags = flags;
        this.min = min;
        this.max = max;
    }

    public static TypeSpec fullhost(int minLen, int maxLen, boolean nochange) {
        return(new TypeSpec(DNS_HOST | (nochange ? NOCHANGE : 0L), minLen, maxLen));
    }

    public static TypeSpec alphanumericpassword(boolean nochange, int minLen, int maxLen) {
        return(new TypeSpec(ALPHANUMERIC | PASSWORD | (nochange ? NOCHANGE : 0L),
                            minLen, maxLen));
    }

    // extraChars: other characters accepted besides letters and digits (null: none)
    public static TypeSpec alphanumeric(int minLen, int maxLen, String extraChars) {
        TypeSpec ts = new TypeSpec(ALPHANUMERIC, minLen, maxLen);
        // null leaves the default empty set, so only ASCII letters and digits pass; for example,
        // extraChars "-_" also accepts "my-host_1".
        if(extraChars != null) {
            ts.extraChars = extraChars;
        }
        return(ts);
    }

    public static TypeSpec decimal(long min, long max) {
        return(new TypeSpec(DECIMAL, min, max));
    }

    public boolean isPassword() {
        return((flags & PASSWORD) != 0);
    }

    public boolean isValid(String value) {
        if(value == null) {
            return(false);
        }
        // An empty value with NOCHANGE passes before any other check, even when min would reject
        // its length.
        if(value.length() == 0 && (flags & NOCHANGE) != 0) {
            return(true);
        }
        // For a decimal, min and max bound the parsed value and the length check below is skipped:
        // decimal(1, 65535) accepts "80" but rejects "0", "70000" and "8a".
        if((flags & DECIMAL) != 0) {
            try {
                long v = Long.parseLong(value);
                return(v >= min && v <= max);
            } catch(NumberFormatException e) {
                return(false);
            }
        }
        if(value.length() < min || value.length() > max) {
            return(false);
        }
        if((flags & FIRMWARE_VERSION) != 0) {
            try {
                // The value is compared with itself only to see whether the version comparison can
                // parse it; any RuntimeException it throws rejects the value.
                Script.lantronixVersionCompare(value, value);
                return(true);
            } catch(RuntimeException e) {
                return(false);
            }
        }
        // When either address flag is set, the result is decided here, so ALPHANUMERIC below is
        // not applied as well; with both flags, a value passes as an IP address or as a host name.
        if((flags & (IP_ADDRESS | DNS_HOST)) != 0) {
            return(((flags & IP_ADDRESS) != 0 && isIPAddress(value)) ||
                   ((flags & DNS_HOST) != 0 && isHostName(value)));
        }
        if((flags & ALPHANUMERIC) != 0) {
            for(int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if(!isAlnum(c) && extraChars.indexOf(c) == -1) {
                    return(false);
                }
            }
        }
        return(true);
    }

    private static boolean isAlnum(char c) {
        return((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'));
    }

    // four decimal numbers 0-255 separated by dots
    private static boolean isIPAddress(String value) {
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." splits into five parts and is
        // rejected, where a plain split would drop the last empty part and leave four.
        String parts[] = value.split("\\.", -1);
        if(parts.length != 4) {
            return(false);
        }
        for(int i = 0; i < 4; i++) {
            if(parts[i].length() < 1 || parts[i].length() > 3) {
                return(false);
            }
            for(int j = 0; j < parts[i].length(); j++) {
                if(!Character.isDigit(parts[i].charAt(j))) {
                    return(false);
                }
            }
            // At most three digits get this far, so parseInt cannot overflow: "256" fails, while
            // "010" passes as 10.
            if(Integer.parseInt(parts[i]) > 255) {
                return(false);
            }
        }
        return(true);
    }

    // labels of letters, digits and '-' separated by single dots
    private static boolean isHostName(String value) {
        // Each dot must lie between two characters, so "a.b" passes while ".a", "a." and "a..b"
        // fail; a '-' may stand anywhere.
        if(value.startsWith(".") || value.endsWith(".") || value.indexOf("..") != -1) {
            return(false);
        }
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if(!isAlnum(c) && c != '-' && c != '.') {
                return(false);
            }
        }
        return(true);
    }
}
