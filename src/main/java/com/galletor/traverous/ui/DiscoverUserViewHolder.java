package com.galletor.traverous.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galletor.traverous.activities.ProfileActivity;
import com.traverous.R;

import de.hdodenhof.circleimageview.CircleImageView;

import e.d.a.c_2;
import e.d.a.l_2;
import e.d.a.o_2;
import app.model2.User;
import app.tracking.AppUtils;

import i.a.a.a.b_2;

/**
 * One user cell. Clicking it opens ProfileActivity with the bound user's object id.
 */
public class DiscoverUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private CircleImageView avatarView;
    private TextView nameView;
    private ImageView blurView;
    private User user;
    private int lastPosition;
    private final o_2 glideRequests;
    private Context context;
    private final int[] borderColors;

    public DiscoverUserViewHolder(View itemView) {
        super(itemView);
        lastPosition = -1;
        borderColors = itemView.getContext().getResources().getIntArray(R.array.picture_border_colors);
        context = itemView.getContext();
        glideRequests = c_2.b(itemView.getContext());
        avatarView = (CircleImageView)itemView.findViewById(R.id.img_discover_user);
        nameView = (TextView)itemView.findViewById(R.id.txt_discover_usrname);
        blurView = (ImageView)itemView.findViewById(R.id.blur);
        // widthPixels / 4 is integer division. Example: on a 1080px screen, if 3dp is 9px, the
        // height is (270 - 9) * 1.2 = 313.2, truncated to 313.
        double width = itemView.getContext().getResources().getDisplayMetrics().widthPixels/4 - AppUtils.dpToPx(3f, itemView.getContext());
        width *= 1.2d;
        // Replaces the inflated layout params. The width matches the parent, and only the height
        // is computed.
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) width));
        itemView.setOnClickListener(this);
    }

    public void bind(int groupPosition, Object item) {

        // The item must be a User, or the cast throws.
        user = (User)item;

        nameView.setText(user.getUsername());

        avatarView.setBorderColor(ContextCompat.getColor(context, R.color.appColorAccent));

        //profile picture...
        if(user.getProfilePicUrl() != null) {
            // The same URL is loaded twice. The background view gets the three-step transformation
            // chain and the avatar gets a single transformation.
            l_2<Drawable> tmp_builder = glideRequests.a(user.getProfilePicUrl());
            tmp_builder.a(new e.d.a.f.g_2().a(
                    new com.bumptech.glide.load.d.a.g_2(),
                    new b_2(10),
                    new com.bumptech.glide.load.d.a.u(AppUtils.dpToPx(3f, context))
            ));
            tmp_builder.a(blurView);

            tmp_builder = glideRequests.a(user.getProfilePicUrl());
            tmp_builder.a(new e.d.a.f.g_2().a(new com.bumptech.glide.load.n_2[]{new com.bumptech.glide.load.d.a.g_2()}));
            tmp_builder.a(avatarView);

        }
        else
        {
            int defaultPicRes = R.drawable.ic_avatar;
            // Any gender other than "male" (compared in lower case) gets the female placeholder. A
            // null gender keeps the default avatar.
            if(user.getGender() != null && !user.getGender().toLowerCase().equals("male"))
                defaultPicRes = R.drawable.ic_avatar_female;

            // Without a picture URL, the background uses the road drawable with the same chain as
            // the photo case.
            l_2<Drawable>  tmp_builder =  glideRequests.a(Integer.valueOf(R.drawable.road));
            tmp_builder.a(new e.d.a.f.g_2().a(
                    new com.bumptech.glide.load.d.a.g_2(),
                    new b_2(10),
                    new com.bumptech.glide.load.d.a.u(AppUtils.dpToPx(3f, context))));
            tmp_builder.a(blurView);

            tmp_builder =  glideRequests.a(Integer.valueOf(defaultPicRes));
            tmp_builder.a(new e.d.a.f.g_2().a(new com.bumptech.glide.load.n_2[]{new com.bumptech.glide.load.d.a.g_2()}));
            tmp_builder.a(avatarView);

        }

    }

    @Override
    public void onClick(View v) {
        // The holder listens only on itemView, so a profile opens only when itemView carries this
        // id. bind must have run first, or user is null.
        if(v.getId() == R.id.layout_discover_user)
        {
            Intent i = new Intent(context, ProfileActivity.class);
            i.putExtra("parseUserId", user.getObjectId());
            context.startActivity(i);
        }
    }

}
