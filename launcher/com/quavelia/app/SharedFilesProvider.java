/*
 * Acts as the sharing app's content provider under Robolectric, serving local files by their
 * absolute path. register installs it under AUTHORITY, and uriFor builds the matching URI. query,
 * getType and openFile all read the file path back from the URI path, so a file only needs to
 * exist when it is queried or opened. Inserts, deletes and updates are refused with
 * UnsupportedOperationException.
 */
package com.quavelia.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

import org.robolectric.Robolectric;

/**
 * The sharing app's side of a share under Robolectric: content://AUTHORITY/PATH serves the file at
 * PATH with its name as display name and the type its extension gives.
 */
public final class SharedFilesProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quavelia.app.sharing";

    public static void register() {
        Robolectric.setupContentProvider(SharedFilesProvider.class, AUTHORITY);
    }

    public static Uri uriFor(File file) {
        return Uri.parse("content://" + AUTHORITY + file.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(uri.getPath());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // A single row; File.length gives 0 for a file that does not exist.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Null when the extension is unknown.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always read-only, whatever mode is asked for; a missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
