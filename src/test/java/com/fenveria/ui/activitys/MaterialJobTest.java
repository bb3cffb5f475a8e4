// Jobs A3 A4
package com.fenveria.ui.activitys;

import static com.fenveria.AppRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveria.R;
import com.fenveria.ui.fragments.material.CopyCaseFrag;
import com.fenveria.ui.fragments.material.HighDefinitionMultiPicFrag;
import com.fenveria.ui.fragments.material.HighDefinitionSinglePicFrag;
import com.fenveria.ui.fragments.material.VideoLoadFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MaterialJobTest {

    @Test
    public void pastedLinkOpensTheMaterialScreenWhichFillsItsFourTabs() throws Exception {
        String link = page("goods");
        // The screen opens with the given link and shows it unchanged in the link field.
        LookMaterialActivity screen = openMaterial(link);
        assertEquals(link, ((EditText) screen.findViewById(R.id.et_link)).getText().toString());
        idle(() -> "获取成功".equals(toast()));
        // The loading dialog is closed by the time the success toast has appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The goods page yields two images for the multi tab, two pages for the single tab, a
        // video at page("v.mp4") and the text "好物 标题" for the copy tab.
        RecyclerView multi = frag(screen, HighDefinitionMultiPicFrag.class).getView().findViewById(R.id.rv_multi_pic);
        assertEquals(2, multi.getAdapter().getItemCount());
        HighDefinitionSinglePicFrag single = frag(screen, HighDefinitionSinglePicFrag.class);
        assertFalse(single.isEndPageIndex()); // two pages
        View video = frag(screen, VideoLoadFrag.class).getView().findViewById(R.id.vv_video_load);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(page("v.mp4"), ((ShadowVideoView) Shadow.extract(video)).getVideoPath());
        TextView text = frag(screen, CopyCaseFrag.class).getView().findViewById(R.id.tv_content);
        assertEquals("好物 标题", text.getText().toString());
    }

    @Test
    public void emptyLinkDoesNothingFailureAndTimeoutAreToasted() throws Exception {
        LookMaterialActivity screen = openMaterial("");
        // The dialog count is taken before the tap. With an empty link, the fetch button adds no
        // dialog and shows no toast.
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.tv_access_to_material).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, ShadowToast.shownToastCount());

        // page("gone") is expected to end in the failure toast and page("slow") in the timeout
        // toast, with the loading dialog closed each time.
        ask(screen, page("gone"));
        idle(() -> "获取失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ask(screen, page("slow"));
        idle(() -> "请求超时".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Types the link, taps fetch, and checks that a loading dialog is already showing before any
     * answer comes back.
     */
    static void ask(LookMaterialActivity screen, String link) {
        ((EditText) screen.findViewById(R.id.et_link)).setText(link);
        screen.findViewById(R.id.tv_access_to_material).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
