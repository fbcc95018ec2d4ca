/*
 * Turns each change of the checkbox's state into an ActionEvent, so listeners written for buttons
 * can also hear a checkbox or a JMCheckboxGroup radio button.
 */
package dorladex.dorladex;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Checkbox;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

/**
 * A Checkbox that also tells ActionListeners (with itself as the source) when the user changes
 * its state.
 */
public class JMCheckbox extends Checkbox {

    private ActionListener actionListener;

    public JMCheckbox(String label) {
        super(label);
        // Without this mask, processItemEvent runs only while an ItemListener is registered, so
        // action listeners alone would never be told.
        enableEvents(AWTEvent.ITEM_EVENT_MASK);
    }

    public JMCheckbox(String label, JMCheckboxGroup group) {
        super(label, group, false);
        enableEvents(AWTEvent.ITEM_EVENT_MASK);
    }

    public synchronized void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    protected void processItemEvent(ItemEvent e) {
        super.processItemEvent(e);
        // Copied once, so that a listener added meanwhile cannot change the chain between the null
        // check and the call.
        ActionListener l = actionListener;
        if(l != null) {
            l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getLabel()));
        }
    }
}
