/*
 * Shows a list of image URLs as pages of a BannerCycleView2 and saves the current page's image to
 * the device. setData first fetches the first image through GlideUtil to learn its aspect ratio.
 * After a one-second delay it sizes the banner to the screen width less 25dp at that ratio, and
 * only then loads the pages. isStartPageIndex and isEndPageIndex report whether the banner is at
 * either end; a missing or empty list counts as both. The save button uses the current page index
 * to pick the URL from the same list.
 */
package com.fenveria.ui.fragments.material;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenveria.R;
import com.fenveria.ui.fragments.JtbBaseFragment;
import com.miretix.glide.GlideUtil;
import com.miretix.util.BaseUtil;
import com.miretix.util.BitmapUtil;
import com.miretix.util.FileNewUtil;
import com.miretix.util.FileUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.TimeUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.BannerCycleView2;

import java.io.File;
import java.util.List;

public class HighDefinitionSinglePicFrag extends JtbBaseFragment {
    BannerCycleView2 bannerCycleView;
    private List<String> list;

    @Override
    protected int getContentId() {
        return R.layout.frag_high_definition_single_pic;
    }

    @Override
    protected void onCreateUI(View view, ViewGroup container, Bundle savedInstanceState) {
        bannerCycleView = view.findViewById(R.id.bcv_single_pic);
        bannerCycleView.setIndicatorGravity(Gravity.CENTER);
        bannerCycleView.setTopAndBottom(0);
        bannerCycleView.setConfig(false, 0, false);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
    }

    public boolean isEndPageIndex() {
        // Example: with three images the end is page 2. With a null or empty list, both this
        // method and isStartPageIndex return true.
        return list == null || list.size() == 0 || (list.size() - 1 == bannerCycleView.getCurrPage());
    }

    public boolean isStartPageIndex() {
        return list == null || list.size() == 0 || (bannerCycleView.getCurrPage() == 0);
    }

    public void setData(List<String> list) {
        this.list = list;
        if (!BaseUtil.isEmpty(list)) {
            // Only the first image is measured. Every page shares its ratio, so the banner's
            // height follows that image.
            GlideUtil.getImg(activity, list.get(0), (file, resource, scale) -> {
                bannerCycleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int screenWidth = ScreenUtil.getWidthPixel(activity);
                        int marginPixel = ScreenUtil.dip2px(activity, 25.0f);
                        // Example: on a 1080px-wide screen where 25dp is 75px, the width is
                        // 1005px. A scale of 0.5 (width over height) then makes the height 1005 /
                        // 0.5 = 2010px.
                        int layoutWidth = screenWidth - marginPixel;
                        ViewGroup.LayoutParams params = bannerCycleView.getLayoutParams();
                        params.width = layoutWidth;
                        params.height = (int) (layoutWidth / scale);
                        bannerCycleView.setLayoutParams(params);

                        // The pages are loaded only after the size has been set.
                        loadPages(list);
                    }
                }, 1000);
            });
        }
    }

    final void loadPages(List<String> list) {
        bannerCycleView.loadData(false, list.size(), new BannerCycleView2.OnBannerCycleListener() {
            @Override
            public void onBannerIsZero(View errView) {

            }

            @Override
            public void onBannerCycleView(View view, int position) {
                // position indexes straight into the list, since loadData was given list.size() as
                // the page count.
                String img = list.get(position);
                ImageView imageView = (ImageView) view;
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);

                // Only a URL ending in .gif is loaded as an animation; any other URL is loaded as
                // a still image.
                if (img.endsWith(".gif"))
                    Glide.with(activity).asGif().load(img).into(imageView);
                else
                    Glide.with(activity).load(img).into(imageView);
            }

            @Override
            public void onBannerClick(View view, int position) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (list == null || list.isEmpty())
            return;

        // The current banner page selects the image, so the file saved is the one on screen.
        String imgUrl = list.get(bannerCycleView.getCurrPage());
        GlideUtil.getFile(activity, imgUrl, new GlideUtil.OnGlideCallback() {
            @Override
            public void onBitmap(File file, Bitmap resource, float scale) {
                // If the file is null, nothing is saved and no toast is shown.
                if (file != null) {
                    String fileName = String.format("集图宝_%s.png", TimeUtil.getCurrTime("yyyyMMddHHmmssSSS"));
                    // Same split as in the multi-picture save: FileNewUtil from Android 10,
                    // otherwise a FileUtil path followed by a gallery refresh.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                        FileNewUtil.saveImgByPictures(activity, file, fileName, "images");
                    else {
                        String path = FileUtil.saveImgByPictures(activity, file, fileName, "images");

                        //刷新公共图库，以展示图片到图库的功能
                        BitmapUtil.updateGallery(activity, new File(path));
                    }
                    ToastUtil.Toast(activity, "保存成功");
                }
            }
        });
    }
}
