/*
 * Holds the material reply that Gson builds for ApiRequest.getMaterial: a title, two string lists
 * for main and detail images, and a nested video with its url. Absent keys leave fields null.
 */
package com.fenveria.bean;

import java.util.List;

/**
 * 素材：标题、主图、详情图和视频
 */
public class MaterialBean {
    private String title;
    private List<String> atlas;
    private List<String> detail;
    private VideoBean video;

    public String getTitle() {
        return title;
    }

    public List<String> getAtlas() {
        return atlas;
    }

    public List<String> getDetail() {
        return detail;
    }

    public VideoBean getVideo() {
        return video;
    }

    public static class VideoBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
