/*
 * Binds Itinerary objects into comment rows: the note becomes the comment text, the region the
 * date, the image URL the user name, the rating the avatar border color and the country the avatar
 * image. The row type is worked out from the subtitle both when the holder is created and when it
 * is bound, so the two agree.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.traverous.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;

import app.model2.Itinerary;

import java.util.List;

/**
 * Shows Itinerary entries as comments. Only entries whose subtitle is "plain_comment" get the
 * comment layout and are bound; any other kind gets an empty row.
 */
public class PostCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept as is; later changes to it need a notify call to be shown.
     */
    private List<Itinerary> comments;
    private final Context context;
    private final LayoutInflater inflater;

    private class CommentHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView username, content, date;

        public CommentHolder(final View itemView){
            super(itemView);
            avatar = itemView.findViewById(R.id.img_comment_user);
            username = itemView.findViewById(R.id.txt_comment_usrname);
            content = itemView.findViewById(R.id.txt_comment_content);
            date = itemView.findViewById(R.id.txt_comment_date);
        }
    }

    public PostCommentAdapter(List<Itinerary> comments, Context context) {
        this.comments = comments;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindCommentItem(RecyclerView.ViewHolder holder, int position) {
        CommentHolder holder1 = (CommentHolder) holder;
        Itinerary comment = comments.get(position);
        holder1.content.setText(comment.getNote());
        holder1.date.setText(comment.getRegion());
        holder1.username.setText(comment.getImageUrl());
        // setBorderColor takes a color int, so the rating value is used directly as a packed ARGB
        // color.
        holder1.avatar.setBorderColor(comment.getRating());

        if (comment.getCountry() != null) {
            Glide.with(context)
                    .load(comment.getCountry())
                    .into(holder1.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The subtitle must be non-null, since a switch on a null String throws
        // NullPointerException.
        String subTitle = comments.get(position).getSubtitle();
        switch (subTitle) {
            case "plain_comment":
                type = 1;
                break;
            default:
                type = 2;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int ViewType = getItemViewType(position);
        switch (ViewType) {
            case 1:
                bindCommentItem(holder, position);
                break;
            // Type 2 rows are bare empty views, so there is nothing to bind.
            case 2:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType){
            case 1:
                View v = inflater.inflate(R.layout.comment_list_item, parent, false);
                holder = new CommentHolder(v);
                break;

            case 2:
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // bare view.
                holder = new RecyclerView.ViewHolder(new View(context)) {};
                break;

            default:
                // getItemViewType only yields 1 or 2, so this branch, which leaves the holder
                // null, is not reached from it.
                Log.e("PostComRecyclerAdapter", "type not supported");
                break;
        }
        return holder;
    }
}
