// Replacement for com.bigkoo.pickerview.lib.WheelAdapter (old android-wheel API): the items a
// WheelView shows.
package com.bigkoo.pickerview.lib;

public interface WheelAdapter {
    int getItemsCount();

    /** The item's text, or null for an index out of range. */
    String getItem(int index);
}
