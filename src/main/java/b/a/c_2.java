package b.a;

import androidx.activity.OnBackPressedDispatcher;

import androidx.lifecycle.LifecycleOwner;

/**
 * Extends LifecycleOwner with access to an OnBackPressedDispatcher.
 */
public interface c_2 extends LifecycleOwner {
   OnBackPressedDispatcher h();
}
