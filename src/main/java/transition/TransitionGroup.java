/*
 * Combines child transitions into one, forwarding lifecycle, target, value-capture and animator
 * calls to the children. The children play all at once, or one after another when playTogether is
 * off, with GroupListener instances attached in playAnimators. Settings applied to the group
 * before a child is added are remembered as bits in changeFlags and replayed on that child in
 * addChild. The group's own duration is pushed onto the children only when animators are created,
 * not when it is set.
 */
package transition;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import propagation.TransitionPropagation;
import scene.SceneRoot;
import values.TransitionValuesMap;

public class TransitionGroup extends Transition {
    /**
     * Owned list; addChild and clone point each child's parent field back at this group.
     */
    public ArrayList<Transition> children = new ArrayList();
    /**
     * Set to the number of children in playAnimators before any child is played.
     */
    public int childCount;
    /**
     * True plays children in parallel; false plays them in list order.
     */
    public boolean playTogether = true;
    public boolean started = false;
    // Bit flags for settings already applied, so that children added later receive them too.
    public int changeFlags = 0;

    public TransitionGroup() {
    }

    @Override
    public final void setSceneRoot(SceneRoot sceneRoot) {
        this.sceneRoot = sceneRoot;
        // Bit 8 records the scene root so addChild can pass it to later children.
        this.changeFlags |= 8;
        int numChildren = this.children.size();

        for(int i = 0; i < numChildren; ++i) {
            Transition child = this.children.get(i);
            child.setSceneRoot(sceneRoot);
        }

    }

    @Override
    public final void start() {
        // Bit 1 records the start call for replay in addChild.
        this.changeFlags |= 1;
        ArrayList<Transition> currentChildren = this.children;
        if (currentChildren != null) {
            int numChildren = currentChildren.size();

            for(int i = 0; i < numChildren; ++i) {
                this.children.get(i).start();
            }
        }

    }

    @Override
    public final void setPropagation(TransitionPropagation propagation) {
        super.setPropagation(propagation);
        // Bit 4 means later children receive the group's propagation.
        this.changeFlags |= 4;
        if (this.children != null) {
            for(int i = 0; i < this.children.size(); ++i) {
                this.children.get(i).setPropagation(propagation);
            }
        }

    }

    @Override
    public final void end() {
        // Bit 2 records the end call for replay in addChild.
        this.changeFlags |= 2;
        int numChildren = this.children.size();

        for(int i = 0; i < numChildren; ++i) {
            Transition child = this.children.get(i);
            child.end();
        }

    }

    @Override
    public final void setDuration(long duration) {
        // Only the group keeps the duration; createAnimators adds it to the children.
        this.duration = duration;
    }

    @Override
    public final String toStringWithIndent(String indent) {
        String result = super.toStringWithIndent(indent);

        for(int i = 0; i < this.children.size(); ++i) {
            // Each nesting level indents two more spaces, so nested groups print as a tree.
            result = result + "\n" + this.children.get(i).toStringWithIndent(indent + "  ");
        }

        return result;
    }

    public final void addChild(Transition child) {
        this.children.add(child);
        child.parent = this;
        // Replay runs in the fixed order start, end, propagation, scene root. A group that was
        // both started and ended starts the new child and then ends it.
        if ((this.changeFlags & 1) != 0) {
            child.start();
        }

        if ((this.changeFlags & 2) != 0) {
            child.end();
        }

        if ((this.changeFlags & 4) != 0) {
            child.setPropagation(this.propagation);
        }

        if ((this.changeFlags & 8) != 0) {
            child.setSceneRoot(this.sceneRoot);
        }

    }

    @Override
    public final void addTarget(View target) {
        // The target goes to every child as well as to the group's own targetViews, and
        // removeTarget undoes both.
        for(int i = 0; i < this.children.size(); ++i) {
            this.children.get(i).addTarget(target);
        }

        this.targetViews.add(target);
    }

    @Override
    public final void pause() {
        super.pause();
        int numChildren = this.children.size();

        for(int i = 0; i < numChildren; ++i) {
            this.children.get(i).pause();
        }

    }

