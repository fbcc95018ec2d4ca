package dorladex.dorladex;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

/**
 * Lays components out on a GridBag grid by the cells they take.
 */
public class GBGridPage {

    /**
     * Adds comp to parent over the cells of r (column x, row y, width and height in cells) with
     * the anchor and fill given; the other constraints are those of c.
     */
    public static void setToGrid(Container parent, GridBagLayout gb, GridBagConstraints c,
                                 Rectangle r, Component comp, int anchor, int fill) {
        c.gridx = r.x;
        c.gridy = r.y;
        c.gridwidth = r.width;
        c.gridheight = r.height;
        c.anchor = anchor;
        c.fill = fill;
        gb.setConstraints(comp, c);
        parent.add(comp);
    }
}
