package dorladex.dorladex;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Base of the program's dialogs. Clicks of the buttons inside (IconButtons find it by
 * themselves) come to buttonClicked; closing the window counts as a click of the cancel button.
 */
public class JMDialog extends Dialog implements ActionListener {

    protected Script script;
    private Button cancelButton;

    /**
     * resizable: the user may change its size; centerOnScreen: it opens in the middle of the
     * screen rather than over its parent.
     */
    public JMDialog(Frame parent, String title, boolean modal, Script script,
                    LauncherInterface app, boolean resizable, boolean centerOnScreen,
                    int w, int h) {
        super(ButtonDialog.ownerFrame(parent), title, modal);
        this.script = script;
        setBackground(Script.getBackgroundColor());
        setResizable(resizable);
        setSize(w, h);
        setLocationRelativeTo(centerOnScreen ? null : parent);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                buttonClicked(cancelButton, "Cancel");
            }
        });
    }

    public void setCancelButton(Button b) {
        cancelButton = b;
    }

    public void actionPerformed(ActionEvent evt) {
        buttonClicked(evt.getSource(), evt.getActionCommand());
    }

    // subclasses handle their buttons here; the cancel button (or none) closes the dialog
    public void buttonClicked(Object target, String label) {
        if(target == cancelButton) {
            setVisible(false);
            dispose();
        }
    }
}
