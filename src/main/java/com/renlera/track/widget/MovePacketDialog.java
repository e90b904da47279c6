/*
 * A centred dialog for choosing one device packet from mlist and then confirming or cancelling.
 * Tapping the selector row toggles a PacketPopWindow below it. Picking an item writes the packet's
 * name into the label and its list index into the label's tag. Confirm reads that tag back to look
 * up the packetId in mlist and passes it to the OnOperaClickedListener. Cancel passes null with
 * false, and both dismiss the dialog.
 */
package com.renlera.track.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlera.lib.utils.AppUtils;
import com.renlera.track.R;
import com.renlera.track.model.DevicePacket;

import java.util.ArrayList;

public class MovePacketDialog extends Dialog {

    private OnOperaClickedListener onOperaClickedListener;
    private Context mContext;
    private ArrayList<DevicePacket> mlist;
    private TextView packetName;
    private boolean isDropDown = false;
    private ImageView arrow;
    private PacketPopWindow packetPopWindow;
    private RelativeLayout packets;

    public MovePacketDialog(Context context, ArrayList<DevicePacket> mlist,
                            OnOperaClickedListener onOperaClickedListener) {
        super(context, R.style.menu_dialog_style);
        mContext = context;
        this.mlist = mlist;
        this.onOperaClickedListener = onOperaClickedListener;
        setContentView(R.layout.dialog_movepacket);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = AppUtils.getDisplayMetrics(context);
        // The dialog takes 80% of the display width: a display 1080 px wide gives 864 px.
        lp.width = (int) (dm.widthPixels * 0.8);
        window.setAttributes(lp);
        packets = (RelativeLayout) findViewById(R.id.spinner_packet);

        packetName = (TextView) findViewById(R.id.packet_name);
        arrow = (ImageView) findViewById(R.id.packet_arrow);
        // This is the same view as packets, and it opens and closes the drop-down.
        findViewById(R.id.spinner_packet).setOnClickListener(onClickListener);

        findViewById(R.id.edittext_ok).setOnClickListener(onClickListener);
        findViewById(R.id.edittext_cancel).setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edittext_ok:
                    if (onOperaClickedListener != null) {
                        // An empty label means nothing has been picked yet, so the notice is
                        // raised and the dialog stays open. Once a name is set, the tag holds its
                        // index and the Integer cast has a value.
                        if (TextUtils.isEmpty(packetName.getText())) {
                            onOperaClickedListener.onNullInputNotice();
                            return;
                        }
                        int position = (Integer) packetName.getTag();
                        onOperaClickedListener.operaClickedListener(mlist.get(position).packetId,
                                true);
                    }
                    // With no listener, confirm and cancel only dismiss.
                    dismiss();
                    break;
                case R.id.edittext_cancel:
                    if (onOperaClickedListener != null) {
                        onOperaClickedListener.operaClickedListener(null, false);
                    }
                    dismiss();
                    break;
                case R.id.spinner_packet:
                    // isDropDown tracks whether the list is open, and the arrow icon mirrors it.
                    isDropDown = !isDropDown;
                    arrow.setImageResource(isDropDown ? R.mipmap.arrow_up_blue
                            : R.mipmap.arrow_down_blue);
                    if (isDropDown) {
                        // The popup is built only on the first open, sized to the selector's width
                        // at that moment, and reused afterwards with the same list and width.
                        if (packetPopWindow == null) {
                            packetPopWindow = new PacketPopWindow(
                                    mContext, mlist, packets.getWidth());
                            packetPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                                @Override
                                public void onDismiss() {
                                    // Any dismissal of the popup resets the flag and the arrow, so
                                    // the next tap opens the list instead of trying to close it.
                                    isDropDown = false;
                                    arrow.setImageResource(R.mipmap.arrow_down_blue);
                                }
                            });
                            packetPopWindow.setClickListener(new PacketPopWindow.SortItemClickListener() {

                                @Override
                                public void onSortItemClick(DevicePacket packet, int position) {
                                    packetName.setText(packet.name);
                                    // The tag carries the index into mlist that confirm uses.
                                    packetName.setTag(position);
                                }
                            });
                        }
                        packetPopWindow.showAsDropDown(packets);
                    } else {
                        packetPopWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * operaClickedListener gets a packetId with true on confirm and null with false on cancel.
     * onNullInputNotice fires when confirm is pressed before any packet is picked.
     */
    public interface OnOperaClickedListener {
        public void operaClickedListener(String packetId, boolean isOpera);

        public void onNullInputNotice();
    }
}
