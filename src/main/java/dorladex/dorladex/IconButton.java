package dorladex.dorladex;

import java.awt.Button;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionListener;

/**
 * A button named by its label, with the picture of that name. A plain AWT button cannot draw
 * the picture, so the label is what shows (the flags pick a picture style and change nothing).
 * Once in a window, its clicks go to the nearest enclosing page, dialog or frame that listens
 * for actions (and so to its buttonClicked).
 */
public class IconButton extends Button {

    private Image image;
    private ActionListener target;

    public IconButton(long flags, String label, String prompt) throws NoSuchImageException {
        super(label);
        if(Script.pictureManager != null) {
            image = Script.getImage(label);
        }
    }

    public void setImage(Image img) {
        image = img;
    }

    public void addNotify() {
        super.addNotify();
        Container p = getParent();
        while(p != null && !(p instanceof ActionListener)) {
            p = p.getParent();
        }
        // added once to the listener it is put under
        if(p != target) {
            target = (ActionListener) p;
            if(target != null) {
                addActionListener(target);
            }
        }
    }
}
