/*
 * Provides a chain of helpers for measuring sharpness: toGrayscale turns a bitmap into gray ARGB
 * ints, applyLaplacian convolves them with a 4-neighbour kernel, and computeVariance measures how
 * spread out that edge response is. Larger variance means stronger edge contrast.
 */
package com.alsato.boost.similarphoto.finder;

import android.graphics.Bitmap;

public final class ImageUtils 
{

    /**
     * 将位图转换为灰度ARGB整数数组
     */
    static int[] toGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] gray = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);

                // 提取RGB
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;

                // 灰度公式
                int luminance = (int) (0.3 * r + 0.59 * g + 0.11 * b);
                // Writes the same luminance into all three channels with full alpha, so any
                // channel byte reads back the gray value. For example, r=200, g=100, b=50 gives
                // 60+59+5.5 = 124.5, truncated to 124.
                gray[y * width + x] = 0xFF000000 | (luminance << 16) | (luminance << 8) | luminance;
            }
        }

        return gray;
    }

    /**
     * 拉普拉斯算子卷积（3x3）
     */
    static int[] applyLaplacian(int[] gray, int width, int height) {
        // The loops skip the first and last row and column, so those border pixels stay 0 and
        // still count in the variance. Images narrower or shorter than 3 pixels produce all zeros.
        int[] output = new int[width * height];

        // 拉普拉斯核（4邻域）
        int[] kernel = {
                0, -1, 0,
                -1, 4, -1,
                0, -1, 0
        };

        // 卷积操作
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int sum = 0;
                // The corner weights are 0. For gray input the red and blue bytes are equal, so
                // the different shift on this term has no effect.
                sum += ((gray[(y - 1) * width + (x - 1)] >> 16) & 0xFF) * kernel[0];
                sum += (gray[(y - 1) * width + x] & 0xFF) * kernel[1];
                sum += (gray[(y - 1) * width + (x + 1)] & 0xFF) * kernel[2];
                sum += (gray[y * width + (x - 1)] & 0xFF) * kernel[3];
                sum += (gray[y * width + x] & 0xFF) * kernel[4];
                sum += (gray[y * width + (x + 1)] & 0xFF) * kernel[5];
                sum += (gray[(y + 1) * width + (x - 1)] & 0xFF) * kernel[6];
                sum += (gray[(y + 1) * width + x] & 0xFF) * kernel[7];
                sum += (gray[(y + 1) * width + (x + 1)] & 0xFF) * kernel[8];

                // 截断到[0,255]
                sum = Math.min(255, Math.max(0, sum));
                output[y * width + x] = sum;
            }
        }

        return output;
    }

    /**
     * 计算清晰度（方差）
     */
    static double computeVariance(int[] laplacian) {
        // 计算均值
        double sum = 0;
        for (int value : laplacian) {
            sum += value;
        }
        // An empty array divides 0 by 0 here and yields NaN.
        double mean = sum / laplacian.length;

        // 计算方差
        double variance = 0;
        for (int value : laplacian) {
            variance += (value - mean) * (value - mean);
        }
        // Divides by n, so this is the population variance, not the sample variance.
        return variance / laplacian.length;
    }

}
