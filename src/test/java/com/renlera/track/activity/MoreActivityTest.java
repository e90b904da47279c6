/*
 * Drives MoreActivity for one device through its menu grid, which is filled from the server's menu
 * list and also cached in SharedPref. Each test logs in through open, taps menu entries by name
 * with tap, and then checks what follows: a started screen, a dialog, a toast, or a change in the
 * test server's state. The toast helper resets the latest toast after each match, so a later wait
 * cannot pass on an old message. The password helper acts on whichever dialog was shown last.
 */
package com.renlera.track.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.model.CommonModel;
import com.renlera.track.util.SharedPref;
import com.renlera.track.widget.DeleteDeviceDialog;
import com.renlera.track.widget.MovePacketDialog;
import com.renlera.track.widget.OffOilDialog;
import com.renlera.track.widget.WakeSleepDialog;
import com.renlera.track.widget.WakeUpDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MoreActivity's menu (menu_all), and from it J26 move to group, J27 sleep/wake, J29 delete,
 * navigate (S9), cut oil (J28, S14) and street view (J22).
 */
public class MoreActivityTest extends AppTestCase {

    /**
     * The screen under test; open sets it and every helper reads it, so open must run first.
     */
    private MoreActivity more;

    private void open() throws Exception {
        open("101");
    }

    /**
     * Logs in before building the screen, then waits until the grid has an adapter, because the
     * menu arrives from the server after setup.
     */
    private void open(String id) throws Exception {
        login();
        more = Robolectric.buildActivity(MoreActivity.class, deviceIntent(id)).setup().get();
        waitFor(() -> ((GridView) more.findViewById(R.id.more_list)).getAdapter() != null);
    }

    /**
     * Clicks every position whose CommonModel name matches the given name. A name that is not in
     * the menu clicks nothing, so the failure only shows in a later check on the started screen or
     * dialog.
     */
    private void tap(String name) {
        GridView grid = (GridView) more.findViewById(R.id.more_list);
        for (int k = 0; k < grid.getAdapter().getCount(); k++)
            if (((CommonModel) grid.getAdapter().getItem(k)).name.equals(name)) grid.performItemClick(null, k, k);
    }

    /**
     * Resetting after the match keeps a repeated message, such as a second 指令已下发 in the same test,
     * from matching the earlier toast.
     */
    private void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Types the password into the open password dialog and confirms it. */
    private void password(String pw) {
        // Works on whichever dialog was shown last, so it must follow the tap that opens the
        // password dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.wakeup_value)).setText(pw);
        d.findViewById(R.id.wakeup_ok).performClick();
    }

