/* Stand-in for the obfuscated resource ids w.java reads: the served library's own ids. */
package android.support.transition;

final class r {
    static final class a {
        static final int transition_current_scene = R.id.transition_current_scene;
    }
}
