/* Stand-in for the obfuscated scene handle w.java reads: the served library's current Scene of a
 * view, its root, and its exit action. */
package android.support.transition;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class t {
    private static final Map<Scene, t> handles = new WeakHashMap<Scene, t>();

    final ViewGroup a_4;
    final Runnable b;

    private t(Scene scene) {
        final WeakReference<Scene> sceneRef = new WeakReference<Scene>(scene);
        a_4 = scene.getSceneRoot();
        b = new Runnable() {
            @Override
            public void run() {
                Scene current = sceneRef.get();
                if (current != null) {
                    current.exit();
                }
            }
        };
    }

    /** The handle of the view's current scene, the same object for the same scene; null if none. */
    static synchronized t a(View view) {
        Scene scene = Scene.getCurrentScene(view);
        if (scene == null) {
            return null;
        }
        t handle = handles.get(scene);
        if (handle == null) {
            handle = new t(scene);
            handles.put(scene, handle);
        }
        return handle;
    }
}
