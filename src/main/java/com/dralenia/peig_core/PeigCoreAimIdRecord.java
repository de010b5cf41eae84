package com.dralenia.peig_core;

/**
 * (SPID, AIM URL) pair of a home or redundant AIM list. The setters store the given values and
 * the getters hand back those same references.
 */
public class PeigCoreAimIdRecord {
	private char[] spid = null;
	private String aimUrl = null;
	private boolean enforcedHomeAimInitFlag = false;

	public char[] getSpid() {
		return spid;
	}

	public void setSpid(char[] spid) {
		this.spid = spid;
	}

	public String getAimUrl() {
		return aimUrl;
	}

	public void setAimUrl(String aimUrl) {
		this.aimUrl = aimUrl;
	}

	public void setEnforcedHomeAimInitFlag(boolean enforcedHomeAimInitFlag) {
		this.enforcedHomeAimInitFlag = enforcedHomeAimInitFlag;
	}
}
