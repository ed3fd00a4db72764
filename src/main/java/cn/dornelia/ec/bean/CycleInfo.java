/*
 * Plain bean for an inspection cycle: a team id, the cycles value and a down date, all kept as
 * strings exactly as set, plus a selected flag that starts false.
 */
package cn.dornelia.ec.bean;

//巡检周期
public class CycleInfo 
{
	private String teamId;
	private String cycles;
	private String downDate;
	private boolean mIsSelect;//是否已经选择
	public String getTeamId() {
		return teamId;
	}
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	public String getCycles() {
		return cycles;
	}
	public void setCycles(String cycles) {
		this.cycles = cycles;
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
