package dorladex.dorladex;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * A page laid out line by line: each prompt or component gets a line of its own below the one
 * before, flush left. A page may change c (ipady, insets, fill...) between the lines.
 */
public abstract class GBRelativePage extends Page {

    protected GridBagConstraints c = new GridBagConstraints();
    private GridBagLayout gridbag = new GridBagLayout();

    public GBRelativePage() {
        setLayout(gridbag);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.insets.left = 10;
    }

    // a line of text ('\n' starts a new line); top is the space above it in pixels
    public void addLinePrompt(String text, int top) {
        addLineComponent(new LinkLabel(text, 0, 0, 0), top);
    }

    public void addLineComponent(Component comp, int top) {
        c.insets.top = top;
        gridbag.setConstraints(comp, c);
        add(comp);
    }
}
