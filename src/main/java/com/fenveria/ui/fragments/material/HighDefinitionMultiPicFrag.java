/*
 * Shows a list of image URLs in a two-column grid of checkable items and saves the checked ones to
 * the device. The adapter holds the check state and is given the all-check box; this fragment
 * reads the choices back only through getChoiceList. Saving runs on a pool thread. Each chosen URL
 * is downloaded at original size through Glide and written under a timestamped name. One toast is
 * posted back to the UI thread after the loop.
 */
package com.fenveria.ui.fragments.material;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.fenveria.R;
import com.fenveria.ui.adaters.HighDefinitionMultiPicAdapter;
import com.fenveria.ui.fragments.JtbBaseFragment;
import com.miretix.adapter.GridSpacingItemDecoration;
import com.miretix.util.BitmapUtil;
import com.miretix.util.FileNewUtil;
import com.miretix.util.FileUtil;
import com.miretix.util.ThreadManager;
import com.miretix.util.TimeUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.HookCheckBox;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class HighDefinitionMultiPicFrag extends JtbBaseFragment {
    private HookCheckBox hcbAllCheck;
    private HighDefinitionMultiPicAdapter highDefinitionMultiPicAdapter;

    @Override
    protected int getContentId() {
        return R.layout.frag_high_definition_multi_pic;
    }

    @Override
    protected void onCreateUI(View view, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rvMultiPic = view.findViewById(R.id.rv_multi_pic);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        view.findViewById(R.id.lly_all_check).setOnClickListener(this);
        hcbAllCheck = view.findViewById(R.id.hcb_all_check);

        //GridLayoutManager 两列，从左到右
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        rvMultiPic.setLayoutManager(gridLayoutManager);
        highDefinitionMultiPicAdapter = new HighDefinitionMultiPicAdapter(hcbAllCheck);
        rvMultiPic.addItemDecoration(new GridSpacingItemDecoration(2, 20, false));
        rvMultiPic.setAdapter(highDefinitionMultiPicAdapter);
    }

    public void setData(List<String> list) {
        highDefinitionMultiPicAdapter.notifyDatasChang(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_all_check:
                // A tap anywhere on the row is routed to the check box itself, so the box's own
                // click handling runs as if it had been tapped directly.
                hcbAllCheck.performClick();
                break;
            case R.id.tv_save:
                ThreadManager.getPool().execute(() -> {
                    List<String> choiceList = highDefinitionMultiPicAdapter.getChoiceList();
                    for (String choice : choiceList) {
                        try {
                            // get() blocks until the download finishes, which is why the loop runs
                            // on a pool thread; each image is fetched before the next one starts.
                            File file = Glide.with(activity).downloadOnly().load(choice).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            if (file != null) {
                                // The timestamp goes down to milliseconds, so images saved in one
                                // run usually get distinct names.
                                String fileName = String.format("集图宝_%s.png", TimeUtil.getCurrTime("yyyyMMddHHmmssSSS"));
                                // From Android 10 (Q) the file goes through FileNewUtil; on older
                                // versions FileUtil returns a path, which is then used to refresh
                                // the gallery.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                                    FileNewUtil.saveImgByPictures(activity, file, fileName, "images");
                                else {
                                    String path = FileUtil.saveImgByPictures(activity, file, fileName, "images");

                                    //刷新公共图库，以展示图片到图库的功能
                                    BitmapUtil.updateGallery(activity, new File(path));
                                }
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            // A failed or interrupted download is only logged. The loop moves on
                            // to the next URL, and the success toast still appears.
                            e.printStackTrace();
                        }
                    }
                    activity.runOnUiThread(() -> ToastUtil.Toast(activity, "保存成功"));
                });
                break;
        }
    }
}
