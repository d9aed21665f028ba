/*
 * Links an EndlessScrollListener to the paging flags of a CarouselViewHolder. isLastPage and
 * isLoading read reachedEnd and loadingMore. loadMore sets loadingMore and posts a
 * CarouselLoadMoreEvent on the default EventBus, and the holder's IntRange handler clears the flag
 * afterwards.
 */
package com.galletor.traverous.ui;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.deeplink.EndlessScrollListener;
import app.model.CarouselLoadMoreEvent;

import org.greenrobot.eventbus.EventBus;

class CarouselScrollListener extends EndlessScrollListener {
    final CarouselViewHolder carousel;
        CarouselScrollListener(CarouselViewHolder carousel, LinearLayoutManager layoutManager) {
            super(layoutManager);
            this.carousel = carousel;
        }

        @Override
        public boolean isLastPage() {
            return carousel.reachedEnd;
        }

        @Override
        public boolean isLoading() {
            return carousel.loadingMore;
        }

        @Override
        public void loadMore() {
            Log.d("test", "load more");
            // Set before posting so that isLoading() reports true until the holder handles the
            // next IntRange event.
            carousel.loadingMore = true;
            EventBus.getDefault().post(new CarouselLoadMoreEvent());
        }
    }
