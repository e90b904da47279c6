/*
 * Fills a ListView popup of the given width with the packets' names in list order, so a row's
 * position also indexes the packet list the click handler reads. The listener is read from its
 * field at tap time, so it may be set after construction.
 */
package com.renlera.track.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renlera.track.R;
import com.renlera.track.model.DevicePacket;

import java.util.ArrayList;

/**
 * Drop-down list of packet names; a tap reports the packet and its position, then closes.
 */
public class PacketPopWindow extends PopupWindow {
    /**
     * Null until setClickListener is called.
     */
    private SortItemClickListener clickListener;

    public PacketPopWindow(Context context, final ArrayList<DevicePacket> list, int width) {
        super(context);
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.popwindow_packet, null);
        ArrayList<String> names = new ArrayList<>();
        // One name per packet, in the same order, keeping adapter position and list index equal.
        for (DevicePacket packet : list) {
            names.add(packet.name);
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener a tap only closes the popup.
                if (clickListener != null) {
                    clickListener.onSortItemClick(list.get(position), position);
                }
                // Closes after reporting, whether or not a listener was set.
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches and a background set, so a tap outside the popup or the
        // back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setClickListener(SortItemClickListener listener) {
        clickListener = listener;
    }

    public interface SortItemClickListener {
        void onSortItemClick(DevicePacket item, int position);
    }
}
