/*
 * Provides one process-wide DataSource.Factory whose data sources read through an on-disk LRU
 * cache under the app cache directory and fetch misses over HTTP. The constructor builds the
 * upstream HTTP factory once. The SimpleCache is created on the first createDataSource call and is
 * then shared by every data source the factory returns. Each of those sources pairs the upstream
 * source with a sink that writes fetched data into the cache.
 */
package app.tracking;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.traverous.R;

import java.io.File;

/**
 * A {@link DataSource.Factory} that produces {@link CacheDataSource}
 * instances backed by a single LRU cache in the app's cache directory.
 */
public class AnimatedVideoCacheFactory implements DataSource.Factory {
  /**
   * Kept for the process lifetime; the sizes given on the first getInstance call stay in force for
   * all later callers.
   */
  private static AnimatedVideoCacheFactory instance = null;

  private final Context context;
  private SimpleCache cache;
  private final DefaultDataSourceFactory upstreamFactory;
  private final long maxCacheSize;
  private final long fragmentSize;

  private AnimatedVideoCacheFactory(Context context, long maxCacheSize, long fragmentSize){
    this.context = context;
    this.maxCacheSize = maxCacheSize;
    this.fragmentSize = fragmentSize;
    // The user agent sent by the HTTP upstream is built from the app name string resource.
    String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    this.upstreamFactory = new DefaultDataSourceFactory(this.context, bandwidthMeter,
            new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
  }

  public static AnimatedVideoCacheFactory getInstance(Context context, long maxCacheSize, long fragmentSize){
    if(instance == null){
      instance = new AnimatedVideoCacheFactory(context, maxCacheSize, fragmentSize);
    }

    return instance;
  }

  @Override
  public DataSource createDataSource() {
    LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
    // The cache is created on first use and every later data source shares it, so all playback
    // reads and writes one directory.
    if (cache == null){
      cache = new SimpleCache(new File(context.getCacheDir(), "/animatedvideos"), evictor);
    }
    // FLAG_BLOCK_ON_CACHE makes a read wait while another source holds the lock on the same cached
    // span. FLAG_IGNORE_CACHE_ON_ERROR switches a source to upstream reads after a cache error.
    // Writes go through CacheDataSink in fragments of fragmentSize bytes.
    return new CacheDataSource(cache, upstreamFactory.createDataSource(),
            new FileDataSource(), new CacheDataSink(cache, fragmentSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
  }
}
