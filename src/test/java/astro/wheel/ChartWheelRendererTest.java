/*
 * Drives two parts of ChartWheelRenderer by setting its fields directly instead of laying out a
 * view: reading a colour from a hex string, and placing the outer house labels. The recording
 * canvas keeps where one given label is drawn, so the test can measure its distance from the
 * centre.
 */
package astro.wheel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartWheelRendererTest {

    @Test
    public void theShortHexFormDoublesEachDigit() {
        ChartWheelRenderer renderer = new ChartWheelRenderer(RuntimeEnvironment.getApplication());
        renderer.paint = new android.graphics.Paint();
        renderer.setColorFromHex("#4a0");
        // Each digit of the three-digit form is doubled (4 to 44, a to AA, 0 to 00) and full alpha
        // is put in front.
        assertEquals(0xFF44AA00, renderer.paint.getColor());
    }

    /** Where drawText put the text, as {x, y}. */
    public static android.graphics.Canvas recording(String text, float[] at) {
        return new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String drawn, float x, float y, android.graphics.Paint paint) {
                // Other texts are ignored. If the label is drawn more than once, the last call
                // wins.
                if (drawn.equals(text)) { at[0] = x; at[1] = y; }
            }
        };
    }

    @Test
    public void aHouseLabelBelowTheCentreSitsOnTheOuterCircle() {
        ChartWheelRenderer renderer = new ChartWheelRenderer(RuntimeEnvironment.getApplication());
        renderer.assets = RuntimeEnvironment.getApplication().getAssets();
        renderer.natalChart = new app.listeners.ChartData();
        renderer.natalChart.cusps[0] = 350; // late ascendant, early cusps: house I lies below the centre
        renderer.revolutionChart = new app.listeners.ChartData();
        // Revolution cusps are placed every 30°, starting at 10°.
        for (int i = 0; i < 12; i++) renderer.revolutionChart.cusps[i] = 10 + 30 * i;
        float[] at = new float[2];
        renderer.drawOuterRing(recording("I", at), 1000, 1000);
        // On a 1000 by 1000 canvas the centre is at 500,500, and the label must sit 470 from it,
        // give or take 1.
        assertEquals(470, Math.hypot(at[0] - 500, at[1] - 500), 1);
    }
}
