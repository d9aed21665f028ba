// Stand-in for esafirm's com.esafirm.imagepicker.features.ImagePicker (the image picker is not
// served by any registry): instead of the library's own gallery screen it starts the platform's
// pick intent (ACTION_GET_CONTENT for image/*, with EXTRA_ALLOW_MULTIPLE unless the limit is 1),
// and reads the picked images back from the result (its ClipData or data Uri), resolved to file
// paths. The platform picker has no camera, folder mode, titles, theme or preselection, so
// showCamera, folderMode, folderTitle, theme and origin are accepted and have no effect; the
// limit cuts the picked list.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    /** The request code of the pick. */
    public static final int RC_IMAGE_PICKER = 553;

    /** Context of the last started pick, to resolve the result's Uris. */
    private static Context appContext;
    /** Limit of the last started pick; 0 when unlimited. */
    private static int lastLimit;

    private final Activity activity;
    private int limit;
    private boolean returnAfterFirst;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    /** The images picked before; the platform picker cannot show them as selected. */
    public ImagePicker origin(ArrayList<Image> images) {
        return this;
    }

    public ImagePicker folderTitle(String title) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker theme(int theme) {
        return this;
    }

    /** The most images to pick; 1 picks a single image. */
    public ImagePicker limit(int count) {
        this.limit = count;
        return this;
    }

    /** Return as soon as one image is picked: a single pick. */
    public ImagePicker returnAfterFirst(boolean returnAfterFirst) {
        this.returnAfterFirst = returnAfterFirst;
        return this;
    }

    /** Starts the platform picker for a result with RC_IMAGE_PICKER. */
    public void start() {
        // Unlike the library's own screen, a limit above 1 is not enforced while picking; extra
        // picks are only dropped later in getImages.
        boolean single = limit == 1 || returnAfterFirst;
        appContext = activity.getApplicationContext();
        // These are static, so getImages uses the limit and context of the last start() in the
        // process, whatever result intent it is given.
        lastLimit = single ? 1 : Math.max(0, limit);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    /** @return whether this result is a successful pick started by start(). */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /**
     * @return the picked images in pick order (at most the limit), with file paths; empty when the
     * result has none.
     */
    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) {
            return images;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                if (clipData.getItemAt(i).getUri() != null) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (lastLimit > 0 && images.size() >= lastLimit) {
                break;
            }
            Image image = toImage(uri);
            if (image != null) {
                images.add(image);
            }
        }
        return images;
    }

    private static Image toImage(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            return new Image(file.getAbsolutePath().hashCode(), file.getName(), file.getAbsolutePath());
        }
        if (appContext == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        long id = -1;
        try {
            id = ContentUris.parseId(uri);
        } catch (RuntimeException ignored) {
            // not a Uri that ends in an id
        }
        String name = uri.getLastPathSegment();
        String path = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn >= 0 && cursor.getString(nameColumn) != null) {
                    name = cursor.getString(nameColumn);
                }
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataColumn >= 0) {
                    path = cursor.getString(dataColumn);
                }
            }
        } catch (RuntimeException ignored) {
            // a provider that cannot be queried; the content is copied below
        }
        // Unlike the library, which returns gallery file paths, the path returned here may point
        // to a copy in the app cache's imagepicker folder.
        if (path == null || !new File(path).canRead()) {
            // No readable file behind the Uri: the content is copied to a file of its own.
            path = copyToCache(resolver, uri, name, id);
        }
        // An image that can be neither resolved to a path nor copied is left out of the list
        // without any error.
        return path != null ? new Image(id != -1 ? id : path.hashCode(), name, path) : null;
    }

    private static String copyToCache(ContentResolver resolver, Uri uri, String name, long id) {
        File dir = new File(appContext.getCacheDir(), "imagepicker");
        dir.mkdirs();
        String fileName = (name != null ? name : "image").replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(dir, (id != -1 ? id : Math.abs(uri.toString().hashCode())) + "_" + fileName);
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        }
    }
}
