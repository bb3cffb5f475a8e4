/*
 * Robolectric tests that pin the outputs of the small hash, text, number, size, color, time,
 * bitmap and fixed-size list helpers for fixed inputs. They then check MathUtil's large-number
 * labels and its hex, binary, Unicode and combination conversions.
 */
package com.miretix.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job L4
@RunWith(RobolectricTestRunner.class)
public class TextNumbersJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hashesConvertsFormatsAndKeepsTheNewest() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMd5("abc"));
        // This file's MD5 starts with two zero digits.
        File apk = tmp.newFile("app.apk");
        Files.write(apk.toPath(), "apk95".getBytes("UTF-8"));
        // The same digest comes out in two cases, uppercase from getMD5 and lowercase from
        // getFileMD5, each 32 characters long.
        assertEquals("0037B8F34C4BAD7850AE94B925F39899", MD5Util.getMD5(apk));
        assertEquals("0037b8f34c4bad7850ae94b925f39899", MD5Util.getFileMD5(apk));

        // 12345 / 10^4 = 1.2345, cut to one decimal: 1.2万.
        assertEquals("1.2万", MathUtil.unitConvert(12345));
        assertEquals("e4b8ad", StringUtil.encode("中", "UTF-8"));
        assertEquals("中", StringUtil.decode("e4b8ad", "UTF-8"));
        assertEquals("ab", StringUtil.subStringFront1("ab#cd#ef", "#"));
        // 1536 / 1024 = 1.5, shown with two decimals as "1.50K", or as 1.5 when one decimal is
        // asked for.
        assertEquals("1.50K", FormatUtil.getAutoFormatSize(1536));
        assertEquals(1.5, FormatUtil.getFormatSize(FormatUtil.FileUnit.KB, 1536, 1), 0);
        assertEquals("#0A0B0C", ColorUtil.toHexEncode(0xFF0A0B0C));
        // 0xFF × 0.5 = 127.5, which gives alpha 0x7F; the RGB part is unchanged.
        assertEquals(0x7F0A0B0C, ColorUtil.addAlpha(0.5f, 0xFF0A0B0C));
        // 20 is closest to 17 (distance 3 against 7), so the index returned is 1.
        assertEquals(1, CollectionUtil.similarElement(new Object[]{10, 20, 30}, 17));

        assertEquals(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date()), TimeUtil.getCurrTime("yyyy"));
        // 3725 s = 1 h 2 min 5 s.
        assertEquals("01:02:05", TimeUtil.showTimeMode(3725));
        Bitmap red = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The encoded bytes must decode to the same size and color, checked at the far corner
        // pixel (2, 1).
        byte[] png = CodeUtil.bmp2Byte(red);
        Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.RED, back.getPixel(2, 1));
        assertEquals(3, back.getWidth());

        FixedSizeList<String> recent = new FixedSizeList<>(2);
        recent.add("a");
        recent.add("b");
        recent.add("c");
        // With room for two, adding c drops the oldest entry, a, and the list prints newest first.
        assertEquals("[c, b]", recent.toString());
    }

    @Test
    public void unitConvertLabelsWanAndYiByIntegerDigits() {
        // Four integer digits stay as they are. 12345678901 / 10^8 = 123.45678901 shows as 123.4,
        // so the value is cut, not rounded; the sign is kept, and text that is not a number is
        // returned unchanged.
        assertEquals("9999", MathUtil.unitConvert(9999));
        assertEquals("1.2亿", MathUtil.unitConvert(123456789));
        assertEquals("123.4亿", MathUtil.unitConvert(12345678901L));
        assertEquals("-123.4亿", MathUtil.unitConvert(-12345678901L));
        assertEquals("-1234", MathUtil.unitConvert(-1234));
        assertEquals("-1234.5万", MathUtil.unitConvert(-12345678));
        assertEquals("abc", MathUtil.unitConvert("abc"));
    }

    @Test
    public void hexAndBinaryConversionsRoundTrip() {
        // 0xB0 is negative as a Java byte, so each hex helper must mask it to print "b0" rather
        // than a sign-extended value.
        byte[] bytes = {(byte) 0xB0, 0x05, 0x7F};
        assertEquals("b0057f", MathUtil.bytesToHexFun1(bytes));
        assertEquals("b0057f", MathUtil.bytesToHexFun2(bytes));
        assertEquals("b0057f", MathUtil.bytesToHexFun3(bytes));
        assertEquals("b0057f", MathUtil.bytesToHexFun1(MathUtil.hexToBytes("b0057f")));
        assertEquals("10100101", MathUtil.hex2Binary("a5"));
        // "101" is 5, padded to two hex digits: "05".
        assertEquals("05", MathUtil.binary2Hex("101"));
        // The width of 2 gives back the two hex digits "a5".
        assertEquals("a5", MathUtil.binaryInt2Hex(MathUtil.hex2BinaryInt("a5"), 2));
        assertEquals("中文", MathUtil.unicodeHex2Chinese(MathUtil.chinese2UnicodeHex("中文")));
        // C(5,2) = 10 and C(10,3) = 120.
        assertEquals(10, MathUtil.combination2(5, 2));
        assertEquals(120, MathUtil.combination2(10, 3));
    }
}
