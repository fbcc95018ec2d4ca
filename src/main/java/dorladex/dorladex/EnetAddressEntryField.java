package dorladex.dorladex;

import java.awt.TextField;

/**
 * An entry field for an Ethernet address: six hex numbers joined by '-' or ':'.
 */
public class EnetAddressEntryField extends TextField {

    public EnetAddressEntryField() {
        super(17);
    }

    // the six numbers; NumberFormatException when the text is no Ethernet address
    public int[] getValues() {
        return(IPAddressEntryField.values(getText(), "[-:]", 6, 16));
    }
}
