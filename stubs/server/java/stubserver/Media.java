// Replacement backend stand-in for the app's server: media made by code (WAV tones as real PCM,
// solid-colour PNG covers, captcha pictures, thumbnails) with java.awt in headless mode.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

final class Media {
    private Media() {
    }

    static final int SAMPLE_RATE = 8000;

    /** 16-bit mono PCM WAV: two alternating notes (base and a major third up), half a second each. */
    static byte[] wavTone(double hz, int seconds) {
        int samples = SAMPLE_RATE * seconds, note = SAMPLE_RATE / 2, fade = SAMPLE_RATE / 100;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        double phase = 0;
        for (int i = 0; i < samples; i++) {
            double f = (i / note) % 2 == 0 ? hz : hz * 1.25;
            int pos = i % note;
            double env = Math.min(1.0, Math.min(pos, note - pos) / (double) fade);
            phase += 2 * Math.PI * f / SAMPLE_RATE;
            b.putShort((short) (Math.sin(phase) * env * 0.3 * Short.MAX_VALUE));
        }
        return b.array();
    }

    static byte[] solidPng(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    static Color color(String hex, String seed) {
        if (hex != null && hex.matches("#?[0-9a-fA-F]{6}")) return new Color(Integer.parseInt(hex.replace("#", ""), 16));
        return Color.getHSBColor((seed.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
    }

    // Segments a..g of a seven-segment digit, one bit each (a = bit 0).
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /** Draws the digits as strokes (no font needed) over noise lines. */
    static byte[] captchaPng(String digits, Random rnd) {
        int w = 120, h = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 244, 248));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + rnd.nextInt(80), 150 + rnd.nextInt(80), 150 + rnd.nextInt(80)));
            g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        }
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < digits.length(); i++) {
            int x = 12 + i * 27 + rnd.nextInt(4), y = 6 + rnd.nextInt(4), dw = 14, dh = 13;
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            int m = SEGMENTS[digits.charAt(i) - '0'];
            int[][] seg = {{x, y, x + dw, y}, {x + dw, y, x + dw, y + dh}, {x + dw, y + dh, x + dw, y + 2 * dh},
                    {x, y + 2 * dh, x + dw, y + 2 * dh}, {x, y + dh, x, y + 2 * dh}, {x, y, x, y + dh},
                    {x, y + dh, x + dw, y + dh}};
            for (int s = 0; s < 7; s++) if ((m >> s & 1) == 1) g.drawLine(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
        }
        g.dispose();
        return png(img);
    }

    /** A PNG no larger than max pixels on its longer side, or null when the bytes are no image. */
    static byte[] thumbnail(byte[] image, int max) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
        if (src == null) return null;
        double k = Math.min(1.0, max / (double) Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return png(dst);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
