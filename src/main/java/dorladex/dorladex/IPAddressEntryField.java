package dorladex.dorladex;

import java.awt.TextField;

/**
 * An entry field for an IP address (four numbers joined by dots).
 */
public class IPAddressEntryField extends TextField {

    public IPAddressEntryField() {
        super(15);
    }

    // the four numbers; NumberFormatException when the text is no IP address
    public int[] getValues() {
        return(values(getText(), "\\.", 4, 10));
    }

    // the n numbers (0-255, in the radix given) of text split at sep
    static int[] values(String text, String sep, int n, int radix) {
        String[] parts = text.trim().split(sep, -1);
        if(parts.length != n) {
            throw new NumberFormatException("not " + n + " numbers: " + text);
        }
        int[] vals = new int[n];
        for(int i = 0; i < n; i++) {
            vals[i] = Integer.parseInt(parts[i].trim(), radix);
            if(vals[i] < 0 || vals[i] > 255) {
                throw new NumberFormatException("out of range: " + parts[i]);
            }
        }
        return(vals);
    }
}
