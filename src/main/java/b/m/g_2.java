package b.m;

/**
 * Marker for a component with a lifecycle; b.a.c_2 extends it.
 */
public interface g_2 {
}
