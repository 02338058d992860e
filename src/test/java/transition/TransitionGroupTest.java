/*
 * Tests how TransitionGroup starts, ends and configures its children. Step children log when they
 * play and call start(), but they stay running until the test calls end(). This lets each test
 * control exactly when a child finishes. Group logs its start and end notices before passing them
 * on, so the shared log shows their order relative to the children.
 */
package transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import propagation.TransitionPropagation;
import scene.SceneRoot;
import values.TransitionValuesMap;

@RunWith(RobolectricTestRunner.class)
public class TransitionGroupTest {
    /**
     * Step and Group are inner classes, so all of a test's instances append to this one list.
     */
    private final List<String> log = new ArrayList<>();

    // Plays until the test ends it.
    private class Step extends Transition {
        final String name;

        Step(String name) {
            this.name = name;
        }

        @Override
        public void captureStartValues(TransitionValues transitionValues) {
        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {
        }

        @Override
        public void playAnimators() {
            log.add(name + " plays");
            // Marks the step as started without ending it; only the test's end() call finishes it.
            start();
        }
    }

    private class Group extends TransitionGroup {
        @Override
        public void notifyStart() {
            log.add("group starts");
            super.notifyStart();
        }

        @Override
        public void notifyEnd() {
            log.add("group ends");
            super.notifyEnd();
        }
    }

    @Test
    public void childrenPlayTogether() {
        Group group = new Group();
        Step first = new Step("first");
        Step second = new Step("second");
        group.addChild(first);
        group.addChild(second);
        group.playAnimators();
        first.end();
        // With playTogether, the group reports its start once the first child has played and
        // before the second child plays. It reports its end only after both children end.
        assertEquals(Arrays.asList("first plays", "group starts", "second plays"), log);
        second.end();
        assertEquals(Arrays.asList("first plays", "group starts", "second plays", "group ends"), log);
    }

    @Test
    public void childrenPlayInSequence() {
        Group group = new Group();
        group.playTogether = false;
        Step first = new Step("first");
        Step second = new Step("second");
        group.addChild(first);
        group.addChild(second);
        group.playAnimators();
        // In sequence, the second child waits; it plays only when first.end() is called.
        assertEquals(Arrays.asList("first plays", "group starts"), log);
        first.end();
        assertEquals(Arrays.asList("first plays", "group starts", "second plays"), log);
        second.end();
        assertEquals("group ends", log.get(3));
    }

    @Test
    public void emptyGroupStartsAndEndsAtOnce() {
        // With no children, the group reports its start and its end within the same call.
        new Group().playAnimators();
        assertEquals(Arrays.asList("group starts", "group ends"), log);
    }

    @Test
    public void settingsReachTheChildren() {
        TransitionGroup group = new TransitionGroup();
        SceneRoot sceneRoot = new SceneRoot();
        TransitionPropagation propagation = new TransitionPropagation();
        group.setSceneRoot(sceneRoot);
        group.setPropagation(propagation);
        // The scene root and propagation were set before this child was added, yet addChild hands
        // both to the child.
        Step child = new Step("child");
        child.setDuration(300);
        group.addChild(child);
        assertSame(sceneRoot, child.sceneRoot);
        assertSame(propagation, child.propagation);

        group.setDuration(100);
        group.createAnimators(null, new TransitionValuesMap(), new TransitionValuesMap(), new ArrayList(), new ArrayList());
        // The group's 100 ms is added to the child's own 300 ms, giving 400.
        assertEquals(400, child.duration);

        TransitionGroup copy = (TransitionGroup) group.clone();
        // clone copies each child and parents the copy to the new group, while the original group
        // keeps its own child.
        assertNotSame(child, copy.children.get(0));
        assertSame(copy, copy.children.get(0).parent);
        assertSame(child, group.children.get(0));
    }
}
