package values;

import android.view.View;

import java.util.HashMap;

import transition.TransitionValues;

/**
 * Captured values by view, handed on to createAnimators.
 */
public class TransitionValuesMap extends HashMap<View, TransitionValues> {
}
