// Stand-in for N1_2, found in no served package: f is true only for Boolean.TRUE.
package com.google.android.gms.internal.measurement;

public class N1_2 {
    public static boolean f(Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}
