/*
 * Checks FaceDetector's static entry points on drawn bitmaps: detectLargestFace picks and bounds a
 * face, while isFaceAction and FaceDetection.getFaceAction read the pose from landmark points.
 * Each test relies on startDetector having set the shared static modelParams and initialized flag
 * first. The margin test clears initialized itself, and the next @Before sets it again.
 */
package com.telviren.idg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telviren.innovation.ai.cv.FaceDetection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.idg.face.FaceDetector;

/**
 * FaceDetector's rules over the stand-in detector: the largest face, kept 10 px inside the
 * picture, at most five, none before the detector starts; and the pose from the landmarks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDetectorTest {

    /**
     * Runs before every test because FaceDetector keeps its state in static fields; without it, a
     * test that follows the one clearing initialized would find no face.
     */
    @Before
    public void startDetector() {
        FaceDetector.modelParams = FaceDetection.init();
        FaceDetector.initialized = true;
    }

    /**
     * Crops a 320 x 320 square from row 75 of a 320 x 470 face frame, so the face oval drawn at
     * rows 125 to 345 lands at rows 50 to 270 of the crop.
     */
    private static Bitmap band(Bitmap frame) {
        return Bitmap.createBitmap(frame, 0, 75, 320, 320);
    }

    @Test
    public void poseFollowsTheNoseAgainstTheEyes() {
        // A nose x of 160 + turn * 60 gives 130, 160 and 190: under the eye at x 130, midway, and
        // under the eye at x 190. Each matches the pose at the same index.
        float[] turns = {-0.5f, 0, 0.5f};
        FaceDetector.FaceAction[] poses = {FaceDetector.FaceAction.TURN_LEFT, FaceDetector.FaceAction.STRAIGHT, FaceDetector.FaceAction.TURN_RIGHT};
        for (int i = 0; i < turns.length; i++) {
            FaceDetector.FaceInfo face = FaceDetector.detectLargestFace(band(Fixtures.face(turns[i], false)));
            for (FaceDetector.FaceAction pose : poses) {
                // For each face, only the pose at the same index may be true and the other two
                // must be false.
                assertEquals(turns[i] + " " + pose, pose == poses[i], FaceDetector.isFaceAction(face, pose));
            }
        }
    }

    @Test
    public void largestFaceInsideTheMarginOnlyOnceStarted() {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Fixtures.SKIN);
        // Six 40 x 50 ovals in a row near the top, then one 100 x 140 oval that has to be picked
        // as the largest.
        for (int i = 0; i < 6; i++) {
            canvas.drawOval(20 + 60 * i, 40, 60 + 60 * i, 90, paint);
        }
        canvas.drawOval(150, 120, 250, 260, paint);
        FaceDetector.FaceInfo largest = FaceDetector.detectLargestFace(picture);
        int[] box = largest.getBoxInts();
        // The first and fourth box values must lie within 3 px of the big oval's left edge 150 and
        // its last row 259.
        assertTrue(java.util.Arrays.toString(box), Math.abs(box[0] - 150) <= 3 && Math.abs(box[3] - 259) <= 3);

        // Stretching the big oval down to 295 leaves 5 px to the 300 px bottom, inside the margin,
        // so null is expected.
        canvas.drawOval(150, 120, 250, 295, paint);
        assertNull("a face within 10 px of the edge", FaceDetector.detectLargestFace(picture));

        FaceDetector.initialized = false;
        assertNull(FaceDetector.detectLargestFace(band(Fixtures.face(0, false))));
    }

    @Test
    public void faceActionNeedsTwoEyesApart() {
        // All zeros put every point at the origin, so the first two points coincide and the answer
        // is INVALID.
        float[] noEyes = new float[16];
        assertEquals("INVALID", FaceDetection.getFaceAction(noEyes));
        float[] face = {0, 0, 100, 100, 30, 40, 70, 40, 50, 60, 35, 80, 65, 80, 50, 100};
        assertEquals("STRAIGHT", FaceDetection.getFaceAction(face));
        // Index 8 is the x of the third point, at 50, midway between the first two points' x of 30
        // and 70; moving it to 62 gives TURN_RIGHT.
        face[8] = 62;
        assertEquals("TURN_RIGHT", FaceDetection.getFaceAction(face));
    }
}
