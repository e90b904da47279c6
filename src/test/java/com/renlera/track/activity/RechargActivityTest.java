/*
 * Walks RechargActivity through two paths. From Mine, devices are picked in ChoiceDeviceActivity
 * and handed back as a result; from More, one device comes in the starting intent. pay confirms
 * the order, checks that the server stored exactly one new recharge, opens the pay page the screen
 * starts, and fetches the same URL to see that the order is still unpaid. The last test checks
 * that AddDeviceActivity, opened for charging with ids already chosen, returns those ids
 * unchanged.
 */
package com.renlera.track.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J49: recharge data cards from Mine (picked devices) and from More (one device); the order stays unpaid. */
public class RechargActivityTest extends AppTestCase {

    /**
     * Runs the queued main-thread work after the click, so any screen or toast it causes is there
     * when the caller checks.
     */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ticks the device row as a finger does (the row reacts to pressed taps only). */
    private static void tick(ExpandableListView list, int group, int child) {
        // Builds a fresh row from the adapter, since no convertView is passed, and clicks the box
        // inside it.
        CheckBox box = (CheckBox) list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.mCheck);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    /** Pays through the screen and returns the order the server stored; the pay page opens on it. */
    private JsonObject pay(RechargActivity recharge) throws Exception {
        int before = server.state().recharges.size();
        tap(recharge.findViewById(R.id.btnConfirm));
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        // Each confirm must add exactly one order; a second order would shift the index used
        // below.
        assertEquals(before + 1, server.state().recharges.size());
        // Takes the new order by its position, which relies on the stored orders iterating in the
        // order they were added.
        JsonObject order = new ArrayList<>(server.state().recharges.values()).get(before);
        Intent next = shadowOf(recharge).getNextStartedActivity();
        String url = "https://api.tracker.example/recharge/pay/" + order.get("rechargeId").getAsString();
        assertEquals(url, next.getStringExtra("url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("订单支付", text(web, R.id.toolbar_title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Fetches the pay URL directly, because the WebView shadow only records it; the page must
        // still say the order is unpaid.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("订单未支付"));
        }
        assertEquals("待支付", order.get("state").getAsString());
        return order;
    }

    @Test
    public void rechargesPickedCardsFromMineAndOneFromMoreLeavingThemUnpaid() throws Exception {
        login();
        String end101 = server.state().devices.get("101").get("cardEnd").getAsString();
        RechargActivity recharge = Robolectric.buildActivity(RechargActivity.class).setup().get();   // Mine's 充值
        tap(recharge.findViewById(R.id.btnConfirm));
        // Confirming with no device picked shows a toast and starts nothing.
        assertTrue(ShadowToast.showedToast("请选择设备！"));

        tap(recharge.findViewById(R.id.tvDevices));
        Intent choose = shadowOf(recharge).getNextStartedActivity();
        ChoiceDeviceActivity choice = Robolectric.buildActivity(ChoiceDeviceActivity.class, choose).setup().get();
        ExpandableListView list = (ExpandableListView) choice.findViewById(R.id.expandable_data);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        TextView days101 = (TextView) adapter.getChildView(0, 0, false, null, list).findViewById(R.id.tvTime);
        TextView days105 = (TextView) adapter.getChildView(1, 2, false, null, list).findViewById(R.id.tvTime);
        // Accepts 199 or 200 days so the check holds at any time of day; a card this far from its
        // end is not shown in red.
        assertTrue(days101.getText().toString().matches("剩余(199|200)天") && days101.getCurrentTextColor() != Color.RED);
        // Device 105's card ends within days, so its count is shown in red.
        assertTrue(days105.getText().toString().matches("剩余[45]天") && days105.getCurrentTextColor() == Color.RED);
        tick(list, 0, 0);   // 沪A12345
        tick(list, 1, 2);   // 沪E77001
        tap(choice.findViewById(R.id.btnConfirm));
        // The picker's result is handed back by hand, because the two screens are built
        // separately.
        shadowOf(recharge).receiveResult(choose, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertEquals("2个", text(recharge, R.id.tvGpsNum));
        GridView plans = (GridView) recharge.findViewById(R.id.mGridView);
        tap(plans.getAdapter().getView(1, null, plans));   // 3 months at 14.25
        // Two devices at 14.25 each give the 28.50 total.
        assertEquals("¥28.50", recharge.tvPrice.getText().toString());   // the bar's total, not a plan's
        JsonObject order = pay(recharge);
        // The picked devices are sent as comma-joined ids, in list order.
        assertEquals("101,105", order.get("deviceIds").getAsString());
        assertEquals(3, order.get("increaseMonth").getAsInt());
        assertEquals("28.5", order.get("price").getAsString());

        Intent more = new Intent(RuntimeEnvironment.getApplication(), RechargActivity.class).putExtra("intent_object", devices().get(0));
        RechargActivity one = Robolectric.buildActivity(RechargActivity.class, more).setup().get();   // More's 充值 for 沪A12345
        // The More path loads the single device's remaining days by itself, and the wait covers
        // that load.
        waitFor(() -> text(one, R.id.tvDays).matches("月卡剩余(199|200)天"));
        assertEquals("沪A12345", text(one, R.id.tvNo));
        assertEquals("1个", text(one, R.id.tvGpsNum));
        order = pay(one);
        assertEquals("101", order.get("deviceIds").getAsString());
        assertEquals("5.0", order.get("price").getAsString());
        assertEquals(end101, server.state().devices.get("101").get("cardEnd").getAsString());   // nothing paid, the card runs as before
    }

    @Test
    public void devicePickerKeepsEveryPreselectedDevice() throws Exception {
        login();
        Intent pick = new Intent().putExtra("intent_from", AddDeviceActivity.FROM_CHARGE).putExtra("ids", "102,105");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, pick).setup().get();
        waitFor(() -> add.mList.size() == 2);
        tap(add.findViewById(R.id.btnConfirm));
        // The preselected ids come back in the same order and form in which they were given.
        assertEquals("102,105", shadowOf(add).getResultIntent().getStringExtra("ids"));
    }
}
