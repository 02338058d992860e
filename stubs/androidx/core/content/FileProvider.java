// Replacement of androidx's FileProvider: shares files under the roots that the provider's paths XML
// (meta-data android.support.FILE_PROVIDER_PATHS) names, as content://<authority>/<root name>/<path>.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import app.compat.PathStrategy;
import app.compat.UriFileResolver;

public class FileProvider extends ContentProvider {
    private UriFileResolver strategy;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // androidx also throws a SecurityException here when the provider is exported or does not
        // grant URI permissions; this stub checks neither.
        super.attachInfo(context, info);
        strategy = getPathStrategy(context, info.authority);
    }

    // The file's canonical path is matched against the longest root that contains it.
    public static Uri getUriForFile(Context context, String authority, File file) {
        PathStrategy strategy = getPathStrategy(context, authority);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Map.Entry<String, File> best = null;
        for (Object entry : strategy.roots.entrySet()) {
            Map.Entry<String, File> root = (Map.Entry<String, File>) entry;
            String rootPath = root.getValue().getPath();
            if (PathStrategy.isSubPath(path, rootPath)
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rootPath = removeTrailingSlash(best.getValue().getPath());
        String relativePath = path.length() > rootPath.length() ? path.substring(rootPath.length() + 1) : "";
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relativePath, "/")).build();
    }

    // Drops one trailing slash, so that a root and a path compare alike.
    public static String removeTrailingSlash(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    // Read on each call; only the roots that the app's paths XML uses: its files and cache folders.
    private static PathStrategy getPathStrategy(Context context, String authority) {
        PathStrategy strategy = new PathStrategy(authority);
        try {
            ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
            XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS");
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                File base = null;
                if (type == XmlPullParser.START_TAG && "files-path".equals(in.getName())) {
                    base = context.getFilesDir();
                } else if (type == XmlPullParser.START_TAG && "cache-path".equals(in.getName())) {
                    base = context.getCacheDir();
                }
                if (base != null) {
                    String path = in.getAttributeValue(null, "path");
                    strategy.roots.put(in.getAttributeValue(null, "name"),
                            new File(base, path != null ? path : "").getCanonicalFile());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
        return strategy;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(strategy.getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // androidx answers a query with the file's display name and size, whereas this stub
        // throws.
        throw new UnsupportedOperationException("No queries");
    }

    @Override
    public String getType(Uri uri) {
        // androidx gives the MIME type from the file's extension, whereas this stub throws.
        throw new UnsupportedOperationException("No types");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // androidx deletes the shared file and returns 1 or 0, whereas this stub throws.
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
