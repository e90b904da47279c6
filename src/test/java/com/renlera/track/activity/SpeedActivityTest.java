/*
 * Covers speed-alert rules end to end: opening the list from the Mine screen, adding and editing a
 * rule, paging, binding devices and deleting. Each test logs in and seeds rules through `api`
 * calls. It then drives `SpeedActivity`, `SpeedAddActivity`, `SpeedSetInfoActivity` and
 * `ChoiceDeviceActivity` by hand. A screen's outgoing intent is read from the shadow and fed into
 * the next screen, and results are handed back with `back` or `receiveResult`. Assertions check
 * both the visible rows and the server's `speeds` and `devices` maps, where a bound device carries
 * the rule's `speedId`.
 */
package com.renlera.track.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlera.track.R;
import com.renlera.track.model.SpeedModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35-J38: speed-alert rules from Mine → 超速管理. */
public class SpeedActivityTest extends PickerTestCase {

    /**
     * Builds the list screen and waits until it holds as many rules as the server, so callers can
     * index rows safely.
     */
    private SpeedActivity open() throws Exception {
        SpeedActivity speed = Robolectric.buildActivity(SpeedActivity.class).setup().get();
        waitFor(() -> speed.mList.size() == server.state().speeds.size());
        return speed;
    }

    @Test
    public void addRuleWithDevices() throws Exception {
        login();
        Intent next = fromMine(R.id.btn_rail1);
        assertEquals(SpeedActivity.class.getName(), next.getComponent().getClassName());
        SpeedActivity speed = Robolectric.buildActivity(SpeedActivity.class, next).setup().get();
        // The toolbar's right button opens the add screen; its intent is captured so the result
        // can later be routed back through it.
        click(speed.findViewById(R.id.toolbar_right_btn));
        Intent toAdd = shadowOf(speed).getNextStartedActivity();
        SpeedAddActivity add = Robolectric.buildActivity(SpeedAddActivity.class, toAdd).setup().get();
        assertEquals("添加超速", text(add, R.id.toolbar_title));
        click(add.findViewById(R.id.btnConfirm));
        // Confirming with an empty speed is refused with a toast and no request.
        toast("请填写速度！");

        ((EditText) add.findViewById(R.id.etSpeed)).setText("80");
        click(add.findViewById(R.id.tvDevices));
        Intent toChoice = shadowOf(add).getNextStartedActivity();
        // The device chooser is opened with the code 2112 when launched from the add screen; the
        // bind test below expects 1111 instead.
        assertEquals(2112, toChoice.getIntExtra("intent_from", 0));
        ChoiceDeviceActivity choice = Robolectric.buildActivity(ChoiceDeviceActivity.class, toChoice).setup().get();
        waitFor(() -> choice.mList.size() == 2);
        EditText search = (EditText) choice.findViewById(R.id.etSearch);
        // A search made only of spaces counts as empty and is rejected.
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        toast("搜索内容不能为空!");
        click(choice.findViewById(R.id.btnConfirm));
        // Confirming with nothing ticked is refused as well.
        toast("请先选择设备！");
        press(box(choice, "沪A12345"));
        press(box(choice, "沪B66888"));
        click(choice.findViewById(R.id.btnConfirm));
        assertTrue(choice.isFinishing());
        // After the chooser finishes, the add screen's device row reads as selected.
        back(choice, add, toChoice);
        assertEquals("已选择", text(add, R.id.tvDevices));

        click(add.findViewById(R.id.btnConfirm));
        toast("添加成功");
        assertTrue(add.isFinishing());
        back(add, speed, toAdd);
        assertEquals("80km/h", text(row((ListView) speed.findViewById(R.id.list_data), 0), R.id.tvSpeed));
        // Exactly one rule exists here, so the iterator's first value is the new rule.
        JsonObject rule = server.state().speeds.values().iterator().next();
        assertEquals("80", rule.get("val").getAsString());
        // Both ticked cars, 101 and 102, point at the new rule, while the unticked 103 stays
        // unbound.
        assertEquals(rule.get("speedId"), server.state().devices.get("101").get("speedId"));
        assertEquals(rule.get("speedId"), server.state().devices.get("102").get("speedId"));
        assertNull(server.state().devices.get("103").get("speedId"));
    }

    @Test
    public void editSecondRuleReplacesThatRow() throws Exception {
        login();
        // Seeds two rules in order: 60 bound to 102, then 90 unbound. The first rule's id is kept
        // to check the edit in place.
        String id = api("speed/save.json", "speed.val", "60", "deviceIds", "102").getAsJsonObject().get("speedId").getAsString();
        api("speed/save.json", "speed.val", "90");
        SpeedActivity speed = open();
        ListView list = (ListView) speed.findViewById(R.id.list_data);
        // Row 1 holds the 60 rule because the list shows the later-saved 90 rule first, as the row
        // asserts below confirm.
        click(row(list, 1).findViewById(R.id.btnEditSpeed));
        Intent toEdit = shadowOf(speed).getNextStartedActivity();
        SpeedAddActivity edit = Robolectric.buildActivity(SpeedAddActivity.class, toEdit).setup().get();
        assertEquals("编辑超速", text(edit, R.id.toolbar_title));
        assertEquals("60", text(edit, R.id.etSpeed));
        // The device label is filled asynchronously from the rule's bindings, so it is awaited
        // rather than asserted.
        waitFor(() -> "已选择".equals(text(edit, R.id.tvDevices)));

        ((EditText) edit.findViewById(R.id.etSpeed)).setText("70");
        click(edit.findViewById(R.id.btnConfirm));
        toast("修改成功");
        back(edit, speed, toEdit);
        assertEquals("90km/h", text(row(list, 0), R.id.tvSpeed));
        assertEquals("70km/h", text(row(list, 1), R.id.tvSpeed));
        // The edit updates the same id rather than creating a new rule, and 102's binding survives
        // it.
        assertEquals("70", server.state().speeds.get(id).get("val").getAsString());
        assertEquals(id, server.state().devices.get("102").get("speedId").getAsString());
    }

