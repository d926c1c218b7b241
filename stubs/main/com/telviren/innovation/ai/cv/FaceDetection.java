/*
 * Stand-in for the native face detector that FaceDetector calls. It finds a face as a region
 * that stands out from the picture's background, and places six landmarks (eyes, nose, mouth
 * corners, chin) from the dark marks it sees inside that region.
 */
package com.telviren.innovation.ai.cv;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FaceDetection {
    /** Longest side of the grid the picture is sampled on. */
    private static final int GRID = 160;

    /**
     * Starts the detector; the answer is the model parameters that a() takes: the smallest face
     * in grid cells and the colour distance that sets a pixel apart.
     */
    public static long[] init() {
        return new long[]{40, 60};
    }

    /**
     * Writes the face count into dets[0], then 16 floats per face, largest first: the box (left,
     * top, right, bottom) and six landmarks (x, y). threshold is the least share of its box a
     * face must fill. Returns false when there is nothing to look at.
     */
    public static boolean a(Bitmap bitmap, long[] params, float threshold, float[] dets) {
        if (bitmap == null || bitmap.isRecycled() || params == null || params.length < 2) {
            return false;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int step = Math.max(1, (Math.max(width, height) + GRID - 1) / GRID);
        int gw = width / step, gh = height / step;
        if (gw < 3 || gh < 3) {
            return false;
        }
        int[] row = new int[width];
        int[] grid = new int[gw * gh];
        for (int y = 0; y < gh; y++) {
            bitmap.getPixels(row, 0, width, 0, y * step, width, 1);
            for (int x = 0; x < gw; x++) {
                grid[y * gw + x] = row[x * step];
            }
        }
        int background = borderColour(grid, gw, gh);
        boolean[] apart = new boolean[grid.length];
        for (int i = 0; i < grid.length; i++) {
            apart[i] = distance(grid[i], background) > params[1];
        }
        List<int[]> faces = new ArrayList<>();
        int[] label = new int[grid.length];
        int[] queue = new int[grid.length];
        for (int start = 0; start < grid.length; start++) {
            if (!apart[start] || label[start] != 0) {
                continue;
            }
            // one region: flood fill, keeping its box
            int head = 0, tail = 0, count = 0;
            int left = gw, top = gh, right = -1, bottom = -1;
            queue[tail++] = start;
            label[start] = faces.size() + 1;
            while (head < tail) {
                int i = queue[head++], x = i % gw, y = i / gw;
                count++;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                int[] next = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1};
                for (int n : next) {
                    if (n >= 0 && apart[n] && label[n] == 0) {
                        label[n] = label[start];
                        queue[tail++] = n;
                    }
                }
            }
            float fill = count / (float) ((right - left + 1) * (bottom - top + 1));
            if (count >= params[0] && fill >= threshold) {
                faces.add(new int[]{count, left, top, right, bottom, label[start]});
            } else {
                faces.add(null);
            }
        }
        List<int[]> kept = new ArrayList<>();
        for (int[] face : faces) {
            if (face != null) {
                kept.add(face);
            }
        }
        kept.sort((p, q) -> q[0] - p[0]);
        int n = Math.min(kept.size(), (dets.length - 1) / 16);
        dets[0] = n;
        for (int k = 0; k < n; k++) {
            float[] face = landmarks(grid, label, gw, kept.get(k), params[1]);
            for (int j = 0; j < 16; j++) {
                dets[1 + k * 16 + j] = face[j] * step;
            }
        }
        return true;
    }

    /**
     * STRAIGHT when the nose sits within a fifth of the eyes' distance from their middle,
     * TURN_LEFT / TURN_RIGHT when it sits further left / right, INVALID without two eyes apart.
     */
    public static String getFaceAction(float[] face) {
        float eyeDistance = face[6] - face[4];
        if (eyeDistance <= 0) {
            return "INVALID";
        }
        float offset = (face[8] - (face[4] + face[6]) / 2) / eyeDistance;
        if (offset < -0.2f) {
            return "TURN_LEFT";
        }
        if (offset > 0.2f) {
            return "TURN_RIGHT";
        }
        return "STRAIGHT";
    }

    private static int borderColour(int[] grid, int gw, int gh) {
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                if (x == 0 || y == 0 || x == gw - 1 || y == gh - 1) {
                    int c = grid[y * gw + x];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
            }
        }
        return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    private static int distance(int c1, int c2) {
        return Math.abs(((c1 >> 16) & 0xff) - ((c2 >> 16) & 0xff))
                + Math.abs(((c1 >> 8) & 0xff) - ((c2 >> 8) & 0xff))
                + Math.abs((c1 & 0xff) - (c2 & 0xff));
    }

    /**
     * Box and landmarks in grid cells. The marks are the region's cells that differ from its
     * middle cell's colour: the upper band gives the eyes (left and right halves), the middle
     * band the nose, the lower band the mouth corners. A band with no mark keeps its place on
     * the face's middle line; the chin is the bottom middle.
     */
    private static float[] landmarks(int[] grid, int[] label, int gw, int[] face, long apart) {
        int left = face[1], top = face[2], right = face[3], bottom = face[4];
        float cx = (left + right) / 2f, h = bottom - top + 1;
        int skin = grid[Math.round(top + h * 0.55f) * gw + left + (right - left) / 4];
        float[] sums = new float[9];
        float mouthLeft = cx, mouthRight = cx, mouthY = top + h * 0.8f;
        boolean mouth = false;
        for (int y = top; y <= bottom; y++) {
            float band = (y - top) / h;
            for (int x = left; x <= right; x++) {
                int i = y * gw + x;
                if (label[i] != face[5] || distance(grid[i], skin) <= apart) {
                    continue;
                }
                if (band >= 0.2f && band < 0.5f) {
                    int eye = x < cx ? 0 : 3;
                    sums[eye] += x;
                    sums[eye + 1] += y;
                    sums[eye + 2]++;
                } else if (band >= 0.5f && band < 0.7f) {
                    sums[6] += x;
                    sums[7] += y;
                    sums[8]++;
                } else if (band >= 0.7f && band < 0.9f) {
                    mouthLeft = mouth ? Math.min(mouthLeft, x) : x;
                    mouthRight = mouth ? Math.max(mouthRight, x) : x;
                    mouthY = y;
                    mouth = true;
                }
            }
        }
        float eyeY = top + h * 0.35f;
        return new float[]{left, top, right, bottom,
                sums[2] > 0 ? sums[0] / sums[2] : cx, sums[2] > 0 ? sums[1] / sums[2] : eyeY,
                sums[5] > 0 ? sums[3] / sums[5] : cx, sums[5] > 0 ? sums[4] / sums[5] : eyeY,
                sums[8] > 0 ? sums[6] / sums[8] : cx, sums[8] > 0 ? sums[7] / sums[8] : top + h * 0.6f,
                mouthLeft, mouthY, mouthRight, mouthY,
                cx, bottom};
    }
}
