/*
 * Fills a GridView with square thumbnails, one per image path, sized to a third of the screen
 * width. The constructor computes the cell size once and takes the shared ImageLoader and display
 * options from the two static helpers, which ActivityImageViewer also calls; getView then starts
 * an asynchronous load for each visible cell.
 */
package com.calvaro.android.imaanify.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvaro.android.imaanify.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * One square picture per path (assets:// URI or http URL) for the grid of fragment_imagegrid.
 */
public class AdapterImageGridView extends BaseAdapter {

    // columns of the grid in fragment_imagegrid
    static final int COLUMNS = 3;

    private Activity activity;
    private ArrayList<String> imagePaths;
    private int imageWidth;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public AdapterImageGridView(Activity activity, ArrayList<String> imagePaths, int gridMode) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        // Integer division: a 1080-pixel-wide screen gives 360-pixel cells, and leftover pixels
        // are dropped.
        this.imageWidth = activity.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        this.imageLoader = getImageLoader(activity);
        this.options = getImageOptions();
    }

    /**
     * The shared ImageLoader, configured on first use.
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so only the first caller configures it; later
        // calls return it as is.
        if (!loader.isInited()) {
            // The application context keeps the loader from holding the calling Activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    public static DisplayImageOptions getImageOptions() {
        // Each call builds new options; the placeholder shows while loading and again if a load
        // fails.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .build();
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its size and scale type, so only a new view needs them set.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new GridView.LayoutParams(imageWidth, imageWidth));
        }
        imageLoader.displayImage(imagePaths.get(position), imageView, options);
        return imageView;
    }
}
