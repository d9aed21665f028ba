/*
 * Feeds a ViewPager with one page per image URL: each page inflates the sliding-image layout,
 * loads the URL at that position into its ImageView through Glide with a cross-fade, and adds the
 * page to the pager container. The inflated root view is itself the page key, so isViewFromObject
 * compares by equality and destroyItem removes that same view.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.traverous.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] imageUrls;

    public ImagePagerAdapter(Context context,String[] imageUrls){
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count equals the array length, so an empty array gives no pages.
        return this.imageUrls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View rootView = inflater.inflate(R.layout.viewpager_sliding_image, view, false);
        final ImageView imgSlide = rootView.findViewById(R.id.img_slide);
        Glide.with(context).clear(imgSlide);
        RequestBuilder<Drawable> requestBuilder =Glide.with(context).load(imageUrls[position]);
        // The transition is set on the builder before into, so the cross-fade applies to this
        // load.
        requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        requestBuilder.into(imgSlide);
        // The pager only gets the returned object as a key, so the page must be attached to the
        // container here.
        view.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
