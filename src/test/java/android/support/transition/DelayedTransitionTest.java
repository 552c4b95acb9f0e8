/*
 * Robolectric tests that put a 100x100 child in a root frame, call w.a on the root, and then
 * toggle the child's visibility so the root draws again, recording the transitions listed for the
 * root at that predraw. The main looper runs on fake time, so 100 ms lets layout and predraw
 * happen and 3000 ms lets a started transition finish.
 */
package android.support.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** w.a(root, transition) starts a transition on the root's next predraw. */
@RunWith(RobolectricTestRunner.class)
public class DelayedTransitionTest {
    private Activity activity;
    private FrameLayout root;
    private View child;

    @Before
    public void showRoot() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        child = new View(activity);
        root.addView(child, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        run(100);
        // Every test relies on the root being laid out before w.a is called.
        assertTrue(root.isLaidOut());
    }

    @Test
    public void defaultTransitionRunsFromTheNextPredrawUntilItEnds() {
        w.a(root, null);
        // Right after the call, the running list has no entry for the root.
        assertNull("nothing runs before the predraw", w.getRunningTransitions().get(root));
        List<Transition> started = changeAndWatch();
        assertEquals(1, started.size());
        // The test expects a null argument to result in exactly one AutoTransition.
        assertTrue(started.get(0) instanceof AutoTransition);
        run(3000);
        assertTrue("left the running list", w.getRunningTransitions().get(root).isEmpty());
    }

    @Test
    public void pendingRootTakesNoSecondTransitionAndDetachCancels() {
        w.a(root, new Fade());
        // The second call comes while the first is still waiting, so only the Fade is expected to
        // start.
        w.a(root, new Slide());
        List<Transition> started = changeAndWatch();
        assertEquals(1, started.size());
        assertTrue(started.get(0) instanceof Fade);
        run(3000);

        w.a(root, new Fade());
        activity.setContentView(new FrameLayout(activity)); // the root leaves the window first
        // The root is added back after leaving the window, and the next frame must show no
        // transition.
        activity.setContentView(root);
        assertTrue("cancelled", changeAndWatch().isEmpty());

        w.a(root, new Slide());
        started = changeAndWatch();
        assertEquals("the root is no longer pending", 1, started.size());
        assertTrue(started.get(0) instanceof Slide);
    }

    /** Changes the root so it draws again; returns what ran on it right after its predraw. */
    private List<Transition> changeAndWatch() {
        List<Transition> running = new ArrayList<Transition>();
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on the first predraw, so it records only one frame.
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                // The map may have no entry for the root, so it is checked for null before
                // copying.
                if (w.getRunningTransitions().get(root) != null) {
                    running.addAll(w.getRunningTransitions().get(root));
                }
                return true;
            }
        });
        // Flipping between VISIBLE and GONE changes the layout on every call, so each call forces
        // a new predraw.
        child.setVisibility(child.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        run(100);
        return running;
    }

    private void run(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
