/*
 * Builds the cars tab: a toolbar with an add-group button and a four-page pager of CarsFragment
 * lists. Each page gets its status index as the "intent_from" argument, and the tab strip takes
 * its texts from the adapter's page titles. A new group reaches the pages through addGroup, which
 * only touches lists that already have an adapter. The add-group click is handed to MainActivity,
 * which shows the dialog and then calls addGroup.
 */
package com.renlera.track.activity.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renlera.track.R;
import com.renlera.track.activity.MainActivity;
import com.renlera.track.adapter.CommonFragmentPagerAdapter;
import com.renlera.track.base.BaseFragment;
import com.renlera.track.model.DeviceGroup;

/**
 * Cars tab: the device groups by status (all, online, offline, inactive), one CarsFragment each.
 */
public class CarsTabFragment extends BaseFragment {
    @BindView(R.id.toolbar_back)
    View toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_right_btn)
    TextView toolbarRightBtn;
    @BindView(R.id.cars_tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.cars_viewPager)
    ViewPager mViewPager;

    /**
     * Four slots, one per status; the order must match the titles array below.
     */
    private CarsFragment[] fragments = new CarsFragment[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and unbinder are the base fragment's fields, and the base releases the binding
        // in onDestroyView.
        rootView = inflater.inflate(R.layout.fragment_cars_tab, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        toolbarBack.setVisibility(View.GONE);
        toolbarTitle.setText("车辆");
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setText("添加分组");
        // the tab index is CarsFragment's "intent_from": 0 all, 1 online, 2 offline, 3 inactive
        for (int i = 0; i < fragments.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("intent_from", i);
            fragments[i] = new CarsFragment();
            fragments[i].setArguments(bundle);
        }
        String[] titles = {"全部", "在线", "离线", "未激活"};
        // The fragments and titles are paired by index, and null icons gives text-only tabs. The
        // child fragment manager keeps the pages owned by this fragment rather than by the
        // activity.
        mViewPager.setAdapter(new CommonFragmentPagerAdapter(getChildFragmentManager(), getContext(), fragments, null, titles));
        // The tab texts come from the adapter's getPageTitle, so the tab count always equals the
        // page count.
        mTabLayout.setupWithViewPager(mViewPager);
        return rootView;
    }

    /**
     * Casts the host to MainActivity, so this fragment only works inside that activity.
     */
    @OnClick(R.id.toolbar_right_btn)
    public void onViewClicked() {
        ((MainActivity) getActivity()).showAddGroup();
    }

    /** Shows a new group in the lists already loaded; the others load it with their list. */
    public void addGroup(DeviceGroup group) {
        for (CarsFragment fragment : fragments) {
            if (fragment.mAdapter != null)
                fragment.addGroup(group);
        }
    }
}
