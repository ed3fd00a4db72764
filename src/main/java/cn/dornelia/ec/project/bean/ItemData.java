/*
 * Plain holder for one journal entry. All four fields are strings stored as received, so whoever
 * displays them must parse the date and read the sign of cost.
 */
package cn.dornelia.ec.project.bean;

/**
 * 流水账的一条明细：日期（"yyyy-MM-dd"）、金额（支出带 "-"）、名称和归属。
 */
public class ItemData {
    private String date;
    private String cost;
    private String name;
    private String affiliation;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }
}
