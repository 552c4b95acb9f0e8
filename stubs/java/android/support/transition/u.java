/* Stand-in for the obfuscated transition handle that w.java works with: every call hands on to the
 * served support transition library's Transition (same package, so its package-private steps are
 * reachable). */
package android.support.transition;

import android.view.View;
import android.view.ViewGroup;

public class u {
    final Transition transition;

    public u(Transition transition) {
        this.transition = transition;
    }

    /** A copy to run, leaving this one untouched. */
    u e() {
        return new u(transition.clone());
    }

    void d(View sceneRoot) {
        transition.pause(sceneRoot);
    }

    void e(View sceneRoot) {
        transition.resume(sceneRoot);
    }

    void a(ViewGroup sceneRoot, boolean start) {
        transition.captureValues(sceneRoot, start);
    }

    void a(boolean start) {
        transition.clearValues(start);
    }

    void a(ViewGroup sceneRoot) {
        transition.playTransition(sceneRoot);
    }

    u a(final v listener) {
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition ended) {
                listener.a(u.this);
            }
        });
        return this;
    }
}
