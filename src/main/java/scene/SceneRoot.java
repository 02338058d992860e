package scene;

/**
 * The scene that a transition runs in, handed on from a group to its children.
 */
public class SceneRoot {
}
