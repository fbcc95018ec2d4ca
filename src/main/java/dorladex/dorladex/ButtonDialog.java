package dorladex.dorladex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal message with a row of buttons. The answer is the label of the button clicked, or null
 * when the window is closed. Works from any thread and with a null parent.
 */
public class ButtonDialog extends Dialog implements ActionListener {

    private volatile String answer = null;

    private static Frame hiddenFrame;

    // the owner for dialogs given no parent
    static synchronized Frame ownerFrame(Frame parent) {
        if(parent != null) {
            return(parent);
        }
        if(hiddenFrame == null) {
            hiddenFrame = new Frame();
        }
        return(hiddenFrame);
    }

    private ButtonDialog(Frame parent, String title, String text, String[] labels) {
        super(ownerFrame(parent), title, true);
        setLayout(new BorderLayout());
        add("Center", new LinkLabel(text, 10, 10, 10));
        Panel bp = new Panel();
        bp.setLayout(new FlowLayout(FlowLayout.CENTER, Script.getButtonHorizSpacing(),
                                    Script.getButtonVertSpacing()));
        for(int i = 0; i < labels.length; i++) {
            Button b = new Button(labels[i]);
            b.addActionListener(this);
            bp.add(b);
        }
        add("South", bp);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });
        pack();
        setLocationRelativeTo(parent);
    }

    public void actionPerformed(ActionEvent evt) {
        answer = ((Button) evt.getSource()).getLabel();
        setVisible(false);
        dispose();
    }

    // shows the dialog and waits until it is closed
    private String ask() {
        setVisible(true);
        return(answer);
    }

    public static void Report(Frame parent, String title, String text) {
        String[] labels = { "OK" };
        new ButtonDialog(parent, title, text, labels).ask();
    }

    /**
     * Returns "Yes", "No" or null when the window is closed (callers pass withCancel false).
     */
    public static String YesNoDialog(Frame parent, String title, String text, boolean withCancel) {
        String[] labels = { "Yes", "No" };
        return(new ButtonDialog(parent, title, text, labels).ask());
    }
}
