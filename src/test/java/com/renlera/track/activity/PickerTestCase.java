package com.renlera.track.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Screen steps shared by the speed-rule and fence tests: lists, the device picker and the place picker. */
public abstract class PickerTestCase extends AppTestCase {

    /** Opens an entry of the Mine tab and returns the screen it starts. */
    static Intent fromMine(int button) {
        // The Mine tab builds its buttons after the tap, so the button is waited for before it is
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.main_tab_mine));
        waitFor(() -> main.findViewById(button) != null);
        click(main.findViewById(button));
        return shadowOf(main).getNextStartedActivity();
    }

    /** A box pressed by a finger (the adapters ignore changes made from code). */
    static void press(CheckBox box) {
        box.setPressed(true);
        click(box);
        box.setPressed(false);
    }

    /**
     * Depth first and including root itself, so the result follows layout order. pickPlace relies
     * on this order for its wheels.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The list's row at a position once the rows are laid out. */
    static View row(ListView list, int position) {
        // ListView creates rows only on layout, so it is laid out again on every try. The 4000 px
        // height leaves room for the rows asked for.
        waitFor(() -> {
            list.layout(0, 0, 480, 4000);
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Passes a screen's result back to the screen that started it. */
    static void back(Activity from, Activity to, Intent started) {
        ShadowActivity s = shadowOf(from);
        shadowOf(to).receiveResult(started, s.getResultCode(), s.getResultIntent());
    }

    /** Shows a ten-row list's last row while the token is refused, so page 2 fails, then waits for page 2 once it is valid again. */
    void loadMoreFailsThenRetries(String token, ListView rows, List<?> items) {
        server.state().tokens.remove(token);
        // Row 9 is the tenth and last row of page 1.
        row(rows, 9);   // the last row shows: page 2 is asked, and fails
        toast("登录已失效，请重新登录");
        // The token is valid again, owned by MOBILE.
        server.state().tokens.put(token, MOBILE);
        // 11 items means page 1's ten plus page 2's single one.
        waitFor(() -> row(rows, 0) != null && items.size() == 11);
    }

    /** In the device picker (ChoiceDeviceActivity): the box of the device or group named. */
    static CheckBox box(ChoiceDeviceActivity choice, String name) {
        ListView list = (ListView) choice.findViewById(R.id.expandable_data);
        row(list, 0);
        // The name must match the box text exactly. No match fails the test.
        for (CheckBox c : views(list, CheckBox.class)) if (c.getText().toString().equals(name)) return c;
        throw new AssertionError("no box " + name);
    }

    /** In FenceSetInfoActivity: opens the place picker (once the place list is read), turns its wheels, taps 完成. */
    static void pickPlace(FenceSetInfoActivity fence, String province, String city) {
        Dialog before = ShadowDialog.getLatestDialog();
        // The click is repeated until a new dialog shows, since the picker opens only after the
        // place list is read.
        waitFor(() -> {
            click(fence.findViewById(R.id.tvAddress));
            return ShadowDialog.getLatestDialog() != before;
        });
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(picker, NumberPicker.class);
        // The first wheel found is the province and the second the city. The province is set
        // before the city wheel's names are read.
        wheels.get(0).setValue(Arrays.asList(wheels.get(0).getDisplayedValues()).indexOf(province));
        wheels.get(1).setValue(Arrays.asList(wheels.get(1).getDisplayedValues()).indexOf(city));
        // Every button labelled 完成 is clicked.
        for (Button b : views(picker, Button.class)) if (b.getText().toString().equals("完成")) click(b);
    }
}