    @Test
    public void menuFromMenuAllLeadsToEachScreen() throws Exception {
        open();
        // The grid shows one cell per entry in the server's menu list.
        assertEquals(server.state().menuAll.size(), ((GridView) more.findViewById(R.id.more_list)).getAdapter().getCount());
        assertTrue(new SharedPref(more).getString("menu_all").contains("设置上报时间"));
        Object[][] screens = {{"设置上报时间", UploadTimeActivity.class}, {"关闭屏蔽熄火", OffFireActivity.class},
                {"睡眠GPS设置", SettingGpsActivity.class}, {"充值", RechargActivity.class}, {"超速", SpeedLimitActivity.class},
                {"报警设置", SettingAlarmActivity.class}, {"报警记录", DeviceAlarmActivity.class}, {"围栏", DeviceFenceActivity.class},
                {"轨迹", TrajectoryActivity.class}, {"街景", PanoramaActivity.class}, {"详情", DeviceDetailActivity.class},
                {"追踪", TrackActivity.class}};
        for (Object[] s : screens) {
            tap((String) s[0]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen that its own tap started; the entry name is used as the failure message.
            assertEquals(s[0].toString(), ((Class<?>) s[1]).getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
        Object[][] dialogs = {{"删除", DeleteDeviceDialog.class}, {"睡眠/唤醒", WakeUpDialog.class}, {"断油电", OffOilDialog.class},
                {"移动到组", MovePacketDialog.class}};
        for (Object[] s : dialogs) {
            tap((String) s[0]);
            // Waits until the dialog has the expected type and is showing. Dismissing it
            // afterwards keeps the next entry's dialog from being confused with this one.
            waitFor(() -> ((Class<?>) s[1]).isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        BDLocation here = new BDLocation();
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        // A stored location gives navigation a starting point; with it, 导航 starts an ACTION_VIEW
        // intent.
        new SharedPref(more).setJsonInfo("location", here);
        tap("导航");
        assertEquals(Intent.ACTION_VIEW, shadowOf(more).getNextStartedActivity().getAction());
    }

    @Test
    public void menuAnswerWithoutDataShowsAnEmptyMenu() throws Exception {
        // A menu answer with no list must still open the screen, with an empty grid.
        server.state().menuAll = null;
        open();
        assertEquals(0, ((GridView) more.findViewById(R.id.more_list)).getAdapter().getCount());
    }

    @Test
    public void moveToGroupStoresTheChosenGroup() throws Exception {
        open();
        tap("移动到组");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MovePacketDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming before any group is chosen only shows a toast.
        d.findViewById(R.id.edittext_ok).performClick();
        toast("请选择分组");
        d.findViewById(R.id.spinner_packet).performClick();
        // The spinner's dropdown is the latest popup window, and its content view is the group
        // list.
        ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing position 1 stores packetId 2 for device 101 on the server.
        groups.performItemClick(null, 1, 1);
        d.findViewById(R.id.edittext_ok).performClick();
        toast("移动成功");
        assertEquals("2", server.state().devices.get("101").get("packetId").getAsString());
    }

    @Test
    public void sleepNeedsTheAccountPasswordAndSendsTheCommand() throws Exception {
        open();
        tap("睡眠/唤醒");
        // An empty password is refused with its own toast before its value is checked.
        password("");
        toast("请输入密码");
        password("654321");
        toast("密码错误");
        // After the wrong password, the menu entry is tapped again to get a fresh password dialog.
        tap("睡眠/唤醒");
        password(PASSWORD);
        // Only the right account password leads on to the sleep/wake choice.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WakeSleepDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.wakesleep_sleep).performClick();
        d.findViewById(R.id.wakesleep_ok).performClick();
        toast("指令已下发");
        assertEquals("睡眠", server.state().commands.get(0).get("controlType").getAsString());
        // The command also sets the device's stored sleepState to 1.
        assertEquals("1", server.state().devices.get("101").get("sleepState").getAsString());
        assertEquals("[]", server.state().plain.toString());   // password and token go over https only
    }

    @Test
    public void deleteTakesTheDeviceOffTheAccount() throws Exception {
        open();
        tap("删除");
        password(PASSWORD);
        toast("删除成功");
        // Deleting keeps the device record on the server but sets its userId to 0.
        assertEquals(0, server.state().devices.get("101").get("userId").getAsInt());
    }

    @Test
    public void navigateWithoutPositionAndCutOil() throws Exception {
        open("105");
        tap("导航");
        // Device 105 has no position, so 导航 starts nothing.
        assertNull(shadowOf(more).getNextStartedActivity());

        tap("断油电");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_value)).setText(PASSWORD);
        ((CheckBox) dialog.findViewById(R.id.offoil_agree)).setChecked(true);
        // Both the password and the agree box are filled in before confirming; the recorded
        // command then names device 105.
        click(dialog.findViewById(R.id.edittext_ok));
        toast("指令已下发");
        assertEquals("105", server.state().commands.get(0).get("deviceId").getAsString());
        assertEquals("断油电", server.state().commands.get(0).get("controlType").getAsString());
    }

    @Test
    public void streetViewLoadsAtTheCar() throws Exception {
        open();
        tap("街景");
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(PanoramaActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is started here, because the tap only records it.
        PanoramaActivity panorama = start(PanoramaActivity.class, next);
        assertEquals(View.VISIBLE, panorama.findViewById(R.id.panorama).getVisibility());
        // Runs the queued main-thread work so the panorama can finish loading before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // loaded: the loading view is gone and the screen stays (no "该路段无街景信息")
        assertEquals(View.GONE, panorama.findViewById(R.id.loading_view).getVisibility());
        assertFalse(panorama.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
