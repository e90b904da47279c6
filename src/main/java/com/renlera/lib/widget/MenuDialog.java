package com.renlera.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlera.lib.utils.AppUtils;
import com.renlera.track.R;

/**
 * Dialog listing menu items; a tap closes it and reports the item's position.
 */
public class MenuDialog extends Dialog {

    public MenuDialog(Context context) {
        super(context, R.style.menu_dialog_style);
        setContentView(R.layout.dialog_menu);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (AppUtils.getDisplayMetrics(context).widthPixels * 0.8);
        window.setAttributes(p);

        // Cancel only closes the dialog and calls no listener.
        findViewById(R.id.menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can chain into show(). A second call replaces the adapter and
     * listener.
     */
    public MenuDialog setMenuItems(String[] items, final OnMenuItemClickedListener listener) {
        ListView list = (ListView) findViewById(R.id.menu_list);
        list.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes before reporting, so the listener can open another dialog.
                dismiss();
                if (listener != null) {
                    // position is the tapped item's index in items.
                    listener.MenuItemClicked(position);
                }
            }
        });
        return this;
    }

    public interface OnMenuItemClickedListener {
        public void MenuItemClicked(int position);
    }
}
