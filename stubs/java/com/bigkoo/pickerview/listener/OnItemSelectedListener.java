// Stand-in for Android-PickerView's OnItemSelectedListener (3.2.x).
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
