package com.dralenia.peig_core;

/**
 * One encrypted action parameter: name, value and secondary value, each encrypted on its own
 * (PeigCoreEngine.uniMultiEncryptActionParameters). Same shape as iface
 * EncryptedObjectParameterType. The arrays are stored and returned by reference.
 */
public class PeigCoreExObjectEncryptedMethodParameter {
	private byte[] parameterName = null;
	private byte[] parameterValue = null;
	private byte[] parameterSecondaryValue = null;

	public byte[] getParameterName() {
		return parameterName;
	}

	public void setParameterName(byte[] parameterName) {
		this.parameterName = parameterName;
	}

	public byte[] getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(byte[] parameterValue) {
		this.parameterValue = parameterValue;
	}

	public byte[] getParameterSecondaryValue() {
		return parameterSecondaryValue;
	}

	public void setParameterSecondaryValue(byte[] parameterSecondaryValue) {
		this.parameterSecondaryValue = parameterSecondaryValue;
	}
}