    @Test
    public void failedLoadMoreIsAskedAgain() throws Exception {
        // Eleven rules against a first page of 10 leave exactly one for load-more. The base helper
        // makes that request fail once and then retry it.
        String token = login().accessToken.accessToken;
        for (int i = 1; i <= 11; i++) api("speed/save.json", "speed.val", "" + i);
        SpeedActivity speed = Robolectric.buildActivity(SpeedActivity.class).setup().get();
        ListView rows = (ListView) speed.findViewById(R.id.list_data);
        waitFor(() -> speed.mList.size() == 10);
        loadMoreFailsThenRetries(token, rows, speed.mList);
        // Row 10 is the first-saved rule, 1, consistent with the newest-first order seen above.
        assertEquals("1km/h", text(row(rows, 10), R.id.tvSpeed));
    }

    /**
     * Without `intent_object`, `SpeedSetInfoActivity` adds a rule. Its finished result carries the
     * saved `SpeedModel` under `object`, which is passed back in to open the same rule in edit
     * mode.
     */
    @Test
    public void ruleScreenSavesAndSendsNewDevices() throws Exception {
        login();
        SpeedSetInfoActivity add = Robolectric.buildActivity(SpeedSetInfoActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etSpeed)).setText("80");
        click(add.findViewById(R.id.btnConfirm));
        toast("添加成功");
        assertTrue(add.isFinishing());
        SpeedModel rule = (SpeedModel) shadowOf(add).getResultIntent().getSerializableExtra("object");
        SpeedSetInfoActivity edit = Robolectric.buildActivity(SpeedSetInfoActivity.class, new Intent().putExtra("intent_object", rule)).setup().get();
        click(edit.findViewById(R.id.tvDevices));   // same speed, other devices
        // Simulates the device chooser returning id 102 as a comma-free id string, without
        // building the chooser.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("ids", "102"));
        click(edit.findViewById(R.id.btnConfirm));
        toast("修改成功");
        assertEquals(rule.speedId, server.state().devices.get("102").get("speedId").getAsString());
    }

    @Test
    public void bindDevicesToRule() throws Exception {
        login();
        // Rule 60 is seeded already bound to 101.
        String id = api("speed/save.json", "speed.val", "60", "deviceIds", "101").getAsJsonObject().get("speedId").getAsString();
        SpeedActivity speed = open();
        click(row((ListView) speed.findViewById(R.id.list_data), 0).findViewById(R.id.btnAdd));
        Intent toChoice = shadowOf(speed).getNextStartedActivity();
        // Opened from a rule row, the chooser gets code 1111 and starts with the rule's current
        // devices ticked.
        assertEquals(1111, toChoice.getIntExtra("intent_from", 0));
        ChoiceDeviceActivity choice = Robolectric.buildActivity(ChoiceDeviceActivity.class, toChoice).setup().get();
        waitFor(() -> choice.mList.size() == 2);
        assertTrue(box(choice, "沪A12345").isChecked());   // bound: ticked by the server's ifSelected
        // Unticking 101 leaves nothing ticked, so the first confirm is refused.
        press(box(choice, "沪A12345"));
        click(choice.findViewById(R.id.btnConfirm));
        toast("请先选择设备！");
        press(box(choice, "沪B66888"));
        click(choice.findViewById(R.id.btnConfirm));
        toast("修改成功");
        assertTrue(choice.isFinishing());
        // The saved selection replaces the old one, so 101 loses `speedId` while 102 gains this
        // rule's id.
        assertFalse(server.state().devices.get("101").has("speedId"));
        assertEquals(id, server.state().devices.get("102").get("speedId").getAsString());
    }

    @Test
    public void deleteRule() throws Exception {
        login();
        api("speed/save.json", "speed.val", "60", "deviceIds", "101");
        SpeedActivity speed = open();
        // Deleting asks for confirmation in a dialog first, and nothing is removed until its OK
        // button is pressed.
        click(row((ListView) speed.findViewById(R.id.list_data), 0).findViewById(R.id.btnDelSpeed));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除该超速吗！", ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        click(dialog.findViewById(R.id.confirm_ok));
        toast("删除成功");
        assertTrue(speed.mList.isEmpty());
        assertTrue(server.state().speeds.isEmpty());
        // Deleting the rule also clears its binding from the device it was attached to.
        assertFalse(server.state().devices.get("101").has("speedId"));
    }
}
