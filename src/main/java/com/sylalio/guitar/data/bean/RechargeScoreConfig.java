/*
 * Recharge option decoded from the "prices" reply and handed to PayTask for payment.
 */
package com.sylalio.guitar.data.bean;

/**
 * 充值选项：价格、描述和到账爱币
 */
public class RechargeScoreConfig {
    private String rechargePrice;
    private String rechargeDes;
    private int rechargeScore;
    /**
     * The only field with a setter; Gson also fills it if the reply has a "check" key.
     */
    private boolean check;

    public String getRechargePrice() {
        return rechargePrice;
    }

    public String getRechargeDes() {
        return rechargeDes;
    }

    public int getRechargeScore() {
        return rechargeScore;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
