/*
 * Checks that PathStrategy resolves a content URI only to files under a registered root. A
 * percent-encoded name decodes into that root, a path that climbs out throws SecurityException,
 * and an unknown root segment throws IllegalArgumentException.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathStrategyTest {
    @Test
    public void uriResolvesOnlyInsideItsRoot() throws Exception {
        // Canonical form, so the root and the expected file are built from the same path text.
        File cache = RuntimeEnvironment.getApplication().getCacheDir().getCanonicalFile();
        PathStrategy strategy = new PathStrategy("com.norrator.edubuddy.fileprovider");
        strategy.roots.put("cache", cache);
        // %20 is decoded, so the URI maps to a file whose name holds a real space.
        assertEquals(new File(cache, "a b.apk"), strategy.getFileForUri(Uri.parse("content://com.norrator.edubuddy.fileprovider/cache/a%20b.apk")));
        try {
            // The encoded ../ leads to a sibling whose name starts with the cache directory's own
            // name, so a plain string-prefix check would let it through. The resolver has to
            // reject it anyway.
            strategy.getFileForUri(Uri.parse("content://com.norrator.edubuddy.fileprovider/cache/..%2F" + cache.getName() + "2%2Fx"));
            fail();
        } catch (SecurityException expected) {
        }
        try {
            // "files" is not a key in roots.
            strategy.getFileForUri(Uri.parse("content://com.norrator.edubuddy.fileprovider/files/a.apk"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
