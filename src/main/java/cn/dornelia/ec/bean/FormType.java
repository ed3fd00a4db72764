/*
 * Report menu entry carried as plain string fields. It travels through a Bundle by Java
 * serialization, so every field added here must itself be serializable, as Strings are.
 */
package cn.dornelia.ec.bean;

import java.io.Serializable;

/**
 * 报表菜单项：MenuList 的一条（MENUTITLE、URL、TYPE、ICON_URL）。
 * Serializable, because ProjectFormInfoDelegate receives it through its arguments Bundle.
 */
public class FormType implements Serializable
{
	private String fromName;//报表名称
	private String fromId;//报表编号，如 B0010
	private String type;//所属大类，如 核算
	/**
	 * Can be set but has no getter in this class, so it reaches the receiving screen only inside
	 * the serialized object.
	 */
	private String iconUrl;//图标地址

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
