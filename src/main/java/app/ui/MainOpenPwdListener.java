/*
 * Opens the password screen from the main screen; each click starts a new PwdActivity through a
 * plain explicit intent with no extras.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.zenberex.www.tianpower.MainActivity;
import com.zenberex.www.tianpower.PwdActivity;

public class MainOpenPwdListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainOpenPwdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PwdActivity.class);
        activity.startActivity(intent);
    }
}
