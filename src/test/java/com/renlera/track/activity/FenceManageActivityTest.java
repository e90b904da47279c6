/*
 * Walks through fence management opened from the Mine tab. It covers adding a fence with a place,
 * remark, alarm choice and devices, and editing the second fence without picking its place again.
 * It also covers retrying a failed next page, binding more cars from a row, and deleting a fence
 * after confirming. fence() seeds fences through device-fence/save.json, and links() lists the car
 * ids linked to a fence on the server. open() builds the list and waits until it holds as many
 * rows as the server has fences.
 */
package com.renlera.track.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39-J42: fences from Mine → 围栏管理. */
public class FenceManageActivityTest extends PickerTestCase {

    /**
     * Returns the new fence's id; passing "" for deviceIds saves the fence without naming any car.
     */
    private String fence(String name, String deviceIds) throws Exception {
        return api("device-fence/save.json", "fence.name", name, "fence.province", "上海市", "fence.city", "上海市",
                "fence.ifInWarn", "true", "fence.ifOutWarn", "true", "deviceIds", deviceIds).getAsJsonObject().get("fenceId").getAsString();
    }

    /**
     * Joins matching device ids in link order with single spaces, giving for example "101 102", or
     * "" when no link matches.
     */
    private String links(String fenceId) {
        StringBuilder ids = new StringBuilder();
        for (JsonObject l : server.state().deviceFences) if (fenceId.equals(l.get("fenceId").getAsString())) ids.append(l.get("deviceId").getAsString()).append(' ');
        return ids.toString().trim();
    }

    private FenceManageActivity open() {
        FenceManageActivity list = Robolectric.buildActivity(FenceManageActivity.class).setup().get();
        // The wait compares against every fence on the server, so open() is only used with fewer
        // fences than a page.
        waitFor(() -> list.mList.size() == server.state().fences.size());
        return list;
    }

    @Test
    public void addFenceWithDevices() throws Exception {
        login();
        Intent next = fromMine(R.id.btn_rail);
        // The Mine tab's rail button must lead to FenceManageActivity.
        assertEquals(FenceManageActivity.class.getName(), next.getComponent().getClassName());
        FenceManageActivity list = Robolectric.buildActivity(FenceManageActivity.class, next).setup().get();
        click(list.findViewById(R.id.toolbar_right_btn));
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        FenceSetInfoActivity add = Robolectric.buildActivity(FenceSetInfoActivity.class, toAdd).setup().get();
        assertEquals("添加围栏", text(add, R.id.toolbar_title));
        ((EditText) add.findViewById(R.id.etName)).setText("公司");
        click(add.findViewById(R.id.btnConfirm));
        // A name alone is not enough; confirming without a place is refused.
        toast("请选择围栏位置！");

        pickPlace(add, "江苏省", "苏州市");
        assertEquals("江苏省-苏州市", text(add, R.id.tvAddress));
        ((EditText) add.findViewById(R.id.mTvRemark)).setText("上班地点");
        // Clicking mChOut turns the out alarm off, which is why the saved fence has ifInWarn true
        // and ifOutWarn false.
        click(add.findViewById(R.id.mChOut));
        click(add.findViewById(R.id.tvDevices));
        Intent toChoice = shadowOf(add).getNextStartedActivity();
        // The add screen opens the picker with intent_from 2111, while a list row's bind button
        // uses 1112.
        assertEquals(2111, toChoice.getIntExtra("intent_from", 0));
        ChoiceDeviceActivity choice = Robolectric.buildActivity(ChoiceDeviceActivity.class, toChoice).setup().get();
        // Checking the 默认分组(2) group box selects both of its cars, 101 and 102.
        press(box(choice, "默认分组(2)"));
        click(choice.findViewById(R.id.btnConfirm));
        back(choice, add, toChoice);
        assertEquals("已选择", text(add, R.id.tvDevices));

        click(add.findViewById(R.id.btnConfirm));
        toast("添加成功");
        back(add, list, toAdd);
        assertEquals("公司", text(row((ListView) list.findViewById(R.id.list_data), 0), R.id.tvTitle));
        assertEquals("江苏省-苏州市", text(row((ListView) list.findViewById(R.id.list_data), 0), R.id.tvAddress));
        JsonObject f = server.state().fences.values().iterator().next();
        // The fields are joined with spaces so one assertion covers place, remark and both flags;
        // the flags print as raw JSON booleans.
        assertEquals("江苏省 苏州市 上班地点 true false", f.get("province").getAsString() + " " + f.get("city").getAsString() + " "
                + f.get("remark").getAsString() + " " + f.get("ifInWarn") + " " + f.get("ifOutWarn"));
        assertEquals("101 102", links(f.get("fenceId").getAsString()));
    }

