/*
 * Serializable bean for a project: id, name, default marker and two icon file names, plus a
 * selected flag. The selected icon name has no setter of its own; setProjectIcon stores the icon
 * and derives the white variant from it, so the two stay in step only when the icon is set through
 * that method.
 */
package cn.dornelia.ec.bean;

import java.io.Serializable;

public class ProjectInfo implements Serializable
{
	private String projectId;
	private String projectName;
	private String projectDefault;
	private String projectIcon;//_b.png 图标
	private String selectedProjectIcon;//由 _b.png 换成 _w.png 的图标
	private boolean mIsSelect;//是否已经选择
	
	/**
	 * Null until setProjectIcon has been called.
	 */
	public String getSelectedProjectIcon()
	{
		return selectedProjectIcon;
	}

	public String getProjectIcon() {
		return projectIcon;
	}

	/**
	 * The replace pattern is a regular expression, so its dot matches any character, and every
	 * occurrence in the name is replaced, not just a trailing suffix.
	 */
	public void setProjectIcon(String projectIcon) {
		this.projectIcon = projectIcon;
		// selectedProjectIcon is set only here. For example, "home_b.png" becomes "home_w.png". A
		// null icon throws.
		selectedProjectIcon = projectIcon.replaceAll("_b.png", "_w.png");
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectDefault() {
		return projectDefault;
	}

	public void setProjectDefault(String projectDefault) {
		this.projectDefault = projectDefault;
	}

	public boolean isSelect() {
		return mIsSelect;
	}

	public void setSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}

}
