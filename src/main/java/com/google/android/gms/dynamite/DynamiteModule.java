/*
 * Holds static constants created once at class load: five values typed h, two typed i, and a map.
 */
package com.google.android.gms.dynamite;

import java.util.HashMap;

public final class DynamiteModule {
    public static final h a = new c_2();
    public static final h b = new d_2();
    public static final h c = new e_2();
    public static final h d = new f();
    public static final h e = new g();
    /**
     * Maps string keys to byte arrays and starts empty.
     */
    private static final HashMap<String, byte[]> f = new HashMap();
    private static final i g = new a_2();
    private static final i h = new b_2();
}
