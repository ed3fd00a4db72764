/*
 * Plain bean for an issued inspection cycle, like CycleInfo but carrying approved cycles and an
 * approval date alongside the down date. Setters store strings as given, with no parsing or
 * checks, and the selected flag starts false.
 */
package cn.dornelia.ec.bean;

//下达巡检周期
public class DownCycleInfo 
{
	private String teamId;
	private String apprCycles;
	private String apprDate;
	private String downDate;
	private boolean mIsSelect;//是否已经选择
	public String getTeamId() {
		return teamId;
	}
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	public String getApprCycles() {
		return apprCycles;
	}
	public void setApprCycles(String apprCycles) {
		this.apprCycles = apprCycles;
	}
	public String getApprDate() {
		return apprDate;
	}
	public void setApprDate(String apprDate) {
		this.apprDate = apprDate;
	}
	public String getDownDate() {
		return downDate;
	}
	public void setDownDate(String downDate) {
		this.downDate = downDate;
	}
	public boolean isSelect() {
		return mIsSelect;
	}
	public void setSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}
}
