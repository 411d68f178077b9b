/*
 * Checks ChartRenderer.setColorFromHex on both hex forms. A three-digit code repeats each digit,
 * so #99b becomes 0x99, 0x99, 0xbb, that is 153, 153, 187. A six-digit code is read in pairs. The
 * paint is assigned first because the method sets its colour.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Colour codes of the sky chart: "#444" is the CSS short form of "#444444". */
@RunWith(RobolectricTestRunner.class)
public class ChartRendererTest {

    @Test
    public void shortColourCodesRepeatEachDigit() {
        ChartRenderer renderer = new ChartRenderer();
        renderer.paint = new Paint();
        renderer.setColorFromHex("#99b");
        assertEquals(Color.rgb(153, 153, 187), renderer.paint.getColor());
        renderer.setColorFromHex("#ffd700");
        assertEquals(Color.rgb(255, 215, 0), renderer.paint.getColor());
    }
}
