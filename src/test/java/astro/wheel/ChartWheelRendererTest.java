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
        assertEquals(0xFF44AA00, renderer.paint.getColor());
    }
}
