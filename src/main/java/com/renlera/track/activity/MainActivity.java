package com.renlera.track.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.activity.fragment.CarsTabFragment;
import com.renlera.track.activity.fragment.HomeFragment;
import com.renlera.track.activity.fragment.MineFragment;
import com.renlera.track.activity.fragment.MsgFragment;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.comm.HttpConfig;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.MessageCount;
import com.renlera.track.util.CustomPopupWindow;

import java.util.HashMap;
import java.util.List;

/**
 * The screen after login: bottom tabs home (map), cars, messages (with the unread badge) and mine.
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.main_tabs)
    View mainTabs;
    @BindView(R.id.main_msg_badge)
    TextView msgBadge;
    @BindViews({R.id.main_tab_home, R.id.main_tab_cars, R.id.main_tab_msg, R.id.main_tab_mine})
    List<TextView> tabs;

    /**
     * Kept as fields because showTab and addGroup call into these two directly.
     */
    private HomeFragment homeFragment = new HomeFragment();
    private CarsTabFragment carsTabFragment = new CarsTabFragment();
    /**
     * Order matches tabs: the tab at index i shows fragments[i].
     */
    private Fragment[] fragments = {homeFragment, carsTabFragment, new MsgFragment(), new MineFragment()};
    /**
     * -1 means no tab is shown yet, so the first showTab hides nothing.
     */
    private int current = -1;
    private AccessToken accessToken;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_main);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        // Saved at login. getMessageCount and addGroup read accessToken from it.
        accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the badge every time this screen comes back.
        getMessageCount();
    }

    @OnClick({R.id.main_tab_home, R.id.main_tab_cars, R.id.main_tab_msg, R.id.main_tab_mine})
    public void onViewClicked(View view) {
        // The tab index is the clicked view's position in tabs.
        showTab(tabs.indexOf(view));
    }

    private void showTab(int index) {
        // Clicking the tab that is already shown does nothing.
        if (index == current)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0)
            transaction.hide(fragments[current]);
        // Each fragment is added once and then only hidden or shown, so it keeps its state across
        // tab switches.
        if (fragments[index].isAdded())
            transaction.show(fragments[index]);
        else
            transaction.add(R.id.main_content, fragments[index]);
        // commitNow puts the fragment in place before the popup calls below run.
        transaction.commitNow();
        // the home tab's car card is a popup window: it goes and comes back with the tab
        if (current == 0)
            homeFragment.dismissPopWindow(false);
        if (index == 0)
            homeFragment.dismissPopWindow(true);
        for (int i = 0; i < tabs.size(); i++)
            tabs.get(i).setSelected(i == index);
        current = index;
    }

    /** Height of the bottom tab bar: the home tab's car card sits above it. */
    public int getTabHeight() {
        // Returns 0 until the bar has been laid out.
        return mainTabs.getHeight();
    }

    /** Loads the unread alarm and system message counts into the message tab's badge. */
    public void getMessageCount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken.accessToken);
        getData(HttpConfig.GET_MESSAGE_COUNT, params, new ResponseCallBack<List<MessageCount>>(mContext) {
            @Override
            public void onSuccessResponse(List<MessageCount> data, String code, String msg) {
                int count = 0;
                if (data != null) {
                    for (MessageCount item : data) {
                        // Only the alarm and system message categories count toward the badge;
                        // other categories are left out.
                        if (item.remindSetting != null && ("报警消息".equals(item.remindSetting.name)
                                || "系统消息".equals(item.remindSetting.name)))
                            count += item.remindCount;
                    }
                }
                // Counts over 99 show as 99+, e.g. 120 shows 99+. Zero hides the badge.
                msgBadge.setText(count > 99 ? "99+" : String.valueOf(count));
                msgBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailResponse(String code, String msg) {
            }
        });
    }

    /** The Cars tab's "添加分组": asks for a name, saves the group and shows it in the lists. */
    public void showAddGroup() {
        new CustomPopupWindow(this, "添加分组", R.layout.popup_add_group, R.id.popup_group_name,
                new int[]{R.id.popup_confirm, R.id.popup_cancel}, new CustomPopupWindow.EditCallback() {
            @Override
            public void callBack(int viewId, String text) {
                // Cancel does nothing.
                if (viewId == R.id.popup_confirm)
                    addGroup(text);
            }
        }).showAtLocation(mainTabs, Gravity.CENTER, 0, 0);
    }

    private void addGroup(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken.accessToken);
        // The server reads the group name from packet.name.
        params.put("packet.name", name);
        postData(HttpConfig.ADD_PACKET, params, new ResponseCallBack<DeviceGroup>(mContext) {
            @Override
            public void onSuccessResponse(DeviceGroup data, String code, String msg) {
                showToast(msg);
                // Adds the group the server returned, without reloading the list.
                carsTabFragment.addGroup(data);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }
}
