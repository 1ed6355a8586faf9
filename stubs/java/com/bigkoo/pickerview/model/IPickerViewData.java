package com.bigkoo.pickerview.model;

/**
 * Stands in for Android-PickerView's IPickerViewData (library not served): an item a picker shows by its text.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
