/*
 * Hosts the settings screen. Its entries open account safety, open web pages, or log out. The
 * three information entries open WebActivity with a title string resource and a page address.
 * Logging out takes three steps in order: a confirm dialog, then a server logout request, then
 * local cleanup. Local session data is only cleared after the server reports success.
 */
package com.renlera.track.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.ConfirmDialog;
import com.renlera.track.R;
import com.renlera.track.TrackApplication;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

public class SettingActivity extends BaseActivity {


    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    /**
     * Loaded from preferences in initView. serviceLogout reads its accessToken, so initView must
     * have run before a logout can be sent.
     */
    private AccessToken accessToken;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_setting);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("设置");
        accessToken =
                sharedPref.getJsonInfo("user_token", AccessToken.class);
    }


    /**
     * Dispatches the bound views by id. Each web entry passes its title resource under the key
     * title and its address under url in the Bundle given to WebActivity.
     */
    @OnClick({R.id.setting_account_safe, R.id.setting_question, R.id.setting_feedback, R.id.setting_aboutus, R.id.setting_logout, R.id.toolbar_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.setting_account_safe:   //账号安全
                goToActivity(AccountSafeActivity.class);
                break;
            case R.id.setting_question:   //常见问题
                Bundle bundle = new Bundle();
                bundle.putInt("title", R.string.setting_question);
                bundle.putString("url", "http://api.tracker.example/info/question");
                goToActivity(WebActivity.class, bundle);
                break;
            case R.id.setting_feedback:   //意见反馈
                Bundle bundle1 = new Bundle();
                bundle1.putInt("title", R.string.setting_feedback);
                bundle1.putString("url", "https://api.easyapi.com/feedback?appKey=YOUR_APP_KEY");
                goToActivity(WebActivity.class, bundle1);
                break;
            case R.id.setting_aboutus:   //关于我们
                Bundle bundle2 = new Bundle();
                bundle2.putInt("title", R.string.setting_aboutus);
                bundle2.putString("url", "http://api.tracker.example/info/about");
                goToActivity(WebActivity.class, bundle2);
                break;
            case R.id.setting_logout:   //退出登录
                // The logout request is only sent when the dialog reports true. A false value
                // leaves the session untouched.
                new ConfirmDialog(this, "提示", "是否退出登录？", new ConfirmDialog.OnConfrimClickedListener() {
                    @Override
                    public void onConfirm(boolean value) {
                        if (value) {
                            serviceLogout();
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * Sends the stored access token and, when a push client id is stored, that id too. A missing
     * or empty gt_clientid is left out of the request. On failure the server message is toasted
     * and nothing local is cleared, so the user stays logged in.
     */
    private void serviceLogout() {
        HashMap<String, String> data = new HashMap<>();
        data.put("accessToken", accessToken.accessToken);
        if (!TextUtils.isEmpty(sharedPref.getString("gt_clientid"))) {
            data.put("clientId", sharedPref.getString("gt_clientid"));
        }
        getData("https://api.tracker.example/user/logout.json", data, new ResponseCallBack<Object>(SettingActivity.this) {
            @Override
            public void onSuccessResponse(Object d, String code, String msg) {
                logout();
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Push is turned off first, then the stored token and user info are set to null. The login
     * screen therefore starts with no saved session, and after that the app's activity stack is
     * cleared.
     */
    private void logout() {
        PushManager.getInstance().turnOffPush(getApplicationContext());
        sharedPref.setJsonInfo("user_token", null);
        sharedPref.setJsonInfo("user_info", null);
        goToActivity(LoginActivity.class);
        TrackApplication.getInstance().clearStackActivity();
    }
}
