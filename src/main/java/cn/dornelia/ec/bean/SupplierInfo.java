/*
 * Holds one supplier for a selection list: an id and name stored as strings, and a selection flag
 * that starts false and changes only through setSelect.
 */
package cn.dornelia.ec.bean;

//供应商
public class SupplierInfo 
{
	/**
	 * SUPPLIER_ID and SUPPLIER_NAME of one SupplierList entry, stored as given.
	 */
	private String supplierId;
	private String supplierName;
	private boolean mIsSelect;//是否已经选择
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public String getSupplierName() {
		return supplierName;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	public boolean isSelect() {
		return mIsSelect;
	}
	public void setSelect(boolean mIsSelect) {
		this.mIsSelect = mIsSelect;
	}
}
