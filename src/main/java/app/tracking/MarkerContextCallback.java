package app.tracking;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import b.a.c.b_2;

import com.traverous.R;

/**
 * Action mode context toolbar
 */
public class MarkerContextCallback implements b_2.a_2 {
    /**
     * Both fields are set only by the constructor and by a(b_2, Menu).
     */
    DeleteListener listener;
    b_2 actionMode;

    public MarkerContextCallback(final DeleteListener listener){
        this.listener = listener;
    }

    @Override
    public boolean a(b_2 mode, Menu menu) {
        MenuInflater inflater = mode.d();
        // Inflate the menu resource providing context menu items
        inflater.inflate(R.menu.actionbar_context_menu, menu);
        // The mode is stored only here, so finishActionMode() before this point throws
        // NullPointerException.
        actionMode = mode;
        return true;
    }

    @Override
    public boolean b(b_2 mode, Menu menu) {
      return false;
    }

    @Override
    public boolean a(b_2 mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete_marker:
                // Close the CAB
                mode.a();;
                return true;
            default:
                return false;
        }
    }

    @Override
    public void a(b_2 mode) {
        // The delete callback fires here, not in the item handler, which only calls mode.a().
        listener.onDelete();
    }

    public void finishActionMode(){
        actionMode.a();;
    }

    public interface DeleteListener{
        void onDelete();
    }

}
