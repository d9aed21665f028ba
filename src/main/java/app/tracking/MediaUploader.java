/*
 * Uploads a journey moment to Parse and returns the id of the saved Media record. uploadMedia
 * picks a path from the type string the moment carries in its thumbnail URL: check-ins reuse
 * stored URIs, images are compressed and uploaded one by one, and videos are transcoded and
 * uploaded with a PNG thumbnail. Each successful path appends file URLs to the moment and ends in
 * saveMediaObject, which reverse-geocodes the location and saves the record. Results are an object
 * id on success, null after Parse, interrupt, geocoding or some transcoding failures, and an empty
 * string when there is nothing to upload or a file cannot be read or transcoded. All network,
 * Glide and transcoder calls block, and transcodedFile and transcodeSucceeded are shared by
 * transcodeVideo, uploadVideo and the transcoder callback, so concurrent video uploads on one
 * instance would overwrite each other's state.
 */
package app.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import app.model2.KeyValue;
import app.model2.Moment;
import app.model2.Track;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import id.zelory.compressor.Compressor;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.ypresto.androidtranscoder.MediaTranscoder;

public class MediaUploader implements MediaTranscoder.Listener {
    private final String tag = "MediaUploader";
    Context context;
    /**
     * Output of the latest transcodeVideo call: a new file on API 18+, the user's original below
     * that; uploadVideo reads it and then deletes it.
     */
    private File transcodedFile = null;
    /**
     * Set by transcodeVideo and onTranscodeCompleted; together with transcodeVideo's return value
     * it tells uploadVideo whether to upload, give up with an empty string, or fail with null.
     */
    private boolean transcodeSucceeded = false;
    private final Compressor compressor;

    public MediaUploader(Context context) {
        this.context = context;
        Compressor compressor = new Compressor(context);
        // Images are scaled to fit within 1280 by 720 and re-encoded as JPEG at quality 75 before
        // upload.
        compressor.setMaxWidth(1280);
        compressor.setMaxHeight(720);
        compressor.setQuality(75);
        compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);