    @Test
    public void editSecondFenceWithoutPickingPlaceAgain() throws Exception {
        login();
        String id = fence("仓库", "101");
        fence("公司", "");
        FenceManageActivity list = open();
        ListView rows = (ListView) list.findViewById(R.id.list_data);
        // Row 1 is 仓库, saved first, because the fence saved last is listed on top.
        click(row(rows, 1).findViewById(R.id.btnEditSpeed));
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        FenceSetInfoActivity edit = Robolectric.buildActivity(FenceSetInfoActivity.class, toEdit).setup().get();
        assertEquals("编辑围栏", text(edit, R.id.toolbar_title));
        assertEquals("上海市-上海市", text(edit, R.id.tvAddress));
        // The device line turns to 已选择 only after the edit screen has loaded the fence's cars,
        // hence the wait.
        waitFor(() -> "已选择".equals(text(edit, R.id.tvDevices)));
        ((EditText) edit.findViewById(R.id.etName)).setText("南仓库");
        click(edit.findViewById(R.id.btnConfirm));
        toast("修改成功");
        back(edit, list, toEdit);
        // The edit keeps the order: 公司 stays on top, and the renamed fence keeps row 1, its
        // province and its link to car 101.
        assertEquals("公司", text(row(rows, 0), R.id.tvTitle));
        assertEquals("南仓库", text(row(rows, 1), R.id.tvTitle));
        JsonObject f = server.state().fences.get(id);
        assertEquals("南仓库 上海市", f.get("name").getAsString() + " " + f.get("province").getAsString());
        assertEquals("101", links(id));
    }

    @Test
    public void failedLoadMoreIsAskedAgain() throws Exception {
        // The login token is kept because loadMoreFailsThenRetries needs it along with the rows
        // and model list.
        String token = login().accessToken.accessToken;
        for (int i = 1; i <= 11; i++) fence("围栏" + i, "");
        FenceManageActivity list = Robolectric.buildActivity(FenceManageActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list_data);
        waitFor(() -> list.mList.size() == 10);
        loadMoreFailsThenRetries(token, rows, list.mList);
        // Row 10 is the eleventh row, the fence saved first, which only the second page brings.
        assertEquals("围栏1", text(row(rows, 10), R.id.tvTitle));
    }

    @Test
    public void bindDevicesToFence() throws Exception {
        login();
        String id = fence("公司", "101");
        FenceManageActivity list = open();
        click(row((ListView) list.findViewById(R.id.list_data), 0).findViewById(R.id.btnAdd));
        Intent toChoice = shadowOf(list).getNextStartedActivity();
        assertEquals(1112, toChoice.getIntExtra("intent_from", 0));
        ChoiceDeviceActivity choice = Robolectric.buildActivity(ChoiceDeviceActivity.class, toChoice).setup().get();
        // The picker opens with the fence's current car already checked.
        assertTrue(box(choice, "沪A12345").isChecked());
        assertFalse(box(choice, "沪B66888").isChecked());
        press(box(choice, "沪B66888"));
        click(choice.findViewById(R.id.btnConfirm));
        toast("修改成功");
        // A successful bind closes the picker, links 102 in addition to 101, and leaves the fence
        // name as it was.
        assertTrue(choice.isFinishing());
        assertEquals("101 102", links(id));
        assertEquals("公司", server.state().fences.get(id).get("name").getAsString());
    }

    @Test
    public void deleteFence() throws Exception {
        login();
        String id = fence("公司", "101");
        FenceManageActivity list = open();
        click(row((ListView) list.findViewById(R.id.list_data), 0).findViewById(R.id.btnDelSpeed));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除该围栏吗！", ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        click(dialog.findViewById(R.id.confirm_ok));
        waitFor(() -> list.mList.isEmpty());
        assertTrue(server.state().fences.isEmpty());
        // Deleting the fence also removes its device links.
        assertEquals("", links(id));
    }
}
