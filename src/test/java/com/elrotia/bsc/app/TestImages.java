/*
 * Builds PNG bytes in memory. An RGB image is filled with seeded random pixels, the keyword/value
 * pairs are added as tEXt entries through the PNG metadata tree, and the first PNG writer ImageIO
 * offers encodes it.
 */
package com.elrotia.bsc.app;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * PNG files for the tests: random pixels (so the size grows with the area), with optional text
 * entries given as keyword, value, keyword, value...
 */
public final class TestImages {

    public static byte[] png(int width, int height, String... text) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The seed depends only on the size, so the same width and height always give the same
        // pixels; 40 × 40 seeds with 40 × 31 + 40 = 1280.
        Random random = new Random(width * 31L + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Random colours barely compress, so the file size tracks width × height; the
                // upload tests rely on this to get past a size limit.
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
        IIOMetadataNode entries = new IIOMetadataNode("tEXt");
        // The bound i + 1 < length drops a trailing keyword that has no value; with no text the
        // tEXt node is added empty.
        for (int i = 0; i + 1 < text.length; i += 2) {
            IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
            entry.setAttribute("keyword", text[i]);
            entry.setAttribute("value", text[i + 1]);
            entries.appendChild(entry);
        }
        root.appendChild(entries);
        // Merging into the writer's default metadata keeps its header nodes and only adds the text
        // entries.
        metadata.mergeTree("javax_imageio_png_1.0", root);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(new IIOImage(image, null, metadata));
        }
        return bytes.toByteArray();
    }
}
