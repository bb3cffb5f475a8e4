/*
 * Turns text into spannable strings where emoji tokens are drawn as bitmaps loaded from R.drawable
 * fields (found by reflection) or from asset files. Single-token helpers wrap the whole content in
 * one ImageSpan. The parse methods instead scan the content with a regex and replace each token
 * found in a text list with the image at the same index in a parallel drawable or file list. Every
 * path picks a scale factor from the bitmap's width, and failures fall back to the unstyled text
 * instead of throwing.
 */
package com.miretix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.miretix.library.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description:png图形化 emoji 文字转为emoji 工具类
 */
public class EmojiUtil {

    /**
     * 读取R下一个正则样式的资源名称
     *
     * @param regex 样式
     */
    public static List<String> getEmojiByDrawable(String regex) {
        List<String> list = new ArrayList<>();
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        // Lists the static field names of R.drawable, which are the drawable resource names.
        // find() matches anywhere in the name, so the regex "^emoji_" keeps "emoji_smile" while
        // "smile" would also keep "big_smile_x".
        Field[] fields = R.drawable.class.getDeclaredFields();
        for (Field field : fields) {
            Matcher m = p.matcher(field.getName());
            if (m.find()) {
                list.add(field.getName());
            }
        }
        return list;
    }

    /**
     * 替换 指定字符串 为 bitmap
     *
     * @param context     上下文
     * @param bitmap      图片
     * @param content     被替换的字符串
     * @return 替换过的 spannable 字符串
     */
    public static SpannableString createEmoji(Context context, Bitmap bitmap, String content) {
        try {
            float x, y;
            // Small images are enlarged by width. Under 48 px the scale is 2 (32 px becomes 64
            // px); from 48 to 63 px the second check overrides the 1 from the else branch with 1.5
            // (56 px becomes 84 px); 64 px and wider stay unscaled.
            if (bitmap.getWidth() < 48) {
                x = 2;
                y = 2;
            } else {
                x = 1;
                y = 1;
            }
            if (bitmap.getWidth() >= 48 && bitmap.getWidth() < 64) {
                x = 1.5f;
                y = 1.5f;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(x, y);
            Bitmap bMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ImageSpan span = new ImageSpan(context, bMap);
            SpannableString spannableString = new SpannableString(content);
            // The span covers all of content, so the whole string is drawn as the one image.
            spannableString.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
            return new SpannableString(content);
        }
    }

    /**
     * 替换 指定字符串 为 png图片
     *
     * @param context        上下文
     * @param drawableRes    图片资源名称
     * @param content        被替换的字符串
     * @return 替换过的 spannable 字符串
     */
    public static SpannableString createEmojiByDrawable(Context context, String drawableRes, String content) {
        try {
            int resId;
            Field field;
            field = R.drawable.class.getDeclaredField(drawableRes);
            // The R.drawable field is static, so get(null) reads its int resource id, which is
            // parsed back from its string form.
            resId = Integer.parseInt(field.get(null).toString());
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            return createEmoji(context, bitmap, content);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Only a missing or inaccessible field is caught here; a bitmap that fails to decode
            // is handled inside createEmoji.
            e.printStackTrace();
        }
        // When the resource is not found, the replacement text is returned as plain text.
        return new SpannableString(content);
    }

    /**
     * 替换全部 指定字符串 为 png 图片
     *
     * @param context           上下文
     * @param emojiRegex        emoji的正则表达式
     * @param content           替换内容
     * @param emojiDrawableList 需要替换的Emoji
     * @param emojiTextList     需要替换的Emoji的样式
     * @return 替换过的 spannable 字符串
     */
    public static SpannableString parseEmojiByDrawable(Context context, String emojiRegex, String content, List<String> emojiDrawableList, List<String> emojiTextList) {
        // Spans are applied in place on this object, so whatever was replaced before an exception
        // is still returned.
        SpannableString spannableString = new SpannableString(content);
        Pattern p = Pattern.compile(emojiRegex, Pattern.CASE_INSENSITIVE);
        try {
            dealEmojiByDrawable(context, spannableString, p, 0, emojiDrawableList, emojiTextList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * 替换全部 指定字符串 为 png 图片
     *
     * @param context           上下文
     * @param ssContent         内容
     * @param p                 pattern 正则匹配规则
     * @param start             从那个位置重新匹配
     * @param emojiDrawableList 需要替换的Emoji
     * @param emojiTextList     需要替换的Emoji的样式
     */
    private static void dealEmojiByDrawable(Context context, SpannableString ssContent, Pattern p, int start,
                                            List<String> emojiDrawableList, List<String> emojiTextList) {
        // Each call rescans from the beginning with a fresh matcher and skips matches that start
        // before start, the end of the last replaced token. Each replaced token adds one nested
        // call.
        Matcher m = p.matcher(ssContent);
        while (m.find()) {
            String tempText = m.group();
            if (m.start() < start) {
                continue;
            }
            // Tokens not in emojiTextList are left as text and scanning moves on. For a listed
            // token, only indexes below emojiDrawableList.size() are checked; if none matches, the
            // break ends the scan and later tokens stay plain.
            if (emojiTextList.contains(tempText)) {
                for (int i = 0; i < emojiDrawableList.size(); i++) {
                    //查询下一个图片
                    if (TextUtils.equals(tempText, emojiTextList.get(i))) {
                        // 转为int类型
                        int resId;
                        Field field;
                        try {
                            // emojiTextList.get(i) and emojiDrawableList.get(i) form a pair, so
                            // both lists must be in the same order.
                            field = R.drawable.class.getDeclaredField(emojiDrawableList.get(i));
                            resId = Integer.parseInt(field.get(null).toString());

                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

                            float x, y;
                            if (bitmap.getWidth() < 48) {
                                x = 2;
                                y = 2;
                            } else {
                                x = 1;
                                y = 1;
                            }
                            if (bitmap.getWidth() >= 48 && bitmap.getWidth() < 64) {
                                x = 1.5f;
                                y = 1.5f;
                            }

                            Matrix matrix = new Matrix();
                            matrix.postScale(x, y);
                            Bitmap bMap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                            ImageSpan span = new ImageSpan(context, bMap);
                            // Replacing "[smile]" at index 3 gives end 10, and the span covers
                            // indexes 3 to 9.
                            int end = m.start() + tempText.length();
                            ssContent.setSpan(span, m.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Recursion happens only when text remains after the token, and the
                            // return after it keeps this call from also continuing its own loop.
                            if (end < ssContent.length()) {
                                // 如果整个字符串还未验证完，则继续。。
                                dealEmojiByDrawable(context, ssContent, p, end, emojiDrawableList, emojiTextList);
                            }
                            return;
                        } catch (IllegalAccessException | NoSuchFieldException e) {
                            e.printStackTrace();
                            // A missing drawable field ends the whole scan, so tokens after it are
                            // not replaced.
                            return;
                        }
                    }
                }
                // 执行完就返回
                break;
            }
        }
    }


    /**
     * 从assets读取图片，替换 指定字符串 为该图片
     *
     * @param context  上下文
     * @param filePath 路径
     * @param content  替换内容
     * @return 替换过的 spannable 字符串
     */
    public static SpannableString createEmoji(Context context, String filePath, String content) {
        try {
            // filePath is relative to the assets folder; an unreadable file or undecodable image
            // gives plain text.
            InputStream inputStream = context.getAssets().open(filePath);
            return createEmoji(context, BitmapFactory.decodeStream(inputStream), content);
        } catch (Exception e) {
            e.printStackTrace();
            return new SpannableString(content);
        }
    }

    /**
     * 替换全部 指定字符串 为 png 图片
     *
     * @param context       上下文
     * @param content       替换内容
     * @param emojiFileList 需要替换的Emoji
     * @param emojiTextList 需要替换的Emoji的样式
     * @return 替换过的 spannable 字符串
     */
    public static SpannableString parseEmoji(Context context, String content,
                                             List<String> emojiFileList,
                                             List<String> emojiTextList) {
        SpannableString spannableString = new SpannableString(content);
        // Lazily matches the shortest bracketed run, so "a[b]c[d]" yields "[b]" and "[d]"
        // separately. m.group() includes the brackets, so emojiTextList entries must include them
        // too, e.g. "[smile]".
        String emojiRegex = "\\[(.+?)\\]";
        Pattern p = Pattern.compile(emojiRegex, Pattern.CASE_INSENSITIVE);
        try {
            dealEmoji(context, spannableString, p, 0, emojiFileList, emojiTextList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * 替换全部 指定字符串 为 png 图片
     *
     * @param context       上下文
     * @param ssContent     内容
     * @param p             pattern 正则匹配规则
     * @param start         从那个位置重新匹配
     * @param emojiFileList 需要替换的Emoji
     * @param emojiTextList 需要替换的Emoji的样式
     */
    private static void dealEmoji(Context context, SpannableString ssContent, Pattern p, int start,
                                  List<String> emojiFileList, List<String> emojiTextList) {
        // Same scan as dealEmojiByDrawable, except that the image at index i comes from
        // emojiFileList.get(i) in assets.
        Matcher m = p.matcher(ssContent);
        while (m.find()) {
            String tempText = m.group();
            if (m.start() < start) {
                continue;
            }
            if (emojiTextList.contains(tempText)) {
                for (int i = 0; i < emojiFileList.size(); i++) {
                    //查询下一个图片
                    if (TextUtils.equals(tempText, emojiTextList.get(i))) {
                        try {

                            // A decode that yields null throws NullPointerException, which is not
                            // caught here but by parseEmoji, which keeps the spans set so far.
                            Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(emojiFileList.get(i)));

                            float x, y;
                            if (bitmap.getWidth() < 48) {
                                x = 2;
                                y = 2;
                            } else {
                                x = 1;
                                y = 1;
                            }
                            if (bitmap.getWidth() >= 48 && bitmap.getWidth() < 64) {
                                x = 1.5f;
                                y = 1.5f;
                            }

                            Matrix matrix = new Matrix();
                            matrix.postScale(x, y);
                            Bitmap bMap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                            ImageSpan span = new ImageSpan(context, bMap);
                            int end = m.start() + tempText.length();
                            ssContent.setSpan(span, m.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (end < ssContent.length()) {
                                // 如果整个字符串还未验证完，则继续。。
                                dealEmoji(context, ssContent, p, end, emojiFileList, emojiTextList);
                            }
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An unreadable asset ends the whole scan, leaving later tokens as
                            // text.
                            return;
                        }
                    }
                }
                // 执行完就返回
                break;
            }
        }
    }

}
