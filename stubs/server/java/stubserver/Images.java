// Stands in for: the image hosting behind the URLs the app's data carries (thumbnails, covers, splash and
// festival art): https://<any listed host>/<...>/<name>.png|jpg|jpeg|gif|webp
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/**
 * The file images/<host>/<path> or images/<file name> of the data folder when there is one; otherwise a small
 * generated PNG whose colour follows the path (so different URLs give different pictures), 96x96 px.
 */
final class Images {
    private Images() {}

    static boolean isImagePath(String path) {
        return path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)$");
    }

    static Answer serve(Request req) throws IOException {
        if (!req.method.equals("GET") && !req.method.equals("HEAD")) return null;
        Path dir = Data.folder().resolve("images").normalize();
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        for (Path f : new Path[] {dir.resolve(req.host + req.path).normalize(), dir.resolve(name).normalize()}) {
            if (f.startsWith(dir) && Files.isRegularFile(f)) {
                String ext = name.replaceFirst(".*\\.", "").toLowerCase().replace("jpg", "jpeg");
                return new Answer(200, "image/" + ext, Files.readAllBytes(f));
            }
        }
        return new Answer(200, "image/png", generated(req.host + req.path));
    }

    static byte[] generated(String key) throws IOException {
        int h = key.hashCode();
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((h & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.getHSBColor(((h >>> 16) & 0xffff) / 65536f, 0.6f, 0.6f));
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
