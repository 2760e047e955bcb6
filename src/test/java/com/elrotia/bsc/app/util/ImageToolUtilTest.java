package com.elrotia.bsc.app.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.elrotia.bsc.app.TestImages;
import com.elrotia.bsc.app.util.ImageToolUtil.FileType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * compressImg needs a display: run under xvfb-run (surefire sets java.awt.headless=false).
 */
class ImageToolUtilTest {

    private static String size(byte[] image) throws IOException {
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(image));
        return read.getWidth() + "x" + read.getHeight();
    }

    @Test
    void compressImgScalesTheLongestSide() throws Exception {
        assertThat(size(ImageToolUtil.compressImg(TestImages.png(800, 600), 0.5, FileType.PNG))).isEqualTo("400x300");
        assertThat(size(ImageToolUtil.compressImg(TestImages.png(300, 600), 0.5, FileType.PNG))).isEqualTo("150x300");
        assertThat(size(ImageToolUtil.compressImg(TestImages.png(100, 100), 2.0, FileType.PNG))).isEqualTo("100x100");
    }

    @Test
    void cutImageTakesTheRegionOrTheWholeImage() throws Exception {
        byte[] image = TestImages.png(40, 30);
        assertThat(size(ImageToolUtil.cutImage(image, 10, 20, 5, 5, FileType.PNG))).isEqualTo("10x20");
        assertThat(size(ImageToolUtil.cutImage(image, 0, 0, 0, 0, FileType.PNG))).isEqualTo("40x30");
    }
}
