/*
 * Holds one cost type as a name/value pair plus a selection flag. Name and value are separate
 * strings, and the flag starts false and changes only through setSelect.
 */
package cn.dornelia.ec.bean;

//费用
public class CostInfo 
{
	/**
	 * costName is a key of the first CostList object and costValue its value (submitted as
	 * costtype).
	 */
	private String costName;
	private String costValue;
	private boolean mIsSelect;//是否已经选择
	public String getCostName() {
		return costName;
	}
	public void setCostName(String costName) {
		this.costName = costName;
	}
	public String getCostValue() {
		return costValue;
	}
	public void setCostValue(String costValue) {
		this.costValue = costValue;
	}
	public boolean isSelect() {
		return mIsSelect;
	}
	public void setSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}
}
