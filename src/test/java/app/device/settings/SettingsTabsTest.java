/*
 * Checks the settings tabs of the main screen. Tabs at indices 2 and 3 are tested on a bare
 * MainActivity with its timer stopped and no pack. There, each of five titles toggles its section,
 * and a guarded button opens the login screen until MyApplication.isReady is set. Tab 5 runs on a
 * connected session: a pull fills its fields from the pack, and each button's frames and toast are
 * checked along with the pack fields it wrote. Every tab 5 button is then checked against the
 * login gate, bad input and a lost link.
 */
package app.device.settings;

import static app.device.settings.PackSession.idle;
import static app.device.settings.PackSession.string;
import static app.device.settings.PackSession.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.jizhi.www.nadu.power.R;
import com.zenberex.www.tianpower.MainActivity;
import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tabs 3 and 4 behind the password, and tab 5 reading from and writing to the stand-in pack. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest {

    /**
     * Reading the next started activity also removes it from Robolectric's queue, so each call
     * sees only the activity its own click started.
     */
    private static void assertOpensPassword(MainActivity main) {
        assertEquals(PwdActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabs3And4ToggleTheirSectionsAndAskForThePasswordFirst() {
        PackSession.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.stopTimer();
        int[] titles = {R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5};
        int[] sections = {R.id.danti_layout, R.id.zongti_layout, R.id.dianliu_layout, R.id.wendu_layout, R.id.qita_layout};
        // Indices 2 and 3 are the third and fourth tabs, and both pages use the same five title
        // and section ids.
        for (int tab : new int[]{2, 3}) {
            main.tabButtons.get(tab).performClick();
            idle(0);
            View page = main.pages.get(tab).getView();
            for (int i = 0; i < 5; i++) {
                View section = page.findViewById(sections[i]);
                int shown = section.getVisibility();
                page.findViewById(titles[i]).performClick();
                assertEquals("tab " + tab + " section " + i, shown == View.GONE ? View.VISIBLE : View.GONE, section.getVisibility());
                page.findViewById(titles[i]).performClick();
                assertEquals(shown, section.getVisibility());
            }
            // With isReady false, the guarded button toasts a prompt and starts the login screen.
            // With it true, the same click starts nothing; the flag is then cleared so the next
            // tab starts locked.
            page.findViewById(R.id.wendu_btn_2).performClick();
            assertEquals("请先输入密码", toast());
            assertOpensPassword(main);

            MyApplication.isReady = true;
            page.findViewById(R.id.wendu_btn_2).performClick();
            assertNull("logged in", shadowOf(main).getNextStartedActivity());
            MyApplication.isReady = false;
        }
    }

    @Test
    public void afterLoginTab5PullsFromThePackAndEachButtonSendsItsSetting() throws InterruptedException {
        PackSession s = new PackSession().connect();
        MyApplication.isReady = true;
        SettingsFragment f = s.tab(4);
        // These fields change after connect() and before the pull, so only the pull can bring
        // these values onto the page.
        s.pack.sensorType = 1;
        s.pack.x = 210;
        s.pack.inverterType1 = 3;
        s.pack.inverterType2 = 7;

        f.onRefresh();
        assertEquals(List.of(0x86, 0xA0), s.awaitFrames(2));
        idle(600);
        // The X field shows the pack's value minus 180: 210 − 180 = 30. Saving 180 later stores
        // 360, so the offset is added back on the way out.
        assertEquals("30", f.valueXEdit.getText().toString());
        // Spinner positions equal the pack's numbers: sensor type 1, and inverter types 3 and 7.
        assertEquals(1, f.typeSpinner.getSelectedItemPosition());
        assertEquals("0001", f.snEdit.getText().toString());
        assertEquals("Depot A", f.localEdit.getText().toString());
        assertEquals("Owner A", f.owerEdit.getText().toString());
        assertEquals(3, f.inverter1Spinner.getSelectedItemPosition());
        assertEquals(7, f.inverter2Spinner.getSelectedItemPosition());

        f.snEdit.setText("ND-0042");
        f.localEdit.setText("Hall B");
        f.owerEdit.setText("Owner B");
        f.wifiNameEdit.setText("lab");
        f.wifiPasswordEdit.setText("secret");
        f.domainNameEdit.setText("example.org");
        f.portEdit.setText("8080");
        f.valueXEdit.setText("180");
        f.valueZEdit.setText("-180");
        f.typeSpinner.setSelection(0);
        f.inverter1Spinner.setSelection(5);
        f.inverter2Spinner.setSelection(12);
        // One idle pass runs anything the new spinner selections posted, before the buttons read
        // them.
        idle(0);
        s.sends(f.ok1Button, List.of(0x8D, 0x8E), R.string.set_sn_success);
        s.sends(f.ok2Button, List.of(0x92, 0x93), R.string.set_local_success);
        s.sends(f.ok3Button, List.of(0x96, 0x97), R.string.set_ower_success);
        s.sends(f.ok4Button, List.of(0x98, 0x99), R.string.set_wifi_success);
        s.sends(f.ok5Button, List.of(0x9A), R.string.set_domain_name_port_success);
        // Sensor type and the X, Y and Z buttons each send a single 0x8B frame and are each
        // answered with tip_set_ok.
        for (View b : new View[]{f.setTypeButton, f.setXButton, f.setYButton, f.setZButton}) {
            s.sends(b, List.of(0x8B), R.string.tip_set_ok);
        }
        s.sends(f.setInverter1Button, List.of(0xA1), R.string.set_inverter_type_1_success);
        s.sends(f.setInverter2Button, List.of(0xA2), R.string.set_inverter_type_2_success);

        assertEquals("ND-0042", s.pack.name());
        assertArrayEquals(Arrays.copyOf("Hall B".getBytes(StandardCharsets.UTF_16), 32), s.pack.location);
        assertArrayEquals(Arrays.copyOf("Owner B".getBytes(StandardCharsets.UTF_16), 32), s.pack.owner);
        // Wi-Fi name and password are stored as default-charset bytes padded to 32, unlike the
        // UTF-16 location and owner.
        assertArrayEquals(Arrays.copyOf("lab".getBytes(), 32), s.pack.wifiName);
        assertArrayEquals(Arrays.copyOf("secret".getBytes(), 32), s.pack.wifiPassword);
        // The server field is 38 bytes: the domain padded to 32, the port text at offsets 32 to
        // 35, and two zero bytes after it.
        byte[] server = Arrays.copyOf("example.org".getBytes(), 38);
        System.arraycopy("8080".getBytes(), 0, server, 32, 4);
        assertArrayEquals(server, s.pack.server);
        assertEquals("type as picked", 0, s.pack.sensorType);
        assertEquals("X + 180", 360, s.pack.x);
        // Z is stored as entered, with no offset.
        assertEquals(-180, s.pack.z);
        assertEquals("inverter 1 as picked", 5, s.pack.inverterType1);
        assertEquals("inverter 2 as picked", 12, s.pack.inverterType2);
    }

    @Test
    public void tab5AsksForThePasswordThenRefusesBadValuesThenNeedsAPack() throws InterruptedException {
        PackSession s = new PackSession().connect();
        SettingsFragment f = s.tab(4);
        // Every button of tab 5; before login, each one must open the login screen.
        View[] buttons = {f.ok1Button, f.ok2Button, f.ok3Button, f.ok4Button, f.ok5Button, f.setTypeButton,
                f.setXButton, f.setYButton, f.setZButton, f.setInverter1Button, f.setInverter2Button};
        for (View b : buttons) {
            b.performClick();
            assertOpensPassword(s.main);
        }

        MyApplication.isReady = true;
        // Each field first gets a valid "1", so every refusal row below fails on its one changed
        // field alone. The loop puts "1" back after each row.
        EditText[] fields = {f.snEdit, f.localEdit, f.owerEdit, f.wifiNameEdit, f.wifiPasswordEdit,
                f.domainNameEdit, f.portEdit, f.valueXEdit, f.valueZEdit};
        for (EditText e : fields) {
            e.setText("1");
        }
        // Rows are field, text, button and expected toast. X is refused at −1 and 181, and Z at
        // −181 and 181; a decimal and a bare minus are also refused. The length rows use 33
        // characters for serial, Wi-Fi password and domain, 16 characters for the UTF-16 location
        // and owner, and a 7-digit port against the 6 bytes the server field leaves after the
        // domain.
        Object[][] refusals = {
                {f.snEdit, "", f.ok1Button, R.string.common_sn_tip},
                {f.localEdit, "", f.ok2Button, R.string.common_local_tip},
                {f.owerEdit, "", f.ok3Button, R.string.common_ower_tip},
                {f.wifiNameEdit, "", f.ok4Button, R.string.common_wifi_name},
                {f.wifiPasswordEdit, "", f.ok4Button, R.string.common_wifi_password},
                {f.domainNameEdit, "", f.ok5Button, R.string.common_domain_name},
                {f.portEdit, "", f.ok5Button, R.string.common_port},
                {f.valueXEdit, "181", f.setXButton, R.string.tip_2},
                {f.valueXEdit, "-1", f.setXButton, R.string.tip_2},
                {f.valueZEdit, "181", f.setZButton, R.string.tip_2},
                {f.valueZEdit, "-181", f.setZButton, R.string.tip_2},
                {f.valueXEdit, "1.5", f.setXButton, R.string.tip_2},
                {f.valueZEdit, "-", f.setZButton, R.string.tip_2},
                {f.snEdit, "ND-0001-0002-0003-0004-0005-00006", f.ok1Button, R.string.common_2},
                {f.localEdit, "Loading Bay 1234", f.ok2Button, R.string.common_2},
                {f.owerEdit, "Kowalski & Sons!", f.ok3Button, R.string.common_2},
                {f.wifiPasswordEdit, "correct-horse-battery-staple-2024", f.ok4Button, R.string.common_2},
                {f.domainNameEdit, "telemetry.packs.example-fleet.org", f.ok5Button, R.string.common_2},
                {f.portEdit, "8080808", f.ok5Button, R.string.common_2},
        };
        for (Object[] r : refusals) {
            EditText field = (EditText) r[0];
            field.setText((String) r[1]);
            s.refuses((View) r[2], string((Integer) r[3]));
            field.setText("1");
        }

        // Even with login done, after the link drops each button toasts the not-connected text and
        // sends nothing, and a pull toasts the same text.
        s.radio.dropLink();
        idle(100);
        for (View b : buttons) {
            s.refuses(b, "请先要连接设备");
        }
        f.onRefresh();
        assertEquals("请先要连接设备", toast());
    }
}
