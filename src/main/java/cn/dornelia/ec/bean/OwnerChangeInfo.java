/*
 * Holds one owner change entry for a selection list: an id and name stored as strings, and a
 * selection flag that starts false and changes only through setSelect.
 */
package cn.dornelia.ec.bean;

//业主变更
public class OwnerChangeInfo 
{
	/**
	 * CHANGE_ID and CHANGE_NAME of one ChangeList entry, stored as given.
	 */
	private String changeId;
	private String changeName;
	private boolean mIsSelect;//是否已经选择
	public String getChangeId() {
		return changeId;
	}
	public void setChangeId(String changeId) {
		this.changeId = changeId;
	}
	public String getChangeName() {
		return changeName;
	}
	public void setChangeName(String changeName) {
		this.changeName = changeName;
	}
	public boolean isSelect() {
		return mIsSelect;
	}
	public void setSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}
}
