/*
 * Lets the user pick JPEG and PNG images from the device's media store, browsing them folder by
 * folder in a grid. A background scan groups image paths by parent directory into mPicForFolderMap
 * and folderPathList. On the main thread it then selects the first folder, which refreshes the
 * popup folder list, the title and the grid. Tapping a thumbnail's check box toggles its path in
 * selImgPathList, bounded by the subclass limit, and tapping the thumbnail itself opens an
 * animated full-size preview. Subclasses supply the preselected paths, the limit, the bar colours
 * and the over-limit reaction, and receive the final list when finish is tapped.
 */
package com.miretix.image;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.miretix.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class PictureSelectActivity extends AppCompatActivity {

    /**
     * Keyed by absolute parent directory; each value holds that folder's image paths in cursor
     * order, so every list has at least one entry.
     */
    private HashMap<String, List<String>> mPicForFolderMap = new HashMap<>(); //用来存放图片路径以及其对应的文件夹
    /**
     * Folder keys in the order first met during the scan; these list positions are the indexes
     * used by both adapters and by selPosition.
     */
    private ArrayList<String> folderPathList = new ArrayList<>(); //通过Map无法获取固定顺序，需要使用List保存
    /**
     * Selected image paths in the order chosen; matched by String equality, so preselected entries
     * only show as checked if they equal a scanned path exactly.
     */
    private ArrayList<String> selImgPathList = new ArrayList<>(); //设置选择的为Url地址
    /**
     * Index into folderPathList of the folder the grid is showing, 0 until the user picks another.
     */
    private int selPosition = 0;
    /**
     * Display size in pixels, read once in onCreate; the width sizes grid thumbnails and the
     * height sizes the folder popup.
     */
    private int screenHeight, screenWidth;
    private PictureSelectActivity mActivity;

    private GridView gvImgForFolder;
    private TextView tvSelName, tvShowImgNum, tvSelImgCount;
    private ImageView ivFindImg;
    private LinearLayout actionBar, navigation;
    private ListView lvFolderPath;
    private PopupWindow pwFolderChoice;

    /**
     * Description: 设置Activity
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_selector_activity);
        mActivity = PictureSelectActivity.this;
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        if(getActionBar()!=null)getActionBar().hide();
        gvImgForFolder = (GridView) findViewById(R.id.gv_img_for_folder);
        tvSelName = (TextView) findViewById(R.id.tv_sel_name);
        tvShowImgNum = (TextView) findViewById(R.id.tv_sel_number);
        tvSelImgCount = (TextView)findViewById(R.id.tv_sel_img_count);
        ivFindImg = (ImageView) findViewById(R.id.iv_find_img);
        // The top and bottom bars are reached through the parents of these text views and later
        // handed to the subclass for colouring.
        actionBar = (LinearLayout) tvSelImgCount.getParent(); //获取上级LinearLayout
        navigation = (LinearLayout) tvShowImgNum.getParent(); //获取上级LinearLayout
        findViewById(R.id.iv_pic_selector_back).setOnClickListener(new OnBtnClickListener());
        findViewById(R.id.tv_sel_finish).setOnClickListener(new OnBtnClickListener()); //选择完成按钮
        tvSelName.setOnClickListener(new OnBtnClickListener());
        tvSelImgCount.setText("已选0张");
        // Seeds the selection with the subclass's earlier choices; null or empty leaves it empty,
        // and the counter above still reads zero until the grid binds its first cell.
        ArrayList<String> alreadySelImages = setAlreadySelImage(); //获取已经选择图片地址
        if(alreadySelImages!=null&&alreadySelImages.size()!=0)selImgPathList.addAll(alreadySelImages); //添加之前选择图片的地址
        // Posted, so the subclass colours the bars after onCreate returns rather than during it.
        tvSelName.post(new Runnable() {
            @Override
            public void run() {
                setActionBarAndNatigateColor(actionBar,navigation);
            }
        });
        // Must run before the folder list listener below is set, because this call is what creates
        // lvFolderPath.
        setPopupWindow();
        // Starts the scan on a worker thread; its result is posted back with runOnUiThread, so it
        // can only run after onCreate has finished and both item listeners below are in place.
        getImgFolder();
        final FileAdap fileAdap = new FileAdap();
        gvImgForFolder.setAdapter(fileAdap);
        // Also fired from code for position 0 once the scan ends; with no folders get(0) throws,
        // the catch swallows it and the grid stays empty.
        lvFolderPath.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    selPosition = i; //切换目录时，将选择的目录重置
                    String selFolder = folderPathList.get(i);
                    tvSelName.setText(new File(selFolder).getName()); //文件夹名称
                    tvShowImgNum.setText(mPicForFolderMap.get(selFolder).size()+"张"); //图片个数
                    // The grid adapter reads selPosition on every call, so refreshing it is enough
                    // to show the new folder's images.
                    fileAdap.notifyDataSetChanged(); //切换目录刷新文件
                    pwFolderChoice.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        gvImgForFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is resolved inside the currently shown folder, the same lookup the
                // grid adapter uses.
                String imgUrl = mPicForFolderMap.get(folderPathList.get(selPosition)).get(i);
                ivFindImg.setVisibility(View.VISIBLE);
                // SIZE_ORIGINAL loads the image at full resolution instead of the 200 by 200
                // thumbnail size.
                Glide.with(ivFindImg).load(imgUrl)
                        .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                        .into(ivFindImg);
                // Grows and fades the preview in from nothing to full size over 500 ms.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(ivFindImg, "alpha",0f,1f),
                        ObjectAnimator.ofFloat(ivFindImg, "scaleX",0f,1f),
                        ObjectAnimator.ofFloat(ivFindImg, "scaleY",0f,1f));
                animatorSet.setDuration(500).start();
            }
        });

        ivFindImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverse of the opening animation; the view is only hidden once it ends, so it
                // stays visible while shrinking.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(ivFindImg, "alpha",1,0),
                        ObjectAnimator.ofFloat(ivFindImg, "scaleX",1,0),
                        ObjectAnimator.ofFloat(ivFindImg, "scaleY",1,0));
                animatorSet.setDuration(500).start();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // GONE stops the invisible preview from covering the grid and catching its
                        // touches.
                        ivFindImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back gets the default handling only when no preview is open.
        if (keyCode != KeyEvent.KEYCODE_BACK || ivFindImg.getVisibility() != View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        } else {
            // Closes the preview through its own click handler, so the shrink animation plays and
            // the activity is not finished.
            ivFindImg.performClick();
            return false;
        }
    }

    /**
     * Thumbnail load, requested at 200 by 200 pixels whatever the size of the target view.
     */
    private void setImage(ImageView iv,String filePath){
        Glide
                .with(iv)
                .load(filePath)
                .override(200,200)
                .into(iv);
    }

    /**
     * Builds the folder chooser: a white list filling a popup as wide as the window and 70 percent
     * of the screen high, for example 1400 px on a 2000 px screen.
     */
    private void setPopupWindow(){
        LinearLayout linearLayout = new LinearLayout(this);
        lvFolderPath = new ListView(this);
        linearLayout.addView(lvFolderPath, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        lvFolderPath.setBackgroundColor(Color.WHITE);
        final PopupAdap popupAdap = new PopupAdap();
        lvFolderPath.setAdapter(popupAdap);
        // -1 is MATCH_PARENT for the width; the final true makes the popup focusable.
        pwFolderChoice = new PopupWindow(linearLayout, -1, (int) (this.screenHeight * 0.7), true);
        pwFolderChoice.setAnimationStyle(R.style.bottomEnterAndExit);
        // Restores full window opacity, undoing the 0.5 dimming applied when the popup is shown.
        pwFolderChoice.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0F;//设置背景色透明度（可选）
                getWindow().setAttributes(lp);
            }
        });
        // Touches delivered to the container dismiss the popup; returning false leaves the event
        // unconsumed.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (pwFolderChoice != null && pwFolderChoice.isShowing()) pwFolderChoice.dismiss();
                return false;
            }
        });
    }

    /**
     * Description: 遍历获取各个文件夹中的图片
     */
    private void getImgFolder(){
        // The MediaStore query runs off the main thread. The map and list are filled here and
        // handed to the adapters on the main thread only once the scan is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built locally and only swapped into the fields on the main thread, so the
                // adapters never read a half-filled map from another thread.
                final HashMap<String, List<String>> picForFolderMap = new HashMap<>();
                final ArrayList<String> folders = new ArrayList<>();
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                // Only JPEG and PNG rows, sorted by modification date ascending, so each folder's
                // list runs from oldest to newest.
                Cursor cursor = contentResolver.query(imageUri, null,MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                // Without a cursor nothing is posted back, so the folder list and grid stay empty.
                if(cursor==null) return;
                while (cursor.moveToNext()) {
                    // 获取图片的路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // 获取该图片的父路径名
                    String parentPath = new File(path).getParentFile().getAbsolutePath();
                    //根据父路径名将图片放入到picForFolderMap中
                    if (!picForFolderMap.containsKey(parentPath)) {
                        List<String> childList = new ArrayList<String>();
                        childList.add(path);
                        picForFolderMap.put(parentPath, childList);
                        folders.add(parentPath);
                    } else {
                        picForFolderMap.get(parentPath).add(path);
                    }
                }
                //默认选中第一个文件夹，需在主线程中操作界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both fields are replaced together so that folderPathList indexes always
                        // match keys of mPicForFolderMap.
                        mPicForFolderMap = picForFolderMap;
                        folderPathList = folders;
                        ((BaseAdapter) lvFolderPath.getAdapter()).notifyDataSetChanged();
                        try{
                            // Selecting the first folder sets the title, the count and the grid
                            // contents through the folder list's item click listener.
                            lvFolderPath.performItemClick(lvFolderPath,0,0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Closed after every row was read; the posted runnable never touches the cursor.
                cursor.close();
            }
        }).start();
    }

    /**
     * Shared view holder: the grid adapter fills only the two image fields for files and the
     * folder adapter fills the other three.
     */
    private class Holder{
        ImageView ivFileImg,ivChoiceImg,ivFolderImg;
        TextView tvName,tvNumber;
    }

    /**
     * Grid of images in the folder at selPosition.
     */
    private class FileAdap extends BaseAdapter{
        @Override
        public int getCount() {
            // Any failure, such as before the scan finishes or when there are no folders, reports
            // zero cells.
            try{
                return mPicForFolderMap.get(folderPathList.get(selPosition)).size();
            }catch (Exception e){
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if(view==null){
                view = View.inflate(mActivity,R.layout.pic_selector_file_item,null);
                holder = new Holder();
                holder.ivFileImg = (ImageView) view.findViewById(R.id.iv_img_file_item);
                holder.ivChoiceImg = (ImageView) view.findViewById(R.id.iv_img_choice_item);
                view.setTag(holder);
            }else{
                holder = (Holder) view.getTag();
            }
            // Square cells a third of the screen wide, e.g. 360 px on a 1080 px screen; set on
            // every bind because views are recycled.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.ivFileImg.getLayoutParams();
            lp.width = lp.height = screenWidth/3;
            holder.ivFileImg.setLayoutParams(lp);
            String url = mPicForFolderMap.get(folderPathList.get(selPosition)).get(i);
            setImage(holder.ivFileImg,url);
            // The check box and colour filter are both set on every bind, since a recycled view
            // may still carry another image's state.
            if(selImgPathList.contains(mPicForFolderMap.get(folderPathList.get(selPosition)).get(i))){
                //如果已经选择
                holder.ivChoiceImg.setImageResource(R.drawable.checkbox_sel);
                holder.ivFileImg.setColorFilter(Color.parseColor("#77000000"));
            }else{
                //如果尚未选择
                holder.ivChoiceImg.setImageResource(R.drawable.checkbox_def);
                holder.ivFileImg.setColorFilter(null);
            }
            // Rebinds the check box handler to this position each time the view is reused.
            setSelClickListener(holder.ivFileImg,holder.ivChoiceImg,i);
            // The counter is refreshed on every bind, which is how the preselected count first
            // appears.
            tvSelImgCount.setText("已选"+selImgPathList.size()+"张");
            return view;
        }

        //点击勾选框切换图片的选中状态
        private void setSelClickListener(final ImageView ivFileImg, final ImageView ivChoiceImg, final int position){
            // Toggles the path at the captured position of the current folder and updates only
            // this cell's views, not the whole grid.
            ivChoiceImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selImgPathList.contains(mPicForFolderMap.get(folderPathList.get(selPosition)).get(position))){
                        //切换为未选中状态
                        selImgPathList.remove(mPicForFolderMap.get(folderPathList.get(selPosition)).get(position));
                        ivChoiceImg.setImageResource(R.drawable.checkbox_def);
                        ivFileImg.setColorFilter(null);
                    }else{
                        //切换为选中状态
                        if(setLimitMaxCount()!=0&&selImgPathList.size()>=setLimitMaxCount()){
                            alreadyReachMaxCount();
                            return;
                        }
                        selImgPathList.add(mPicForFolderMap.get(folderPathList.get(selPosition)).get(position));
                        ivChoiceImg.setImageResource(R.drawable.checkbox_sel);
                        ivFileImg.setColorFilter(Color.parseColor("#77000000"));
                    }
                    tvSelImgCount.setText("已选"+selImgPathList.size()+"张");
                }
            });
        }
    }

    /**
     * Folder list shown in the popup; rows follow folderPathList, showing the folder name, its
     * image count and its first image as cover.
     */
    private class PopupAdap extends BaseAdapter{
        @Override
        public int getCount() {
            // Map size equals folderPathList size, since each folder key is added to both exactly
            // once.
            return mPicForFolderMap.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if(view==null){
                view = getLayoutInflater().inflate(R.layout.pic_selector_folder_item,null);
                holder = new Holder();
                holder.ivFolderImg = (ImageView) view.findViewById(R.id.iv_img_folder_item);
                holder.tvName = (TextView) view.findViewById(R.id.tv_img_folder_item_name);
                holder.tvNumber = (TextView) view.findViewById(R.id.tv_img_folder_item_number);
                view.setTag(holder);
            }else {
                holder = (Holder) view.getTag();
            }
            String folder = folderPathList.get(i);
            holder.tvName.setText(new File(folder).getName());
            holder.tvNumber.setText(String.format(Locale.getDefault(),"%d张",mPicForFolderMap.get(folder).size()));
            // Index 0 always exists because each folder list is created holding its first path.
            setImage(holder.ivFolderImg,mPicForFolderMap.get(folder).get(0));
            return view;
        }
    }

    /**
     * One handler for back, finish and the folder title, told apart by view id.
     */
    private class OnBtnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Back closes without passing the selection to the subclass.
            if(view.getId()==R.id.iv_pic_selector_back)finish();
            if(view.getId()==R.id.tv_sel_finish){
                // Hands the subclass the activity's own list, not a copy, before closing.
                if(selImgPathList!=null) getSelImageData(selImgPathList);
                finish();
            }
            if(view.getId()==R.id.tv_sel_name){
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the activity to half opacity behind the popup; the popup's dismiss listener
                // restores it.
                lp.alpha = 0.5F;//设置背景色透明度（可选）
                getWindow().setAttributes(lp);
                // Anchored to the bottom of the window and lifted by the title view's height.
                pwFolderChoice.showAtLocation(view, Gravity.BOTTOM,0,tvSelName.getHeight());
            }
        }
    }

    /**
     * Description: 超过最大上传图标个数
     */
    protected abstract void alreadyReachMaxCount();

    /**
     * Description: 获取选择的图片List
     * @param images 设置选择图片保存地址
     */
    protected abstract void getSelImageData(ArrayList<String> images);

    /**
     * Description: 设置之前已经选择图片
     */
    protected abstract ArrayList<String> setAlreadySelImage();

    /**
     * Description: 设置限制的最大图标
     */
    protected abstract int setLimitMaxCount();

    /**
     * Description: 设置标题栏和底栏颜色
     */
    protected abstract void setActionBarAndNatigateColor(LinearLayout actionBar,LinearLayout navigate);
}
