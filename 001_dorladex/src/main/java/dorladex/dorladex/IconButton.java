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

    private String prompt;
    private Image image;
    private ActionListener target;

    public IconButton(long flags, String label, String prompt) throws NoSuchImageException {
        super(label);
        this.prompt = prompt;
        if(Script.pictureManager != null) {
            image = Script.getImage(label);
        }
    }

    public void setImage(Image img) {
        image = img;
    }

    public String getPrompt() {
        return(prompt);
    }

    public void addNotify() {
        super.addNotify();
        Container p = getParent();
        while(p != null && !(p instanceof ActionListener)) {
            p = p.getParent();
        }
        // added once; a move to another listener's container changes it
        if(p != target) {
            if(target != null) {
                removeActionListener(target);
            }
            target = (ActionListener) p;
            if(target != null) {
                addActionListener(target);
            }
        }
    }
}
