package com.dralatix.utility;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import com.dralatix.utility.picasso.SecureOkHttpDownloader;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.squareup.okhttp.HttpResponseCache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

/**
 * A Helper class that wraps calls to a shared Picasso instance,
 * creating it on first use.
 */

public class QPic {

	private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB
    private static final String PICASSO_CACHE_QM = "picasso-cache-qm";
	
	/**
	 * Both singletons are created lazily without locking. Only the first caller's context builds
	 * the Picasso instance; later contexts are ignored.
	 */
	private static QPic QPIC_SINGLETON;
		
	private static Picasso PICASSO_SINGELTON;
	
	private QPic() {}
	
	/**
	 * Builds the Picasso singleton with a SecureOkHttpDownloader if it
	 * has not been set, and returns the QPic singleton.
	 * 
	 * @param context
	 * @return
	 */
	
	public static QPic with(Context context) {
		if(PICASSO_SINGELTON == null)
			PICASSO_SINGELTON = new Picasso
				.Builder(context)
				.downloader(new SecureOkHttpDownloader(createClient(context)))
				.build();
		
		if(QPIC_SINGLETON == null)
			QPIC_SINGLETON = new QPic();
		
		return QPIC_SINGLETON ;
	}
	
    private static OkHttpClient createClient(Context context) {
        OkHttpClient client = new OkHttpClient();
        // All image downloads use the app's shared SSL socket factory.
        client.setSslSocketFactory(MyDefaultHttpClient.getSSLJavaXSocketFactory());
        File cacheLocation = createDefaultCacheDir(context);
        long maxSize = calculateDiskCacheSize(cacheLocation);
        try {
            // If the cache can't be created, the client still works, only without a disk cache.
            client.setResponseCache(new HttpResponseCache(cacheLocation, maxSize));
        } catch (IOException ignored) {
        }
        return client;
    }
    
    /**
     * calls Picasso load with the url string
     * @param url
     * @return RequestCreator 
     */
    public RequestCreator load(String url){
    	// Picasso throws on an empty path, while a null path yields a request that loads nothing
    	// and shows the placeholder.
    	String checkedUrl = TextUtils.isEmpty(url) ? null : url;
    	// Images bypass the memory cache and rely only on the HTTP disk cache.
    	return PICASSO_SINGELTON.load(checkedUrl).skipMemoryCache();
    }
    
    /**
     * calls Picasso load with the Uri
     * @param uri
     * @return RequestCreator
     */
    public RequestCreator load(Uri uri){
    	return PICASSO_SINGELTON.load(uri).skipMemoryCache();
    }
    
    private static File createDefaultCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE_QM);
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    @SuppressWarnings("deprecation")
	private static long calculateDiskCacheSize(File dir) {
        // The size is 2% of total disk space, not free space, clamped to 5 to 50 MB. For example,
        // 16 GB gives about 327 MB, capped to 50 MB. 100 MB gives 2 MB, raised to 5 MB. If StatFs
        // fails, 5 MB is used.
        long size = MIN_DISK_CACHE_SIZE;
        
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
	}
