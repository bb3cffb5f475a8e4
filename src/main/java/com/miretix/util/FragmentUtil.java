/*
 * Helpers for AndroidX fragments. Each method takes an activity or a fragment and uses its support
 * manager or its child manager to look up, replace, add, show or hide fragments, or to fill
 * argument bundles. setAnimations stores a manager and two animation ids in static fields that
 * showAndHide reads later, so it must be called first. Each later call overwrites those fields for
 * every caller.
 */
package com.miretix.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miretix.library.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment工具类
 *
 */
public class FragmentUtil {
    /**
     * Holds whichever manager the last accepted setAnimations call saw, and is shared by every
     * showAndHide call.
     */
    private static FragmentManager fm;
    private static int enter, exit;

    /**
     * 设置过度动画
     * @param actOrFrag 传入Act或者Frag
     * @param enter 进入的Anim
     * @param exit 退出的Anim
     */
    public static void setAnimations(Object actOrFrag, int enter, int exit) {
        if (actOrFrag instanceof FragmentActivity){
            fm = ((FragmentActivity) actOrFrag).getSupportFragmentManager();
        }else if(actOrFrag instanceof Fragment){
            fm = ((Fragment) actOrFrag).getChildFragmentManager();
        }else{
            // Any other kind of object leaves the saved manager and animations from the previous
            // call in place.
            return;
        }
        FragmentUtil.enter = enter;
        FragmentUtil.exit = exit;
    }

    /**
     * 使用Fragment过度动画
     * @param show 要显示的Frag
     * @param hides 要隐藏的一个或多个Frag
     */
    public static void showAndHide(Fragment show, Fragment... hides) {
        // Does nothing until setAnimations has supplied a manager, once that manager's screen is
        // destroyed, or for a null show.
        if (fm != null && !fm.isDestroyed() && show != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // Set before the hides are queued, so the hidden fragments get the exit animation.
            ft.setCustomAnimations(FragmentUtil.enter, FragmentUtil.exit);
            // All hides and the show go into one transaction, so they take effect together once
            // the queued commit runs.
            for (int i = 0; i < hides.length; i++) {
                ft.hide(hides[i]);
            }
            ft.show(show)
                    .commit();
        }
    }

    /**
     * 获取已添加的指定类型的Fragment
     * @param actOrFrag 传入Act或者Frag
     * @param frag 要查找的Frag类型
     */
    public static <T extends Fragment> T getFragment(Object actOrFrag, Class<T> frag) {
        FragmentManager fm;
        if (actOrFrag instanceof FragmentActivity){
            fm = ((FragmentActivity) actOrFrag).getSupportFragmentManager();
        }else if(actOrFrag instanceof Fragment){
            fm = ((Fragment) actOrFrag).getChildFragmentManager();
        }else{
            return null;
        }
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            // Matches on the exact class name, so subclasses do not match. If several instances
            // exist, the first in the manager's list order is returned.
            for (Fragment fragment : fragments) {
                if (fragment.getClass().getName().equals(frag.getName())) {
                    return (T) fragment;
                }
            }
        }
        return null;
    }

    /**
     * 刷新Fragment
     * @param actOrFrag 传入Act或者Frag
     * @param contentId 新Frag所在的容器ID
     * @param frag 要刷新的Frag类型
     */
    public static Fragment refresh(Object actOrFrag, int contentId, Class<? extends Fragment> frag) {
        FragmentManager fm;
        if (actOrFrag instanceof FragmentActivity){
            fm = ((FragmentActivity) actOrFrag).getSupportFragmentManager();
        }else if(actOrFrag instanceof Fragment){
            fm = ((Fragment) actOrFrag).getChildFragmentManager();
        }else{
            return null;
        }
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                try {
                    // On a match, the old instance is removed and a new one from the no-argument
                    // constructor is added to contentId. These are two separate transactions, both
                    // allowed after state save. The removed instance is returned, and if no
                    // fragment of that class is present, nothing is added and null comes back.
                    if (fragment.getClass().getName().equals(frag.getName())) {
                        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                        fm.beginTransaction().add(contentId, frag.newInstance()).commitAllowingStateLoss();
                        return fragment;
                    }
                } catch (IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * 批量设置Bundle给Fragment
     * @param frag Fragment
     * @param dataMap 键值对
     */
    public static void setArguments(Fragment frag ,HashMap<String,Object> dataMap){
        Bundle bundle = new Bundle();
        for(String key : dataMap.keySet()){
            Object obj = dataMap.get(key);
            // The type is chosen by simple class name, so only String and boxed Integer, Boolean,
            // Float, Long and Double values are stored. Any other type is skipped silently, and a
            // null value throws at getClass.
            String className = obj.getClass().getSimpleName();
            if("String".equals(className)){
                bundle.putString(key, (String) obj);
            }else if("Integer".equals(className)){
                bundle.putInt(key, (int) obj);
            }else if("Boolean".equals(className)){
                bundle.putBoolean(key , (Boolean) obj);
            }else if("Float".equals(className)){
                bundle.putFloat(key , (Float) obj);
            }else if("Long".equals(className)){
                bundle.putLong(key , (Long) obj);
            }else if("Double".equals(className)){
                bundle.putDouble(key , (Double) obj);
            }
        }
        // The new bundle replaces any arguments the fragment already had rather than merging with
        // them.
        frag.setArguments(bundle);
    }


    /**
     * 设置Bundle给Fragment
     * @param frag Fragment
     * @param key 键
     * @param data 值
     */
    public static void setArguments(Fragment frag ,String key ,Object data){
        // Uses the same type dispatch as the map version for a single key. An unsupported type
        // still sets an empty bundle.
        Bundle bundle = new Bundle();
        String className = data.getClass().getSimpleName();
        if("String".equals(className)){
            bundle.putString(key, (String) data);
        }else if("Integer".equals(className)){
            bundle.putInt(key, (int) data);
        }else if("Boolean".equals(className)){
            bundle.putBoolean(key , (Boolean) data);
        }else if("Float".equals(className)){
            bundle.putFloat(key , (Float) data);
        }else if("Long".equals(className)){
            bundle.putLong(key , (Long) data);
        }else if("Double".equals(className)){
            bundle.putDouble(key , (Double) data);
        }
        frag.setArguments(bundle);
    }




    /**
     * Creates the fragment with its no-argument constructor and slides it in over layoutId with
     * the right-side animations. It is recorded on the back stack, so pressing back removes it.
     */
    public static void addFragment(FragmentManager fm, int layoutId, Class<? extends Fragment> frag) {
        try {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.enter_right, R.anim.exit_right)
                    .add(layoutId, frag.newInstance())
                    .addToBackStack(null)
                    .commit();
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }

    public static void replaceFragment(FragmentManager fm, int layoutId, Class<? extends Fragment> frag) {
        try {
            // Unlike addFragment, the fragments in layoutId are removed and nothing goes on the
            // back stack, so pressing back does not bring them back.
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.enter_right, R.anim.exit_right)
                    .replace(layoutId, frag.newInstance())
                    .commit();
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }
}
