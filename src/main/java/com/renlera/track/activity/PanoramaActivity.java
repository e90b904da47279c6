/*
 * Shows a street-level panorama at the device's position using Baidu's PanoramaView. initView
 * converts the device's GPS coordinates to Baidu coordinates and loads the panorama in high
 * definition. The listener hides the loading view when loading ends; when no panorama can be
 * loaded, it shows a toast and closes the screen. The panorama view's pause, resume and destroy
 * calls follow the activity's lifecycle.
 */
package com.renlera.track.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.bdmap.MapUtils;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.widget.LoadingView;

public class PanoramaActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.panorama)
    PanoramaView panorama;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    private DeviceModel model;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_panorama);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("街景");
        model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");
        panorama.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);
        panorama.setPanoramaViewListener(new PanoramaViewListener() {
            @Override
            public void onLoadPanoramaBegin() {

            }

            @Override
            public void onLoadPanoramaEnd(String json) {
                // The thread of this callback is not relied on. Posting to the main looper makes
                // sure the loading view is updated on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setLoadingState(3);
                    }
                });
            }

            @Override
            public void onLoadPanoramaError(String error) {
                // The error path also posts to the main thread, because it shows a toast and
                // finishes the activity.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("该路段无街景信息");
                        // Finishing returns the user to the previous screen instead of leaving a
                        // blank panorama.
                        finish();
                    }
                });

            }

            @Override
            public void onDescriptionLoadEnd(String json) {

            }

            @Override
            public void onMessage(String msgName, int msgType) {

            }

            @Override
            public void onCustomMarkerClick(String key) {

            }

            @Override
            public void onMoveStart() {

            }

            @Override
            public void onMoveEnd() {

            }
        });

        //显示当前设备(汽车)的街景
        showPanorama(MapUtils.gpsToBdLatLng(new LatLng(model.getLat(), model.getLng())));

    }

    /**
     * 显示指定位置的街景
     */
    private void showPanorama(LatLng latLng) {
        // setPanorama takes longitude before latitude, the reverse of LatLng's field order, and
        // the third argument is passed through as 2.
        panorama.setPanorama(latLng.longitude, latLng.latitude, 2);
    }

    @OnClick(R.id.toolbar_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The panorama view gets pause, resume and destroy calls from the matching activity
        // callbacks. destroy releases it once the activity is being torn down.
        panorama.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        panorama.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        panorama.destroy();
    }

}
