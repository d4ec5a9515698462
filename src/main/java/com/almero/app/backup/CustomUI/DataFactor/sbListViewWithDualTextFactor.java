/*
 * Holds one row of the dual-text backup list: title, detail and header text, plus a check flag
 * that starts false and can be set or toggled.
 */
package com.almero.app.backup.CustomUI.DataFactor;

public class sbListViewWithDualTextFactor {
	private String gListFactorTitleText;
	private String gListFactorDetailText;
	/**
	 * sbDualTextViewListAdapter shows a header above the row only when this equals the manual or
	 * automatic backup label; empty text means no header.
	 */
	private String gListFactorHeaderText;
	private boolean gListFactorCheck;
	
	public sbListViewWithDualTextFactor(String pFactorType, String pFactorDetail) {
		gListFactorTitleText = pFactorType;
		gListFactorDetailText = pFactorDetail;
		gListFactorHeaderText = "";
		setListFactorCheck(false);
	}
	
	public sbListViewWithDualTextFactor(String pFactorType, String pFactorDetail, String pFactorHeader) {
		gListFactorTitleText = pFactorType;
		gListFactorDetailText = pFactorDetail;
		gListFactorHeaderText = pFactorHeader;
		setListFactorCheck(false);
	}
	
	public sbListViewWithDualTextFactor(String pFactorType) {
		gListFactorTitleText = pFactorType;
		gListFactorDetailText = "";
		gListFactorHeaderText = "";
		setListFactorCheck(false);
	}
	
	/**
	 * Skips setListFactorCheck, but the flag still starts false as a Java boolean default.
	 */
	public sbListViewWithDualTextFactor() {
		gListFactorTitleText = "";
		gListFactorDetailText = "";
		gListFactorHeaderText = "";
	}
	
	public String getFactorTitle(){
		return gListFactorTitleText;
	}
	
	public String getFactorDetail(){
		return gListFactorDetailText;
	}
	
	public String getFactorHeaderText(){
		return gListFactorHeaderText;
	}
	
	public void setFactorTitle(String pFactorTitle){
		gListFactorTitleText = pFactorTitle;
	}
	
	public void setFactorDetail(String pFactorDetail){
		gListFactorDetailText = pFactorDetail;
	}
	
	public void setFactorHeader(String pFactorHeader){
		gListFactorHeaderText = pFactorHeader;
	}

	public boolean getListFactorCheck() {
		return gListFactorCheck;
	}
	
	public void setListFactorCheck(boolean pListFactorCheck) {
		gListFactorCheck = pListFactorCheck;
	}
	
	/**
	 * Inverts the check flag, so two calls restore the original state.
	 */
	public void setListFactorCheckToggle() {
		gListFactorCheck = !gListFactorCheck;
	}
}
