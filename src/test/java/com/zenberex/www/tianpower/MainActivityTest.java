/*
 * Checks MainActivity's tab bar with no pack selected, and its read timer when the screen is
 * opened by a real connect through BleScanActivity. The first test clicks each tab and checks the
 * pager page, every button's colours and the edit and set buttons' visibility through
 * assertColours; it also checks that touches do not swipe the pager and that the edit and back
 * buttons act. The second test lets the timer send several batches of read requests, checks their
 * order and spacing, and checks that destroying the screen clears the timer field.
 */
package com.zenberex.www.tianpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import app.device.settings.BatteryStatusFragment;
import app.device.settings.CellDataFragment;
import app.device.settings.DeviceSettingsFragment;
import app.device.settings.PowerFragment;
import app.device.settings.SettingsFragment;
import bluetooth.ota.DeviceRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import standin.pack.PackRadio;
import standin.pack.StandInPack;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The opaque colour of a selected tab's background.
     */
    private static final int BLUE = Color.argb(255, 53, 194, 255);

    @Before
    public void noPackSelected() {
        MyApplication.deviceList.clear();
        MyApplication.curSelectedDevice = null;
        DeviceRegistry.instance = null;
    }

    /**
     * The selected button has white text on BLUE and every other button black on white; selected
     * -1 means no button is selected. setButton stays invisible in every state.
     */
    private static void assertColours(MainActivity a, int selected, int editVisibility) {
        for (int i = 0; i < 5; i++) {
            Button b = a.tabButtons.get(i);
            assertEquals("text " + i, i == selected ? Color.WHITE : Color.BLACK, b.getCurrentTextColor());
            assertEquals("background " + i, i == selected ? BLUE : Color.WHITE, ((ColorDrawable) b.getBackground()).getColor());
        }
        assertEquals(editVisibility, a.editButton.getVisibility());
        assertEquals(View.INVISIBLE, a.setButton.getVisibility());
    }

    @Test
    public void tabButtonsShowTheirPagesAndColourTheButtons() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        Class<?>[] order = {BatteryStatusFragment.class, CellDataFragment.class, PowerFragment.class,
                DeviceSettingsFragment.class, SettingsFragment.class};
        assertEquals(5, a.viewPager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertSame(order[i], a.pages.get(i).getClass());
            assertTrue("attached " + i, a.pages.get(i).isAdded());
        }
        assertColours(a, 0, View.INVISIBLE);

        // Visits tabs 1 to 4 and returns to 0; the edit button shows only on tab index 2 and
        // above.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            a.tabButtons.get(i).performClick();
            assertEquals(i, a.viewPager.getCurrentItem());
            assertColours(a, i, i >= 2 ? View.VISIBLE : View.INVISIBLE);
        }
        // 5 is past the last tab, so no button is coloured as selected and the edit button stays
        // visible.
        a.selectTab(5);
        assertColours(a, -1, View.VISIBLE);

        long now = SystemClock.uptimeMillis();
        // The pager returns false for a touch-down, so it handles no touch.
        assertFalse("swiping is off", a.viewPager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        a.editButton.performClick();
        assertEquals(PwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.backButton.performClick();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void withAPackSelectedTheTimerSendsTheReadRequestsEvery3sUntilDestroyed() throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PackRadio radio = new PackRadio(new StandInPack());
        radio.inRange();
        BleScanActivity scan = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        assertTrue(radio.awaitScan(5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The first row is the only pack in range.
        scan.deviceList.performItemClick(null, 0, 0);
        // Three seconds covers the 2 s connect delay and the 500 ms before the scan screen starts
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(radio.isConnected());
        // The intent the scan screen started is reused, so MainActivity opens as it would after a
        // connect.
        Intent main = shadowOf(scan).getNextStartedActivity();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // One run of the timer: eleven read requests in this order.
        List<Integer> batch = List.of(0x81, 0x82, 0x83, 0x84, 0x85, 0x88, 0x89, 0x8A, 0x87, 0x90, 0x94);
        // The first batch only syncs with the timer; the 500 ms sleep lands between runs, so
        // clearing then catches the next batch whole.
        radio.awaitCommands(11, 8000);
        Thread.sleep(500);  // between two runs
        radio.received.clear();
        assertEquals(batch, radio.awaitCommands(11, 4000));
        long first = System.currentTimeMillis();
        radio.received.clear();
        assertEquals(batch, radio.awaitCommands(11, 4000));
        // The third batch finishes over 2.5 s after the second, in line with a 3 s period.
        assertTrue(System.currentTimeMillis() - first > 2500);

        controller.pause().stop().destroy();
        assertEquals(null, controller.get().timer);
    }
}
