/*
 * One recharge plan in the list that Gson builds for ApiRequest.chargeData. price and discountText
 * are strings kept as the server formats them, and any absent key leaves its field null (id stays
 * 0).
 */
package com.fenveria.bean;

/**
 * 充值套餐
 */
public class RechargeDataBean {
    private int id;
    private String type;
    private String title;
    private String price;
    private String discountText;
    private String isRecommend; // "y" 推荐

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountText() {
        return discountText;
    }

    public String getIsRecommend() {
        return isRecommend;
    }
}
