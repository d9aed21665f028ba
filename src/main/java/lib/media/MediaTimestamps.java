/*
 * Reads a media file's capture times once, in the constructor, choosing a reader by file
 * extension. Images go through ExifInterface and fill both times; videos go through
 * MediaMetadataRetriever and fill only the UTC time. Both readers use parseUtc, which turns an
 * absent or malformed value into -1 instead of throwing.
 */
package lib.media;

import android.media.MediaMetadataRetriever;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The capture time that a media file records about itself, read once when the object is made.
 * Images: the EXIF original date and time, which is the camera's local wall-clock time, and the
 * EXIF GPS time, which is UTC. Videos: the container's creation date, which is UTC. A time that
 * the file does not record is -1.
 */
public class MediaTimestamps {

    /**
     * Compared against the lowercased extension. Any other extension, or no extension at all, is
     * read as an image.
     */
    private static final String[] VIDEO_EXTENSIONS = {
            "mp4", "m4v", "3gp", "3gpp", "3g2", "mkv", "webm", "mov", "avi", "ts"
    };

    /**
     * Both stay -1 unless a reader finds a value; readVideo never sets localTimestamp.
     */
    private long localTimestamp = -1;
    private long utcTimestamp = -1;

    /**
     * @throws IOException when the file cannot be read
     */
    public MediaTimestamps(File file) throws IOException {
        if (isVideo(file)) {
            readVideo(file);
        } else {
            readImage(file);
        }
    }

    /**
     * The local capture time, as milliseconds of a UTC clock showing the same wall-clock time:
     * subtracting the zone offset of the place of capture gives the true time. -1 when unknown.
     */
    public long getLocalTimestamp() {
        return localTimestamp;
    }

    /** The capture time in milliseconds since the epoch, or -1 when unknown. */
    public long getUtcTimestamp() {
        return utcTimestamp;
    }

    private void readImage(File file) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Parsed with the UTC zone, so "2019:06:12 08:45:15" becomes the milliseconds of 08:45:15
        // UTC on that day whatever zone the device is in, which is the convention
        // getLocalTimestamp describes.
        localTimestamp = parseUtc(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL), "yyyy:MM:dd HH:mm:ss");
        long gpsTime = exif.getGpsDateTime();
        // Values of zero or less are treated as absent and stored as -1.
        utcTimestamp = gpsTime > 0 ? gpsTime : -1;
    }

    private void readVideo(File file) throws IOException {
        // Checked first so that an unreadable file gives an IOException with a plain message.
        if (!file.canRead()) {
            throw new IOException("Cannot read " + file);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            // For example "20190612T084515.000Z"; some writers leave out the milliseconds.
            long time = parseUtc(date, "yyyyMMdd'T'HHmmss.SSS'Z'");
            // The first pattern fails on "20190612T084515" because the '.' is missing; the second
            // pattern then parses it.
            if (time == -1) time = parseUtc(date, "yyyyMMdd'T'HHmmss");
            // Writers that know no date put the epoch of the format (1904) or of Unix (1970).
            utcTimestamp = time > 0 ? time : -1;
        } catch (RuntimeException e) {
            // setDataSource and extractMetadata report failure with runtime exceptions; these are
            // wrapped so callers only handle IOException.
            throw new IOException("Cannot read the metadata of " + file, e);
        } finally {
            try {
                // Runs on success and on failure alike; a failure during release is ignored so it
                // cannot hide the result or the first exception.
                retriever.release();
            } catch (Exception ignored) {
                // Nothing is left to free.
            }
        }
    }

    private static long parseUtc(String value, String pattern) {
        // A null or blank value, such as a missing tag, gives -1 without parsing.
        if (value == null || value.trim().isEmpty()) return -1;
        // A new formatter is made on every call because SimpleDateFormat keeps mutable state;
        // Locale.US keeps parsing independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
        // them into the next year.
        format.setLenient(false);
        try {
            Date date = format.parse(value.trim());
            return date == null ? -1 : date.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static boolean isVideo(File file) {
        // "CLIP.MP4" gives "mp4" and counts as a video. "README" has no dot and is read as an
        // image.
        String name = file.getName().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        if (dot < 0) return false;
        String extension = name.substring(dot + 1);
        for (String video : VIDEO_EXTENSIONS) {
            if (video.equals(extension)) return true;
        }
        return false;
    }
}
