/*
 * Keeps two local on/off message preferences, stored under msg_shark and msg_sound, with no
 * network call. Both toggles start from the stored values and default to on when nothing is
 * stored. Each press writes the new state straight back to preferences.
 */
package com.renlera.track.activity;

import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;

public class SettingMsgActivity extends BaseActivity {


    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toggleButtonShark)
    ToggleButton toggleButtonShark;
    @BindView(R.id.toggleButtonSound)
    ToggleButton toggleButtonSound;


    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_setting_msg);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();


        toolbarTitle.setText("消息设置");
        // The initial values are set before the listeners are attached. The listeners also check
        // isPressed, so showing the stored state never rewrites it.
        toggleButtonShark.setChecked(sharedPref.getBoolean("msg_shark", true));
        toggleButtonSound.setChecked(sharedPref.getBoolean("msg_sound", true));

        toggleButtonShark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    sharedPref.setBoolean("msg_shark", isChecked);
                }
            }
        });
        toggleButtonSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    sharedPref.setBoolean("msg_sound", isChecked);
                }
            }
        });
    }

    @OnClick(R.id.toolbar_back)
    public void onViewClicked() {
        finish();
    }
}
