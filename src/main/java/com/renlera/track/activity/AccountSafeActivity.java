/*
 * A settings screen that shows the stored login mobile number and opens the change-password screen
 * or goes back. It relies on BaseActivity hooks, with views bound through ButterKnife annotations.
 */
package com.renlera.track.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;

public class AccountSafeActivity extends BaseActivity {

    @BindView(R.id.account_safe_mobile)
    TextView accountMobile;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @Override
    protected void setLayoutView() {
        // super runs first, and then this screen's layout is set.
        super.setLayoutView();
        setContentView(R.layout.activity_accountsafe);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText(R.string.setting_account_safe);
        // Shows whatever string sharedPref holds under "login_mobile".
        accountMobile.setText(sharedPref.getString("login_mobile"));
    }

    /**
     * One handler serves both clicks and dispatches on the view id.
     */
    @OnClick({R.id.account_safe_change_pass, R.id.toolbar_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.account_safe_change_pass:
                goToActivity(ChangePassActivity.class);
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }
}
