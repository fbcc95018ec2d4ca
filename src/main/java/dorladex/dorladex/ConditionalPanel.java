package dorladex.dorladex;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A panel headed by a checkbox; what else is in the panel can only be used while the box is
 * ticked. Callers set the layout and add the content to the panel itself.
 */
public class ConditionalPanel extends Panel implements ItemListener {

    private Checkbox box;

    public ConditionalPanel(String label) {
        box = new Checkbox(label);
        box.addItemListener(this);
        add(box);
    }

    public boolean getState() {
        return(box.getState());
    }

    public void setState(boolean state) {
        box.setState(state);
        enableContent(this, state);
    }

    public void itemStateChanged(ItemEvent e) {
        enableContent(this, box.getState());
    }

    // enables or disables every component inside c but the box
    private void enableContent(Container c, boolean state) {
        Component[] comps = c.getComponents();
        for(int i = 0; i < comps.length; i++) {
            if(comps[i] != box) {
                comps[i].setEnabled(state);
                if(comps[i] instanceof Container) {
                    enableContent((Container) comps[i], state);
                }
            }
        }
    }
}
