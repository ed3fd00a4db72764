/*
 * Holds one contract for a selection list: its id and name, the team it belongs to, a property
 * code with its display name, the server's default marker and a selection flag. Nothing in this
 * class computes or checks any value.
 */
package cn.dornelia.ec.bean;

//合同
public class ContractInfo 
{
	/**
	 * Values are stored as given; contractDefault "1" marks a contract preselected by the server.
	 */
	private String teamId;
	private String contractId;
	private String contractName;
	private String properties;//合同属性
	private String propertiesName;//合同属性名称
	/**
	 * Kept as a string, not a boolean, so a preselection check has to compare text, e.g.
	 * "1".equals(getContractDefault()).
	 */
	private String contractDefault;
	/**
	 * Independent of contractDefault: nothing here copies the server's default into this flag,
	 * which starts false.
	 */
	private boolean mIsSelect;//是否已经选择
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	public String getContractId() {
		return contractId;
	}
	public void setContractId(String contractId) {
		this.contractId = contractId;
	}
	public String getContractName() {
		return contractName;
	}
	public void setContractName(String contractName) {
		this.contractName = contractName;
	}
	public String getProperties() {
		return properties;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}
	public String getPropertiesName() {
		return propertiesName;
	}
	public void setPropertiesName(String propertiesName) {
		this.propertiesName = propertiesName;
	}
	public String getContractDefault() {
		return contractDefault;
	}
	public void setContractDefault(String contractDefault) {
		this.contractDefault = contractDefault;
	}
	public boolean isSelect() {
		return mIsSelect;
	}
	public void setSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}
}
