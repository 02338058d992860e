/*
 * Maps a content URI whose path is /tag/relative-path back to a file under the root directory
 * registered for that tag. The resolved path is canonicalized and must stay inside that root, or
 * the lookup fails.
 */
package app.compat;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class PathStrategy implements UriFileResolver {

    public final String authority;
    /**
     * Maps each tag to its root directory; lookups cast the value to File.
     */
    public final HashMap roots = new HashMap();

    public PathStrategy(String authority) {
        this.authority = authority;
    }

    /**
     * Returns true for the root itself or for paths beneath it; the added "/" keeps
     * "/data/files2/x" from matching the root "/data/files".
     */
    public static boolean isSubPath(String path, String rootPath) {
        String normalizedPath = FileProvider.removeTrailingSlash(path);
        String normalizedRoot = FileProvider.removeTrailingSlash(rootPath);
        return normalizedPath.equals(normalizedRoot) || normalizedPath.startsWith(normalizedRoot + "/");
    }

    public final File getFileForUri(Uri uri) {
        String encodedPath = uri.getEncodedPath();
        // Searching from index 1 finds the slash that ends the tag, and a path with no
        // second slash makes substring throw.
        int slash = encodedPath.indexOf('/', 1);
        String tag = Uri.decode(encodedPath.substring(1, slash));
        String relativePath = Uri.decode(encodedPath.substring(slash + 1));
        // An unknown tag throws IllegalArgumentException instead of falling back to any root.
        File file = (File) this.roots.get(tag);
        if (file == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File resolved = new File(file, relativePath);
        try {
            // Canonicalizing resolves ".." segments and symbolic links, so a path such as
            // tag/../../x is caught by the check below.
            resolved = resolved.getCanonicalFile();
            if (isSubPath(resolved.getPath(), file.getPath())) {
                return resolved;
            }
            throw new SecurityException("Resolved path jumped beyond configured root");
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + resolved);
        }
    }
}
