/*
 * Resizes or crops encoded image bytes and re-encodes the result. compressImg decodes with
 * bytesToImage, derives a target size from the longer side, redraws the picture into a new
 * BufferedImage and encodes it with imageToBytes. cutImage decodes only a rectangular region
 * through an ImageIO reader and encodes it the same way. The FileType constant's name serves as
 * the ImageIO format name, and in cutImage it also selects the decoder, so there it must match the
 * input.
 */
package com.elrotia.bsc.app.util;

import cn.hutool.core.io.IoUtil;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageToolUtil {


    public static enum FileType {
        JPEG,
        PNG,
        BMP,
        GIF;
    }

    /**
     * The longest side is scaled by scale, and the other side follows the source aspect ratio
     * through integer division. For example, 800x600 at 0.5 gives comBase 400, so the width
     * becomes 400 and the height 400*600/800 = 300.
     */
    public static byte[] compressImg(byte[] bytes, double scale, FileType fileType) throws IOException, InterruptedException {
        Image src = ImageToolUtil.bytesToImage(bytes);
        //图片的原高度
        int srcH = src.getHeight(null);
        //图片的原宽度
        int srcW = src.getWidth(null);
        int deskW = 0;
        int deskH = 0;
        //选取宽和高最长的一边，scale 例如 0.5 的压缩比例
        double comBase = srcH > srcW ? srcH * scale : srcW * scale;
        //原图的高宽比例
        double srcScale = (double) srcH / srcW;
        // With a scale of 1 or more, comBase is at least the longer side, so the image keeps its
        // original size and is never enlarged.
        if (srcH <= comBase && srcW <= comBase) {
            deskH = srcH;
            deskW = srcW;
            // 接下来比较一下高宽比例和压缩比例，如果压缩比例小于原图的高宽比例则按压缩比例来叠加，否则要按高宽比例来叠加，否则会失真
        } else if (srcScale < scale && 1 / srcScale <= scale) {
            // 缩略图高度大，按照缩略图的绝对高度来设置高度
            if (srcH > comBase) {
                deskH = (int) comBase;
                deskW = deskH * srcW / srcH;
            } else {
                deskW = (int) comBase;
                deskH = deskW * srcH / srcW;
            }
        } else if (srcH > srcW) {
            deskH = (int) comBase;
            deskW = deskH * srcW / srcH;
        } else {
            deskW = (int) comBase;
            deskH = deskW * srcH / srcW;
        }
        // The target has no alpha channel and a new BufferedImage starts black, so transparent PNG
        // areas come out black. A zero size, as with 800x600 at scale 0.001 where comBase is 0.8
        // and deskW casts to 0, makes this constructor throw IllegalArgumentException.
        BufferedImage tag = new BufferedImage(deskW, deskH, BufferedImage.TYPE_3BYTE_BGR);
        Graphics graphics = tag.getGraphics();
        graphics.drawImage(src, 0, 0, deskW, deskH, null);
        graphics.dispose();
        return imageToBytes(tag, fileType.name());
    }

    /**
     * Toolkit.createImage loads asynchronously; waiting on a MediaTracker blocks until loading
     * ends, so getWidth and getHeight then report real sizes rather than -1. The Label only fills
     * MediaTracker's component argument.
     */
    public static Image bytesToImage(byte[] bytes) throws InterruptedException {
        Image image = Toolkit.getDefaultToolkit().createImage(bytes);
        MediaTracker mt = new MediaTracker(new Label());
        mt.addImage(image, 0);
        mt.waitForAll();
        return image;
    }

    public static byte[] imageToBytes(BufferedImage bImage, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes;
        try {
            // When ImageIO has no writer for the format name, write returns false without writing,
            // and an empty array is returned.
            ImageIO.write(bImage, format, out);
            bytes = out.toByteArray();
        } finally {
            out.close();
        }
        return bytes;
    }

    /**
     * 裁剪
     * @param bytes 图片字节数组
     * @param width 要裁剪的宽
     * @param height 要裁剪的高
     * @param x x轴起始点
     * @param y y轴起始点
     * @param fileType 图片类型
     * @return 字节数组
     * @throws IOException
     */
    public static byte[] cutImage(byte[] bytes, int width, int height, int x, int y, FileType fileType) throws IOException {
        InputStream is = null;
        ImageInputStream iis = null;
        BufferedImage bitmap;
        ImageReader reader = null;
        try {
            //取第一个能解码该格式的 ImageReader
            Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName(fileType.name());
            // next() throws NoSuchElementException when no reader handles the format name.
            reader = it.next();
            //获取图片流
            is = new ByteArrayInputStream(bytes);
            iis = ImageIO.createImageInputStream(is);
            //true:只向前搜索，图像只按顺序读取
            reader.setInput(iis, true);
            ImageReadParam param = reader.getDefaultReadParam();
            // Only both sizes being zero selects the whole image; a single zero or negative size,
            // or a negative x or y, makes setSourceRegion throw IllegalArgumentException.
            if (height == 0 && width == 0) {
                //未指定宽高时取原图尺寸
                height = reader.getHeight(0);
                width = reader.getWidth(0);
            }
            //裁剪区域
            Rectangle rect = new Rectangle(x, y, width, height);
            param.setSourceRegion(rect);
            //bitmap 为返回图片
            bitmap = reader.read(0, param);
        } finally {
            // Closes the byte stream and the ImageInputStream and disposes the reader on both
            // success and failure.
            if (null != is) {
                is.close();
            }
            if (null != iis) {
                iis.close();
            }
            if (null != reader) {
                reader.dispose();
            }
        }
        return imageToBytes(bitmap, fileType.name());
    }

    /**
     * Manual demo: compresses a fixed local PNG to half its longer side, prints the byte count and
     * writes the result to another file.
     */
    public static void main(String[] args) throws Exception {
        byte[] bytes = ImageToolUtil.compressImg(IoUtil.readBytes(new FileInputStream("D:\\workspace\\demo\\file\\a8a9f2af-3c2f-4a3b-a11b-da6d09e0b9a4.png")), 0.5, ImageToolUtil.FileType.PNG);
        System.out.println(bytes.length);
        File file = new File("D:\\workspace\\demo\\file\\2.png");
        OutputStream output=new FileOutputStream(file);
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
        bufferedOutput.write(bytes);
        bufferedOutput.close();
    }
}
