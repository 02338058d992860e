/*
 * Links a group to its child transitions. The group's started flag and childCount are the shared
 * state. childCount has to equal the number of children before any child ends, because the end is
 * reported only when the decrement reaches exactly zero.
 */
package transition;

/**
 * Listens to a group's children. Made with no arguments and its group set, it reports the group's
 * start when the first child starts and the group's end when the last of childCount children ends.
 * Made as (1, next), it plays next when the transition it listens to ends. Either is removed once
 * its transition ends, so a group that plays again adds fresh listeners.
 */
public final class GroupListener {
    public final int kind;
    public final Transition next;
    public TransitionGroup group;

    public GroupListener() {
        this(0, null);
    }

    public GroupListener(int kind, Transition next) {
        this.kind = kind;
        this.next = next;
    }

    public void onTransitionStart(Transition transition) {
        // started lets only the first child's start reach the group's listeners. It is reset when
        // the last child ends.
        if (kind == 0 && !group.started) {
            group.started = true;
            group.notifyStart();
        }
    }

    public void onTransitionEnd(Transition transition) {
        // Removed before anything else, so a transition that ends again does not run this listener
        // a second time.
        transition.listeners.remove(this);
        if (kind == 1) {
            next.playAnimators();
            return;
        }
        // Example: with childCount 3, the third child to end brings it to 0 and triggers
        // notifyEnd.
        group.childCount--;
        if (group.childCount == 0) {
            group.started = false;
            group.notifyEnd();
        }
    }
}
