package dorladex.dorladex;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * An entry field for a number, followed by its units ("3 minutes"). It takes only what its
 * TypeSpec accepts.
 */
public class DecWithUnitsEntryField extends Panel implements TextListener {

    private TypeSpec spec;
    private TextField field;
    private String taken = "";      // the last entry the field took

    public DecWithUnitsEntryField(TypeSpec spec, int cols, String units) {
        this.spec = spec;
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        field = new TextField(cols);
        field.addTextListener(this);
        add(field);
        add(new Label(units));
    }

    public String getText() {
        return(field.getText());
    }

    public void setText(String text) {
        field.setText(text);
        taken = text;
    }

    // true when the entry passes the field's TypeSpec
    public boolean isValidEntry() {
        return(spec == null || spec.isValid(field.getText()));
    }

    // an entry the TypeSpec refuses is not taken: the last one taken comes back
    public void textValueChanged(TextEvent e) {
        if(isValidEntry()) {
            taken = field.getText();
        } else {
            field.setText(taken);
            field.setCaretPosition(taken.length());
        }
    }
}
