/*
 * Helpers for arrays and lists: finding the index of the nearest number in an array of numeric
 * values, null-and-empty checks, and comparing two lists by membership.
 */
package com.miretix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * <p>这是一个集合工具</p>
 */

public class CollectionUtil {

    /**
     * 寻找近似元素
     * @param elements 要查找的元素
     * @param element 当前元素
     * @return 返回的索引
     */
    public static int similarElement(Object[] elements, Object element) {
        int index = -1;

        try {
            List<Integer> list = new ArrayList<>();
            // Every element and the target are parsed from their string form. Any non-integer text
            // throws NumberFormatException, which is caught, and the method returns -1.
            for (Object e : elements) list.add(Integer.valueOf(String.valueOf(e)));

            Integer value = Integer.valueOf(String.valueOf(element));

            index = list.indexOf(value); // 原元素
            int m = 1;
            // The search widens one step at a time and tries value + m before value - m, so ties
            // go to the larger number. For [10, 20, 30] and 24, step 4 finds 20 at index 1. An
            // empty array returns -1.
            while (index == -1 && !list.isEmpty()) {
                if(list.contains(value + m))
                    for (int j = 0; j < list.size(); j++) {
                        // The first matching position is taken when a number appears more than
                        // once.
                        if (Objects.equals(list.get(j), value + m)) {
                            index = j;
                            break;
                        }
                    }
                else if(list.contains(value - m))
                    for (int j = 0; j < list.size(); j++) {
                        if (Objects.equals(list.get(j), value - m)) {
                            index = j;
                            break;
                        }
                    }

                ++m;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return index;
    }

    /**
     * 判断int是否可用
     * @param o 待判断
     * @return 是否不为空
     */
    public static boolean isNotEmpty(int[] o) {
        return o != null && o.length != 0;
    }

    /**
     * 判断集合是否为空
     * @param list 待判断集合
     * @return 是否不为空
     */
    public static boolean isNotEmpty(List<?> list) {
        return list != null && list.size() != 0;
    }

    /**
     * 判断两个集合是否相等
     *
     * @param first 集合
     * @param second 集合
     * @return 是否为相同元素
     */
    public static boolean hasSameElements(List<?> first, List<?> second) {
        // Only the longer list is checked against the shorter one, so counts are ignored: [1, 1,
        // 2] and [1, 2] return true.
        if (first.size() >= second.size()) {
            for (Object o : first)
                if (!second.contains(o))
                    return false;
        } else {
            for (Object o : second)
                if (!first.contains(o))
                    return false;
        }

        return true;
    }
}
