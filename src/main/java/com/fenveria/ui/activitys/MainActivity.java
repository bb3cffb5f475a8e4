/*
 * Hosts the three main tabs and runs the start-up work once rendering completes. It picks download
 * directories according to the Android version and copies old `.png` and `.mp4` files into them.
 * It shows the protocol dialog if acceptance is not cached, then asks for permissions and
 * initialises the API configuration. The directory paths are stored in static `JtbApp` fields,
 * which `dataTransfer` then reads, so the directories must be created before the migration runs.
 */
package com.fenveria.ui.activitys;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.fenveria.R;
import com.fenveria.api.ApiRequest;
import com.fenveria.app.JtbApp;
import com.fenveria.ui.dialog.PermissionDialog;
import com.fenveria.ui.dialog.ProtocolStatementDialog;
import com.fenveria.ui.fragments.tab.GalleryFrag;
import com.fenveria.ui.fragments.tab.HomeFrag;
import com.fenveria.ui.fragments.tab.MineFrag;
import com.fenveria.utils.CacheUtil;
import com.miretix.util.ClickUtil;
import com.miretix.util.FileNewUtil;
import com.miretix.util.FileUtil;
import com.miretix.util.PermissionUtil;
import com.miretix.widget.TabHostView;

import java.io.File;
import java.util.Arrays;

/**
 * 主页面Activity
 */
public class MainActivity extends JtbBaseActivity {

    private TabHostView thvMain;
    private PermissionDialog permissionDialog;
    private ProtocolStatementDialog protocolStatementDialog;

    @Override
    protected int getContentId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {
        thvMain = (TabHostView) findViewById(R.id.thv_main);
        // Tab indices follow the order of `addTab`: 0 is home, 1 is gallery and 2 is mine.
        // `setTab(0)` selects home.
        thvMain
                .addTab(R.drawable.icon_tab_home_def, R.drawable.icon_tab_home_sel,
                        "主页", HomeFrag.class);
        thvMain
                .addTab(R.drawable.icon_tab_gallery_def, R.drawable.icon_tab_gallery_sel,
                        "图库", GalleryFrag.class);
        thvMain
                .addTab(R.drawable.icon_tab_mine_def, R.drawable.icon_tab_mine_sel,
                        "我的", MineFrag.class);
        thvMain.setColor(R.color.col_333, R.color.col_app);
        thvMain.setTab(0);

        // Both dialogs are only constructed here; `renderComplete` and `requestPermission` decide
        // whether they are shown.
        permissionDialog = new PermissionDialog(activity);
        protocolStatementDialog = new ProtocolStatementDialog(activity);
    }

    public int getTab() {
        return thvMain.getTab();
    }

    /**
     * Swaps the fragment shown at the given index through the tab host.
     */
    public void reloadFragView(int tabIndex, Class<?> fragment) {
        thvMain.reloadFragView(tabIndex, fragment);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void renderComplete() {

        //创建默认目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            JtbApp.videoDownPath = FileNewUtil.createDir(activity, Environment.DIRECTORY_MOVIES, "videos");
        }else{
            JtbApp.videoDownPath = FileUtil.createDir(activity, "videos");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            JtbApp.imgDownPath = FileNewUtil.createDir(activity, Environment.DIRECTORY_PICTURES, "images");
        }else{
            JtbApp.imgDownPath = FileUtil.createDir(activity, "images");
        }

        //旧目录文件迁移
        dataTransfer();

        //检测用户协议和隐私声明
        if (!CacheUtil.getProtocolStatement()) {
            protocolStatementDialog.show();
        }

        //如果有显示，则取消后再请求权限，否则直接请求权限
        if (protocolStatementDialog.isShow()) {
            protocolStatementDialog.setOnCancelListener(dialogInterface -> requestPermission());
        } else {
            requestPermission();
        }

        //初始化Api配置
        ApiRequest.getInstance().initApiConfig();
    }

    //请求权限
    private void requestPermission() {
        // On Android 11 and later, the array grows from 2 to 3 entries, with the package-query
        // permission in the last slot.
        String[] pers = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //Android 11，申请所有软件列表权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pers = Arrays.copyOf(pers, pers.length + 1);
            pers[pers.length - 1] = "android.permission.QUERY_ALL_PACKAGES";
        }
        // Stops at the first permission not held, so the dialog is shown at most once; if every
        // permission is held, nothing is shown.
        for (String per : pers) {
            if (!PermissionUtil.isHasPermission(activity, per)) {
                permissionDialog.show();
                break;
            }
        }
    }

    /**
     * 数据迁移
     */
    private void dataTransfer() {
        // Only `.png` and `.mp4` names are copied, to the image and video folders respectively. A
        // file is skipped when a same-named file already exists at the destination, so repeated
        // launches do not copy it again.
        String parentDir = Environment.getExternalStorageDirectory() + File.separator + activity.getPackageName();
        for (File file : FileUtil.getFiles(new File(parentDir), "集图宝", "")) {
            if (file.getName().endsWith(".png")) {
                if (!new File(JtbApp.imgDownPath + File.separator + file.getName()).exists()) {
                    FileUtil.copyFile(file, file.getName(), JtbApp.imgDownPath);
                }
            }
            if (file.getName().endsWith(".mp4")) {
                if (!new File(JtbApp.videoDownPath + File.separator + file.getName()).exists()) {
                    FileUtil.copyFile(file, file.getName(), JtbApp.videoDownPath);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is routed to `ClickUtil`, whose result decides whether the event is
        // consumed.
        return ClickUtil.build(1).isExit(activity, keyCode);
    }
}
