package app.tracking;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.traverous.R;

/**
 * Action mode context toolbar
 */
public class MarkerContextCallback implements ActionMode.Callback {
    /**
     * Both fields are set only by the constructor and by onCreateActionMode.
     */
    DeleteListener listener;
    ActionMode actionMode;

    public MarkerContextCallback(final DeleteListener listener){
        this.listener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Inflate the menu resource providing context menu items
        inflater.inflate(R.menu.actionbar_context_menu, menu);
        // The mode is stored only here, so finishActionMode() before this point throws
        // NullPointerException.
        actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete_marker:
                listener.onDelete();
                // Close the CAB
                mode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Closing the bar with back or done deletes nothing; only the delete item calls onDelete.
    }

    public void finishActionMode(){
        actionMode.finish();
    }

    public interface DeleteListener{
        void onDelete();
    }

}
