package b.a;

import androidx.activity.OnBackPressedDispatcher;

import b.m.g_2;

/**
 * Extends g_2 with access to an OnBackPressedDispatcher.
 */
public interface c_2 extends g_2 {
   OnBackPressedDispatcher h();
}
