/*
 * Builds each screen through Robolectric's lifecycle and checks, by reflection, that every public
 * View field its code fills is non-null, then checks layout facts its listeners rely on: the
 * refresh layout wraps the list, each settings section holds its fields and buttons, the cell
 * button hides only the cell views, and the spinners and password toggle show the right text.
 * count walks a view tree to total views of one class. startMain stops MainActivity's read timer
 * after setup, since it runs on a real thread and would otherwise keep sending into later tests.
 */
package com.zenberex.www.tianpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.device.settings.CellDataFragment;
import app.device.settings.DeviceSettingsFragment;
import app.device.settings.PowerFragment;
import app.device.settings.SettingsFragment;
import bluetooth.ota.BluetoothDevice2;
import bluetooth.ota.DeviceRegistry;

import com.jizhi.www.nadu.power.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each screen of the app starts through its own code and binds every view it looks up, of the
 * class it casts to, laid out where its listeners need it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensInflateTest {

    /** Every public View field the screen's code fills from its layout is bound. */
    private static void assertBound(Object screen) throws IllegalAccessException {
        // getFields returns only public fields, inherited ones included, so private and
        // package-private views are not checked.
        for (Field f : screen.getClass().getFields()) {
            // Goes by the declared type, so a field declared as any View subclass is checked.
            if (View.class.isAssignableFrom(f.getType())) {
                assertNotNull(screen.getClass().getSimpleName() + "." + f.getName(), f.get(screen));
            }
        }
    }

    /**
     * Counts v itself when it is of the type, plus every matching descendant, recursively; a
     * LinearLayout holding two EditTexts gives 2 for EditText and 1 for LinearLayout.
     */
    private static int count(View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                n += count(g.getChildAt(i), type);
            }
        }
        return n;
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work queued during setup before the pages and fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        // its read timer runs on a real thread: stop it so it can't send into later tests
        main.stopTimer();
        return main;
    }

    @Test
    public void scanScreenBindsListSearchLoadingBarAndHome() throws Exception {
        BleScanActivity scan = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        assertBound(scan);
        // The activity's adapter is the one the list uses.
        assertSame(scan.adapter, scan.deviceList.getAdapter());
        // pull to refresh works only on the list it wraps
        assertSame(scan.refreshLayout, scan.deviceList.getParent());
        // The home button has an image set.
        assertNotNull(scan.homeButton.getDrawable());
    }

    @Test
    public void deviceRowShowsNameAndAddress() {
        BleScanActivity scan = Robolectric.buildActivity(BleScanActivity.class).setup().get();
        // A device made straight from a fixed address, never seen by a scan.
        BluetoothDevice2 dev = DeviceRegistry.getInstance().getDevice(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                BluetoothDevice2.TYPE_BLE);
        MyApplication.deviceList.add(dev);
        try {
            // the adapter fills only a LinearLayout row
            View row = scan.adapter.getView(MyApplication.deviceList.size() - 1, null, scan.deviceList);
            assertEquals("00:11:22:33:44:55",
                    ((TextView) row.findViewById(R.id.address)).getText().toString());
            // Even for a device no scan has seen, the name text is not empty.
            assertFalse(((TextView) row.findViewById(R.id.name)).getText().toString().isEmpty());
        } finally {
            // deviceList is static, so the added device is removed even when an assertion fails.
            MyApplication.deviceList.remove(dev);
        }
    }

    @Test
    public void mainScreenHasTabBarAndFivePagesWithTheirViews() throws Exception {
        MainActivity main = startMain();
        assertBound(main);
        assertEquals(5, main.viewPager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            Fragment page = main.pages.get(i);
            // All five pages have views, not only the page on screen.
            assertNotNull("page " + i, page.getView());
            assertBound(page);
        }
        View tab5 = main.pages.get(4).getView();
        // Tab 5's views exist under these ids and are of the classes its code casts to.
        assertTrue(tab5.findViewById(R.id.value_Y) instanceof TextView);
        assertTrue(tab5.findViewById(R.id.value_type) instanceof EditText);
        assertTrue(tab5.findViewById(R.id.inverter_1_type) instanceof EditText);
        assertTrue(tab5.findViewById(R.id.inverter_2_type) instanceof EditText);
    }

    @Test
    public void tabsThreeAndFourHoldEachSectionsEntries() {
        MainActivity main = startMain();
        PowerFragment tab3 = (PowerFragment) main.pages.get(2);
        LinearLayout[] s3 = {tab3.dantiLayout, tab3.zongtiLayout, tab3.dianliuLayout, tab3.wenduLayout, tab3.qitaLayout};
        // Expected entries per section, from the first section to the fifth; each section has as
        // many EditTexts as Buttons.
        int[] n3 = {6, 8, 8, 12, 8};
        DeviceSettingsFragment tab4 = (DeviceSettingsFragment) main.pages.get(3);
        LinearLayout[] s4 = {tab4.dantiLayout, tab4.zongtiLayout, tab4.dianliuLayout, tab4.temperatureLayout, tab4.otherLayout};
        int[] n4 = {6, 6, 6, 15, 4};
        for (int i = 0; i < 5; i++) {
            // an entry is a field and its button, both inside the section its title hides
            assertEquals("tab 3 section " + (i + 1), n3[i], count(s3[i], EditText.class));
            assertEquals("tab 3 section " + (i + 1), n3[i], count(s3[i], Button.class));
            assertEquals("tab 4 section " + (i + 1), n4[i], count(s4[i], EditText.class));
            assertEquals("tab 4 section " + (i + 1), n4[i], count(s4[i], Button.class));
        }
    }

    @Test
    public void cellButtonHidesTheSixteenCellsOnly() {
        CellDataFragment tab2 = (CellDataFragment) startMain().pages.get(1);
        // The first, eighth and sixteenth cells.
        TextView[] cells = {tab2.cellVoltage1, tab2.cellVoltage8, tab2.cellVoltage16};
        for (TextView c : cells) {
            assertTrue(c.isShown());
        }
        tab2.expandButton.performClick();
        for (TextView c : cells) {
            // isShown is false when a view or any ancestor is hidden; the views checked next stay
            // shown, so only the cell views are hidden.
            assertFalse(c.isShown());
        }
        assertTrue(tab2.maxVoltText.isShown());
        assertTrue(tab2.temp4Text.isShown());
        assertTrue(tab2.expandButton.isShown());
    }

    @Test
    public void spinnerRowsShowTheirChoices() {
        SettingsFragment tab5 = (SettingsFragment) startMain().pages.get(4);
        Spinner[] spinners = {tab5.typeSpinner, tab5.inverter1Spinner, tab5.inverter2Spinner};
        // The string each spinner shows for its last choice.
        int[] last = {R.string.type_H, R.string.type_inverter_1_v_7, R.string.type_inverter_2_v_13};
        for (int i = 0; i < 3; i++) {
            Spinner s = spinners[i];
            // Builds the row for the last position, getCount() - 1.
            View row = s.getAdapter().getView(s.getAdapter().getCount() - 1, null, s);
            assertEquals(tab5.getString(last[i]),
                    ((TextView) row.findViewById(R.id.typeName)).getText().toString());
        }
    }

    @Test
    public void passwordScreenStartsHiddenAndOneTapShowsThePassword() throws Exception {
        PwdActivity pwd = Robolectric.buildActivity(PwdActivity.class).setup().get();
        assertBound(pwd);
        // The password field starts masked; one click removes the mask, and the label stays
        // show_pwd.
        assertTrue(pwd.userPwdEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
        pwd.showPwdCheck.performClick();
        assertFalse(pwd.userPwdEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(pwd.getString(R.string.show_pwd), pwd.showPwdCheck.getText().toString());
    }

    @Test
    public void editScreenBindsItsViews() throws Exception {
        // Only checks that every public View field of EditActivity is bound.
        assertBound(Robolectric.buildActivity(EditActivity.class).setup().get());
    }
}
