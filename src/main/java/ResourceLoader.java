import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/** Loads the image of a resource id; with keep set the image is kept for the next load. */
public final class ResourceLoader {
    private static final Hashtable kept = new Hashtable();

    static Image load(final int id) {
        return load(id, false);
    }

    static Image load(final int id, final boolean keep) {
        final Integer key = new Integer(id);
        Image image = (Image) kept.get(key);
        if (image == null) {
            try {
                image = Image.createImage(new StringBuffer("/res/").append(id).append(".png").toString());
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            if (keep) {
                kept.put(key, image);
            }
        }
        return image;
    }
}
