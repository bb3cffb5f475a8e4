/*
 * Holds the config reply that Gson builds for ApiRequest.initApiConfig. It is nested as system (a
 * customer-service QQ list and two agreement addresses) and share (the share address).
 */
package com.fenveria.bean;

import java.util.List;

/**
 * 启动时获取的配置：客服QQ、用户协议和隐私政策地址、分享地址
 */
public class InitApiConfigBean {
    /**
     * Gson fills these fields by name; any key missing from the reply leaves its field, and its
     * getter's result, null, and this holds for the nested beans too.
     */
    private SystemBean system;
    private ShareBean share;

    public SystemBean getSystem() {
        return system;
    }

    public ShareBean getShare() {
        return share;
    }

    public static class SystemBean {
        private List<KfBean> kf;
        private TreatyBean treaty;

        public List<KfBean> getKf() {
            return kf;
        }

        public TreatyBean getTreaty() {
            return treaty;
        }
    }

    /**
     * 客服QQ
     */
    public static class KfBean {
        private String value;

        public String getValue() {
            return value;
        }
    }

    public static class TreatyBean {
        private String apply; // 用户协议
        private String privacy; // 隐私政策

        public String getApply() {
            return apply;
        }

        public String getPrivacy() {
            return privacy;
        }
    }

    public static class ShareBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
