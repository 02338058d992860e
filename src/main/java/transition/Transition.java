/*
 * A transition runs in three steps. captureValues runs on the scene root, createAnimators runs
 * over the end values, and playAnimators calls start, runs every animator and calls end once all
 * have finished. Capture stamps each TransitionValues with this transition in targetedTransitions,
 * and createAnimators animates only end values that carry that stamp. Start and end go to the
 * GroupListeners, which is how a group learns about its children and how one transition chains the
 * next.
 */
package transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import propagation.TransitionPropagation;
import scene.SceneRoot;
import values.TransitionValuesMap;

/**
 * The base that transitions extend: subclasses capture their own start and end values; the base
 * keeps the settings, the targets and the listeners, and plays the animators it makes.
 */
public abstract class Transition implements Cloneable {
    // 0 leaves each animator at its default duration.
    public long duration;
    public TransitionGroup parent;
    public SceneRoot sceneRoot;
    public TransitionPropagation propagation;
    public ArrayList<View> targetViews = new ArrayList<>();
    public ArrayList<View> excludedViews = new ArrayList<>();
    /**
     * Cleared and refilled on each captureValues call.
     */
    public ArrayList<TransitionValues> capturedValues = new ArrayList<>();
    /**
     * createAnimators fills this list and each finished animator removes itself, so it is empty
     * once a run has ended.
     */
    public ArrayList<Animator> animators = new ArrayList<>();
    public ArrayList<GroupListener> listeners = new ArrayList<>();

    public abstract void captureStartValues(TransitionValues transitionValues);

    public abstract void captureEndValues(TransitionValues transitionValues);

    public void setSceneRoot(SceneRoot sceneRoot) {
        this.sceneRoot = sceneRoot;
    }

    public void setPropagation(TransitionPropagation propagation) {
        this.propagation = propagation;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    // Start and end are told to the listeners; a group forwards them to its children instead.
    public void start() {
        notifyStart();
    }

    public void end() {
        notifyEnd();
    }

    public void pause() {
        // Pauses the animators still running. Finished ones were already removed from the list.
        for (Animator animator : animators) {
            animator.pause();
        }
    }

    public void addTarget(View target) {
        targetViews.add(target);
    }

    public void removeTarget(View target) {
        targetViews.remove(target);
    }

    public void excludeTarget(View target) {
        excludedViews.add(target);
    }

    // With no targets added, every view that is not excluded is a target.
    public boolean isValidTarget(View view) {
        // Exclusion always wins. Example: with targets [a] and excluded [b], a passes while b and
        // c fail. With no targets, c passes too.
        return !excludedViews.contains(view) && (targetViews.isEmpty() || targetViews.contains(view));
    }

    public void clearValues(TransitionValues transitionValues) {
        // Only removes the stamp, so createAnimators will skip these values. The captured view
        // stays.
        transitionValues.targetedTransitions.remove(this);
    }

    // Captures the start values of each child of sceneRoot that this transition targets.
    public void captureValues(ViewGroup sceneRoot) {
        // Only the direct children of sceneRoot are visited, not deeper descendants.
        capturedValues.clear();
        for (int i = 0; i < sceneRoot.getChildCount(); i++) {
            View view = sceneRoot.getChildAt(i);
            if (isValidTarget(view)) {
                TransitionValues values = new TransitionValues(view);
                captureStartValues(values);
                // This is the stamp that createAnimators checks.
                values.targetedTransitions.add(this);
                capturedValues.add(values);
            }
        }
    }

    // One animator for each view whose end values this transition captured.
    public void createAnimators(ViewGroup sceneRoot, TransitionValuesMap startValues, TransitionValuesMap endValues, ArrayList startValuesList, ArrayList endValuesList) {
        for (Object values : endValuesList) {
            if (((TransitionValues) values).targetedTransitions.contains(this)) {
                // The animator runs from 0 to 1 and drives no property. Each call appends, so two
                // calls before playing give two animators per view.
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                if (duration > 0) {
                    animator.setDuration(duration);
                }
                animators.add(animator);
            }
        }
    }

    // Starts, runs the animators made in createAnimators, and ends when the last of them ends.
    public void playAnimators() {
        start();
        // With nothing to run, end follows start at once, so listeners still see a full start and
        // end pair.
        if (animators.isEmpty()) {
            end();
            return;
        }
        // Iterates over a copy, because the end callback below removes entries from animators.
        for (Animator animator : new ArrayList<>(animators)) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator finished) {
                    animators.remove(finished);
                    // Only the last animator to finish calls end. With three animators, the first
                    // two removals leave the list non-empty.
                    if (animators.isEmpty()) {
                        end();
                    }
                }
            });
            animator.start();
        }
    }

    public void addListener(GroupListener listener) {
        listeners.add(listener);
    }

    // Copies, since a listener removes itself when its transition ends.
    public void notifyStart() {
        for (GroupListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionStart(this);
        }
    }

    public void notifyEnd() {
        // A kind-1 listener plays the next transition from here, so the end of one transition
        // starts the next.
        for (GroupListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }

    // The copy has its own lists, and none of the listeners or animators of a run.
    @Override
    public Transition clone() {
        try {
            // super.clone makes a shallow copy, so duration, parent, sceneRoot and propagation are
            // shared with the original. Only the lists are replaced.
            Transition copy = (Transition) super.clone();
            copy.targetViews = new ArrayList<>(targetViews);
            copy.excludedViews = new ArrayList<>(excludedViews);
            copy.capturedValues = new ArrayList<>();
            copy.animators = new ArrayList<>();
            copy.listeners = new ArrayList<>();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public String toStringWithIndent(String indent) {
        // Example: a two-space indent on a subclass named Fade with duration 300 gives "  Fade
        // duration 300".
        return indent + getClass().getSimpleName() + " duration " + duration;
    }
}
