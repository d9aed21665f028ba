/*
 * Builds a single-choice dialog of one renderer's tracks and turns the user's pick into new
 * DefaultTrackSelector parameters. Labels and choices are filled in step, so the row position the
 * dialog reports indexes straight into the choices list, with row 0 as Auto and a null choice. The
 * current override decides which row starts checked, but only when it names exactly one track. The
 * fullscreen field is read on every call, so changing it between calls affects the next dialog.
 */
package app.tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one renderer's playable tracks (with AppUtils.describeFormat) and applies the pick as a
 * selection override on the DefaultTrackSelector; "Auto" clears the override so the adaptive
 * selection decides again. While fullscreen is set the dialog keeps the window fullscreen.
 */
public class TrackQualityDialog {
    /**
     * The selector whose parameters are read for the current override and replaced when a row is
     * picked.
     */
    private final DefaultTrackSelector selector;
    /**
     * Read on each showSelectionDialog call, so setting it between calls takes effect on the next
     * dialog.
     */
    public boolean fullscreen;

    public TrackQualityDialog(DefaultTrackSelector selector, AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory, boolean fullscreen) {
        this.selector = selector;
        this.fullscreen = fullscreen;
    }

    public void showSelectionDialog(Activity activity, CharSequence title, MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex) {
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        // Null when no override is set for this renderer and group array, which leaves Auto
        // checked.
        DefaultTrackSelector.SelectionOverride override = selector.getParameters().getSelectionOverride(rendererIndex, trackGroups);

        List<String> labels = new ArrayList<>();
        List<int[]> choices = new ArrayList<>();
        labels.add("Auto");
        choices.add(null);
        // Index into labels of the row to check; stays 0 (Auto) unless the override matches a
        // listed track.
        int checked = 0;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                // Tracks the renderer cannot play get no row, so row positions do not equal track
                // indices; choices keeps the real group and track pair for each row.
                if (trackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex) != C.FORMAT_HANDLED) {
                    continue;
                }
                // Checked before the label is added, so labels.size() is this track's future row.
                // Example: with Auto and two tracks listed, size is 3, so a matching third track
                // is checked as row 3.
                if (override != null && override.groupIndex == groupIndex && override.length == 1 && override.tracks[0] == trackIndex) {
                    checked = labels.size();
                }
                labels.add(AppUtils.describeFormat(group.getFormat(trackIndex)));
                choices.add(new int[]{groupIndex, trackIndex});
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels.toArray(new CharSequence[0]), checked, (d, which) -> {
                    int[] choice = choices.get(which);
                    // Starts from the current parameters, so other settings and other renderers'
                    // overrides are kept.
                    DefaultTrackSelector.ParametersBuilder builder = selector.buildUponParameters();
                    if (choice == null) {
                        builder.clearSelectionOverrides(rendererIndex);
                    } else {
                        builder.setSelectionOverride(rendererIndex, trackGroups,
                                new DefaultTrackSelector.SelectionOverride(choice[0], choice[1]));
                    }
                    // Applying the built parameters is what makes the pick take effect; the
                    // builder alone changes nothing.
                    selector.setParameters(builder);
                    d.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // getWindow can return null, hence the check; the flag keeps the dialog's window
        // fullscreen over fullscreen playback.
        if (fullscreen && dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.show();
    }
}
