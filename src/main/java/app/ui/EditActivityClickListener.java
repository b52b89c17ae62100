/*
 * Opens EditActivity from MainActivity when the attached view is tapped, with no extras;
 * MainActivity is not finished, so it stays underneath.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.zenberex.www.tianpower.EditActivity;
import com.zenberex.www.tianpower.MainActivity;

public class EditActivityClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public EditActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, EditActivity.class);
        this.activity.startActivity(intent);
    }
}
