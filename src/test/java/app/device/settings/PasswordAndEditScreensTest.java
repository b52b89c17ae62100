/*
 * Covers the login screen on its own, with static state reset and no pack, and the edit screen on
 * a connected session. The login test checks each refusal toast and the show/hide box. It also
 * checks that a good login sets MyApplication.isReady, closes the screen and pre-fills the next
 * one. The edit test saves serial, location and owner, checks the pack's stored bytes, and pulls
 * location and owner into the parsed state. It then checks the refusals for long values, empty
 * values and a lost link.
 */
package app.device.settings;

import static app.device.settings.PackSession.idle;
import static app.device.settings.PackSession.string;
import static app.device.settings.PackSession.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;

import com.jizhi.www.nadu.power.R;
import com.zenberex.www.tianpower.EditActivity;
import com.zenberex.www.tianpower.MyApplication;
import com.zenberex.www.tianpower.PwdActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The password gate, and the edit screen's saves and pull against the stand-in pack. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndEditScreensTest {

    /**
     * Fills both fields and presses OK; the caller reads the resulting toast and isReady.
     */
    private static void login(PwdActivity a, String name, String pwd) {
        a.userNameEdit.setText(name);
        a.userPwdEdit.setText(pwd);
        a.okButton.performClick();
    }

    @Test
    public void passwordScreenLogsInWithTheConfigOnlyAndTogglesVisibility() {
        PackSession.reset();
        PwdActivity a = Robolectric.buildActivity(PwdActivity.class).setup().get();
        // Rows are empty name, empty password, wrong password and a lowercase name. The last row
        // fails too, so the name is compared case by case; tips gives each row's toast in the same
        // order.
        String[][] refused = {{"", "123456"}, {"TP", ""}, {"TP", "654321"}, {"tp", "123456"}};
        int[] tips = {R.string.user_name_tip, R.string.user_pwd_tip, R.string.user_tip_error, R.string.user_tip_error};
        for (int i = 0; i < refused.length; i++) {
            login(a, refused[i][0], refused[i][1]);
            assertEquals(string(tips[i]), toast());
            assertFalse(MyApplication.isReady);
            assertFalse(a.isFinishing());
        }

        // Unchecked shows the password as plain text under the show_pwd label. Checked masks it
        // and switches the label to hide_pwd.
        a.showPwdCheck.setChecked(false);
        assertFalse(a.userPwdEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(string(R.string.show_pwd), a.showPwdCheck.getText().toString());
        a.showPwdCheck.setChecked(true);
        assertTrue(a.userPwdEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(string(R.string.hide_pwd), a.showPwdCheck.getText().toString());

        login(a, "TP", "123456");
        assertTrue(MyApplication.isReady);
        assertTrue(a.isFinishing());
        // A new login screen opens with the accepted name and password already filled in, so both
        // outlive the first screen.
        PwdActivity again = Robolectric.buildActivity(PwdActivity.class).setup().get();
        assertEquals("TP", again.userNameEdit.getText().toString());
        assertEquals("123456", again.userPwdEdit.getText().toString());
    }

    @Test
    public void editScreenSavesSerialLocationOwnerAndItsPullReadsLocationAndOwner() throws InterruptedException {
        PackSession s = new PackSession().connect();
        EditActivity e = Robolectric.buildActivity(EditActivity.class).setup().get();
        // The serial field starts at 0001 for the same pack whose tab 1 shows ND-0001.
        assertEquals("0001", e.snEdit.getText().toString());

        e.snEdit.setText("ND-0077");
        e.localEdit.setText("Hall B");
        e.owerEdit.setText("Owner B");
        // Each of these saves writes two frames, and the toast expected afterwards is the success
        // reply.
        s.sends(e.okButton1, List.of(0x8D, 0x8E), R.string.set_sn_success);
        s.sends(e.okButton2, List.of(0x92, 0x93), R.string.set_local_success);
        s.sends(e.okButton3, List.of(0x96, 0x97), R.string.set_ower_success);
        assertEquals("ND-0077", s.pack.name());
        // Java's UTF-16 encoder writes a two-byte byte-order mark first. Six characters therefore
        // take 2 + 12 = 14 bytes, and the other 18 bytes of the 32-byte field stay zero.
        assertArrayEquals(Arrays.copyOf("Hall B".getBytes(StandardCharsets.UTF_16), 32), s.pack.location);
        assertArrayEquals(Arrays.copyOf("Owner B".getBytes(StandardCharsets.UTF_16), 32), s.pack.owner);

        s.radio.received.clear();
        e.swipeRefreshLayout.setRefreshing(true);
        // The pull sends two read frames. After 500 ms the parsed battery info holds the values
        // just saved, and the spinner has stopped.
        e.onRefresh();
        assertEquals(List.of(0x90, 0x94), s.awaitFrames(2));
        idle(500);
        assertEquals("Hall B", MyApplication.frameParser.batteryInfo.getLocation());
        assertEquals("Owner B", MyApplication.frameParser.batteryInfo.getOwner());
        assertFalse(e.swipeRefreshLayout.isRefreshing());

        // Sixteen characters need 2 + 32 = 34 UTF-16 bytes, more than the 32-byte field. The
        // button refuses with common_2, and the pack keeps the earlier location.
        e.localEdit.setText("Loading Bay 1234");
        s.refuses(e.okButton2, string(R.string.common_2));
        assertArrayEquals(Arrays.copyOf("Hall B".getBytes(StandardCharsets.UTF_16), 32), s.pack.location);
        e.owerEdit.setText("Kowalski & Sons!");
        s.refuses(e.okButton3, string(R.string.common_2));
        // This serial is 33 characters long and is refused the same way.
        e.snEdit.setText("ND-0001-0002-0003-0004-0005-00006");
        s.refuses(e.okButton1, string(R.string.common_2));

        // Each empty field gets its own tip rather than the shared length toast.
        e.snEdit.setText("");
        s.refuses(e.okButton1, string(R.string.common_sn_tip));
        e.localEdit.setText("");
        s.refuses(e.okButton2, string(R.string.common_local_tip));
        e.owerEdit.setText("");
        s.refuses(e.okButton3, string(R.string.common_ower_tip));

        // With the link dropped, a pull toasts common_1.
        s.radio.dropLink();
        idle(100);
        e.onRefresh();
        assertEquals(string(R.string.common_1), toast());
    }
}
