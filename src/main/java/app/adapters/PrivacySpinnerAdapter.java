/*
 * Builds spinner rows from a string array, adding a leading icon for "Private" or "Public".
 * getItem returns null and getItemId 0 for every position, so a selection has to be read back by
 * its position in options. BaseAdapter's drop-down view defaults to getView, so open and closed
 * rows look alike.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.traverous.R;

public class PrivacySpinnerAdapter  extends BaseAdapter {
    Context context;
    String[] options;
    LayoutInflater inflater;

    public PrivacySpinnerAdapter(Context applicationContext, String[] options) {
        this.context = applicationContext;
        this.options = options;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.item_privacy_spinner, null);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(options[i]);
        // Matching is exact and case-sensitive; any other option shows its text with no icon.
        if(options[i].equals("Private")){
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_private, 0, 0, 0);
        }else if(options[i].equals("Public")){
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_public, 0, 0, 0);
        }
        return view;
    }
}
