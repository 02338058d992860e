/*
 * Pairs one view with the transitions that captured it. captureValues adds itself to the list,
 * clearValues removes itself, and createAnimators checks whether it is there.
 */
package transition;

import android.view.View;

import java.util.ArrayList;

/**
 * The values captured for one view, and the transitions that captured them.
 */
public class TransitionValues {
    public final View view;
    public final ArrayList<Transition> targetedTransitions = new ArrayList<>();

    public TransitionValues(View view) {
        this.view = view;
    }
}
