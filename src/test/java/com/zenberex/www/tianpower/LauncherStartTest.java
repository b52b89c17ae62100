/*
 * Finds the launcher through the package manager's launch intent rather than a named class, builds
 * it with that intent, and answers whatever permission request it made by granting every requested
 * permission both on the shadow application and through onRequestPermissionsResult. Once the radio
 * reports the scan, it idles 11 s, past the ten-second scan window, and takes the radio out of
 * range before reading the list, so the rows checked are only what that scan collected. Each row
 * must match the radio's pack name and PackRadio.ADDRESS.
 */
package com.zenberex.www.tianpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bluetooth.ota.DeviceRegistry;

import com.jizhi.www.nadu.power.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import standin.pack.PackRadio;
import standin.pack.StandInPack;

/**
 * Starts the app under Robolectric, its host here, as a phone would: the application and the
 * launcher activity come from the manifest, Bluetooth is on, the stand-in pack is in range and the
 * location prompt is answered "allow". Prints what the launcher screen shows once the scan ran;
 * the README's start command runs this alone.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void startsToTheScanScreenAndListsThePack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's application must be MyApplication, since the static fields cleared below
        // belong to it.
        assertTrue(app instanceof MyApplication);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MyApplication.deviceList.clear();
        MyApplication.curSelectedDevice = null;
        DeviceRegistry.instance = null;
        PackRadio radio = new PackRadio(new StandInPack());
        radio.inRange();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        // Robolectric returns null here when the screen asked for no permission, so the next line
        // would throw.
        ShadowActivity.PermissionsRequest prompt = shadowOf(screen).getLastRequestedPermission();
        // Granted on the application first so later permission checks pass, then reported to the
        // screen as the system's answer.
        shadowOf(app).grantPermissions(prompt.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, in the same order.
        int[] allow = new int[prompt.requestedPermissions.length];
        Arrays.fill(allow, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, allow);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(radio.awaitScan(5000));
        // Eleven seconds runs past the ten-second scan window, so the scan has stopped before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        radio.outOfRange();

        ListView list = screen.findViewById(R.id.listView);
        System.out.println("Launcher screen: " + screen.getClass().getSimpleName()
                + ", button \"" + ((Button) screen.findViewById(R.id.searchBtn)).getText() + "\""
                + ", loading bar " + (screen.findViewById(R.id.loadingBar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // Exactly one row: the one pack in range.
        assertEquals(1, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            String address = ((TextView) row.findViewById(R.id.address)).getText().toString();
            System.out.println("  device: " + name + "  " + address);
            assertEquals(radio.pack.name(), name);
            assertEquals(PackRadio.ADDRESS, address);
        }
    }
}
