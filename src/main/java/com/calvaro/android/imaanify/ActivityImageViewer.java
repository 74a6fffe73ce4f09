/*
 * Shows a set of images full screen, one per page of a ViewPager, starting at a chosen index.
 * onCreate reads the paths and the start index from the launching intent. It then hands the pager
 * an inner adapter that reads imagePaths and loads each page through the ImageLoader singleton and
 * display options from AdapterImageGridView's static helpers, so the grid and this viewer share
 * one loader.
 */
package com.calvaro.android.imaanify;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvaro.android.imaanify.adapters.AdapterImageGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen pictures of extra KEY_IMAGES, one a page, opening at KEY_IMAGE_POSITION.
 */
public class ActivityImageViewer extends Activity {

    String[] imagePaths;
    ViewPager viewPager;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageviewer);

        imagePaths = getIntent().getStringArrayExtra("com.calvaro.android.imaanify.KEY_IMAGES");
        // Without the extra, the viewer opens at the first picture.
        int position = getIntent().getIntExtra("com.calvaro.android.imaanify.KEY_IMAGE_POSITION", 0);

        imageLoader = AdapterImageGridView.getImageLoader(this);
        options = AdapterImageGridView.getImageOptions();

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        // Called after setAdapter, since the pager can only move to a page its adapter provides.
        viewPager.setCurrentItem(position);
    }

    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imagePaths.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ActivityImageViewer.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageLoader.displayImage(imagePaths[position], imageView, options);
            // A PagerAdapter must add its page to the container itself; the returned view is the
            // key that destroyItem and isViewFromObject get back.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
