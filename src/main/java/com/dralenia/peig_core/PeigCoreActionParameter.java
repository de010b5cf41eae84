/*
 * Carries one named action parameter: a name, which starts as POMP_UNKNOWN, plus a primary and a
 * secondary value in byte form and in char form, each null until set. The setters are
 * package-private, so only code in this package fills a parameter in, while the getters are public
 * for readers elsewhere.
 */
package com.dralenia.peig_core;

import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.tools.Arrays;

public class PeigCoreActionParameter {
	private PeigObjectParameter parameterName = PeigObjectParameter.POMP_UNKNOWN;
	private byte[] byteParameterValue = null;
	private byte[] byteParameterSecondaryValue = null;
	private char[] charParameterValue = null;
	private char[] charParameterSecondaryValue = null;

	
	void setParameterName(PeigObjectParameter parameterName){
		this.parameterName = parameterName;
	}

	public PeigObjectParameter getParameterName(){
		return this.parameterName;
	}

	void setByteParameterValue(byte[] byteParameterValue) {
		// Each setter passes its argument through Arrays.clone, but the getters hand out the
		// stored array directly, without that call.
		this.byteParameterValue = Arrays.clone(byteParameterValue);
	}

	public byte[] getByteParameterValue(){
		return this.byteParameterValue;
	}

	void setByteParameterSecondaryValue(byte[] byteParameterSecondaryValue) {
		this.byteParameterSecondaryValue = Arrays.clone(byteParameterSecondaryValue);
	}

	public byte[] getByteParameterSecondaryValue(){
		return this.byteParameterSecondaryValue;
	}

	void setCharParameterValue(char[] charParameterValue) {
		this.charParameterValue = Arrays.clone(charParameterValue);
	}

	public char[] getCharParameterValue(){
		return this.charParameterValue;
	}

	void setCharParameterSecondaryValue(char[] charParameterSecondaryValue) {
		this.charParameterSecondaryValue = Arrays.clone(charParameterSecondaryValue);
	}

	public char[] getCharParameterSecondaryValue(){
		return this.charParameterSecondaryValue;
	}
}
