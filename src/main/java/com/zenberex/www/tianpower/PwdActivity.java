/*
 * Shows a user name and password form, prefilled from the stored "userName" and "userPwd"
 * preference values, which are empty when absent. The back button, show-password checkbox and OK
 * button each get a listener built with this activity. An editor on the shared preferences is kept
 * in a public field so that code given the activity can write through it.
 */
package com.zenberex.www.tianpower;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.ui.PwdCancelListener;
import app.ui.PwdHandler;
import app.ui.PwdLoginListener;
import app.ui.PwdVisibilityListener;

import com.jizhi.www.nadu.power.R;

public class PwdActivity extends Activity {

    public Button okButton;
    public Button backButton;

    public EditText userNameEdit;
    public EditText userPwdEdit;

    public CheckBox showPwdCheck;

    public SharedPreferences.Editor prefsEditor; // 声明编辑器

    /**
     * Runs at instantiation, before onCreate, so no view exists yet; the PwdHandler built here is
     * not kept in any field of this class.
     */
    public PwdActivity() {
        new PwdHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_layout);

        // Relies on MyApplication.onCreate having set sharedPrefs first. Changes made through this
        // editor reach the stored preferences only when commit or apply is called on it.
        prefsEditor = MyApplication.sharedPrefs.edit();

        backButton = (Button) findViewById(R.id.button_back);
        backButton.setOnClickListener(new PwdCancelListener(this));
        userNameEdit = (EditText)findViewById(R.id.userName);
        userPwdEdit = (EditText)findViewById(R.id.userPwd);

        String oldName = MyApplication.sharedPrefs.getString("userName", "");
        String oldPwd = MyApplication.sharedPrefs.getString("userPwd", "");
        userNameEdit.setText(oldName);
        userPwdEdit.setText(oldPwd);
        okButton = (Button) findViewById(R.id.ok);

        showPwdCheck = (CheckBox) findViewById(R.id.checkBox);
        showPwdCheck.setOnCheckedChangeListener(new PwdVisibilityListener(this));
        okButton.setOnClickListener(new PwdLoginListener(this));


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
