package dorladex.dorladex;

import java.awt.Frame;

/**
 * The status window of an IP address assignment (BootPWindow), placed over that window. The
 * window is not its owner, since it hides itself while the assignment runs.
 */
public class BootPStatusDialog extends StatusDialog {

    public BootPStatusDialog(Frame parent, int flags, String title, String text) {
        super(flags, title, text);
        setLocationRelativeTo(parent);
    }
}
