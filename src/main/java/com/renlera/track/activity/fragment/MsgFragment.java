package com.renlera.track.activity.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.activity.MainActivity;
import com.renlera.track.adapter.CommonFragmentPagerAdapter;
import com.renlera.track.base.BaseFragment;
import com.renlera.track.model.AccessToken;

import java.util.HashMap;

/**
 * Message screen with two tabs, alarm messages at index 0 and system messages at index 1.
 */
public class MsgFragment extends BaseFragment {
    @BindView(R.id.toolbar_back)
    ImageButton toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.main_tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.main_viewPager)
    ViewPager mViewPager;
    Unbinder unbinder;

    /**
     * The order of this array decides which tab holds which fragment and must match msg_tab_array
     * and the index check in onPageSelected.
     */
    private Fragment[] fragments = new Fragment[2];


    private AccessToken accessToken;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_msg, container, false);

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

        // The token is read once here; resetMessageCount later uses this copy, not a fresh read.
        accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);

        BaseFragment sysFragment = new MsgSysFragment();
        BaseFragment alarmFragment = new MsgAlarmFragment();

        // Alarm messages are deliberately placed first, ahead of the system fragment created
        // above.
        fragments[0] = alarmFragment;
        fragments[1] = sysFragment;

        toolbarTitle.setText("消息");
        toolbarBack.setVisibility(View.GONE);

        String[] tabTitles = getResources().getStringArray(R.array.msg_tab_array);
        CommonFragmentPagerAdapter adapterFragment = new CommonFragmentPagerAdapter(getChildFragmentManager(), getContext(), fragments, null, tabTitles);
        mViewPager.setAdapter(adapterFragment);

        for (String title : tabTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        mTabLayout.setupWithViewPager(mViewPager);
        // Selecting page 0 from the start does not fire onPageSelected, so the alarm count is reset
        // below for the first display.
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the alarm tab, so its counter is reset; any other position resets
                // the system counter.
                if (position == 0) {
                    resetMessageCount("报警消息");
                } else {
                    resetMessageCount("系统消息");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        resetMessageCount("报警消息");

    }


    /**
     * Resets the unread counter named by field on the server, then has MainActivity reload the
     * counts so the badge updates.
     */
    private void resetMessageCount(String field) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken.accessToken);
        params.put("query.field", field);
        getData("https://api.tracker.example/notification-remind/reset.json", params, new ResponseCallBack<Object>(getContext()) {
            @Override
            public void onSuccessResponse(Object response, String code, String msg) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).getMessageCount();
            }

            @Override
            public void onFailResponse(String code, String msg) {

            }
        });

    }
}
