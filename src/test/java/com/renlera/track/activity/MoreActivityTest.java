package com.renlera.track.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.model.CommonModel;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.LoginModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The More screen's navigate (S9), cut oil (J28, S14) and street view (J22) entries. */
public class MoreActivityTest extends AppTestCase {

    private MoreActivity open(LoginModel login, int index) throws Exception {
        ArrayList<DeviceModel> cars = cars(login);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("intent_object", cars.get(index)).putExtra("list", cars).putExtra("index", index);
        MoreActivity more = start(MoreActivity.class, intent);
        GridView grid = (GridView) more.findViewById(R.id.more_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 17);
        return more;
    }

    private static void clickItem(MoreActivity more, String name) {
        GridView grid = (GridView) more.findViewById(R.id.more_list);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((CommonModel) adapter.getItem(i)).name))
                grid.performItemClick(null, i, i);
        }
    }

    @Test
    public void navigateWithoutPositionAndCutOil() throws Exception {
        MoreActivity more = open(login(), 4);
        clickItem(more, "导航");
        assertNull(shadowOf(more).getNextStartedActivity());

        clickItem(more, "断油电");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_value)).setText(PASSWORD);
        ((CheckBox) dialog.findViewById(R.id.offoil_agree)).setChecked(true);
        click(dialog.findViewById(R.id.edittext_ok));
        waitFor(() -> "指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("105", server.state().commands.get(0).get("deviceId").getAsString());
        assertEquals("断油电", server.state().commands.get(0).get("controlType").getAsString());
    }

    @Test
    public void streetViewLoadsAtTheCar() throws Exception {
        MoreActivity more = open(login(), 0);
        clickItem(more, "街景");
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(PanoramaActivity.class.getName(), next.getComponent().getClassName());
        PanoramaActivity panorama = start(PanoramaActivity.class, next);
        assertEquals(View.VISIBLE, panorama.findViewById(R.id.panorama).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // loaded: the loading view is gone and the screen stays (no "该路段无街景信息")
        assertEquals(View.GONE, panorama.findViewById(R.id.loading_view).getVisibility());
        assertFalse(panorama.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
