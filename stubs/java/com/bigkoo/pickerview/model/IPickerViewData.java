// Stand-in for Android-PickerView's IPickerViewData: an item showing getPickerViewText() in a wheel.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
