package dorladex.dorladex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * A row of buttons: the left ones flush left, the right ones flush right. With line set, a line
 * is drawn above them.
 */
public class ButtonPanel extends Panel {

    private boolean line;

    public ButtonPanel(boolean line, Component[] left, Component[] right) {
        this.line = line;
        setLayout(new BorderLayout());
        add("West", row(FlowLayout.LEFT, left));
        add("East", row(FlowLayout.RIGHT, right));
    }

    private Panel row(int align, Component[] comps) {
        Panel p = new Panel();
        p.setLayout(new FlowLayout(align, Script.getButtonHorizSpacing(),
                                   Script.getButtonVertSpacing()));
        for(int i = 0; comps != null && i < comps.length; i++) {
            p.add(comps[i]);
        }
        return(p);
    }

    public void paint(Graphics g) {
        if(line) {
            g.drawLine(0, 0, getSize().width, 0);
        }
        super.paint(g);
    }
}
