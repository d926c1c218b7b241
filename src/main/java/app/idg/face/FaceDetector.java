/*
 * Finds faces in a bitmap through the FaceDetection library and keeps the one with the largest
 * box. It can also check a face's pose against a FaceAction. Detection returns null until the
 * shared static initialized flag is true, and every call passes the shared modelParams array. Each
 * face is unpacked from a flat float array into a FaceInfo with a four-value box and six landmark
 * points. isFaceAction packs a FaceInfo back into that same 16-float layout before asking the
 * library for a pose label.
 */
package app.idg.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.telviren.innovation.ai.cv.FaceDetection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FaceDetector {
    /**
     * Shared parameters handed to every detection call; nothing in this class assigns them.
     */
    public static long[] modelParams;
    /**
     * While false, detectLargestFace returns null before any library call.
     */
    public static boolean initialized = false;

    public static FaceInfo detectLargestFace(Bitmap bitmap) {
        FaceInfo result = null;
        try {

            if (!initialized) {
                return result;
            }
            // dets[0] holds the face count, followed by 16 floats per face:
            // 4 box coordinates and 6 landmark points (x, y)
            float[] dets = new float[81];
            // dets holds 1 + 5 × 16 = 81 values; faces are read only when this call returns true.
            if (FaceDetection.a(bitmap, modelParams, 0.1f, dets)) {
                ArrayList<FaceInfo> faceInfoList = new ArrayList<>();
                // Capping at five keeps reads in range, since face 4 ends at 4 × 16 + 16 = 80. A
                // count of zero leaves the list empty, so Collections.max throws
                // NoSuchElementException and the catch returns null.
                int faceNum = Math.min((int) dets[0], 5);
                for (int i = 0; i < faceNum; i++) {
                    float[] oneFace = new float[16];
                    FaceInfo faceInfo = new FaceInfo();
                    // Starting j at 1 skips the count slot, so face i spans dets[16i + 1] to
                    // dets[16i + 16].
                    for (int j = 1; j <= 16; j++) {
                        oneFace[j - 1] = dets[i * 16 + j];
                    }
                    for (int j = 0; j < 4; j++) {
                        faceInfo.box[j] = oneFace[j];
                    }
                    for (int j = 0; j < 6; j++) {
                        faceInfo.landmarks[j] = new PointF(oneFace[4 + 2 * j], oneFace[5 + 2 * j]);
                    }
                    faceInfoList.add(faceInfo);
                }
                result = Collections.max(faceInfoList, new FaceAreaComparator());
                int[] b = result.getBoxInts();
                // The box is left, top, right, bottom, truncated to int. For a 640-wide bitmap the
                // face is kept only if left is at least 11 and right at most 629, and the same
                // margin applies to height.
                boolean isFaceInFrame = b[0] > 10 && b[2] < bitmap.getWidth() - 10 && b[1] > 10 && b[3] < bitmap.getHeight() - 10;
                if (!isFaceInFrame) return null;

            }
        } catch (Exception e) {
            Log.e("INNOVATION_AI_CV", "Error processing -> " + e);
            return null;
        }
        return result;
    }

    /**
     * Every landmark must be non-null or this throws NullPointerException. The label comparison is
     * exact and case sensitive.
     */
    public static boolean isFaceAction(FaceInfo faceInfo, FaceAction action) {

        float[] oneFace = new float[16];
        for (int j = 0; j < 4; j++) {
            oneFace[j] = faceInfo.box[j];
        }
        for (int j = 0; j < 6; j++) {
            oneFace[4 + 2 * j] = faceInfo.landmarks[j].x;
            oneFace[5 + 2 * j] = faceInfo.landmarks[j].y;
        }
        return FaceDetection.getFaceAction(oneFace).equals(action.label);
    }

    public static class FaceInfo {
        public FaceInfo() {
            // Landmark entries stay null until detectLargestFace fills them.
            box = new float[4];
            landmarks = new PointF[6];
        }

        public float[] box;
        public PointF[] landmarks;

        /**
         * Inclusive pixel span on each axis, with each side truncated before multiplying: box 10,
         * 20, 109, 219 gives 100 × 200 = 20000.
         */
        public int getArea() {
            return (int) (box[2] - box[0] + 1) * (int) (box[3] - box[1] + 1);
        }

        public int[] getBoxInts() {
            int[] ret = new int[4];
            ret[0] = (int) box[0];
            ret[1] = (int) box[1];
            ret[2] = (int) box[2];
            ret[3] = (int) box[3];
            return ret;
        }
    }

    public static class FaceAreaComparator implements Comparator<FaceInfo> {
        @Override
        public int compare(FaceInfo faceInfo1, FaceInfo faceInfo2) {
            // Subtracting as long avoids int overflow, and signum maps the difference to -1, 0 or
            // 1.
            return Long.signum((long) faceInfo1.getArea() - faceInfo2.getArea());
        }
    }
    public enum FaceAction {
        INVALID("INVALID"),
        STRAIGHT("STRAIGHT"),
        TURN_LEFT("TURN_LEFT"),
        TURN_RIGHT("TURN_RIGHT");

        /**
         * Each label equals its constant's name; isFaceAction compares it with the library's
         * result.
         */
        public String label;

        FaceAction(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
