/*
 * Holds one construction team for a selection list: its id and name, the server's default marker
 * kept as a string, and a selection flag. The flag starts false, changes only through setSelect
 * and is never derived from teamDefault.
 */
package cn.dornelia.ec.bean;

//工程队
public class TeamInfo 
{
	/**
	 * Values are stored as given; teamDefault "1" marks the team preselected by the server.
	 */
	private String teamId;
	private String teamName;
	private String teamDefault;
	private boolean mIsSelect;//是否已经选择
	public String getTeamId() {
		return teamId;
	}
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	public String getTeamName() {
		return teamName;
	}
	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
	public String getTeamDefault() {
		return teamDefault;
	}
	public void setTeamDefault(String teamDefault) {
		this.teamDefault = teamDefault;
	}
	public boolean isSelect() {
		return mIsSelect;
	}
	public void setSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}
}
