package com.miretix.wx;

/**
 * One entry of the share sheet: its type code, a tag, its icon and its label.
 */
public class ShareTypeInfo {
    private final int type;
    private final String tag;
    private final int resId;
    private final String name;

    public ShareTypeInfo(int type, String tag, int resId, String name) {
        this.type = type;
        this.tag = tag;
        this.resId = resId;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}
