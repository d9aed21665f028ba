/*
 * Decides the output formats for a transcode: H.264 video scaled to fit a size box, and optionally
 * AAC-LC audio. The quality value picks the box (1280x720 below 3, 1920x1080 at 3 and above). It
 * also decides whether audio gets an output format, which happens only at quality 2 and above. The
 * transcoder library calls createVideoOutputFormat and createAudioOutputFormat with each input
 * track's format.
 */
package app.tracking;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

class MediaFormatStrategy implements net.ypresto.androidtranscoder.format.MediaFormatStrategy {

    private final int videoBitrate;
    private final int audioBitrate;
    private final int audioChannels;
    private final int quality;
    /**
     * Default box for quality below 3; the longer side is compared with maxWidth and the shorter
     * side with maxHeight.
     */
    private static int maxWidth = 1280;
    private static int maxHeight = 720;

    public MediaFormatStrategy(int videoBitrate, int audioBitrate, int audioChannels, int quality){
        this.videoBitrate = videoBitrate;
        this.quality = quality;
        // Below quality 2, the audio fields hold -1, which makes createAudioOutputFormat return null.
        if(quality >= 2) {
            this.audioBitrate = audioBitrate;
            this.audioChannels = audioChannels;
        }else{
            this.audioBitrate = -1;
            this.audioChannels = -1;
        }
    }

    /**
     * Convenience form with a fixed video bitrate of 6500000 bits per second; quality comes first
     * here but last in the four-argument constructor.
     */
    public MediaFormatStrategy(int quality, int audioBitrate, int audioChannels){
        this(6500000, audioBitrate, audioChannels, quality);
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        if (audioBitrate == -1 || audioChannels == -1) {
            return null;
        }

        // The sample rate is copied from the input; only the channel count and bitrate come from
        // this strategy.
        int sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, audioChannels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);

        return format;
    }

    @SuppressLint("InlinedApi")
    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {

        int widthLimit = maxWidth;
        int heightLimit = maxHeight;
        if(quality >= 3){
            widthLimit = 1920;
            heightLimit = 1080;
        }

        int originalWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int originalHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int width = originalWidth;
        int height = originalHeight;
        int widthMax, heightMax;
        // Landscape and square sources use the limits as width by height; portrait sources swap
        // them, so the long side is always checked against the larger limit.
        if (originalWidth >= originalHeight) {
            widthMax = widthLimit;
            heightMax = heightLimit;
        } else {
            widthMax = heightLimit;
            heightMax = widthLimit;
        }

        // Example: 3840x2160 at quality 1 gives a 1280x720 box; height becomes 2160*1280/3840 =
        // 720 and width 1280, so the height check below changes nothing. A portrait 1080x1920
        // becomes 720x1280.
        if (width > widthMax) {
            height = (int) (height * ((double) widthMax / width));
            width = widthMax;
        }

        // Catches sources still too tall after the width step. Example: 1000x1000 at quality 1
        // passes the width check, then height 1000 > 720 gives width 1000*720/1000 = 720 and
        // height 720; the int cast truncates any fraction.
        if (height > heightMax) {
            width = (int) (width * ((double) heightMax / height));
            height = heightMax;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

        format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
        // Targets a fixed 30 fps with a key frame every 3 seconds; the Surface color format means
        // the encoder takes its input frames from a Surface.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        return format;
    }



}
