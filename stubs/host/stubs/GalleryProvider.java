// Stands in for the device's media store (authority "media"): image and video rows over the files on external storage, as the media scanner finds them.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public class GalleryProvider extends ContentProvider {

    private static final List<String> IMAGE_EXTENSIONS = List.of("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO_EXTENSIONS = List.of("mp4", "3gp", "webm", "mkv");

    /** Registers the media store with the content resolver. */
    public static void install() {
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The media files of external storage, sorted by path; a row's _ID is its place in that list
     * (from 1). Like the media scanner, folders holding a ".nomedia" file are left out. The shared
     * storage is the folder of DCIM, Pictures and Documents (under Robolectric not the same as
     * getExternalStorageDirectory()).
     */
    private static List<File> mediaFiles() {
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
        try (Stream<Path> paths = Files.walk(storage.toPath())) {
            return paths.map(Path::toFile)
                    .filter(file -> file.isFile() && mediaType(file) != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
                            && !new File(file.getParentFile(), ".nomedia").exists())
                    .sorted()
                    .toList();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int mediaType(File file) {
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        return IMAGE_EXTENSIONS.contains(extension) ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : VIDEO_EXTENSIONS.contains(extension) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /** Every media row with the projection's columns; only image and video files are indexed, so any selection matches them all. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, selection, arguments and sort order are ignored, so an images uri also gets
        // video rows, unlike MediaStore, which filters by the uri's table and the selection.
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> files = mediaFiles();
        for (int i = 0; i < files.size(); i++) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(MediaStore.Files.FileColumns._ID, i + 1);
            row.add(MediaStore.Files.FileColumns.TITLE, files.get(i).getName().replaceFirst("\\.[^.]*$", ""));
            row.add(MediaStore.Files.FileColumns.DATA, files.get(i).getPath());
            row.add(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(files.get(i)));
            // Always 0 in this stub, unlike MediaStore, which keeps each image's own orientation.
            row.add(MediaStore.Files.FileColumns.ORIENTATION, 0);
        }
        return cursor;
    }

    /** The file of an item uri (.../images/media/<_ID> or .../video/media/<_ID>), for reading. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        File file = mediaFiles().get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        // Read-only whatever the mode, unlike MediaStore, which also opens items for writing.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // null in this stub, unlike MediaStore, which gives a MIME type for its uris.
        return null;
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
