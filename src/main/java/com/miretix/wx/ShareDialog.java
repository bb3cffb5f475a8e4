/*
 * Builds a dialog whose layout is made in code: a caller-supplied view fills the space above a
 * white grid of share targets, each cell an icon over a label. The constructor runs initUI, which
 * prepares the window and installs the layout from getLayout. Setters then adjust the grid,
 * padding, icon size and dim level. Grid clicks pass from the inner adapter to the listener set by
 * setOnItemClickListener, and showFullScreen widens the window before showing.
 */
package com.miretix.wx;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.adapter.RVBaseAdap;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends AlertDialog {
    /**
     * The ids are generated at runtime so the two constraint children can refer to each other.
     */
    private final int ID_FLY_CONTENT = View.generateViewId();
    private final int ID_RV_SHARE_TYPE = View.generateViewId();
    private FrameLayout flyContent;
    private RecyclerView rvShareType;
    private ShareAdapter shareAdapter;
    private GridLayoutManager gridLayoutManager;
    private OnItemClickListener onItemClickListener;
    private Window window;
    /**
     * Icon edge in pixels, used for cells built after it is set; it starts as WRAP_CONTENT.
     */
    private int ivSize = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View contentView;

    public ShareDialog(Context context, View content) {
        super(context);
        initUI(content, 0);
    }

    public ShareDialog(Context context, View content, int animId) {
        super(context);
        initUI(content, animId);
    }

    private ConstraintLayout getLayout(View content) {
        contentView = content;
        ConstraintLayout rootLayout = new ConstraintLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        flyContent = new FrameLayout(getContext());
        flyContent.setId(ID_FLY_CONTENT);
        // Zero sizes with constraints on every side make the frame stretch across the width and
        // down to the grid's top, so it takes whatever height the grid leaves.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToTop = ID_RV_SHARE_TYPE;
        rootLayout.addView(flyContent, layoutParams);

        if (content != null) {
            flyContent.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }


        rvShareType = new RecyclerView(getContext());
        rvShareType.setId(ID_RV_SHARE_TYPE);
        // These 10 px vertical paddings are the default; setTypePad replaces them.
        rvShareType.setPadding(0, 10, 0, 10);

        ConstraintLayout.LayoutParams shareTypeParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareTypeParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        shareTypeParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        shareTypeParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        rootLayout.addView(rvShareType, shareTypeParams);

        // Four columns unless setSpanCount changes the count.
        gridLayoutManager = new GridLayoutManager(getContext(), 4);
        rvShareType.setLayoutManager(gridLayoutManager);
        rvShareType.setVerticalScrollBarEnabled(false);
        rvShareType.setBackgroundColor(Color.WHITE);
        shareAdapter = new ShareAdapter();
        rvShareType.setAdapter(shareAdapter);


        return rootLayout;
    }

    public void setSpanCount(int count) {
        gridLayoutManager.setSpanCount(count);
    }

    public View getContentView() {
        // Falls back to the empty host frame when no content view was given.
        return contentView == null ? flyContent : contentView;
    }

    public void setShareTypeData(ArrayList<ShareTypeInfo> shareTypeInfos) {
        shareAdapter.notifyDatasChang(shareTypeInfos);

    }

    public void setTypePad(int left, int top, int right, int bottom) {
        rvShareType.setPadding(left, top, right, bottom);
    }

    /**
     * Converts dp to pixels with the screen density, so 48 dp at density 2.0 becomes 96 px. Cells
     * are sized in onCreateHolder, so cells that already exist keep the old size.
     */
    public void setIconSizeDp(int dp) {
        ivSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private void initUI(View content, int animId) {
        // The title feature must be requested before the dialog is first shown. show() followed by
        // cancel() runs the dialog's one-time creation, in which an AlertDialog installs its own
        // layout. The window content set afterwards is therefore not replaced on later shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        show();
        cancel();
        window = getWindow();
        if (animId != 0)
            window.setWindowAnimations(animId);
        window.setContentView(getLayout(content));
        // Default dim is 0.5, and the window background is transparent, so only the built layout's
        // own colours show.
        window.setDimAmount(0.5f);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setDimAmount(float amount) {
        window.setDimAmount(amount);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void showFullScreen() {
        if (isShowing()) return;
        // The window is sized MATCH_PARENT both ways before super.show(); if the dialog is already
        // showing, nothing changes.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        super.show();
    }

    public void performClick(int id) {
        // The id must belong to a view in the dialog's layout.
        findViewById(id).performClick();
    }

    /**
     * Cells are built entirely in code, and the binding step relies on the icon being child 0 and
     * the label child 1 of each cell.
     */
    class ShareAdapter extends RVBaseAdap<RecyclerView.ViewHolder, ShareTypeInfo> {
        private List<ShareTypeInfo> shareTypeInfos;

        @Override
        protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            LinearLayout layout = new LinearLayout(ShareDialog.this.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);

            ImageView imageView = new ImageView(ShareDialog.this.getContext());
            imageView.setAdjustViewBounds(true);
            layout.addView(imageView, new LinearLayout.LayoutParams(ivSize, ivSize));

            TextView tvShareType = new TextView(ShareDialog.this.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 8;
            layout.addView(tvShareType, layoutParams);
            return new RecyclerView.ViewHolder(layout) {
            };
        }

        @Override
        protected List<ShareTypeInfo> getDataList() {
            return this.shareTypeInfos;
        }

        @Override
        protected void onBindHolder(RecyclerView.ViewHolder holder, int position, ShareTypeInfo shareTypeInfo) {
            ImageView imageView = (ImageView) ((ViewGroup) holder.itemView).getChildAt(0);
            TextView textView = (TextView) ((ViewGroup) holder.itemView).getChildAt(1);
            imageView.setImageResource(shareTypeInfo.getResId());
            textView.setText(shareTypeInfo.getName());
        }

        /**
         * Keeps the list passed in as the data source, then asks the base adapter to refresh.
         */
        public void notifyDatasChang(List<ShareTypeInfo> shareTypeInfos) {
            this.shareTypeInfos = shareTypeInfos;
            super.notifyDatasChang();
        }

        @Override
        protected void onItemClick(RecyclerView.ViewHolder holder, View itemView, int position, ShareTypeInfo shareTypeInfo) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(itemView, position, shareTypeInfo);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos, ShareTypeInfo shareTypeInfo);
    }
}
