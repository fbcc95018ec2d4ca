package dorladex.dorladex;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * An entry field for a number, followed by its units ("3 minutes").
 */
public class DecWithUnitsEntryField extends Panel {

    private TypeSpec spec;
    private TextField field;

    public DecWithUnitsEntryField(TypeSpec spec, int cols, String units) {
        this.spec = spec;
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        field = new TextField(cols);
        add(field);
        add(new Label(units));
    }

    public String getText() {
        return(field.getText());
    }

    public void setText(String text) {
        field.setText(text);
    }

    // true when the entry passes the field's TypeSpec
    public boolean isValidEntry() {
        return(spec == null || spec.isValid(field.getText()));
    }
}
