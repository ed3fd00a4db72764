/*
 * Plain holder for one month of the journal: its totals as strings formatted by the server, and
 * the entries under it. The totals are not computed from itemDatas here, so nothing in this class
 * keeps them equal to the sum of the entries.
 */
package cn.dornelia.ec.project.bean;

import java.util.List;

/**
 * 流水账的一个月：月份（"yyyy-MM"）、收入、支出、盈余（服务器给出的字符串）和当月明细。
 */
public class MonthData {
    private String month;
    private String income;
    private String outgo;
    private String surplus;
    private List<ItemData> itemDatas;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getOutgo() {
        return outgo;
    }

    public void setOutgo(String outgo) {
        this.outgo = outgo;
    }

    public String getSurplus() {
        return surplus;
    }

    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }

    public List<ItemData> getItemDatas() {
        return itemDatas;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list are
     * visible through getItemDatas.
     */
    public void setItemDatas(List<ItemData> itemDatas) {
        this.itemDatas = itemDatas;
    }
}
