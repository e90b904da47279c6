/*
 * Shows a launch screen for one second, then opens the main screen if a saved token exists, or the
 * welcome screen if not. While it waits, it starts two menu requests whose results are cached in
 * shared preferences, and it sets up the push service. The back key is swallowed so the timed
 * hand-off cannot be skipped.
 */
package com.renlera.track.activity;

import android.os.Handler;
import android.view.KeyEvent;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.CommonModel;
import com.renlera.track.service.GeTuiIntentService;
import com.renlera.track.service.GeTuiPushService;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the hand-off.
     */
    private final int TIME_IN = 1 * 1000;

    @Override
    protected void initView() {
        super.initView();
        setCancelAble(false);
        getBaseControlList();
        // The application context is passed so the push setup is not tied to this short-lived
        // activity.
        PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isUserLogin())
                    goToActivity(MainActivity.class);
                else
                    goToActivity(WelcomeActivity.class);
                // finish removes the splash screen from the back stack, so pressing back on the
                // next screen does not return here.
                finish();
            }
        }, TIME_IN);
    }

    //判断是否登陆
    private boolean isUserLogin() {
        AccessToken info = sharedPref.getJsonInfo("user_token", AccessToken.class);
        // Any stored token counts as logged in; its contents are not checked.
        return info != null;
    }

    //获取控制菜单列表
    private void getBaseControlList() {

        //常用
        postData("https://api.tracker.example/menu/tempCommonList.json", null,
                new ResponseCallBack<ArrayList<CommonModel>>(this) {
                    @Override
                    public void onSuccessResponse(ArrayList<CommonModel> data, String code, String msg) {
                        // Only non-empty lists overwrite the cache, so a failed or empty reply
                        // keeps the menu stored earlier.
                        if (data != null && data.size() > 0) {
                            sharedPref.setJsonInfo("menu_normal", data);
                        }
                    }

                    @Override
                    public void onFailResponse(String code, String msg) {
                    }
                });

        //全部
        postData("https://api.tracker.example/menu/tempList.json", null,
                new ResponseCallBack<ArrayList<CommonModel>>(this) {
                    @Override
                    public void onSuccessResponse(ArrayList<CommonModel> data, String code, String msg) {
                        if (data != null && data.size() > 0) {
                            sharedPref.setJsonInfo("menu_all", data);
                        }
                    }

                    @Override
                    public void onFailResponse(String code, String msg) {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the activity stays until the timer fires; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
