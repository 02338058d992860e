/*
 * Declares the single lookup from a shared content URI back to a local File.
 */
package app.compat;

import android.net.Uri;

import java.io.File;

/**
 * Maps a content URI back to the file it shares.
 */
public interface UriFileResolver {
    File getFileForUri(Uri uri);
}
