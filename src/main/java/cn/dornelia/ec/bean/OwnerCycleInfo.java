/*
 * Plain bean for a responsibility-area cycle: a cycles value and an owner date as strings, plus a
 * selected flag that starts false. Setters store values unchanged.
 */
package cn.dornelia.ec.bean;

//责任区周期
public class OwnerCycleInfo 
{
	private String cycles;
	private String ownerDate;
	private boolean mIsSelect;//是否已经选择
	public String getCycles() 
	{
		return cycles;
	}
	public void setCycles(String cycles) 
	{
		this.cycles = cycles;
	}
	public String getOwnerDate() 
	{
		return ownerDate;
	}
	public void setOwnerDate(String ownerDate)
	{
		this.ownerDate = ownerDate;
	}
	public boolean isSelect() 
	{
		return mIsSelect;
	}
	public void setSelect(boolean mIsSelect)
	{
		this.mIsSelect = mIsSelect;
	}
	
}
