// Replacement for com.bigkoo.pickerview.lib.OnWheelChangedListener (old android-wheel API of
// Android-PickerView): told when a WheelView's current item changes.
package com.bigkoo.pickerview.lib;

public interface OnWheelChangedListener {
    /** oldValue and newValue are the previous and the new current item index. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
