/*
 * Shows the images in imgUrls as swipeable full-screen pages, starting at imgIndex, with a
 * position indicator and a shared progress bar. Subclasses must assign imgUrls and imgIndex before
 * this onCreate runs, since both are read there when the pager is built. They receive confirmed
 * single taps through onPageClickListener. Each page is a PictureLookView given a bitmap that
 * Glide loads without disk caching.
 */
package com.miretix.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.miretix.library.R;

/**
 * 图片管理浏览页面
 */

public abstract class PictureViewer extends AppCompatActivity {

    /**
     * Null is allowed: the pager then has no pages and the indicator is hidden.
     */
    protected String[] imgUrls;
    /**
     * Starting page, applied once after the pager is set up.
     */
    protected int imgIndex = 0;

    private ViewPager vpImageViewer;
    private TextView tvIndicator;
    private ProgressBar pbLoad;

    private PictureViewer mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_viewer);
        mActivity = PictureViewer.this;
        vpImageViewer = (ViewPager)findViewById(R.id.vp_image_viewer);
        tvIndicator = (TextView)findViewById(R.id.tv_indicator);
        pbLoad = (ProgressBar)findViewById(R.id.pb_load);
        if(imgUrls == null)tvIndicator.setVisibility(View.GONE);
        else tvIndicator.setText("1/"+imgUrls.length);
        vpImageViewer.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgUrls == null?0:imgUrls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // One progress bar serves all pages, so it is shown for each page created and
                // hidden by whichever load ends.
                pbLoad.setVisibility(View.VISIBLE);
                final PictureLookView imageLookView = new PictureLookView(mActivity);
                imageLookView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                imageLookView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Only confirmed single taps reach the subclass, with the page view and
                        // its position.
                        onPageClickListener(imageLookView,position);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });
                // Glide keeps no disk copy of these images.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(mActivity)
                        .asBitmap()
                        .load(imgUrls[position])
                        .apply(options)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                imageLookView.setImageBitmap(resource);
                                pbLoad.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                pbLoad.setVisibility(View.GONE);
                            }
                        });
                // The page view itself is returned as the key, which isViewFromObject compares by
                // identity.
                container.addView(imageLookView);
                return imageLookView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vpImageViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // One-based position over the total, e.g. the third of five pages shows 3/5.
                tvIndicator.setText((position+1)+"/"+(imgUrls == null?0:imgUrls.length));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Applied after the adapter and listener are set, so the indicator follows the jump.
        vpImageViewer.setCurrentItem(imgIndex);
    }

    public abstract void onPageClickListener(View view,int position);
}
