// Replacement for the framework's internal Predicate, which Fresco 0.9.0 (the last served with
// OkHttp 2) calls and which newer Android, the one Robolectric plays, no longer holds.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
