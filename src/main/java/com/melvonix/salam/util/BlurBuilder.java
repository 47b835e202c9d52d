package com.melvonix.salam.util;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java, with no RenderScript context: a box blur of the given radius, run
 * across the rows and then down the columns.
 */
public class BlurBuilder {

    /**
     * @param radius pixels averaged on each side of a pixel, 2 to 25
     * @return a new bitmap of the source's size; the source is left as it was
     */
    public static Bitmap blurredBitmap(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] rowsBlurred = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        boxBlur(pixels, rowsBlurred, width, height, 1, width, radius);
        boxBlur(rowsBlurred, pixels, height, width, width, 1, radius);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Sets each pixel of each line to the mean of the pixels within the radius along that line,
     * keeping running sums; past the ends the edge pixel counts again.
     *
     * @param length   pixels in a line
     * @param lines    number of lines
     * @param step     distance in the array between neighbours in a line
     * @param lineStep distance in the array between the starts of two lines
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sums = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sums, in[start + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (sums[0] / window) << 24 | (sums[1] / window) << 16
                        | (sums[2] / window) << 8 | (sums[3] / window);
                add(sums, in[start + clamp(i + radius + 1, length) * step], 1);
                add(sums, in[start + clamp(i - radius, length) * step], -1);
            }
        }
    }

    private static void add(int[] sums, int pixel, int sign) {
        sums[0] += sign * (pixel >>> 24);
        sums[1] += sign * ((pixel >> 16) & 0xFF);
        sums[2] += sign * ((pixel >> 8) & 0xFF);
        sums[3] += sign * (pixel & 0xFF);
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
