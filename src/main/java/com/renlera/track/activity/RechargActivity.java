/*
 * Runs the recharge screen, where the user picks a price plan and one or more devices and submits
 * a recharge order. initView seeds the device from the launching intent and requests its details,
 * then loads the default price list and preselects the first plan. The fields price, month, ids
 * and number are shared by all the handlers: choosing a plan sets price and month, picking devices
 * sets ids and number, and the displayed total is number times price. Confirming posts those
 * values and, on success, opens the payment page for the returned recharge id in WebActivity.
 */
package com.renlera.track.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.UnScrollGridView;
import com.renlera.track.R;
import com.renlera.track.adapter.PriceAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.comm.Constants;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.ChargeModel;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.PriceModel;
import com.qiniu.android.utils.StringUtils;

import java.util.HashMap;

public class RechargActivity extends BaseActivity {
    @BindView(R.id.toolbar_back)
    ImageButton toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.mGridView)
    UnScrollGridView mGridView;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.btnConfirm)
    TextView btnConfirm;
    @BindView(R.id.tvDays)
    TextView tvDays;
    @BindView(R.id.tvGpsNum)
    TextView tvGpsNum;
    @BindView(R.id.recharge_devices)
    LinearLayout rechargeDevices;
    @BindView(R.id.tvNo)
    TextView tvNo;
    @BindView(R.id.tvDevices)
    TextView tvDevices;
    /**
     * Count of devices being recharged; it starts at 1 for a single device passed in and is
     * recomputed in setView from the chosen ids.
     */
    private int number = 1;
    PriceAdapter mAdapter;
    String price;
    /**
     * Comma-separated device ids sent as deviceIds; it holds one id when the screen opens for a
     * single device, and the chooser's result afterwards.
     */
    String ids;


    String month;

    DeviceModel model;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_recharg);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();

        toolbarTitle.setText("充值");

        if (getIntent().getExtras() != null) {
            // A full DeviceModel passed under "intent_object" takes priority; otherwise a bare
            // model is built from the "deviceId" string extra so the detail request below still
            // has an id.
            model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");
            if(model==null) {
                String id = getIntent().getStringExtra("deviceId");
                model=new DeviceModel();
                if(!TextUtils.isEmpty(id)){
                    model.deviceId=id;
                }
            }

            if(model!=null)
            {
                ids=model.deviceId;
                tvNo.setText(model.name);
                rechargeDevices.setVisibility(View.GONE);
                tvGpsNum.setText("1个");
                tvNo.setVisibility(View.VISIBLE);
                tvDays.setVisibility(View.VISIBLE);
                // The detail request is asynchronous, so the price grid below is set up before its
                // response arrives and the device name may be replaced later.
                getDeviceView();
            }
        }
        mAdapter = new PriceAdapter(mContext, PriceModel.getDefault(), mInterface);
        mGridView.setAdapter(mAdapter);
        // Preselects the first plan so price and month are set before any tap; this requires
        // PriceModel.getDefault() to return at least one entry, otherwise get(0) throws.
        price=mAdapter.getDatas().get(0).amount;
        month=mAdapter.getDatas().get(0).days;
        tvPrice.setText("¥" + price);
    }

    private void getDeviceView() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", model.deviceId);

        getData("https://api.tracker.example/device/view.json", params, new ResponseCallBack<DeviceModel>(this) {
            @Override
            public void onSuccessResponse(DeviceModel d, String code, String msg) {
                // Replaces the intent's model with the server copy; when it has no device card,
                // the remaining-days text keeps whatever it showed before.
                model=d;
                tvNo.setText(model.name);

                if(d.getDeviceCard()!=null){
                    tvDays.setText("月卡剩余" + d.getDeviceCard().leftDay + "天");
                }

            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    @OnClick({R.id.toolbar_back, R.id.btnConfirm,R.id.tvDevices})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.btnConfirm:
                recharge();
                break;
            case R.id.tvDevices:
                Bundle bundle=new Bundle();
                // Passes the current ids along with the FROM_CHARGE marker; the selection comes
                // back through onActivityResult.
                bundle.putInt("intent_from", ChoiceDeviceActivity.FROM_CHARGE);
                bundle.putString("ids",ids);
                goToActivityForResult(ChoiceDeviceActivity.class,bundle,Constants.INTENT_REQUEST_CODE);
                break;
        }
    }

    void recharge() {

        if(StringUtils.isBlank(ids)){
            showToast("请选择设备！");
            return;
        }

        if(StringUtils.isBlank(month)){
            showToast("请选择充值月数！");
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        params.put("deviceIds",ids);
        double p=Double.parseDouble(price);
        // The sent price is the plan amount times the device count in a double's string form, e.g.
        // amount "30" with 3 devices gives "90.0", while the screen shows "90.00".
        params.put("recharge.price", (number*p)+"");
        params.put("recharge.increaseMonth", month);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);

        postData("https://api.tracker.example/recharge/save.json", params, new ResponseCallBack<ChargeModel>(this) {
            @Override
            public void onSuccessResponse(ChargeModel d, String code, String msg) {
                Bundle bundle=new Bundle();
                bundle.putString("title","订单支付");
                bundle.putString("url",
                        String.format("https://api.tracker.example/recharge/pay/%s",d.getRechargeId()));
                goToActivity(WebActivity.class,bundle);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }


    PriceAdapter.CommonInterface mInterface = new PriceAdapter.CommonInterface() {
        @Override
        public void onClick(int which, int position) {

        }

        @Override
        public void onItemClick(int position) {
            price=mAdapter.getDatas().get(position).amount;
            month=mAdapter.getDatas().get(position).days;

            // A blank amount is treated as "0" so parseDouble does not throw
            // NumberFormatException.
            if(StringUtils.isBlank(price)) price="0";
            double p=Double.parseDouble(price);
            // The total is number times the plan amount to two decimals, e.g. 2 devices at 15
            // shows ¥30.00.
            tvPrice.setText("¥" + String.format("%.2f", number*p));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result updates ids; a cancelled chooser leaves the previous selection
        // in place.
        if (resultCode == Activity.RESULT_OK) {
            ids=data.getStringExtra("ids");
            setView();
        }
    }

    /**
     * Recounts devices from ids and refreshes the count and total; with blank ids only the label
     * is reset and number keeps its old value.
     */
    void setView(){
        if(StringUtils.isBlank(ids)) {
            tvDevices.setText("选择设备");
        }else{
            String[] id=ids.split(",");

             int num=0;
            for (String i:id){
                // Blank pieces are skipped, so "a,,b" counts 2; trailing empty pieces are already
                // dropped by split.
                if(StringUtils.isBlank(i)) continue;
                num++;
            }
            tvGpsNum.setText(String.valueOf(num)+"个");
            number=num;
            double p=Double.parseDouble(price);
            tvPrice.setText( "¥" + String.format("%.2f", number*p));
            tvDevices.setText("已选择");
        }
    }
}
