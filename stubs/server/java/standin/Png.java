package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Placeholder images: a small PNG of one solid colour, picked from the image's name, so different
 * images look different and the same image always looks the same.
 */
public class Png {

    private static final Map<String, byte[]> made = new HashMap<>();

    public static synchronized byte[] of(String name) throws Exception {
        byte[] png = made.get(name);
        if (png == null) {
            float hue = (name.hashCode() & 0xffff) / 65536f;
            int rgb = Color.HSBtoRGB(hue, 0.55f, 0.75f);
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 160; x++) image.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            made.put(name, png);
        }
        return png;
    }
}
