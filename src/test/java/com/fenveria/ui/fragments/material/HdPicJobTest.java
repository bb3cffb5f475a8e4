// Jobs A5 A6
package com.fenveria.ui.fragments.material;

import static com.fenveria.AppRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.fenveria.ui.activitys.LookMaterialActivity;
import com.fenveria.ui.adaters.HighDefinitionMultiPicAdapter;
import com.miretix.widget.HookCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HdPicJobTest {
    /**
     * ISO-8859-1 maps each byte to one char, so these strings match the saved file contents byte
     * for byte. a is the first image and b the second.
     */
    final String a = new String(PNG_A, java.nio.charset.StandardCharsets.ISO_8859_1), b = new String(PNG_B, java.nio.charset.StandardCharsets.ISO_8859_1);

    /**
     * Opens the goods page and waits for the success toast. It then clears the recorded toasts, so
     * a later wait for the save toast cannot be met by the fetch toast.
     */
    static LookMaterialActivity loaded() throws Exception {
        LookMaterialActivity screen = openMaterial(page("goods"));
        idle(() -> "获取成功".equals(toast()));
        ShadowToast.reset();
        return screen;
    }

    @Test
    public void multiImageTabTicksImagesOneByOneOrAllAndSavesThem() throws Exception {
        View tab = frag(loaded(), HighDefinitionMultiPicFrag.class).getView();
        RecyclerView rv = tab.findViewById(R.id.rv_multi_pic);
        // Waits until both rows are laid out, because findViewHolderForAdapterPosition gives null
        // for a row that is not yet bound.
        idle(() -> rv.getChildCount() == 2);
        HookCheckBox all = tab.findViewById(R.id.hcb_all_check);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hcb_img).performClick();
        // With one of the two images ticked, select-all stays off.
        assertFalse(all.isCheck());
        tab.findViewById(R.id.tv_save).performClick();
        idle(() -> "保存成功".equals(toast()));
        // Only the ticked first image, a, is saved.
        assertEquals(Arrays.asList(a), contents(JtbApp.imgDownPath));

        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hcb_img).performClick();
        assertTrue(all.isCheck()); // every image ticked
        // With every image ticked, select-all clears the choice list. The second tap ticks all of
        // them again.
        tab.findViewById(R.id.lly_all_check).performClick();
        assertTrue(((HighDefinitionMultiPicAdapter) rv.getAdapter()).getChoiceList().isEmpty());
        tab.findViewById(R.id.lly_all_check).performClick();
        // The toasts are reset so the earlier save toast cannot satisfy the wait below.
        ShadowToast.reset();
        tab.findViewById(R.id.tv_save).performClick();
        idle(() -> "保存成功".equals(toast()));
        // The check compares sets because the two files may be listed in any order.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(contents(JtbApp.imgDownPath)));
    }

    @Test
    public void untickingARowUnticksSelectAll() throws Exception {
        View tab = frag(loaded(), HighDefinitionMultiPicFrag.class).getView();
        RecyclerView rv = tab.findViewById(R.id.rv_multi_pic);
        idle(() -> rv.getChildCount() == 2);
        // Rows are ticked 0 then 1, which ticks all, and then 0 again, which unticks it and leaves
        // one of two.
        for (int row : new int[]{0, 1, 0}) {
            rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.hcb_img).performClick();
        }
        assertFalse(((HookCheckBox) tab.findViewById(R.id.hcb_all_check)).isCheck());
    }

    @Test
    public void selectAllAfterAFailedFetchTicksNothing() throws Exception {
        // The failed fetch leaves no images, so select-all has nothing to tick.
        LookMaterialActivity screen = openMaterial(page("gone"));
        idle(() -> "获取失败".equals(toast()));
        View tab = frag(screen, HighDefinitionMultiPicFrag.class).getView();
        tab.findViewById(R.id.lly_all_check).performClick();
        RecyclerView rv = tab.findViewById(R.id.rv_multi_pic);
        assertTrue(((HighDefinitionMultiPicAdapter) rv.getAdapter()).getChoiceList().isEmpty());
    }

    @Test
    public void aNewlyFetchedLinkStartsWithNoTicks() throws Exception {
        LookMaterialActivity screen = loaded();
        View tab = frag(screen, HighDefinitionMultiPicFrag.class).getView();
        // Everything is ticked on the first link, and then b.png is fetched. An image link with no
        // page yields no images.
        tab.findViewById(R.id.lly_all_check).performClick();
        ((EditText) screen.findViewById(R.id.et_link)).setText(page("b.png")); // an image, no page: no images
        screen.findViewById(R.id.tv_access_to_material).performClick();
        idle(() -> "获取成功".equals(toast()));
        ShadowToast.reset();
        // The save still toasts success but writes nothing, so the earlier ticks did not carry
        // over to the new link.
        tab.findViewById(R.id.tv_save).performClick();
        idle(() -> "保存成功".equals(toast()));
        assertEquals(Arrays.asList(), contents(JtbApp.imgDownPath));
    }

    @Test
    public void singleImageTabPagesThroughImagesAndSavesTheCurrentOne() throws Exception {
        LookMaterialActivity screen = loaded();
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tf_material)).getChildAt(0)).getChildAt(1).performClick(); // 高清单图
        HighDefinitionSinglePicFrag single = frag(screen, HighDefinitionSinglePicFrag.class);
        idle(() -> !single.isHidden());
        ViewGroup banner = single.getView().findViewById(R.id.bcv_single_pic);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        idle(() -> pager.getAdapter() != null); // pages come a second after the first image's size
        // The height is the width divided by 40/30, so a width of 400 gives a height of 300.
        assertEquals((int) (banner.getLayoutParams().width / (40 / 30f)), banner.getLayoutParams().height);
        // There are two pages: page 0 is the start and page 1 is the end.
        assertTrue(single.isStartPageIndex());
        pager.setCurrentItem(1);
        assertTrue(single.isEndPageIndex());

        // Saving while on page 1 writes only the second image, b.
        single.getView().findViewById(R.id.tv_save).performClick();
        idle(() -> "保存成功".equals(toast()));
        assertEquals(Arrays.asList(b), contents(JtbApp.imgDownPath));
    }
}
