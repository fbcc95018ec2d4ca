package dorladex.dorladex;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Hands out the program's images by name. No art comes with the program, so each name gets a
 * blank (transparent) 32x32 placeholder.
 */
public class PictureManager {

    public Image getImage(String name) throws NoSuchImageException {
        return(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));
    }

    // dir: the family's image directory; the placeholders are the same in every one
    public Image getImage(String name, String dir) throws NoSuchImageException {
        return(getImage(name));
    }
}
