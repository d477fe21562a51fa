/*
 * Tests the device-info query chain and the DFU text lookups under Robolectric. Each query runs
 * the handler to completion on the main looper. The test then compares the opcodes sent to the
 * transport with the states reported to the callback. Refusals are configured per opcode.
 */
package app.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.dfu.DfuMessages;
import com.realsil.sdk.bbpro.core.transportlayer.SppTransportLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Realtek helpers: the device-info query over the SPP transport stand-in, and the DFU error texts. */
@RunWith(RobolectricTestRunner.class)
public class RealtekOtaTest {

    /**
     * The transport comes from getInstance. setUp clears its sent and refused records so that one
     * test's traffic cannot leak into the next.
     */
    private final SppTransportLayer device = SppTransportLayer.getInstance();
    /**
     * JUnit creates a new test instance for each method, so this list starts empty every time.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        device.sent.clear();
        device.refused.clear();
    }

    private OtaDeviceInfoHandler query() {
        OtaDeviceInfoHandler handler = new OtaDeviceInfoHandler();
        handler.init(states::add);
        handler.start();
        // Idling the main looper runs every queued step of the chain before release is called.
        shadowOf(Looper.getMainLooper()).idle();
        handler.release();
        return handler;
    }

    @Test
    public void deviceInfoQueryRunsItsChainToState16() {
        device.battery = 77;
        OtaDeviceInfoHandler handler = query();

        // The opcodes are compared in order, so any change to the chain's sequence fails here.
        assertEquals(Arrays.asList(0x0600, 0x0601, 0x060A, 0x0018), device.sent);
        assertEquals(Arrays.asList(1, 3, 2, 16), states);
        assertTrue(handler.getDeviceInfo().toString(), handler.getDeviceInfo().toString().contains("batteryLevel=77"));
    }

    @Test
    public void refusedImageSizeQueryEndsTheChain() {
        device.refused.put(0x060A, 2);
        query();

        assertEquals(Arrays.asList(0x0600, 0x0601, 0x060A), device.sent);
        // Refusing the third request removes the fourth send and state 2, but the chain still
        // reports 16.
        assertEquals(Arrays.asList(1, 3, 16), states);
    }

    @Test
    public void errorCodesGiveTheirText() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Error 0x0105(261): Invalid file (The image file is damaged or not for this device)",
                DfuMessages.getErrorText(context, 1, 261));
        assertEquals("Error 0x0013: Terminated by the device (The device closed the connection)",
                DfuMessages.getErrorText(context, 0, 19));
        // An unknown code with type 1 shows only the decimal value, followed by null texts.
        assertEquals("Error 99: null (null)", DfuMessages.getErrorText(context, 1, 99));
    }

    @Test
    public void refusedDeviceInfoQueryEndsTheChainAtOnce() {
        device.refused.put(0x0600, 2);
        query();

        assertEquals(Arrays.asList(0x0600), device.sent);
        // Refusing the first request stops the chain before any other send and reports only 16.
        assertEquals(Arrays.asList(16), states);
    }

    @Test
    public void silentNoTempModeIsTheModeItsNameStandsFor() {
        assertEquals(R.string.rtk_dfu_work_mode_silent_no_temp,
                DfuMessages.getWorkModeResId(DfuMessages.otaModes.get(3).getWorkmode()));
    }
}
