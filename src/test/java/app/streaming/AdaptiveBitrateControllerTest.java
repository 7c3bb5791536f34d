package app.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveBitrateControllerTest {

    /** A controller that has seen one frame acknowledged after the given latency. */
    private static AdaptiveBitrateController withLatency(long latency) {
        AdaptiveBitrateController controller = new AdaptiveBitrateController();
        controller.recordSent(1000, 5000);
        controller.recordAcknowledged(1000, 1000 + latency);
        return controller;
    }

    @Test
    public void highLatencyHalvesTheBitrateThenHoldsIt() {
        BitrateController controller = withLatency(700);

        assertEquals(500000, controller.recommendBitrate(1000000));
        assertTrue(controller.isReduced());
        // Within 5 s of a change the current bitrate stands.
        assertEquals(500000, controller.recommendBitrate(500000));
    }

    @Test
    public void recommendationsNeedAnAckAndStayWithinTheRange() {
        assertEquals(1000000, new AdaptiveBitrateController().recommendBitrate(1000000));

        assertEquals(414720, withLatency(700).recommendBitrate(500000));
        BitrateController fast = withLatency(100);
        assertEquals(1244160, fast.recommendBitrate(1000000));
        assertFalse(fast.isReduced());

        assertThrows(IllegalArgumentException.class, () -> new AdaptiveBitrateController().setBitrateRange(10, 5));
    }
}
