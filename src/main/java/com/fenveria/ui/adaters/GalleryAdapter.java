/*
 * Grid adapter for a gallery of local file paths, with a manage mode that shows a tick box on each
 * item. Paths arrive as File objects through setDataList and are stored newest-first. Ticked paths
 * collect in choiceList, which the host reads through getChoiceList and removes from the data
 * through setDelete. The host owns the select-all box and the count label, but this adapter keeps
 * both in step: the select-all listener fills or empties choiceList, and every bind or item tick
 * rewrites the count.
 */
package com.fenveria.ui.adaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenveria.R;
import com.fenveria.utils.ProjectUtil;
import com.miretix.adapter.RVBaseAdap;
import com.miretix.dialog.ImageLookDialog;
import com.miretix.util.BaseUtil;
import com.miretix.widget.HookCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GalleryAdapter extends RVBaseAdap<GalleryAdapter.Holder, String> {

    /**
     * Ticking select-all copies every current path into choiceList and unticking empties it. Item
     * ticks set it only when every path is chosen.
     */
    private HookCheckBox hcbAllCheck;
    private TextView tvChoiceNum;
    private List<String> dataList;
    private List<String> choiceList = new ArrayList<>();
    private boolean isManager;

    public GalleryAdapter(HookCheckBox hcbAllCheck, TextView tvChoiceNum) {
        dataList = new ArrayList<>();
        this.hcbAllCheck = hcbAllCheck;
        this.tvChoiceNum = tvChoiceNum;

        hcbAllCheck.setOnHcbClickListener(v -> {
            if (hcbAllCheck.isCheck()) {
                choiceList.clear();
                choiceList.addAll(dataList);
                notifyDatasChang();
            } else {
                choiceList.clear();
                notifyDatasChang();
            }
        });
    }

    /**
     * Entering manage mode keeps the current choices. Leaving it drops them, so the next manage
     * session starts with nothing ticked.
     */
    public void managerOrCancel(boolean b) {
        this.isManager = b;
        if (!b) {
            choiceList.clear();
        }
        notifyDatasChang();
    }

    public List<String> getChoiceList() {
        return choiceList;
    }

    /**
     * removeAll drops every entry equal to a chosen path, and the choices are then cleared. Only
     * the in-memory list changes here.
     */
    public void setDelete() {
        dataList.removeAll(choiceList);
        choiceList.clear();
        notifyDatasChang();
    }

    public void setDataList(ArrayList<File> dataList) {
        this.dataList.clear();
        if (!BaseUtil.isEmpty(dataList)) {
            for (File file : dataList) {
                this.dataList.add(file.getPath());
            }
        }
        // Reversal puts the last input file first: files a, b, c show as c, b, a. A null or empty
        // input leaves an empty list.
        Collections.reverse(this.dataList);
        notifyDatasChang();
    }

    @Override
    protected GalleryAdapter.Holder onCreateHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_gallery, null));
    }

    @Override
    protected List<String> getDataList() {
        return dataList;
    }

    @Override
    protected void onBindHolder(GalleryAdapter.Holder holder, int position, String path) {
        if (isManager) {
            holder.hcbGalleryPic.setVisibility(View.VISIBLE);
        } else {
            holder.hcbGalleryPic.setVisibility(View.GONE);
        }
        // The tick is reset before the real state is applied at the end, because a recycled holder
        // still carries its previous item's tick.
        holder.hcbGalleryPic.setCheck(false);
        Glide.with(holder.itemView)
                .load(path)
                .into(holder.ivGalleryPic);
        holder.ivGalleryPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The suffix test is case-sensitive. Only paths ending exactly in ".mp4" go to the
                // video activity with the path under "videoUrl"; everything else opens the image
                // preview.
                if (path.endsWith(".mp4")) {
                    ProjectUtil.gotoActivity(7, "videoUrl", path);
                } else {
                    new ImageLookDialog(holder.itemView.getContext(), path).show();
                }
            }
        });
        holder.hcbGalleryPic.setOnHcbClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choiceList.contains(path)) {
                    choiceList.remove(path);
                } else {
                    choiceList.add(path);
                }
                // Example: with 4 paths and 3 ticked, ticking the fourth makes the sizes equal and
                // sets select-all. Unticking any one then clears it again.
                hcbAllCheck.setCheck(choiceList.size() == dataList.size());
                tvChoiceNum.setText(String.format(Locale.getDefault(), "已选择%d张照片", choiceList.size()));
            }
        });
        holder.hcbGalleryPic.setCheck(choiceList.contains(path));
        tvChoiceNum.setText(String.format(Locale.getDefault(), "已选择%d张照片", choiceList.size()));
    }

    class Holder extends RecyclerView.ViewHolder {

        private ImageView ivGalleryPic;
        private HookCheckBox hcbGalleryPic;

        public Holder(View itemView) {
            super(itemView);
            ivGalleryPic = itemView.findViewById(R.id.iv_gallery_pic);
            hcbGalleryPic = itemView.findViewById(R.id.hcb_gallery_pic);
        }
    }

}
