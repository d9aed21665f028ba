/*
 * Binds one user cell: a name, a circular avatar and a blurred copy of the same picture behind it,
 * all loaded through Glide. The constructor fixes the cell height from the screen width. bind
 * fills the views from a User and stores it. A click on the cell uses the stored user to open that
 * user's profile, so bind must run before any click.
 */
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import app.model2.User;
import app.tracking.AppUtils;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class DiscoverUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private CircleImageView avatarView;
    private TextView nameView;
    private ImageView blurView;
    private User user;
    private int lastPosition;
    /**
     * Glide request manager obtained once from the item view's context and reused for every load
     * in bind.
     */
    private final RequestManager glideRequests;
    private Context context;
    private final int[] borderColors;

    public DiscoverUserViewHolder(View itemView) {
        super(itemView);
        lastPosition = -1;
        borderColors = itemView.getContext().getResources().getIntArray(R.array.picture_border_colors);
        context = itemView.getContext();
        glideRequests = Glide.with(itemView.getContext());
        avatarView = itemView.findViewById(R.id.img_discover_user);
        nameView = itemView.findViewById(R.id.txt_discover_usrname);
        blurView = itemView.findViewById(R.id.blur);
        // Cell height is a quarter of the screen width minus 3 dp, times 1.2. On a 1080 px screen
        // where 3 dp is 9 px, this gives (270 - 9) * 1.2 = 313.2, cast to 313 px. The width is
        // forced to match the parent.
        double height = itemView.getContext().getResources().getDisplayMetrics().widthPixels/4 - AppUtils.dpToPx(3f, itemView.getContext());
        height *= 1.2d;
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) height));
        itemView.setOnClickListener(this);
    }

    public void bind(int groupPosition, Object item) {

        // The item must be a User; any other type throws ClassCastException here.
        user = (User)item;

        nameView.setText(user.getUsername());

        avatarView.setBorderColor(ContextCompat.getColor(context, R.color.appColorAccent));

        //profile picture...
        if(user.getProfilePicUrl() != null) {
            // The same URL is loaded twice. The first load is center-cropped, blurred with radius
            // 10 and rounded by 3 dp for the background. The second is only center-cropped, for
            // the avatar.
            RequestBuilder<Drawable> requestBuilder = glideRequests.load(user.getProfilePicUrl());
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new BlurTransformation(10),
                    new com.bumptech.glide.load.resource.bitmap.RoundedCorners(AppUtils.dpToPx(3f, context))
            ));
            requestBuilder.into(blurView);

            requestBuilder = glideRequests.load(user.getProfilePicUrl());
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop()}));
            requestBuilder.into(avatarView);

        }
        else
        {
            // Without a picture URL, the avatar keeps the male icon unless a gender is present and
            // is not "male" in any letter case. So null or "MALE" keep ic_avatar, while "Female"
            // or any other value picks ic_avatar_female. The background then shows the blurred
            // road drawable.
            int defaultPicRes = R.drawable.ic_avatar;
            if(user.getGender() != null && !user.getGender().toLowerCase().equals("male"))
                defaultPicRes = R.drawable.ic_avatar_female;

            RequestBuilder<Drawable> requestBuilder = glideRequests.load(R.drawable.road);
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new BlurTransformation(10),
                    new com.bumptech.glide.load.resource.bitmap.RoundedCorners(AppUtils.dpToPx(3f, context))));
            requestBuilder.into(blurView);

            requestBuilder = glideRequests.load(defaultPicRes);
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop()}));
            requestBuilder.into(avatarView);

        }

    }

    @Override
    public void onClick(View v) {
        // Only a click on a view with this id opens the profile; the user's object id is passed
        // under the "parseUserId" extra.
        if(v.getId() == R.id.layout_discover_user)
        {
            Intent i = new Intent(context, ProfileActivity.class);
            i.putExtra("parseUserId", user.getObjectId());
            context.startActivity(i);
        }
    }

}
