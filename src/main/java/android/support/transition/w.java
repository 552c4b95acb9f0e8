package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Starts and tracks transitions per scene root, one pending change at a time for each root.
 */
public final class w {
		/**
		 * Per-thread map from scene root to its running transitions, held weakly so the map can be
		 * reclaimed and rebuilt on the next call.
		 */
		private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<u>>>> b = 
				new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<u>>>>();
		
		/**
		 * Scene roots with a transition queued but not yet started; guards against a second start
		 * on the same root before the first predraw.
		 */
		private static ArrayList<ViewGroup> c = new ArrayList<ViewGroup>();
		
		private static u a_4 = new e();
		
		/**
		 * Returns this thread's running-transition map, creating and caching a new empty one when
		 * none exists or the old one was collected.
		 */
		static ArrayMap<ViewGroup, ArrayList<u>> a() {
			
		    WeakReference<ArrayMap<ViewGroup, ArrayList<u>>> runningTransitions =
		            b.get();
		    
		    WeakReference <ArrayMap <ViewGroup, ArrayList<u>>> runningTransFeed = runningTransitions;
		    
		    // A collected map is replaced with an empty one, so earlier running entries are
		    // forgotten, not restored.
		    if (runningTransFeed == null || runningTransFeed.get() == null) {
		    	
		        ArrayMap<ViewGroup, ArrayList<u>> arrayMap =
		                new ArrayMap<ViewGroup, ArrayList<u>>();
		        
		        runningTransFeed = new WeakReference<ArrayMap<ViewGroup, ArrayList<u>>>(arrayMap);
		        b.set(runningTransFeed);
		    }
		    
		    ArrayMap <ViewGroup, ArrayList<u>> targetedRunningTransitions = runningTransFeed.get();
		    
		    return targetedRunningTransitions;
		}
		
		/**
		 * Queues a transition on the root; it runs on the next predraw. A null transition falls
		 * back to the default held in a_4.
		 */
		public static void a(final ViewGroup sceneRoot, u transition) {
		    // Skips roots already pending or not yet laid out, so nothing is captured on a view
		    // with no layout.
		    if (c.contains(sceneRoot) || !ViewCompat.isLaidOut(sceneRoot)) {
		        return;
		    }
		    // Marked pending before any capture so a nested call for the same root returns early.
		    c.add(sceneRoot);
		    if (transition == null) {
		        transition = a_4;
		    }
		    // Works on a copy so the shared default or the caller's transition is never mutated.
		    final u transitionClone = transition.e();

		    final ArrayList<u> runningTransitions = a().get(sceneRoot);
		    if (runningTransitions != null && runningTransitions.size() > 0) {
		        // Pauses transitions already running on this root before the new start values are
		        // captured.
		        for (u trans : runningTransitions) {
		            trans.d(sceneRoot);
		        }
		    }
		    if (transitionClone != null) {
		        transitionClone.a(sceneRoot, true);
		    }
		    // Runs the exit action of the current scene only if the root still holds that scene as
		    // current; the tag is then cleared.
		    t scene = t.a(sceneRoot);
		    if (scene != null && t.a(scene.a_4) == scene && scene.b != null) {
		        scene.b.run();
		    }
		    sceneRoot.setTag(r.a.transition_current_scene, null);
		    
		    // The listener removes itself on the first predraw or detach, whichever comes first.
		    if (transitionClone != null && sceneRoot != null) {
		        a onAttachListener = new a(transitionClone, sceneRoot);
		        sceneRoot.addOnAttachStateChangeListener(onAttachListener);
		        sceneRoot.getViewTreeObserver().addOnPreDrawListener(onAttachListener);
		    }
		}
		
		
		/**
		 * Bridges view callbacks to the queued transition: starts it on predraw, or cancels it if
		 * the root detaches first.
		 */
		private static final class a implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
			
			    u a;
			    ViewGroup b;

			    a(u transition, ViewGroup sceneRoot) {
			    	
			        this.a = transition;
			        this.b = sceneRoot;
			        
			    }

			    private void a() {
			    	
			        b.getViewTreeObserver().removeOnPreDrawListener(this);
			        b.removeOnAttachStateChangeListener(this);
			        
			    }

			    @Override
			    public void onViewAttachedToWindow(View v) {
			    	
			    }

			    @Override
			    public void onViewDetachedFromWindow(View v) {
			        // Detach cancels: drops the pending mark, resumes paused transitions and ends
			        // the queued one.
			        a();
			        w.c.remove(b);
			        ArrayList<u> runningTransitions =
			                w.a().get(b);
			        if (runningTransitions != null && runningTransitions.size() > 0) {
			            for (u trans : runningTransitions) {
			                trans.e(b);
			            }
			        }
			        a.a(true);
			    }

			    @Override
			    public boolean onPreDraw() {
			        a();

			        // Don't start the transition if it has been cancelled
			        if (!w.c.remove(b)) {
			            return true;
			        }

			        // Add to running list, handle end to remove it
			        final ArrayMap map = w.a();
			        ArrayList runningTransitions = (ArrayList) map.get(b);
			        ArrayList previousRunningTransitions = null;
			        if (runningTransitions == null) {
			            runningTransitions = new ArrayList<u>();
			            // The listener attached below removes the transition from this same list
			            // when it ends.
			            map.put(b, runningTransitions);
			        } else if (runningTransitions.size() > 0) {
			            // Snapshot of earlier transitions taken before the new one is added, so
			            // only those are resumed.
			            previousRunningTransitions = new ArrayList (runningTransitions);
			        }
			        runningTransitions.add(a);
			        a.a(new v() {
			            @Override
			            public void a(u transition) {
			                ArrayList currentTransitions = (ArrayList) map.get(a.this.b);
			                currentTransitions.remove(transition);
			            }
			        });
			        // Captures end values now, during predraw, after the scene change has been
			        // laid out.
			        a.a(b, false);
			        if (previousRunningTransitions != null) {
			            for (u runningTrans : (ArrayList<u>) previousRunningTransitions) {
			                runningTrans.e(b);
			            }
			        }
			        a.a(b);

			        // Returning true lets this frame draw.
			        return true;
			    }
			    
		}

}
