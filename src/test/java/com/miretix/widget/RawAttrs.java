package com.miretix.widget;

import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An AttributeSet as inflation hands it over, compiled to binary XML (as aapt does) from
 * name / value pairs in one namespace, for views that read their own raw attributes; Robolectric's
 * builder writes resource attributes only. Values are strings, booleans or resource ids (Integer,
 * written as references).
 */
public final class RawAttrs {

    public static AttributeSet of(String ns, Object... pairs) throws Exception {
        List<String> pool = new ArrayList<>(Arrays.asList(ns, "m", "v"));
        for (Object o : pairs) {
            if (o instanceof String && !pool.contains(o)) pool.add((String) o);
        }
        ByteBuffer b = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 3).putShort((short) 8).putInt(0);
        int start = b.position(), strings = 28 + 4 * pool.size();
        b.putShort((short) 1).putShort((short) 28).putInt(0).putInt(pool.size()).putInt(0).putInt(0).putInt(strings).putInt(0);
        b.position(start + strings);
        for (int i = 0; i < pool.size(); i++) {
            b.putInt(start + 28 + 4 * i, b.position() - start - strings);
            b.putShort((short) pool.get(i).length());
            for (char c : pool.get(i).toCharArray()) b.putChar(c);
            b.putShort((short) 0);
        }
        while (b.position() % 4 != 0) b.put((byte) 0);
        b.putInt(start + 4, b.position() - start);
        int n = pairs.length / 2;
        node(b, 0x100, 24).putInt(1).putInt(0);
        node(b, 0x102, 36 + 20 * n).putInt(-1).putInt(2).putShort((short) 20).putShort((short) 20)
                .putShort((short) n).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        for (int i = 0; i < n; i++) {
            Object v = pairs[2 * i + 1];
            int raw = v instanceof String ? pool.indexOf(v) : -1;
            b.putInt(0).putInt(pool.indexOf(pairs[2 * i])).putInt(raw).putShort((short) 8).put((byte) 0)
                    .put((byte) (raw >= 0 ? 0x03 : v instanceof Integer ? 0x01 : 0x12))
                    .putInt(raw >= 0 ? raw : v instanceof Integer ? (Integer) v : Boolean.TRUE.equals(v) ? -1 : 0);
        }
        node(b, 0x103, 24).putInt(-1).putInt(2);
        node(b, 0x101, 24).putInt(1).putInt(0);
        b.putInt(4, b.position());
        XmlResourceParser parser = new XmlBlock(Arrays.copyOf(b.array(), b.position())).newParser();
        while (parser.next() != XmlPullParser.START_TAG) {
            // skip to the element
        }
        return parser;
    }

    private static ByteBuffer node(ByteBuffer b, int type, int size) {
        return b.putShort((short) type).putShort((short) 16).putInt(size).putInt(1).putInt(-1);
    }
}
