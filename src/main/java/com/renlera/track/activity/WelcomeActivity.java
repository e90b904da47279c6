/*
 * Gives a user without a stored login two buttons, one for login and one for registration, and
 * starts the matching screen.
 */
package com.renlera.track.activity;

import android.view.View;

import butterknife.OnClick;

import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;

/**
 * Where a start without a stored login lands: on to login or registration.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_welcome);
        setLoggable(true);
    }

    @OnClick({R.id.welcome_login, R.id.welcome_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.welcome_login:
                goToActivity(LoginActivity.class);
                break;
            case R.id.welcome_register:
                goToActivity(RegisterActivity.class);
                break;
        }
        // The screen finishes after starting the next one, so going back from login or
        // registration does not return to it.
        finish();
    }
}
