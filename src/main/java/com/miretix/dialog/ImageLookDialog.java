/*
 * Shows the image at a URL in a full-screen dialog with a black background. Glide loads the image
 * into a zoomable view, and a spinner stays visible while the load runs. Tapping the layout
 * cancels the dialog.
 */
package com.miretix.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.miretix.library.R;
import com.miretix.util.BitmapUtil;
import com.miretix.util.HolderUtil;
import com.miretix.widget.ZoomImageView;

public class ImageLookDialog extends AlertDialog {
    private Context context;
    private String imgUrl;

    public ImageLookDialog(Context context, String imgUrl) {
        super(context);
        this.context = context;
        this.imgUrl = imgUrl;
        // The dialog is shown from the constructor, so creating one displays it.
        setContentView();
    }

    private FrameLayout getLayout() {
        FrameLayout layout = new FrameLayout(this.context);
        ZoomImageView imageView = new ZoomImageView(this.context);
        imageView.setAdjustViewBounds(true);

        final ProgressBar progressBar = new ProgressBar(this.context);
        layout.addView(imageView);
        layout.addView(progressBar);
        HolderUtil.setLayoutParams(layout, -1, -1, 0, 0);
        HolderUtil.setLayoutParams(imageView, -1, -2, 0, Gravity.CENTER);
        HolderUtil.setLayoutParams(progressBar, -2, -2, 0, Gravity.CENTER);

        RequestBuilder<Drawable> load = Glide.with(this.context).load(imgUrl);
        load.fitCenter();
        // setResource is left empty, so the base target's own display step does nothing. The image
        // appears only as the bitmap set in onResourceReady.
        load.into(new ImageViewTarget<Drawable>(imageView) {
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                progressBar.setVisibility(View.GONE);
                Bitmap bitmap = BitmapUtil.drawableToBitmap(resource);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Without a super call no error drawable is placed in the view; only the spinner
                // is hidden.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            protected void setResource(Drawable resource) {
            }
        });

        // Taps on the layout close the dialog, while touches outside it do not, because of the
        // setting below.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLookDialog.this.cancel();
            }
        });
        return layout;
    }

    private void setContentView() {
        // Shown first so the dialog's first-time creation runs before the custom content replaces
        // it.
        show();
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setContentView(getLayout());
        window.setBackgroundDrawableResource(android.R.color.black);
        window.setWindowAnimations(R.style.enterScaleAndExitScale);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width and height are set to the full display size.
        attributes.width = context.getResources().getDisplayMetrics().widthPixels;
        attributes.height = context.getResources().getDisplayMetrics().heightPixels;
        window.setAttributes(attributes);
    }

}
