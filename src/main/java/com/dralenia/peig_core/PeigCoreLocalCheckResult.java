package com.dralenia.peig_core;

/**
 * One result of PeigCoreIOEnv.doLocalCheck: the name of the checker and its result, the same
 * shape as iface PeigLocalCheckResultType. PeigCoreActionRecord.addLocalCheckResult sends them as
 * the value and secondary value of PO_PAR_LOCAL_CHECK_RESULT.
 */
public class PeigCoreLocalCheckResult {
	private String checker = null;
	private String result = null;

	public String getChecker() {
		return checker;
	}

	public void setChecker(String checker) {
		this.checker = checker;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
