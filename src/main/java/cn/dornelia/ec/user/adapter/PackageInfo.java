/*
 * Serializable holder for one package entry, which PackageItemDelagate reads to fill a list row;
 * it has no logic beyond getters and setters. Fees are kept as strings and shown as given, and the
 * VIP flag is a string compared with "Yes" rather than a boolean.
 */
package cn.dornelia.ec.user.adapter;

import java.io.Serializable;

public class PackageInfo  implements Serializable {
    private int id;
    /**
     * The row shows a per-use price unit when this is 2, and a yearly unit for any other value.
     */
    private int vipNo;
    private String showName;
    private String fee;
    /**
     * Shown only when vipTitle is empty.
     */
    private String vipName;
    private String vipDesc;
    private String vipHelp;
    /**
     * A non-empty tag makes the row show goodsName and goodsFee instead of fee.
     */
    private String goodsTag;
    private String goodsName;
    private String goodsFee;
    private String goodsDesc;
    private String remarks;
    /**
     * Shown in place of vipName when it is non-empty.
     */
    private String vipTitle;
    private String isVip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVipNo() {
        return vipNo;
    }

    public void setVipNo(int vipNo) {
        this.vipNo = vipNo;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    public void setVipDesc(String vipDesc) {
        this.vipDesc = vipDesc;
    }

    public String getVipHelp() {
        return vipHelp;
    }

    public void setVipHelp(String vipHelp) {
        this.vipHelp = vipHelp;
    }

    public String getGoodsTag() {
        return goodsTag;
    }

    public void setGoodsTag(String goodsTag) {
        this.goodsTag = goodsTag;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsFee() {
        return goodsFee;
    }

    public void setGoodsFee(String goodsFee) {
        this.goodsFee = goodsFee;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getVipTitle() {
        return vipTitle;
    }

    public void setVipTitle(String vipTitle) {
        this.vipTitle = vipTitle;
    }

    /**
     * Returns the raw flag string despite its boolean-style name; the row compares it with "Yes"
     * and needs it non-null.
     */
    public String isVip() {
        return isVip;
    }

    public void setVip(String vip) {
        isVip = vip;
    }
}
