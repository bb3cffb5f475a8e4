/*
 * Exercises the text widgets and helpers under Robolectric. StyleTextView links and styles ranges
 * of its text, TextViewUtil and EmojiUtil build spans, and GradientTextView shades its text with a
 * moving gradient. IconTextView pairs an icon with text, and ShapeUtil builds drawables and color
 * lists. The checks read back the spans, shader matrix, layout sizes and pixels each one produces.
 */
package com.miretix.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.miretix.library.R;
import com.miretix.util.EmojiUtil;
import com.miretix.util.ShapeUtil;
import com.miretix.util.TextViewUtil;
import com.miretix.widget.GradientTextView;
import com.miretix.widget.IconTextView;
import com.miretix.widget.RawAttrs;
import com.miretix.widget.StyleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

// Job L5
@RunWith(RobolectricTestRunner.class)
public class TextDisplayJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listeners from link(), so the order of names shows which span was clicked
     * first.
     */
    private final StringBuilder clicked = new StringBuilder();

    @Test
    public void textIsStyledLinkedAndDecorated() {
        StyleTextView stv = new StyleTextView(context);
        stv.setText("同意《用户协议》和《隐私政策》");
        // One link color is an int and the other a hex string without a leading #; both forms must
        // be accepted.
        stv.setHyperlink("《用户协议》", Color.RED, 1, link("user "));
        stv.setHyperlink("《隐私政策》", "0000FF", 1, link("privacy"));
        Spanned text = (Spanned) stv.getText();
        // Clicking each span in the order returned must give user then privacy, which makes
        // links[0] the first phrase's link.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        for (ClickableSpan span : links) span.onClick(stv);
        assertEquals("user privacy", clicked.toString());
        // Counting characters, the first 《 sits at index 2 and the second at 9, so links[1]
        // belongs to the second phrase.
        assertEquals(9, text.getSpanStart(links[1]));

        StyleTextView price = new StyleTextView(context);
        price.setStyle("￥", -1, "#FF0000", 20, 1, 1, 0); // after "￥" to the end, as the recharge grid does
        // setTxt applies the stored style to the new text. ￥19.9 has 5 characters, so the span
        // runs from 1, just past ￥, to 5.
        price.setTxt("￥19.9");
        Spanned priced = (Spanned) price.getText();
        TextAppearanceSpan style = priced.getSpans(0, 5, TextAppearanceSpan.class)[0];
        assertEquals(Arrays.asList(1, 5, Color.RED), Arrays.asList(priced.getSpanStart(style),
                priced.getSpanEnd(style), style.getTextColor().getDefaultColor()));

        TextView tv = new TextView(context);
        // The same span object is attached again, here from 2 to 4 in the new text.
        TextViewUtil.setHyperlink(tv, "点此登录", links[0], 2, 4);
        assertEquals(2, ((Spanned) tv.getText()).getSpanStart(links[0]));

        // Tokens matching the pattern are swapped for the drawable at the same list index. [qq]
        // starts at 2 and [wx] at 7, while [no] is not among the keys.
        Spanned emoji = EmojiUtil.parseEmojiByDrawable(context, "\\[(.+?)\\]", "hi[qq]x[wx][no]",
                Arrays.asList("icon_share_qq", "icon_share_wx"), Arrays.asList("[qq]", "[wx]"));
        ImageSpan[] images = emoji.getSpans(0, emoji.length(), ImageSpan.class);
        assertEquals(Arrays.asList(2, 7), Arrays.asList(emoji.getSpanStart(images[0]), emoji.getSpanStart(images[1])));
        Spanned small = EmojiUtil.createEmoji(context, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), "[ok]");
        // A 32-pixel bitmap is expected to give a drawable 64 wide.
        assertEquals(64, small.getSpans(0, 4, ImageSpan.class)[0].getDrawable().getBounds().width());
        // An unknown drawable name leaves the text as given.
        assertEquals("[smile]", EmojiUtil.createEmojiByDrawable(context, "no_such", "[smile]").toString());

        // the gradient is set on size and moves on each draw
        GradientTextView gtv = new GradientTextView(context, Robolectric.buildAttributeSet().build());
        gtv.setText("加载中");
        // Width is exact at 300. The height spec is the raw value 50, which as a measure spec
        // means UNSPECIFIED mode with size 50.
        gtv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 50);
        gtv.layout(0, 0, 300, 50);
        // After one draw, the shader's x translation is expected to be 10.
        gtv.draw(new Canvas(Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888)));
        Matrix m = new Matrix();
        gtv.getPaint().getShader().getLocalMatrix(m);
        float[] v = new float[9];
        m.getValues(v);
        assertEquals(10f, v[Matrix.MTRANS_X], 0f);

        // the icon shows and keeps as tall as the text
        Activity activity = Robolectric.setupActivity(Activity.class);
        IconTextView itv = new IconTextView(activity);
        itv.setTvText("微信");
        itv.setIvIcon(R.drawable.icon_share_wx);
        activity.setContentView(itv);
        // Idling lets layout finish before the two children's heights are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(itv.getChildAt(1).getHeight(), itv.getChildAt(0).getHeight());

        // corners come as TL, TR, BL, BR; GradientDrawable wants TL, TR, BR, BL
        float[] radii = ShapeUtil.getDrawable(Color.WHITE, 1, 2, 3, 4, 1, Color.GRAY).getCornerRadii();
        // Each corner appears twice, as its x and y radius. So 1, 2, 3, 4, given as TL, TR, BL,
        // BR, become 1,1 2,2 4,4 3,3.
        assertArrayEquals(new float[]{1, 1, 2, 2, 4, 4, 3, 3}, radii, 0f);
        int[] pressed = {ShapeUtil.STATE_PRESSED};
        // Colors are accepted with or without #, and the pressed state resolves to the first
        // color, red.
        assertEquals(Color.RED, ShapeUtil.createColorPress(pressed[0], "FF0000", "#00FF00").getColorForState(pressed, 0));
    }

    @Test
    public void aStyleRangeOutsideTheTextLeavesItPlain() {
        StyleTextView stv = new StyleTextView(context);
        stv.setText("ab-cd");
        // Each call here names a range that cannot apply to ab-cd. The end string - at index 2
        // comes before start 3 and before c at 3, an end equal to the length 5 is expected to add
        // nothing, and 3 past c runs off the end.
        stv.setStyle(3, "-", Color.RED, 0, 0); // the end string only before the start
        stv.setStyle("c", "-", Color.RED, 0, 0);
        stv.setStyle(0, 5, Color.RED, 0, 0); // an end at the length
        stv.setStyle("c", 3, Color.RED, 0, 0); // 3 past "c" is beyond the text
        assertFalse(stv.getText() instanceof Spanned);
        // Start 4 with end -1 is stored. Applied to the 2-character ab it lies past the end, and
        // the text must come through unchanged.
        stv.setStyle(4, -1, Color.RED, 0, 0);
        stv.setTxt("ab"); // shorter than the stored start
        assertEquals("ab", stv.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gradientColorReferencedInTheLayoutIsResolved() throws Exception {
        // RawAttrs gives endColor as a resource reference in the widget's namespace. Native
        // graphics mode makes the canvas really paint, so the resolved color can be read back as a
        // pixel.
        GradientTextView gtv = new GradientTextView(context, RawAttrs.of("http://com.miretix.widget", "endColor", R.color.light_blue));
        gtv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 50);
        gtv.layout(0, 0, 300, 50);
        Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawPaint(gtv.getPaint()); // right of the gradient: the end color
        // The pixel must equal the resolved light_blue color, not the raw resource id.
        assertEquals(context.getColor(R.color.light_blue), bmp.getPixel(5, 5));
    }

    /**
     * Builds a listener that appends its name on click and leaves the link's draw state untouched.
     */
    private StyleTextView.HyperlinkListener link(String name) {
        return new StyleTextView.HyperlinkListener() {
            @Override
            public void onClick(View widget) {
                clicked.append(name);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
    }
}
