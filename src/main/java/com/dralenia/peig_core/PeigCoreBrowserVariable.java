package com.dralenia.peig_core;

import com.dralenia.peig_core.enums.BrowserVariableVerificationLevel;

/**
 * Plain-text browser variable handed to and from the GUI. Its stored, encrypted form is
 * PeigCoreBrowserVariableRecord. The level stays UNKNOWN until set, which tells
 * writeBrowserVariables to keep the level already stored for the variable.
 */
public class PeigCoreBrowserVariable {
	private String variableName = null;
	private char[] variableScope = null;
	private String variableValue = null;
	private BrowserVariableVerificationLevel verificationLevel = BrowserVariableVerificationLevel.UNKNOWN;

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public char[] getVariableScope() {
		return variableScope;
	}

	public void setVariableScope(char[] variableScope) {
		this.variableScope = variableScope;
	}

	public String getVariableValue() {
		return variableValue;
	}

	public void setVariableValue(String variableValue) {
		this.variableValue = variableValue;
	}

	public BrowserVariableVerificationLevel getVerificationLevel() {
		return verificationLevel;
	}

	public void setVerificationLevel(BrowserVariableVerificationLevel verificationLevel) {
		this.verificationLevel = verificationLevel;
	}
}
