/*
 * Queues one transition per laid-out scene root and starts it on the root's next predraw pass.
 * Transitions already running on that root are paused while the new one records its start and end
 * values. a records the root in sPendingTransitions, captures start values on a private clone and
 * leaves the current scene. It then registers a MultiListener for both predraw and detach.
 * Whichever callback fires first removes both registrations. Predraw moves the clone into the
 * thread's running map and plays it; detach drops the root from the queue, resumes the paused
 * transitions and clears the clone's values.
 */
package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class w {
		/**
		 * Each thread gets its own map, held weakly so it can be reclaimed; getRunningTransitions
		 * rebuilds it on demand.
		 */
		private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sRunningTransitions = 
				new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();
		
		/**
		 * Roots whose transition is queued but not started. Membership stops a root being queued
		 * twice, and onPreDraw uses it to tell whether the queued transition is still wanted.
		 */
		private static ArrayList<ViewGroup> sPendingTransitions = new ArrayList<ViewGroup>();
		
		/**
		 * Shared fallback, never run directly, because a always works on a clone of whatever
		 * transition it is given.
		 */
		private static Transition sDefaultTransition = new AutoTransition();
		
		static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
			
		    WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
		            sRunningTransitions.get();
		    
		    // Two cases lead to a fresh map: this thread never set one, or the weakly held map was
		    // collected.
		    if (runningTransitions == null || runningTransitions.get() == null) {
		    	
		        ArrayMap<ViewGroup, ArrayList<Transition>> arrayMap =
		                new ArrayMap<ViewGroup, ArrayList<Transition>>();
		        
		        runningTransitions = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(arrayMap);
		        sRunningTransitions.set(runningTransitions);
		    }
		    
		    return runningTransitions.get();
		}
		
		/**
		 * Queues a transition on the root; it runs on the next predraw. A null transition falls
		 * back to the default held in sDefaultTransition.
		 */
		public static void a(final ViewGroup sceneRoot, Transition transition) {
		    // A second call before the next frame, or a call on a root that has not been laid out
		    // yet, is ignored.
		    if (sPendingTransitions.contains(sceneRoot) || !ViewCompat.isLaidOut(sceneRoot)) {
		        return;
		    }
		    sPendingTransitions.add(sceneRoot);
		    if (transition == null) {
		        transition = sDefaultTransition;
		    }
		    // The clone keeps captured values and listeners private to this run, so repeated calls
		    // with the same transition do not share state.
		    final Transition transitionClone = transition.clone();

		    final ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
		    // Running transitions are paused so they stop moving views while the start values are
		    // captured.
		    if (runningTransitions != null && runningTransitions.size() > 0) {
		        for (Transition trans : runningTransitions) {
		            trans.pause(sceneRoot);
		        }
		    }
		    if (transitionClone != null) {
		        // true marks the start capture; onPreDraw makes the matching end capture with
		        // false.
		        transitionClone.captureValues(sceneRoot, true);
		    }
		    Scene scene = Scene.getCurrentScene(sceneRoot);
		    if (scene != null) {
		        scene.exit();
		    }
		    // Clearing the tag means the root reports no current scene after the change.
		    sceneRoot.setTag(R.id.transition_current_scene, null);
		    
		    if (transitionClone != null && sceneRoot != null) {
		        // One object serves both hooks so removeListeners can undo both registrations from
		        // either callback.
		        MultiListener onAttachListener = new MultiListener(transitionClone, sceneRoot);
		        sceneRoot.addOnAttachStateChangeListener(onAttachListener);
		        sceneRoot.getViewTreeObserver().addOnPreDrawListener(onAttachListener);
		    }
		}
		
		
		private static final class MultiListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
			
			    Transition transition;
			    ViewGroup sceneRoot;

			    MultiListener(Transition transition, ViewGroup sceneRoot) {
			    	
			        this.transition = transition;
			        this.sceneRoot = sceneRoot;
			        
			    }

			    private void removeListeners() {
			    	
			        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
			        sceneRoot.removeOnAttachStateChangeListener(this);
			        
			    }

			    @Override
			    public void onViewAttachedToWindow(View v) {
			    	
			    }

			    @Override
			    public void onViewDetachedFromWindow(View v) {
			        // The root left the window before its next draw: un-queue it, resume what was
			        // paused, and drop the captured start values.
			        removeListeners();
			        sPendingTransitions.remove(sceneRoot);
			        ArrayList<Transition> runningTransitions =
			                getRunningTransitions().get(sceneRoot);
			        if (runningTransitions != null && runningTransitions.size() > 0) {
			            for (Transition trans : runningTransitions) {
			                trans.resume(sceneRoot);
			            }
			        }
			        transition.clearValues(true);
			    }

			    @Override
			    public boolean onPreDraw() {
			        removeListeners();

			        // Don't start the transition if it has been cancelled
			        if (!sPendingTransitions.remove(sceneRoot)) {
			            // Returning true still lets the frame draw.
			            return true;
			        }

			        // Add to running list, handle end to remove it
			        final ArrayMap<ViewGroup, ArrayList<Transition>> map = getRunningTransitions();
			        ArrayList<Transition> runningTransitions = map.get(sceneRoot);
			        ArrayList<Transition> previousRunningTransitions = null;
			        // Copying the list before the new transition is added means only the earlier
			        // ones are resumed below.
			        if (runningTransitions == null) {
			            runningTransitions = new ArrayList<Transition>();
			            map.put(sceneRoot, runningTransitions);
			        } else if (runningTransitions.size() > 0) {
			            previousRunningTransitions = new ArrayList<Transition>(runningTransitions);
			        }
			        runningTransitions.add(transition);
			        // Removes the transition from its root's list when it ends, so the map holds
			        // only transitions still running.
			        transition.addListener(new TransitionListenerAdapter() {
			            @Override
			            public void onTransitionEnd(Transition transition) {
			                ArrayList<Transition> currentTransitions = map.get(sceneRoot);
			                currentTransitions.remove(transition);
			            }
			        });
			        // End values are captured now, after the hierarchy change and before the frame
			        // is drawn.
			        transition.captureValues(sceneRoot, false);
			        if (previousRunningTransitions != null) {
			            for (Transition runningTrans : previousRunningTransitions) {
			                runningTrans.resume(sceneRoot);
			            }
			        }
			        // Plays with the start and end values recorded on this clone.
			        transition.playTransition(sceneRoot);

			        return true;
			    }
			    
		}

}
