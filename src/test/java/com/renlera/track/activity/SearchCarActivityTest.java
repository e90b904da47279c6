/*
 * Drives SearchCarActivity by typing a keyword, firing the search action, and reading the result
 * rows through the list's adapter. The first test checks each row's name and state, that an
 * inactive car refuses its buttons and its row, and that an active row opens DeviceMapActivity at
 * its position. The second test adds cars to the test server so the results span two pages, then
 * checks that a new keyword replaces the list instead of extending it.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: searching a car by keyword from the home map. */
public class SearchCarActivityTest extends AppTestCase {

    @Test
    public void keywordListsCarsWithTheirState() throws Exception {
        login();
        SearchCarActivity search = start(SearchCarActivity.class, null);
        EditText keyword = (EditText) search.findViewById(R.id.etSearch);
        ListView list = (ListView) search.findViewById(R.id.list_data);
        // A keyword made only of spaces counts as empty.
        keyword.setText("  ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "搜索内容不能为空!".equals(ShadowToast.getTextOfLatestToast()));

        keyword.setText("沪");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 5);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Rows are built straight from the adapter, so no layout pass is needed.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvName)).getText() + " " + ((TextView) row.findViewById(R.id.tvStatus)).getText());
        }
        assertEquals("沪A12345 行驶中", rows.get(0));
        // Rows 1 and 2 carry more text after the state, so only the start of each is compared.
        assertTrue(rows.get(1).startsWith("沪B66888 静止"));
        assertTrue(rows.get(2).startsWith("沪C20190 离线"));
        assertEquals("沪D55210 未激活", rows.get(3));

        // an inactive car refuses every action; an active one opens its own map
        View inactive = list.getAdapter().getView(3, null, list);
        for (int id : new int[]{R.id.btnAlarm, R.id.btnLocal, R.id.btnMore}) {
            click(inactive.findViewById(id));
            waitFor(() -> "该设备未激活".equals(ShadowToast.getTextOfLatestToast()));
            // Resetting means each button's toast must appear anew.
            ShadowToast.reset();
        }
        click(inactive);
        waitFor(() -> "该设备未激活".equals(ShadowToast.getTextOfLatestToast()));
        // Tapping the inactive row itself also starts no screen.
        assertNull(shadowOf(search).getNextStartedActivity());
        click(list.getAdapter().getView(1, null, list));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(DeviceMapActivity.class.getName(), next.getComponent().getClassName());
        // The index extra is the row's position in the list.
        assertEquals(1, next.getIntExtra("index", -1));
    }

    @Test
    public void aNewKeywordStartsAtTheFirstPage() throws Exception {
        login();
        // Ten copies of device 102, with ids 90 to 99 and names 沪X0 to 沪X9, join the five 沪 cars,
        // so 15 cars match.
        for (int i = 0; i < 10; i++) {   // 15 cars match "沪": two pages
            JsonObject car = server.state().devices.get("102").deepCopy();
            car.addProperty("deviceId", "9" + i);
            car.addProperty("name", "沪X" + i);
            server.state().devices.put("9" + i, car);
        }
        SearchCarActivity search = start(SearchCarActivity.class, null);
        EditText keyword = (EditText) search.findViewById(R.id.etSearch);
        ListView list = (ListView) search.findViewById(R.id.list_data);
        keyword.setText("沪");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first page holds 10 cars.
        waitFor(() -> list.getAdapter().getCount() == 10);
        list.setSelection(9);   // the list's end loads page 2
        waitFor(() -> list.getAdapter().getCount() == 15);
        keyword.setText("沪A");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Getting 1 row instead of 16 shows that the new search started again at page 1 with an
        // emptied list.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("沪A12345", row(list, 0, R.id.tvName));
    }
}
