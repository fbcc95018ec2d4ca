package dorladex.dorladex;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * Hands out the program's images by name. No art comes with the program, so each name gets a
 * blank (transparent) 32x32 placeholder, made once and kept.
 */
public class PictureManager {

    private Hashtable images = new Hashtable();

    public Image getImage(String name) throws NoSuchImageException {
        if(name == null) {
            throw new NoSuchImageException("No image name given");
        }
        Image img = (Image) images.get(name);
        if(img == null) {
            img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            images.put(name, img);
        }
        return(img);
    }

    // dir: the family's image directory; the placeholders are the same in every one
    public Image getImage(String name, String dir) throws NoSuchImageException {
        return(getImage(name));
    }
}