    @Override
    public final void captureStartValues(TransitionValues transitionValues) {
        // A child sees only views the group itself accepts. Each child that also accepts the view
        // writes into the same TransitionValues and is listed in targetedTransitions.
        if (this.isValidTarget(transitionValues.view)) {
            Iterator iterator = this.children.iterator();

            while(iterator.hasNext()) {
                Transition child = (Transition)iterator.next();
                if (child.isValidTarget(transitionValues.view)) {
                    child.captureStartValues(transitionValues);
                    transitionValues.targetedTransitions.add(child);
                }
            }
        }

    }

    @Override
    public final void clearValues(TransitionValues transitionValues) {
        // Only the children are cleared; no superclass call is made here.
        int numChildren = this.children.size();

        for(int i = 0; i < numChildren; ++i) {
            this.children.get(i).clearValues(transitionValues);
        }

    }

    @Override
    public final void captureEndValues(TransitionValues transitionValues) {
        if (this.isValidTarget(transitionValues.view)) {
            Iterator iterator = this.children.iterator();

            while(iterator.hasNext()) {
                Transition child = (Transition)iterator.next();
                if (child.isValidTarget(transitionValues.view)) {
                    child.captureEndValues(transitionValues);
                    transitionValues.targetedTransitions.add(child);
                }
            }
        }

    }

    @Override
    public final Transition clone() {
        // The inherited clone would share the children list, so a fresh list is built from cloned
        // children reparented to the new group.
        TransitionGroup newGroup = (TransitionGroup)super.clone();
        newGroup.children = new ArrayList();
        int numChildren = this.children.size();

        for(int i = 0; i < numChildren; ++i) {
            Transition child = this.children.get(i).clone();
            newGroup.children.add(child);
            child.parent = newGroup;
        }

        return newGroup;
    }

    @Override
    public final void createAnimators(ViewGroup sceneRoot, TransitionValuesMap startValues, TransitionValuesMap endValues, ArrayList startValuesList, ArrayList endValuesList) {
        long groupDuration = this.duration;
        int numChildren = this.children.size();

        for(int i = 0; i < numChildren; ++i) {
            Transition child = this.children.get(i);
            // A positive group duration is added to every child in parallel mode and only to the
            // first child in sequential mode. With a 300 ms group, a 200 ms child becomes 500 ms
            // and a child with no positive duration becomes 300 ms.
            if (groupDuration > 0L && (this.playTogether || i == 0)) {
                long childDuration = child.duration;
                if (childDuration > 0L) {
                    child.setDuration(childDuration + groupDuration);
                } else {
                    child.setDuration(groupDuration);
                }
            }

            child.createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        }

    }

    @Override
    public final void captureValues(ViewGroup sceneRoot) {
        super.captureValues(sceneRoot);
        int numChildren = this.children.size();

        for(int i = 0; i < numChildren; ++i) {
            this.children.get(i).captureValues(sceneRoot);
        }

    }

    @Override
    public final void removeTarget(View target) {
        for(int i = 0; i < this.children.size(); ++i) {
            this.children.get(i).removeTarget(target);
        }

        this.targetViews.remove(target);
    }

    @Override
    public final void excludeTarget(View target) {
        super.excludeTarget(target);
        int numChildren = this.children.size();

        for(int i = 0; i < numChildren; ++i) {
            this.children.get(i).excludeTarget(target);
        }

    }

    @Override
    public final void playAnimators() {
        // An empty group still reports a start and an end right away, so its listeners see a
        // complete run.
        if (this.children.isEmpty()) {
            notifyStart();
            notifyEnd();
        } else {
            // One shared listener is attached to every child before anything plays.
            GroupListener listener = new GroupListener();
            listener.group = this;

            for(Transition child : children) {
                child.addListener(listener);
            }

            childCount = children.size();
            if (!playTogether) {
                // Sequential mode: each child gets a listener on the one before it.
                for(int i = 1; i < this.children.size(); ++i) {
                    Transition previousTransition = this.children.get(i - 1);
                    Transition nextTransition = this.children.get(i);

                    previousTransition.addListener(new GroupListener(1, nextTransition));
                }

                // In sequential mode only the first child is played directly here.
                Transition firstTransition = this.children.get(0);
                if (firstTransition != null) {
                    firstTransition.playAnimators();
                }
            } else {
                for(Transition child : children) {
                    child.playAnimators();
                }
            }

        }
    }
}
