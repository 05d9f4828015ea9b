/*
 * Three integer constants, assigned in a static initializer.
 */
package b.b;

public final class i {

    public static final int a;
    public static final int b;
    public static final int c;

    static {
        a = 2131689476;
        b = 2131689792;
        c = 2131689804;
    }
}
