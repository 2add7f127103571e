/*
 * Builds a 64-bit perceptual hash of a bitmap and compares hashes bit by bit. computeHash scales
 * the image to 16x16, converts it to gray, runs a direct 2D DCT, and sets one bit for each
 * coefficient in the low-frequency 8x8 block that exceeds that block's mean excluding the DC term.
 * hammingDistance counts differing bits, so fewer differing bits mean more similar coefficient
 * patterns.
 */
package com.alsato.boost.similarphoto.finder;

import android.graphics.Bitmap;

public final class PhotoHasher {
    /**
     * Per-axis DCT scale factor: 1/√2 for frequency 0 and 1 for every other frequency.
     */
    private static double[] NORMALIZATION = new double[16];

    static {
        for (int i = 1; i < 16; i++) {
            NORMALIZATION[i] = 1.0;
        }
        NORMALIZATION[0] = 1.0 / Math.sqrt(2.0);
    }

    /**
     * 计算图片的DCT感知哈希（64位）
     *
     * @param src 原始图片
     * @return 64位哈希值（以byte[8]形式返回）
     */
    static byte[] computeHash(Bitmap src) {
        // 1. 缩放图像到16x16
        final int size = 16;
        // Uses nearest-neighbour scaling (filter false). The result may be src itself when src is
        // already 16x16, which is why recycling is guarded below.
        Bitmap bitmap = Bitmap.createScaledBitmap(src, size, size, false);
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
                gray[y * width + x] = 0xFF000000 | (luminance << 16) | (luminance << 8) | luminance;
            }
        }

        // 3. 执行16x16 DCT
        final int dctSize = 16;
        final int hashSize = 8;
        int[] dctResult = new int[dctSize * dctSize];
        // A direct transform: 16^4 = 65,536 inner steps per hash, with both cosines recomputed at
        // every step.
        for (int u = 0; u < dctSize; u++) {
            for (int v = 0; v < dctSize; v++) {
                double sum = 0;
                for (int i = 0; i < dctSize; i++) {
                    for (int j = 0; j < dctSize; j++) {
                        double cosU = Math.cos((2 * i + 1) / (2.0 * dctSize) * u * Math.PI);
                        double cosV = Math.cos((2 * j + 1) / (2.0 * dctSize) * v * Math.PI);
                        sum += cosU * cosV * gray[i * dctSize + j];
                    }
                }
                sum *= NORMALIZATION[u] * NORMALIZATION[v] / 4.0;
                // The cast truncates toward zero.
                dctResult[u * dctSize + v] = (int) sum;
            }
        }

        int sum = 0;
        for (int y = 0; y < hashSize; y++) {
            for (int x = 0; x < hashSize; x++) {
                sum += dctResult[y * dctSize + x];
            }
        }
        // Averages the 63 low-frequency coefficients, leaving out the DC term at index 0. For
        // example, a block sum of 6300 with a DC of 630 gives (6300−630)/63 = 90.
        int avgDC = (sum - dctResult[0]) / (hashSize * hashSize - 1);

        // 6. 生成64位哈希值（8字节）
        byte[] hash = new byte[8];
        for (int y = 0; y < hashSize; y++) {
            for (int x = 0; x < hashSize; x++) {
                if (dctResult[y * dctSize + x] > avgDC) {
                    // Coefficient (y,x) maps to bit y*8+x, most significant bit first within each
                    // byte. For example, (1,2) is bit 10, which lands in byte 1 at offset 5, mask
                    // 0x20.
                    int bitPosition = y * hashSize + x;
                    int byteIndex = bitPosition / 8;
                    int bitOffset = 7 - (bitPosition % 8);
                    hash[byteIndex] |= (1 << bitOffset);
                }
            }
        }

        // 7. 回收临时图像防止内存泄漏
        if (src != bitmap) {
            bitmap.recycle();
        }

        return hash;
    }

    // 计算两个哈希值的汉明距离
    public static int hammingDistance(byte[] hash1, byte[] hash2) {
        // Hashes of different lengths return −1; null arrays throw.
        if (hash1.length != hash2.length) return -1;
        int distance = 0;
        for (int i = 0; i < hash1.length; i++) {
            // The mask keeps only the 8 XOR bits, dropping sign extension, so each byte adds at
            // most 8. Two 8-byte hashes therefore differ by 0 to 64.
            int byteDiff = (hash1[i] ^ hash2[i]) & 0xFF;
            // 计算32位整数中1的数量（Java内置方法）
            distance += Integer.bitCount(byteDiff);
        }
        return distance;
    }
}