        this.compressor = compressor;
    }

    /**
     * Builds and synchronously saves a Parse Media row that points at the journey and its creator.
     * Returns null if reverse geocoding throws or Parse fails, an empty string if a moment field
     * read inside the try is null, and otherwise the new object id.
     */
    private String saveMediaObject(Moment moment, Track track){
        KeyValue mediaAddress;
        try {
            mediaAddress = AppUtils.reverseGeocode(context, new LatLng(moment.getLatitude(), moment.getLongitude()));
        } catch (Exception e) {
            AppUtils.logException(e);
            e.printStackTrace();
            return null;
        }
        LatLng mediaLatLng = moment.toLatLng();
        List<String> photoUrlsList = moment.getPhotoUrls();
        String[] photoUrls = photoUrlsList.toArray(new String[photoUrlsList.size()]);
        ParseObject createdBy = ParseObject.createWithoutData("_User", track.getCreator());
        ParseObject journey = ParseObject.createWithoutData("Journeys", track.getParseObjectId());
        ParseObject media = new ParseObject("Media");
        try {
            if (mediaLatLng != null)
                media.put("location", new ParseGeoPoint(mediaLatLng.latitude, mediaLatLng.longitude));

            // The type field receives the thumbnail URL string, which holds the CHECKIN, IMAGE or
            // VIDEO value that uploadMedia switches on.
            media.put("type", moment.getThumbnailUrl());
            media.put("indexNumber", moment.getSequence());
            media.put("text", moment.getStatus());
            media.put("content", Arrays.asList(photoUrls));
            media.put("belongsTo", journey == null ? "" : journey);
            media.put("createdBy", createdBy == null ? "" : createdBy);
            if (moment.getExternalId() != null)
                media.put("activity", moment.getExternalId());
            if (mediaAddress != null) {
                media.put("place", mediaAddress.key);
                media.put("vicinity", mediaAddress.value);
            } else {
                AppUtils.logException(new Exception("MediaAddress is null"));
                media.put("place", "");
                media.put("vicinity", "");
            }
            // For videos, the comment holds the uploaded thumbnail URL set by uploadVideo.
            if (moment.getComment() != null)
                media.put("thumbnail", moment.getComment());
            if (moment.getImageFile() != null) {
                media.put("thumbnail_file", moment.getImageFile());
            }
            // A null type string throws here and is caught below, giving an empty result; a mute
            // value of 1 means muted.
            if (moment.getThumbnailUrl().equals("VIDEO")) {
                media.put("isMute", moment.getMute() == 1);
            }
            media.put("createTime", moment.getCreatedDate());
            media.save();
        } catch (ParseException e) {
            AppUtils.handleSyncError(context, e, "from saveMediaObjectToParse");
            return null;
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return "";
        }
        return media.getObjectId();
    }

    private String saveCheckin(Moment mediaObject, Track journey) {
        // Check-ins upload no files: the URI string is split on "__,__", so "a__,__b" adds the two
        // URLs a and b unchanged.
        List<String> uris = new ArrayList<>(Arrays.asList(mediaObject.getUri().split("__,__")));
        mediaObject.addPhotoUrls(uris);
        return saveMediaObject(mediaObject, journey);
    }

    /**
     * Compresses and uploads each image URI, appends each file URL to the moment, then saves the
     * record. Files already uploaded stay uploaded when a later one fails.
     */
    private String uploadImages(Moment mediaObject, Track currentJourney) {
        File transcoded = null;
        List<String> uris = mediaObject.splitCaption();
        if (uris.size() == 0) {
            AppUtils.logMessage("Image Uris size is 0");
            return "";
        }
        for (int i = 0; i < uris.size(); i++){
            Log.d(tag,"URIS: "+ uris.get(i));
            File original = new File(uris.get(i));
            // Empty or missing paths are skipped silently; if all of them are skipped, the record
            // is still saved with no new URLs.
            if (uris.get(i).length() == 0 || uris.get(i)== null || !original.exists()) continue;
            try {
                byte[] imgdata = null;
                transcoded = compressor.compressToFile(original);
                FileInputStream fis = org.apache.commons.io.FileUtils.openInputStream(transcoded);
                imgdata = IOUtils.toByteArray(fis);

                final ParseFile imageFile = new ParseFile(imgdata);
                saveFile(imageFile);
                // getUrl is read only after saveFile returns, once the upload has assigned the
                // URL.
                mediaObject.addPhotoUrl(imageFile.getUrl());
                Log.d(tag,"URL: "+ imageFile.getUrl());
                fis.close();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                AppUtils.logException(e);
                return "";
            } catch (ParseException e) {
                e.printStackTrace();
                AppUtils.handleSyncError(context, e, "from uploadImages");
                return null;
            } catch (InterruptedException e){
                e.printStackTrace();
                return null;
            } finally {
                // The compressed copy is deleted after each image, whether or not its upload
                // succeeded.
                if (transcoded != null && transcoded.exists())
                    transcoded.delete();
            }
        }
        return saveMediaObject(mediaObject, currentJourney);
    }

    private String uploadVideo(Moment mediaObject, Track currentJourney){
        // Shared state is reset first so that a previous upload's file or success flag cannot
        // carry into this one.
        transcodeSucceeded = false;
        ParseFile videoFile = null, thumbnailFile = null;
        transcodedFile = null;
        List<String> uris = mediaObject.splitCaption();

        for (int index = 0; index < uris.size(); index ++) {
            // Any URI whose text contains jpg or jpeg is treated as an image and skipped.
            if (uris.get(index).contains("jpg") || uris.get(index).contains("jpeg")) continue;
            boolean transcoded = transcodeVideo(mediaObject, uris.get(index));
            // Example: an I/O failure, or the fifth ExecutionException, makes transcodeVideo
            // return true with transcodeSucceeded false, giving an empty result. An interrupt or
            // an earlier ExecutionException returns false, giving null.
            if (!transcodeSucceeded && transcoded) {
                return "";
            } else if (!transcoded){
                return null;
            }
            try{
                Log.d("test", "yes transcode");

                FileInputStream fis = org.apache.commons.io.FileUtils.openInputStream(transcodedFile);
                byte[] videodata = IOUtils.toByteArray(fis);
                videoFile = new ParseFile(transcodedFile.getName(), videodata);

                saveFile(videoFile);
                // a failed thumbnail does not stop the video upload
                try {
                    // The thumbnail is taken from the original file, not the transcoded one. Any
                    // failure here leaves thumbnailFile as it was.
                    RequestBuilder thumbRequest = Glide.with(context).asBitmap();
                    thumbRequest.load("file://" + uris.get(index));
                    // get blocks until Glide returns a bitmap for the original video, requested at
                    // 640 by 480.
                    Bitmap myBitmap = (Bitmap) thumbRequest.submit(640, 480).get();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 80 has no effect.
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
                    byte[] imagedata = stream.toByteArray();

                    String fileName;
                    // Strips the extension, so VID_x.mp4 becomes VID_x; a name whose only dot is
                    // its first character is kept whole.
                    int dotIndex = transcodedFile.getName().lastIndexOf(".");
                    if (dotIndex > 0) fileName = transcodedFile.getName().substring(0, dotIndex);
                    else fileName = transcodedFile.getName();
                    thumbnailFile = new ParseFile(fileName, imagedata);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The thumbnail URL goes into the moment's comment and the file into its image
                // file, which saveMediaObject writes as thumbnail and thumbnail_file.
                if (thumbnailFile != null) {
                    //Upload thumbnail ParseFile
                    saveFile(thumbnailFile);
                    mediaObject.setComment(thumbnailFile.getUrl());
                    mediaObject.setImageFile(thumbnailFile); // set the imageFile for creating a new media object
                }

                mediaObject.addPhotoUrl(videoFile.getUrl());
                fis.close();
                Log.d("test", "Success video: " + videoFile.getUrl());
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } catch (ParseException e) {
                e.printStackTrace();
                AppUtils.handleSyncError(context, e, "from uploadVideo");
                return null;
            } catch(RuntimeException e) {
                e.printStackTrace();
                AppUtils.logMessage("Runtime exception while uploading video: " + e.getCause());
                return null;
            } catch (InterruptedException e){
                e.printStackTrace();
                AppUtils.logMessage("InterruptedException while uploading video: " + e.getCause());
                return null;
            } finally {
                // Below API 18 transcodedFile is the user's original video, which stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && transcodedFile != null && transcodedFile.exists()) {
                    transcodedFile.delete();
                }
            }
        }
        // Every URI was skipped, so there is nothing to upload.
        if (transcodedFile == null) return "";
        Log.d(tag, "transcoded vide: " + transcodedFile.getAbsolutePath());
        return saveMediaObject(mediaObject, currentJourney);

    }

    /**
     * uploads a file for the correct media type (image, video or check-in)
     * @param mediaObject the media to upload
     * @param currentJourney the journey that this media belongs to
     * @return id of the media which was saved if successful
     */
    public String uploadMedia(Moment mediaObject, Track currentJourney) {
        // The type is carried in the thumbnail URL field. Switching on a null string throws
        // NullPointerException, and an unknown type returns null without saving.
        String mime = mediaObject.getThumbnailUrl();
        Log.d(tag, "MIME: " + mime);
        switch (mime) {
            case "CHECKIN":
                return saveCheckin(mediaObject, currentJourney);
            case "IMAGE":
                return uploadImages(mediaObject, currentJourney);
            case "VIDEO":
                Log.d("test", "upload media 1");
                String ret = uploadVideo(mediaObject, currentJourney);
                Log.d("test", "upload media 4");
                return ret;
            default:
                return null;
        }
    }

    /**
     * Builds, without creating the file, a path in the public Pictures/TripMedia folder named VID_
     * plus a timestamp accurate to the second, so two calls in the same second get the same path.
     * Returns null when the folder cannot be created.
     */
    private File createVideoFile() {
        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "TripMedia");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(tag, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File file = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");

        return file;
    }

    /**
     * Blocking save that returns the same ParseFile, whose URL is then set.
     */
    private ParseFile saveFile(ParseFile parseFile) throws InterruptedException, ParseException, RuntimeException {
        parseFile.save();
        return parseFile;
    }

    /**
     * On API 18+ this transcodes the original into a new file and waits for the result; below
     * that, the original file is used as is. Returns true to let uploadVideo continue or give up
     * according to transcodeSucceeded, and false for a failure that the caller reports as null.
     */
    private boolean transcodeVideo(Moment mediaObject, String uri){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            transcodedFile = createVideoFile();
            FileInputStream fis = null;
            File original = new File(uri);

            try {
                // Without the video folder there is no output file: an I/O failure.
                if (transcodedFile == null) throw new IOException("Video folder cannot be created");
                fis = new FileInputStream(original);
                FileDescriptor fd = fis.getFD();
                MediaFormat info = findAudioFormat(uri);
                int bitRate = -1, audioChannel = -1;
                // both values stay -1 unless the audio track reports both
                try {
                    if (info != null) {
                        int trackBitRate = info.getInteger(MediaFormat.KEY_BIT_RATE);
                        audioChannel = info.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        bitRate = trackBitRate;
                    }
                } catch (Exception e){}
                MediaTranscoder.getInstance().transcodeVideo(fd, transcodedFile.getAbsolutePath(),
                        new MediaFormatStrategy(mediaObject.getExceptionCount(), bitRate, audioChannel), this).get();
                fis.close();
                transcodeSucceeded = true;
            } catch (IOException e) {
                AppUtils.logMessage("IOException while compressing video: " + e.getMessage());
                AppUtils.logException(e);
                transcodeSucceeded = false;
            } catch (InterruptedException e) {
                AppUtils.logMessage("InterruptedException while compressing video: " + e.getMessage());
                AppUtils.logException(e);
                return false;
            } catch (ExecutionException e) {
                // The failure count is stored with the moment in the database, so it builds up
                // across upload attempts; from 5 onwards the video is given up.
                mediaObject.setExceptionCount(mediaObject.getExceptionCount() + 1);
                mediaObject.updateInDatabase(context);
                AppUtils.logMessage("ExecutionException count: " + mediaObject.getExceptionCount());
                AppUtils.logException(e);
                if (mediaObject.getExceptionCount() >= 5) {
                    transcodeSucceeded = false;
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            transcodedFile = new File(uri);
            transcodeSucceeded = true;
        }
        return true;
    }

    @Override
    public void onTranscodeProgress(double progress) {

    }

    @Override
    public void onTranscodeCanceled() {
        Log.d("test", "upload media 2 canceled");
    }

    /**
     * Sets the same flag that transcodeVideo sets after get returns.
     */
    @Override
    public void onTranscodeCompleted() {
        transcodeSucceeded = true;
        Log.d("test", "upload media 2 completed");
    }

    @Override
    public void onTranscodeFailed(Exception e) {
        Log.d("test", "upload media 2: " + e);
    }

    /**
     * Returns the format of the last track whose MIME type contains audio, or null when there is
     * none or the source cannot be opened.
     */
    private MediaFormat findAudioFormat(String path) {
        MediaExtractor extractor = new MediaExtractor();
        MediaFormat format = null;
        try {
            extractor.setDataSource(path);
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat currFormat = extractor.getTrackFormat(i);
                if (!currFormat.containsKey(MediaFormat.KEY_MIME)) {
                    continue;
                }
                if (currFormat.getString(MediaFormat.KEY_MIME).contains("audio")) {
                    format = currFormat;
                }
            }
        } catch (IOException e) {
            Log.e(tag, "Unable to set MediaExtractor source.", e);
        }
        return format;
    }

}
