/*
 * Builds the gallery tab, which lists downloaded videos and images in a four-column grid and lets
 * the user select and delete them. Each time the tab is shown, the file list is rebuilt from disk
 * and handed to GalleryAdapter, which also receives the select-all box and the count label. The
 * action bar's right label switches between browsing and manage mode, and that label's own text is
 * the only record of the current mode. The delete icon is the one view wired to this fragment's
 * onClick.
 */
package com.fenveria.ui.fragments.tab;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.fenveria.ui.adaters.GalleryAdapter;
import com.fenveria.ui.fragments.JtbBaseFragment;
import com.miretix.util.BitmapUtil;
import com.miretix.util.FileUtil;
import com.miretix.widget.ActionBarLayout;
import com.miretix.widget.HookCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryFrag extends JtbBaseFragment {
    private View inflate;
    private ActionBarLayout ablGallery;
    private RecyclerView rvGallery;
    private ConstraintLayout clyGalleryBottom;
    private LinearLayout llyAllCheck;
    private HookCheckBox hcbAllCheck;
    private TextView tvChoiceNum;
    private ImageView ivDelete;
    private GalleryAdapter galleryAdapter;
    @Override
    protected void onCreateUI(View view, ViewGroup container, Bundle savedInstanceState) {
        inflate = view;
        initView();
        // initView must run first, because it binds rvGallery, hcbAllCheck and tvChoiceNum, which
        // are used here.
        rvGallery.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        rvGallery.setAdapter(galleryAdapter = new GalleryAdapter(hcbAllCheck, tvChoiceNum));
    }

    @Override
    protected void onShowChanged(boolean isShow) {
        super.onShowChanged(isShow);
        // Nothing is done when the tab is hidden, so the list is refreshed only on show and
        // changes made elsewhere while hidden appear on the next show.
        if (isShow) {
            File videoPath = new File(JtbApp.videoDownPath);
            File imgPath = new File(JtbApp.imgDownPath);
            // Only .mp4 files from the video folder and .png files from the image folder are
            // collected, both with the same name argument, and merged into one list.
            ArrayList<File> files = FileUtil.getFiles(videoPath, "集图宝", ".mp4");
            files.addAll(FileUtil.getFiles(imgPath, "集图宝", ".png"));
            // Oldest first: a file modified at 100 ms comes before one modified at 200 ms.
            Collections.sort(files, (o1, o2)->Long.compare(o1.lastModified(), o2.lastModified()));
            galleryAdapter.setDataList(files);
        }
    }

    private void initView() {
        ablGallery = inflate.findViewById(R.id.abl_gallery);

        rvGallery = inflate.findViewById(R.id.rv_gallery);
        clyGalleryBottom = inflate.findViewById(R.id.cly_gallery_bottom);
        llyAllCheck = inflate.findViewById(R.id.lly_all_check);
        hcbAllCheck = inflate.findViewById(R.id.hcb_all_check);
        tvChoiceNum = inflate.findViewById(R.id.tv_choice_num);
        ivDelete = inflate.findViewById(R.id.iv_delete);
        // The fragment itself handles this click, so onClick below always means delete.
        ivDelete.setOnClickListener(this);
        ablGallery.setTitleText("图库");
        ablGallery.setTitleSize(20);
        ablGallery.setTitleColor(ContextCompat.getColor(getContext(), R.color.col_333));
        ablGallery.setRightText("管理");
        ablGallery.setRightSize(16);
        ablGallery.setRightColor(ContextCompat.getColor(getContext(), R.color.col_333));
        ablGallery.setRightMargin(0, 0, 20, 0);
        ablGallery.setOnClickCallback(clickId -> {
            // 102: right-hand action of the action bar
            if (clickId == ActionBarLayout.CLICK_RIGHT) {
                // The mode is read back from the label text, so changing either label string
                // without changing this check breaks the toggle.
                if (ablGallery.getRightText().toString().contains("管理")) {
                    ablGallery.setRightText("取消");
                    clyGalleryBottom.setVisibility(View.VISIBLE);
                    galleryAdapter.managerOrCancel(true);
                } else {
                    // The select-all box is cleared before leaving manage mode, so it does not
                    // stay checked the next time manage mode opens.
                    hcbAllCheck.setCheck(false);
                    galleryAdapter.managerOrCancel(false);
                    ablGallery.setRightText("管理");
                    clyGalleryBottom.setVisibility(View.GONE);
                }
            }
        });
        // Tapping anywhere on the row acts as a tap on the box itself.
        llyAllCheck.setOnClickListener(v -> hcbAllCheck.performClick());
    }

    //删除
    @Override
    public void onClick(View v) {
        // Each chosen path is deleted, then the media gallery is told about that file, so the
        // system gallery stops listing it.
        for (String path : galleryAdapter.getChoiceList()) {
            FileUtil.delFileOrFolder(path);
            File file = new File(path);
            BitmapUtil.updateGallery(activity, file);
        }
        // The adapter is told only after every file is handled, so the grid updates once.
        galleryAdapter.setDelete();
    }

    @Override
    protected int getContentId() {
        return R.layout.frag_gallery;
    }


}
