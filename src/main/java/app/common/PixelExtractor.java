/*
 * Scans a bitmap for saturated red, green and blue pixels and reduces each colour to a sparse list
 * of marker points ordered row by row. Pixels within 30 pixels of a stored point are dropped, and
 * a point within 30 pixels vertically of a row takes that row's y. The three lists are instance
 * fields that are never cleared, so repeated calls on one instance add to earlier results.
 */
package app.common;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PixelExtractor {
    private int pixel, red, green, blue;
    private List<int[]> pointsR = new ArrayList<>();
    private List<int[]> pointsG = new ArrayList<>();
    private List<int[]> pointsB = new ArrayList<>();

    private void addPoint(List<int[]> points, int x, int y) {
        boolean exist = false;
        for (int[] point : points) {
            // A point closer than 31 pixels on both axes to any stored point counts as already
            // found; for example (110,60) is dropped when (100,50) exists.
            if (Math.abs(point[0] - x) <= 30 && Math.abs(point[1] - y) <= 30) {
                exist = true;
                break;
            }
        }
        if (exist) return;
        if (points.size() > 0) {
            int[] p = points.get(points.size() - 1);
            // With only (100,50) stored, (200,60) is within 30 rows and to the right, so (200,50)
            // is appended; (50,90) is 40 rows lower and is appended as the start of a new row.
            if (y - p[1] > 30) {
                points.add(new int[]{x, y});
                return;
            } else if (y - p[1] <= 30 && x - p[0] > 0) {
                points.add(new int[]{x, p[1]});
                return;
            }
        }
        // Otherwise the point lies left of points already in its row and is inserted into that row
        // where x stays ascending, taking the row's y.
        for (int i = points.size() - 1; i > 0; i--) {
            if (y - points.get(i)[1] <= 30 && points.get(i)[0] > x && points.get(i - 1)[0] < x) {
                points.add(i, new int[]{x, points.get(i)[1]});
                return;
            } else if (y - points.get(i)[1] <= 30 && y - points.get(i - 1)[1] > 30) {
                points.add(i, new int[]{x, points.get(i)[1]});
                return;
            } else if (i == 1 && y - points.get(i - 1)[1] <= 30 && points.get(i - 1)[0] > x) {
                points.add(i - 1, new int[]{x, points.get(i)[1]});
                return;
            }
        }
        points.add(new int[]{x, y});
    }

    public List<int[]> extractPoints(Bitmap bitmap, boolean includeAll) {
        List<int[]> points = new ArrayList<>();
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        for (int j = 1; j <= 4; j++) {
            int[] pixels = new int[w * (h / 4)];
            // The bitmap is read in four strips of h/4 rows each, so for h = 101 the last row is
            // never scanned.
            bitmap.getPixels(pixels, 0, w, 0, (h / 4) * (j - 1), w, h / 4);
            for (int i = 0; i < h / 4; i++) {
                for (int k = 0; k < w; k++) {
                    //解析像素，按红、绿、蓝分类有色像素
                    pixel = pixels[i * w + k];
                    red = (pixel >> 16) & 0xFF;
                    green = (pixel >> 8) & 0xFF;
                    blue = pixel & 0xFF;
                    if ((red == 255 && green == 255 && blue == 255) || (red == 0 && green == 0 && blue == 0)) {
                        continue;
                    }
                    // 0xFFFF4040 has red 255 and equal green and blue of 64, so it is a red point;
                    // pale pink with green and blue of 230 or more is ignored.
                    if (red == 255 && green == blue && green < 230) {
                        addPoint(pointsR, k, i + (h / 4) * (j - 1));
                    } else if (green == 255 && red == blue && red < 230) {
                        addPoint(pointsG, k, i + (h / 4) * (j - 1));
                    } else if (blue == 255 && green == red && green < 230) {
                        addPoint(pointsB, k, i + (h / 4) * (j - 1));
                    }
                }
            }
        }
        //将结果增加到points
        points.addAll(pointsR);
        if (includeAll) {
            points.addAll(pointsG);
            points.addAll(pointsB);
        }
        Logger.log("***********共用" + points.size());
        return points;
    }
}
