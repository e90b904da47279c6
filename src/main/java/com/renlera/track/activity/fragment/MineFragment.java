/*
 * Builds the "mine" tab: the toolbar title, a settings button and a fixed service phone number.
 * Each time the fragment resumes, it reads the stored user and fills in nickname, intro, avatar
 * and a gender icon. One click handler, bound through ButterKnife, routes each menu entry to its
 * screen. The call entry asks for confirmation before dialing, and onRequestPermissionsResult
 * places a call when the call permission request is granted.
 */
package com.renlera.track.activity.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.renlera.lib.utils.AppUtils;
import com.renlera.lib.widget.ConfirmDialog;
import com.renlera.track.R;
import com.renlera.track.activity.FenceManageActivity;
import com.renlera.track.activity.RechargActivity;
import com.renlera.track.activity.SettingActivity;
import com.renlera.track.activity.SettingMsgActivity;
import com.renlera.track.activity.SpeedActivity;
import com.renlera.track.activity.UserInfoActivity;
import com.renlera.track.base.BaseFragment;
import com.renlera.track.model.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qiniu.android.utils.StringUtils;

public class MineFragment extends BaseFragment {

    @BindView(R.id.toolbar_back)
    View toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_right_image_btn)
    ImageButton toolbarRightImageBtn;
    @BindView(R.id.tv_nick)
    TextView tvName;
    @BindView(R.id.tv_sign)
    TextView tvSign;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.btn_inf)
    LinearLayout btnInf;
    @BindView(R.id.btn_pay)
    TextView btnPay;
    @BindView(R.id.btn_group)
    TextView btnGroup;
    @BindView(R.id.btn_call)
    LinearLayout btnCall;
    @BindView(R.id.btn_rail)
    TextView btnRail;
    @BindView(R.id.btn_rail1)
    TextView btnRail1;
    @BindView(R.id.btn_markunread)
    TextView btnMarkunread;
    @BindView(R.id.btn_alarm)
    TextView btnAlarm;
    @BindView(R.id.mine_mobile)
    TextView mineMobile;
    Unbinder unbinder;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the call-permission answer.
     */
    final int PERMISSIONS_REQUEST_CALL = 1002;
    final String mobile = "400-0000000";//手机号码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and initialised only once; on later calls the kept view is detached
        // from its old parent and rebound.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container,
                    false);
            unbinder = ButterKnife.bind(this, rootView);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            unbinder = ButterKnife.bind(this, rootView);
        }
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    protected void initView() {
        // The back button is hidden and the right toolbar button shows the settings icon, which
        // opens SettingActivity.
        toolbarBack.setVisibility(View.GONE);
        toolbarTitle.setText("我的");
        toolbarRightImageBtn.setVisibility(View.VISIBLE);
        toolbarRightImageBtn.setImageResource(R.mipmap.nav_my_set);
        mineMobile.setText(mobile);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored user info is read on every resume, so profile changes saved while another screen
        // was open show up on return; a missing entry would make user null here.
        User user = sharedPref.getJsonInfo("user_info", User.class);
        // Blank intro or nickname values show as empty text.
        tvSign.setText(StringUtils.isBlank(user.intro) ? "" : user.intro);
        // The avatar is loaded only when photo is non-blank, with the default header image shown
        // as a placeholder while it loads.
        if (!StringUtils.isBlank(user.photo))
            Glide.with(this).load(user.photo)
                    .apply(new RequestOptions().placeholder(R.mipmap.default_header))
                    .into(ivAvatar);
        tvName.setText(StringUtils.isBlank(user.nickname) ? "" : user.nickname);
        // Only the exact string "true" picks the male icon; any other non-empty value picks the
        // other icon, and an empty value leaves the name without an icon.
        if (!TextUtils.isEmpty(user.male)) {
            if ("true".equals(user.male)) {
                Drawable drawable = getResources().getDrawable(
                        R.mipmap.ic_sex_man);
                // setCompoundDrawables draws using the drawable's own bounds, so they must be set
                // first or the icon gets zero size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getMinimumHeight());
                tvName.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = getResources().getDrawable(
                        R.mipmap.ic_sex_wowen);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getMinimumHeight());
                tvName.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    /**
     * Each id listed in the annotation must have a case in the switch below, or its click does
     * nothing.
     */
    @OnClick({R.id.btn_inf, R.id.btn_pay, R.id.btn_call, R.id.btn_rail, R.id.btn_rail1,
            R.id.btn_markunread, R.id.toolbar_right_image_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_inf:
                goToActivity(UserInfoActivity.class);
                break;
            case R.id.btn_rail:
                goToActivity(FenceManageActivity.class);
                break;
            case R.id.btn_rail1:
                goToActivity(SpeedActivity.class);
                break;
            case R.id.btn_markunread:
                goToActivity(SettingMsgActivity.class);
                break;
            case R.id.btn_pay:
                goToActivity(RechargActivity.class);
                break;
            case R.id.toolbar_right_image_btn:
                goToActivity(SettingActivity.class);
                break;
            case R.id.btn_call:
                onClickCall();
                break;
        }
    }

    void onClickCall() {
        new ConfirmDialog(getContext(), "拨号", "400-0000000", "呼叫", "取消",
                new ConfirmDialog.OnConfrimClickedListener() {
                    @Override
                    public void onConfirm(boolean isConfirm) {
                        if (isConfirm) {
                            // The number dialed is the mobile field, not the text shown in the
                            // dialog.
                            AppUtils.dialPhone(getContext(), mobile);
                        }
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CALL:
                // An empty grantResults array counts as denied, so the call is placed only when
                // the first result is PERMISSION_GRANTED.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-400-400"));
                    // The new-task flag starts the dialer activity in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    showToast(R.string.no_permissions);
                }
                break;
            default:
                break;
        }
    }
}
