package com.luck.picture.lib.tools;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for PictureSelector's system-album result handler (not in PictureSelector v2.7.3-rc10, the 2.x line
 * served here): turns the result of the system album (one picked Uri, or several in its ClipData) into the
 * library's LocalMedia list. A result that already carries PictureSelector's own list is returned as it is.
 */
public final class SystemAlbumResultHandler {
    private SystemAlbumResultHandler() {
    }

    public static List<LocalMedia> handleSystemAlbumResult(Context context, Intent data,
            PictureSelectionConfig config) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            List<LocalMedia> selected = PictureSelector.obtainMultipleResult(data);
            return selected != null ? selected : result;
        }
        ContentResolver resolver = context.getContentResolver();
        for (Uri uri : uris) {
            String mimeType = resolver.getType(uri);
            if (mimeType == null) {
                mimeType = PictureMimeType.MIME_TYPE_IMAGE;
            }
            // An image-only album keeps images only.
            if (config != null && config.chooseMode == PictureMimeType.ofImage() && !mimeType.startsWith("image")) {
                continue;
            }
            LocalMedia media = new LocalMedia();
            media.setPath(uri.toString());
            media.setMimeType(mimeType);
            media.setChooseModel(config != null ? config.chooseMode : PictureMimeType.ofImage());
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                media.setRealPath(uri.getPath());
                media.setFileName(uri.getLastPathSegment());
            } else {
                readColumns(resolver, uri, media);
            }
            result.add(media);
        }
        return result;
    }

    /** Name, size and (where the provider still gives it) the file path of a content Uri. */
    private static void readColumns(ContentResolver resolver, Uri uri, LocalMedia media) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            int name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int size = cursor.getColumnIndex(OpenableColumns.SIZE);
            int path = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (name >= 0) {
                media.setFileName(cursor.getString(name));
            }
            if (size >= 0) {
                media.setSize(cursor.getLong(size));
            }
            if (path >= 0) {
                media.setRealPath(cursor.getString(path));
            }
        } catch (RuntimeException e) {
            // A provider that refuses the query leaves the Uri as the only path.
        }
    }
}
