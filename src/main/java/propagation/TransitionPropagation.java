package propagation;

/**
 * How a transition's start is spread over its views, handed on from a group to its children.
 */
public class TransitionPropagation {
}
