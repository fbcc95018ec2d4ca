/*
 * Checked exception that image lookups such as PictureManager.getImage declare.
 */
package dorladex.dorladex;

public class NoSuchImageException extends Exception {
}
