/*
 * Toggles a video's selection when its checkbox changes, then broadcasts the full list and whether
 * the selection is still within the limit.
 */
package app.adapters;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MediaItem;
import app.model2.Moment;
import app.tracking.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class VideoCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ConflictVideoAdapter adapter;
    final int position;

    VideoCheckListener(ConflictVideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (position != RecyclerView.NO_POSITION) {
            // The new checked state b is not read; the Moment's own flag is flipped instead, which
            // matches the box because bind sets the box from that flag.
            boolean visible = adapter.videos.get(position).isVisible();

            if (visible) {
                adapter.videos.get(position).setVisible(false);
            } else {
                adapter.videos.get(position).setVisible(true);
            }

            List<Moment> list = ConflictVideoAdapter.getSelectedVideos(adapter.videos);
            // Posts whether the selected count is at most AppUtils.getVideoLimit(); for example,
            // with a limit of 3, selecting a fourth video posts false.
            EventBus.getDefault().post(new MediaItem(list.size() <= AppUtils.getVideoLimit(), adapter.videos));
        }
    }
}
