/*
 * Holds one checkable list item: a title, a check flag and an on/off flag, with setters and
 * toggles for each flag.
 */
package com.almero.app.backup.CustomUI.DataFactor;

public class sbListViewWithCheckFactor {
	private String gListFactorTitle;
	private boolean gListFactorCheck;
	/**
	 * The one- and two-argument constructors start this at true.
	 */
	private boolean gListFactorOnOff;

	public sbListViewWithCheckFactor(String pFactorType, boolean pFactorCheck, boolean pFactorOnOff) {
		gListFactorTitle = pFactorType;
		gListFactorCheck = pFactorCheck;
		gListFactorOnOff = pFactorOnOff;
	}

	public sbListViewWithCheckFactor(String pFactorType, boolean pFactorCheck) {
		gListFactorTitle = pFactorType;
		gListFactorCheck = pFactorCheck;
		gListFactorOnOff = true;
	}

	public sbListViewWithCheckFactor(String pFactorType) {
		gListFactorTitle = pFactorType;
		gListFactorCheck = false;
		gListFactorOnOff = true;
	}

	/**
	 * Unlike the other constructors, this leaves the on/off flag at Java's default false.
	 */
	public sbListViewWithCheckFactor() {
		gListFactorTitle = "";
		gListFactorCheck = false;
	}

	public String getFactorTitle() {
		return gListFactorTitle;
	}

	public boolean getFactorCheck() {
		return gListFactorCheck;
	}

	public boolean getgListFactorOnOff() {
		return gListFactorOnOff;
	}

	public void setFactorTitle(String pFactorTitle) {
		gListFactorTitle = pFactorTitle;
	}

	public void setFactorCheck(boolean pFactorCheck) {
		gListFactorCheck = pFactorCheck;
	}

	public void setFactorOnOff(boolean pFactorOnOff) {
		gListFactorOnOff = pFactorOnOff;
	}

	/**
	 * Flips the check flag, e.g. false becomes true; the grid adapter reads it to pick a cell's
	 * background.
	 */
	public void setFactorCheckInverse() {
		gListFactorCheck = !gListFactorCheck;
	}

	public void setFactorOnOffInverse() {
		gListFactorOnOff = !gListFactorOnOff;
	}

}
