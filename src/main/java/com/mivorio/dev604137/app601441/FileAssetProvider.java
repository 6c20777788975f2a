/*
 * Serves files from the app's bundled assets as a content provider, naming each asset by the URI
 * path without its leading slash. onCreate must run first, since it caches the AssetManager that
 * the open and query methods read. Both open methods return an asset descriptor, or turn any
 * failure into FileNotFoundException with a localized message. query returns one row with the
 * name, a size column only when the size is nonzero, a fixed JPEG type, and a data column.
 */
package com.mivorio.dev604137.app601441;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {

        String fileName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            // openFd works only on assets stored uncompressed, so a compressed asset also ends in
            // the FileNotFoundException below.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // mimeTypeFilter and opts are ignored, so this resolves and opens the asset exactly as
        // openAssetFile does.
        String fileName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String fileName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);

        // Zero stands for an unknown size, whether the asset is missing, unreadable or empty.
        long fileSize = 0;

        if (fileName != null){
            try{
                AssetFileDescriptor fd = assetManager.openFd(fileName);
                if (fd != null){
                    fileSize = fd.getLength();
                    try {
                        fd.close();
                    } catch (IOException e){
                    }
                }
            } catch (IOException e){
                // size stays unknown (0) when the asset can't be opened
            }
        }

        // The caller's projection is ignored. Without a size there are three columns; otherwise
        // SIZE is added as the second column.
        String[] newProj = (fileSize == 0) ? new String[] {
                OpenableColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA,
        }: new String[] {
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA,
        };

        final MatrixCursor cursor = new MatrixCursor(newProj);

        // Values must follow the newProj order. The display name and data both get the last path
        // segment, so /images/a.jpg yields "a.jpg".
        cursor.addRow((fileSize == 0) ? new Object[] {
                uri.getLastPathSegment(),
                "image/jpeg",
                uri.getLastPathSegment(),
        } : new Object[] {
                uri.getLastPathSegment(),
                fileSize,
                "image/jpeg",
                uri.getLastPathSegment(),
        });
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Not supported
        return null;
    }

    /**
     * Writes are not handled: insert returns null, and delete and update report zero rows changed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }



    private static String buildErrorMessage(Uri uri) {
        // The URI is passed as the format argument of the unable_to_open_file string resource.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;
}
