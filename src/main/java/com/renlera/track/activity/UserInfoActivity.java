/*
 * Lets the signed-in user view and edit their profile: gender, nickname, signature and avatar.
 * onResume reloads the cached user from shared preferences and fills the views. Each edit posts a
 * single field to the update endpoint; on success the same field is written into the cached user,
 * saved back and redrawn. The avatar path goes through a menu, permission checks, the camera or a
 * photo picker, and a crop into a fixed cache file. It then fetches a storage key and uploads the
 * crop with the token requested in initView, and the resulting image URL is saved through the same
 * update path.
 */
package com.renlera.track.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renrg.photos.PhotosActivity;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.EditMultiLineDialog;
import com.renlera.lib.widget.EditSingleLineDialog;
import com.renlera.lib.widget.MenuDialog;
import com.renlera.lib.widget.RoundImageView;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.comm.AppCache;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.User;
import com.renlera.track.util.CameraUtil;
import com.renlera.track.util.LogInfo;
import com.renlera.track.util.QiniuUpload;
import com.renlera.track.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_back)
    View toolbarBack;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_sign)
    TextView tvSign;
    @BindView(R.id.iv_avatar)
    RoundImageView ivAvatar;
    @BindView(R.id.tv_nick)
    TextView tvNick;

    /**
     * Filled asynchronously by getQiNiuToken from the response's msg field; it stays null until
     * that request succeeds, and uploadHeader refuses to upload while it is empty.
     */
    String token;
    /**
     * Replaced on every onResume from the "user_info" preference; updateInfo changes one field of
     * it and writes it back under the same key.
     */
    User user;
    /**
     * Always points at header.jpg in the crop cache directory, so each crop overwrites the
     * previous one.
     */
    private File cropFile;
    /**
     * Set just before the camera intent is launched and read back when REQUEST_CAMERA returns; it
     * is also saved across activity recreation.
     */
    private File cameraFile;
    /**
     * Activity request codes are checked only in onActivityResult, and permission codes only in
     * onRequestPermissionsResult, so the two sets never collide.
     */
    final int REQUEST_PHOTO = 1;
    final int REQUEST_CROP = 2;
    final int REQUEST_CAMERA = 3;
    final int PERMISSIONS_REQUEST_STORAGE = 1001;
    final int PERMISSIONS_REQUEST_CAMERA = 1002;
    /**
     * Message codes understood by mHandler.
     */
    final int MSG_SHOW_LOADING = 101;
    final int MSG_SHOW_DIS_LOADING = 102;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        this.setContentView(R.layout.activity_user_info);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText(R.string.title_user_info);
        toolbarBack.setVisibility(View.VISIBLE);

        getQiNiuToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, including returns from the camera, picker and crop screens.
        // Without a cached user the screen closes, because setView and the edit dialogs all
        // dereference user.
        user = sharedPref.getJsonInfo("user_info", User.class);
        if(user == null) {
            finish();
            return;
        }
        setView();
    }

    private void setView() {
        // The phone number comes from its own preference key, not from User.
        tvPhone.setText(sharedPref.getString("login_mobile"));
        // Gender is stored as the string "true" or "false", the same values showMenuDialog sends.
        // An empty value leaves the label's existing text.
        if(!TextUtils.isEmpty(user.male))
            tvSex.setText("true".equals(user.male) ? "男" : "女");
        tvSign.setText(StringUtils.isBlank(user.intro) ? "" : user.intro);
        // When photo is blank no load is started, so the view keeps whatever the layout gives it.
        if(!StringUtils.isBlank(user.photo))
            Glide.with(this).load(user.photo)
                    .apply(new RequestOptions().placeholder(R.mipmap.default_header))
                    .into(ivAvatar);
        tvNick.setText(StringUtils.isBlank(user.nickname) ? "" : user.nickname);
    }

    // Shows or hides the loading dialog on request from the callbacks
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    showLoading();
                    break;
                case MSG_SHOW_DIS_LOADING:
                    dismissLoading();
                    break;
            }
        }
    };

    @OnClick({R.id.btn_avatar, R.id.btn_phone, R.id.btn_nick, R.id.btn_sex, R.id.btn_sign, R.id.toolbar_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_nick:
                onClickNick();
                break;
            case R.id.btn_sex:
                showMenuDialog(false);
                break;
            case R.id.btn_sign:
                onClickIntro();
                break;
            case R.id.btn_avatar:
                // When this returns false, the answer for PERMISSIONS_REQUEST_STORAGE is handled
                // in onRequestPermissionsResult, which opens the same menu on a grant.
                if(checkPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSIONS_REQUEST_STORAGE)) {
                    showMenuDialog(true);
                }
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * isPhoto picks the avatar menu or the gender menu; the position passed to the listener is the
     * index into the item array shown.
     */
    private void showMenuDialog(boolean isPhoto) {
        if (isPhoto) {
            new MenuDialog(this).setMenuItems(new String[]{"拍照", "图库选择"},
                    new MenuDialog.OnMenuItemClickedListener() {
                        @Override
                        public void MenuItemClicked(int position) {
                            switch (position) {
                                case 0:
                                    takePhoto();
                                    break;
                                case 1:
                                    pickPhotos();
                                    break;
                            }
                        }
                    }).show();
        } else {
            new MenuDialog(this).setMenuItems(new String[]{"男", "女"},
                    new MenuDialog.OnMenuItemClickedListener() {
                        @Override
                        public void MenuItemClicked(int position) {
                            switch (position) {
                                case 0:
                                    // Position 0 ("男") sends "true" and position 1 sends "false",
                                    // matching the check in setView.
                                    updateInfo("user.male", "true");
                                    break;
                                case 1:
                                    updateInfo("user.male", "false");
                                    break;
                            }
                        }
                    }).show();
        }
    }

    private void takePhoto() {
        if(checkPermission(
                Manifest.permission.CAMERA,
                PERMISSIONS_REQUEST_CAMERA)) {
            // getPhotoFileName gives each capture its own file in PHOTO_DIR.
            cameraFile = new File(CameraUtil.PHOTO_DIR, CameraUtil.getPhotoFileName());
            startActivityForResult(CameraUtil.getTakePickIntent(cameraFile),
                    REQUEST_CAMERA);
        }
    }

    private void pickPhotos() {
        Bundle bundle = new Bundle();
        // "single" asks the picker for one photo; its path comes back in the "photo" extra read in
        // onActivityResult.
        bundle.putBoolean("single", true);
        goToActivityForResult(PhotosActivity.class, bundle, REQUEST_PHOTO);
    }

    private void cropPhoto(String path) {
        cropFile = new File(AppCache.getInstance()
                .getCacheDir("crop"), "header.jpg");
        // The crop output Uri points at this file, so it is created in advance. If creation fails,
        // the error is only logged and the crop is still started.
        if(!cropFile.exists()) {
            try {
                cropFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogInfo.e(e);
            }
        }
        startActivityForResult(CameraUtil.getPhotoCrop(
                Uri.fromFile(new File(path)),
                Uri.fromFile(cropFile)),
               REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results such as a cancel are ignored, leaving cameraFile and cropFile as they
        // were.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO:
                    String path = data.getExtras().getString("photo");
                    cropPhoto(path);
                    break;
                case REQUEST_CROP:
                    // The crop has written into cropFile; the next steps are preview and upload.
                    getQiNiuKey();
                    break;
                case REQUEST_CAMERA:
                    // The camera has written into cameraFile, which is then cropped exactly like a
                    // picked photo.
                    cropPhoto(cameraFile.getPath());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // The camera or crop app may outlive this screen; keep the files their results refer to
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so both paths survive recreation and onActivityResult can still
        // find them.
        outState.putSerializable("cameraFile", cameraFile);
        outState.putSerializable("cropFile", cropFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        cropFile = (File) savedInstanceState.getSerializable("cropFile");
    }

    private void getQiNiuKey() {
        // Previews the crop before the upload finishes. Because the path never changes, the
        // signature uses the modification time so Glide does not serve a cached earlier crop: two
        // successive crops of header.jpg have different lastModified values and therefore
        // different cache keys.
        Glide.with(this).load(cropFile).listener(requestListener)
                .apply(new RequestOptions().signature(
                        new ObjectKey(cropFile.lastModified())))
                .into(ivAvatar);

        // The server returns the storage key in the msg field, not in data.
        getData("https://api.service.example/qiniu/key.json", null, new ResponseCallBack(this) {
            @Override
            public void onSuccessResponse(Object data, String code, String msg) {
                uploadHeader(msg);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Only logs the load outcome. Returning false lets Glide carry on with its default handling of
     * the target.
     */
    private RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                    Target<Drawable> target, boolean isFirstResource) {
            LogInfo.e(e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model,
                                       Target<Drawable> target, DataSource dataSource,
                                       boolean isFirstResource) {
            LogInfo.e("onResourceReady");
            return false;
        }
    };

    /**
     * Needs both the key from getQiNiuKey and the token from getQiNiuToken. Loading is shown
     * before the check and dismissed in each failure branch; on success it stays until
     * updateInfo's callback dismisses it.
     */
    private void uploadHeader(String key) {
        LogInfo.e(cropFile.getAbsolutePath());
        showLoading();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(token)) {
            QiniuUpload.getInstance().UploadImageFileDelay(cropFile, key,
                    token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key,
                                             ResponseInfo info, JSONObject response) {
                            // The failure branch dismisses through mHandler. That handler was
                            // created with the no-argument constructor during activity
                            // construction, so it runs on the main thread's looper.
                            if (info.isOK()) {
                                // The public avatar URL is the image host base plus the storage
                                // key, and it is saved as user.photo.
                                String header_url = "http://images.service.example/" + key;
                                updateInfo("user.photo", header_url);
                                LogInfo.e(header_url);
                            } else {
                                showToast("上传头像失败");
                                mHandler.sendEmptyMessage(MSG_SHOW_DIS_LOADING);
                                LogInfo.e(key + ",\r\n " + info + ",\r\n " + response);
                            }
                        }
                    });
        } else {
            LogInfo.e("QiNiu Error");
            showToast("上传头像失败");
            dismissLoading();
        }
    }

    void onClickNick() {
        new EditSingleLineDialog(this, "修改昵称", user.nickname,
                "请输入昵称", -1, new EditSingleLineDialog.OnOperaClickedListener() {
            @Override
            public void operaClickedListener(String content, boolean result) {

                if (result) {
                    // Names with special characters, as judged by Utils.isConSpeCharacters, or
                    // longer than 25 chars are rejected without a request. For example, a
                    // 26-character name is refused and a 25-character one is sent. Empty input
                    // goes to onNullInputNotice instead.
                    if(Utils.isConSpeCharacters(content)) {
                        showToast("昵称包含非法字符！");
                    } else if(content.length() > 25) {
                        showToast("昵称过长！");
                    } else {
                        // Loading is shown through the handler and dismissed by either callback in
                        // updateInfo.
                        mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                        updateInfo("user.nickname", content);
                    }
                }
            }

            @Override
            public void onNullInputNotice() {
                showToast("昵称不能为空！");
            }
        }).show();
    }

    void onClickIntro() {
        new EditMultiLineDialog(this, "个性签名", user.intro,
                "请输入个性签名", -1, new EditMultiLineDialog.OnOperaClickedListener() {
            @Override
            public void operaClickedListener(String content, boolean result) {

                if (result) {
                    // Unlike the nickname, the signature gets no character or length checks before
                    // posting.
                    mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                    updateInfo("user.intro", content);
                }
            }

            @Override
            public void onNullInputNotice() {
                showToast("个性签名不能为空！");
            }
        }).show();
    }

    /**
     * Posts one field per request. The key is both the form parameter name and the selector for
     * which User field changes on success. A key outside the chain below is still posted, but only
     * re-saves the unchanged user.
     */
    private void updateInfo(final String key, final String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        // Every update is authorized with the access token cached under "user_token".
        params.put("accessToken", sharedPref.getJsonInfo(
                "user_token", AccessToken.class).accessToken);
        postData("https://api.service.example/user/update.json", params, new ResponseCallBack(this) {
            @Override
            public void onSuccessResponse(Object data, String code, String msg) {
                // The local copy changes only after the server accepts, so a failed post leaves
                // the cached user and the views as they were.
                if ("user.male".equals(key)) {
                    user.male = value;
                } else if ("user.nickname".equals(key)) {
                    user.nickname = value;
                } else if ("user.intro".equals(key)) {
                    user.intro = value;
                } else if ("user.photo".equals(key)) {
                    user.photo = value;
                }

                // Persisting here means the reload in the next onResume shows the new value rather
                // than the old one.
                sharedPref.setJsonInfo("user_info", user);
                setView();
                dismissLoading();
                showToast(msg);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
                dismissLoading();
            }
        });
    }

    /**
     * Runs once from initView, so the token is fetched before any avatar upload can start; it
     * arrives in the msg field.
     */
    private void getQiNiuToken() {
        getData("https://api.service.example/qiniu/uptoken.json", null, new ResponseCallBack(this) {
            @Override
            public void onSuccessResponse(Object data, String code, String msg) {
                token = msg;
            }

            @Override
            public void onFailResponse(String code, String msg) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, because each request code asks for a single permission.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_STORAGE:
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMenuDialog(true);
                } else {
                    showToast(R.string.no_permissions);
                }
                break;
            case PERMISSIONS_REQUEST_CAMERA:
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats what takePhoto does after a grant, without checking the permission
                    // again, since the grant has just been confirmed.
                    cameraFile = new File(CameraUtil.PHOTO_DIR, CameraUtil.getPhotoFileName());
                    startActivityForResult(CameraUtil.getTakePickIntent(cameraFile),
                            REQUEST_CAMERA);
                } else {
                    showToast(R.string.no_permissions);
                }
                break;
        }
    }
}
