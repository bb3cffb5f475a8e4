// Job L2
package com.miretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric backs android.util.Log with ShadowLog, so each test can read back, by tag, exactly
 * what LogUtil wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonLogJobTest {
    /**
     * Item has only public fields, so JsonUtil.parseJson and GsonUtil.toJson can fill and write it
     * directly; GsonUtil writes id before name.
     */
    public static class Item {
        public int id;
        public String name;
    }

    /**
     * Order mixes a long, a double, a boolean, a typed list, an untyped list, a nested object and
     * a boxed Integer, so one JSON string checks each kind of mapping.
     */
    public static class Order {
        public long no;
        public double price;
        public boolean vip;
        public List<Item> items;
        public List<Object> tags;
        public Item first;
        public Integer count;
    }

    @After
    public void resetLog() {
        // LogUtil is set up through static calls, so its tag, chunk length and show flag outlive a
        // test; resetting them to null, 2000 and hidden keeps one test's setup from leaking into
        // the next.
        LogUtil.tag(null, 2000, false);
    }

    @Test
    public void jsonParsesAndWritesAndLogsGoOut() throws Exception {
        // 12345678901 is larger than any int, so it checks that no is read as a long; tags holds
        // both a number and a string.
        Order order = JsonUtil.parseJson("{\"no\":12345678901,\"price\":9.5,\"vip\":true,\"tags\":[1,\"a\"],"
                + "\"items\":[{\"id\":1,\"name\":\"x\"},{\"id\":2,\"name\":\"y\"}],\"first\":{\"id\":3,\"name\":\"z\"},\"count\":4}", Order.class);
        assertEquals(12345678901L, order.no);
        assertEquals(9.5, order.price, 0);
        assertTrue(order.vip);
        assertEquals("y", order.items.get(1).name);
        // The untyped list must come back as Integer 1 and String "a", not as a double.
        assertEquals(Arrays.<Object>asList(1, "a"), order.tags);
        assertEquals(3, order.first.id);
        assertEquals(Integer.valueOf(4), order.count);

        // This overload returns every value as a string: the number 1 becomes "1", and the nested
        // object becomes its JSON text with the null kept.
        HashMap<String, String> map = JsonUtil.parseJson("{\"a\":1,\"b\":{\"c\":null}}");
        assertEquals("1", map.get("a"));
        assertEquals("{\"c\":null}", map.get("b"));
        assertEquals("x", JsonUtil.parseJson(new JSONObject("{\"k\":\"x\"}")).get("k"));
        HashMap<String, Object> out = new HashMap<>();
        out.put("n", 2);
        out.put("s", "v");
        // The two sides are compared by toString because the parsed map holds the string "2" where
        // out holds the Integer 2; both print as n=2.
        assertEquals(out.toString(), JsonUtil.parseJson(JsonUtil.toJson(out)).toString());
        assertEquals("{\"id\":3,\"name\":\"z\"}", GsonUtil.toJson(order.first));

        LogUtil.tag("JTB", true);
        assertTrue(LogUtil.isShow());
        Map<String, Object> logged = new LinkedHashMap<>();
        logged.put("items", new ArrayList<>(order.items));
        logged.put("n", 3);
        // e logs at ERROR. A map prints as key:value pairs joined by commas, and each list element
        // prints as a JSON object, with no brackets around either.
        LogUtil.e(logged);
        LogUtil.w(order.items);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("JTB").get(0).type);
        // Whatever LogUtil puts before " >> " is not checked; endsWith tests only the body.
        assertTrue(ShadowLog.getLogsForTag("JTB").get(0).msg.endsWith(" >> items:{\"id\":1,\"name\":\"x\"},{\"id\":2,\"name\":\"y\"},n:3"));
        assertTrue(ShadowLog.getLogsForTag("JTB").get(1).msg.endsWith(" >> {\"id\":1,\"name\":\"x\"},{\"id\":2,\"name\":\"y\"}"));
    }

    @Test
    public void badInputAndLongOrHiddenLogs() {
        // Text that cannot be parsed gives an empty map, not an exception.
        assertTrue(JsonUtil.parseJson("not json").isEmpty());
        HashMap<String, Object> out = new HashMap<>();
        out.put("nan", Double.NaN);
        out.put("ok", 1);
        // NaN cannot be written as a JSON number, so that entry is left out and only ok remains.
        assertEquals("{\"ok\":1}", JsonUtil.toJson(out));

        // With a chunk length of 4, the ten characters "abcdefghij" split into 4 + 4 + 2, which
        // makes three log lines.
        LogUtil.tag("JTB", 4, true);
        LogUtil.i("abcdefghij");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JTB");
        assertEquals(3, logs.size());
        assertTrue(logs.get(0).msg.endsWith(" >> abcd") && logs.get(1).msg.endsWith(" >> efgh") && logs.get(2).msg.endsWith(" >> ij"));
        // Once showing is off, d writes nothing, so the count stays at 3.
        LogUtil.tag("JTB", false);
        LogUtil.d("hidden");
        assertEquals(3, ShadowLog.getLogsForTag("JTB").size());
    }
}
