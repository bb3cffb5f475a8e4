/*
 * Adapter for a multi-image picker whose rows show a picture and a tick box. The host hands in a
 * list of URLs through notifyDatasChang(List), which resets every tick. Ticks then collect in
 * choiceList, which is read back through getChoiceList, while the select-all box passed to the
 * constructor follows item ticks. Tapping a picture opens a preview of its URL.
 */
package com.fenveria.ui.adaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenveria.R;
import com.miretix.adapter.RVBaseAdap;
import com.miretix.dialog.ImageLookDialog;
import com.miretix.widget.HookCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-image picker; its images come through notifyDatasChang(List).
 */
public class HighDefinitionMultiPicAdapter extends RVBaseAdap<HighDefinitionMultiPicAdapter.Holder, String> {

    private HookCheckBox hcbAllCheck;
    /**
     * notifyDatasChang(List) replaces this field with the caller's own list object, not a copy.
     */
    private List<String> dataList = new ArrayList<>();
    private List<String> choiceList = new ArrayList<>();
    private Context context;

    public HighDefinitionMultiPicAdapter(HookCheckBox hcbAllCheck) {
        this.hcbAllCheck = hcbAllCheck;

        // Select-all copies the current data list.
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

    @Override
    protected HighDefinitionMultiPicAdapter.Holder onCreateHolder(ViewGroup parent, int viewType) {
        // Kept for Glide and the preview dialog in onBindHolder, so it is set once the first
        // holder has been created.
        context = parent.getContext();
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_hd_multi_pic, null));
    }

    @Override
    protected List<String> getDataList() {
        return dataList;
    }

    @Override
    protected void onBindHolder(HighDefinitionMultiPicAdapter.Holder holder, int position, String url) {
        String imgUrl = dataList.get(position);
        // Only an exact lower-case ".gif" ending loads through the animated path. Other URLs,
        // including ones ending in ".GIF", load as still images.
        if (imgUrl.endsWith(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(imgUrl)
                    .into(holder.ivImg);
        } else {
            Glide.with(context)
                    .load(imgUrl)
                    .into(holder.ivImg);
        }
        // The tick is set on every bind, in both directions, because recycled holders keep the
        // previous item's tick.
        if (choiceList.contains(url)) {
            holder.hcbImg.setCheck(true);
        } else {
            holder.hcbImg.setCheck(false);
        }
        holder.hcbImg.setOnHcbClickListener(view -> {
            if (choiceList.contains(url)) {
                choiceList.remove(url);
            } else {
                choiceList.add(url);
            }
            // Select-all turns on only once every URL is ticked, for example 6 of 6, and turns off
            // as soon as one is unticked.
            hcbAllCheck.setCheck(choiceList.size() == dataList.size());
        });
        holder.ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ImageLookDialog(context, url).show();
            }
        });
    }

    public void notifyDatasChang(List<String> dataList) {
        this.dataList = dataList;
        // A new list starts with no ticks.
        choiceList.clear();
        // Select-all is unticked to match the empty choice list. The refresh runs last so rows
        // bind with the cleared state.
        hcbAllCheck.setCheck(false);
        super.notifyDatasChang();
    }


    public List<String> getChoiceList() {
        return choiceList;
    }

    static class Holder extends RecyclerView.ViewHolder {

        private final ImageView ivImg;
        private final HookCheckBox hcbImg;

        public Holder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            hcbImg = itemView.findViewById(R.id.hcb_img);
        }
    }

}
