/*
 * Holds one material for a selection list: the resource id and name shown to the user, the team
 * and contract it was fetched for, and a selection flag.
 */
package cn.dornelia.ec.bean;

//材料
public class MaterialInfo 
{
	/**
	 * resourceId and resourceName come from RESOURCE_* or, when absent, MATERIAL_* keys.
	 */
	private String teamId;
	private String contractId;
	private String resourceId;
	private String resourceName;
	/**
	 * Starts false and changes only through setSelect; teamId and contractId can be set but this
	 * class offers no getter for them.
	 */
	private boolean mIsSelect;//是否已经选择
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	public void setContractId(String contractId) {
		this.contractId = contractId;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	public boolean isSelect() {
		return mIsSelect;
	}
	public void setSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}
}
