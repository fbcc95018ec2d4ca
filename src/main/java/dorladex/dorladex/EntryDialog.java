/*
 * Lays out one label and one text field per prompt, masking fields whose TypeSpec is a password.
 * OK checks the fields in prompt order: the first one its TypeSpec refuses is reported and
 * refocused, and the dialog stays open. Once every entry passes, all texts go into responseVector.
 * Cancel and closing the window leave responseVector as the empty Vector it started with.
 * getPasswords fills in defaults and then shows the modal dialog, so it returns only after the
 * dialog closes.
 */
package dorladex.dorladex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * A modal dialog asking for one or more entries. After OK, responseVector holds the entered
 * strings in the order of the prompts; after Cancel or closing the window it is empty.
 */
public class EntryDialog extends Dialog implements ActionListener {

    /**
     * Replaced only when every entry passes on OK, so callers can treat an empty Vector as
     * cancelled.
     */
    public Vector responseVector = new Vector();

    private TextField[] fields;
    private TypeSpec[] typeSpecs;
    private String[] errorNames;
    private Button okBTN;
    private Button cancelBTN;

    // the script is not needed here: callers may pass null
    public EntryDialog(Script script, Frame parent, String title, String prompt,
                       String[] prompts, TypeSpec[] typeSpecs, String[] errorNames) {
        // With a null parent the owner is the hidden frame ButtonDialog keeps, which also makes
        // the Frame cast of getOwner in actionPerformed hold.
        super(ButtonDialog.ownerFrame(parent), title, true);
        this.typeSpecs = typeSpecs;
        this.errorNames = errorNames;
        setLayout(new BorderLayout());
        add("North", new LinkLabel(prompt, 10, 10, 0));

        Panel center = new Panel();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        center.setLayout(gb);
        c.insets.left = 10;
        c.insets.right = 10;
        c.insets.top = 5;
        c.anchor = GridBagConstraints.WEST;
        fields = new TextField[prompts.length];
        for(int i = 0; i < prompts.length; i++) {
            Label label = new Label(prompts[i]);
            // A label takes one cell and its field ends the row (REMAINDER), so each prompt gets a
            // row of its own.
            c.gridwidth = 1;
            gb.setConstraints(label, c);
            center.add(label);
            fields[i] = new TextField(20);
            // typeSpecs needs at least as many elements as prompts, or this index goes out of
            // bounds.
            if(typeSpecs[i].isPassword()) {
                fields[i].setEchoChar('*');
            }
            c.gridwidth = GridBagConstraints.REMAINDER;
            gb.setConstraints(fields[i], c);
            center.add(fields[i]);
        }
        add("Center", center);

        Panel bp = new Panel();
        bp.setLayout(new FlowLayout(FlowLayout.RIGHT, Script.getButtonHorizSpacing(),
                                    Script.getButtonVertSpacing()));
        cancelBTN = new Button("Cancel");
        okBTN = new Button("OK");
        cancelBTN.addActionListener(this);
        okBTN.addActionListener(this);
        bp.add(cancelBTN);
        bp.add(okBTN);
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

    // puts value into entry field i
    public void setPrompt(String value, int i) {
        fields[i].setText(value);
    }

    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource() == okBTN) {
            for(int i = 0; i < fields.length; i++) {
                String text = fields[i].getText();
                if(!typeSpecs[i].isValid(text)) {
                    String name = "entry";
                    // errorNames[i] must not be null; an empty name falls back to the generic
                    // wording, giving "Invalid entry.".
                    if(errorNames[i].length() > 0) {
                        name = errorNames[i];
                    }
                    ButtonDialog.Report((Frame) getOwner(), "Invalid Entry",
                                        "Invalid " + name + ".\nPlease correct it and try again.");
                    fields[i].requestFocus();
                    // Returning before dispose keeps the modal dialog open with responseVector
                    // still empty, so the user can correct the entry.
                    return;
                }
            }
            Vector res = new Vector();
            for(int i = 0; i < fields.length; i++) {
                res.addElement(fields[i].getText());
            }
            responseVector = res;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Asks for the entries (filled with defaults) and returns them; an empty Vector when
     * cancelled.
     */
    public static Vector getPasswords(Script script, Frame parent, String title, String prompt,
                                      String[] prompts, String[] defaults, TypeSpec[] typeSpecs,
                                      String[] errorNames) {
        EntryDialog dlg = new EntryDialog(script, parent, title, prompt, prompts, typeSpecs,
                                          errorNames);
        // defaults may be shorter than prompts, which leaves the later fields blank; a longer
        // array overruns fields.
        for(int i = 0; i < defaults.length; i++) {
            dlg.setPrompt(defaults[i], i);
        }
        // The dialog is modal, so this call blocks until OK with valid entries, Cancel or window
        // closing disposes it.
        dlg.setVisible(true);
        return(dlg.responseVector);
    }
}
