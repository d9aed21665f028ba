// Stand-in for android-transcoder's net.ypresto.androidtranscoder.format.MediaFormatStrategy (the
// library is not served by any registry): chooses the output formats of a transcode.
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {

    /** @return the video output format for the input track, or null to pass the track through. */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    /** @return the audio output format for the input track, or null to pass the track through. */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
