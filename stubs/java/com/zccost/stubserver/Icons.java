package com.zccost.stubserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Part of the stand-in backend (see StubServer): the project and menu icons
 * (/icons/&lt;name&gt;_b.png and _w.png), drawn as small solid squares whose colour comes from the
 * name; the _w variant is the same colour mixed mostly with white.
 */
final class Icons {
    private static final int SIZE = 48;

    private Icons() {
    }

    static byte[] png(String name, boolean white) {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = java.awt.Color.HSBtoRGB(hue, 0.6f, 0.8f);
        if (white) {
            rgb = towardWhite(rgb, 0.8f);
        }
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static int towardWhite(int rgb, float share) {
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int channel = (rgb >> shift) & 0xff;
            channel = Math.round(channel + (255 - channel) * share);
            result |= channel << shift;
        }
        return result;
    }
}
