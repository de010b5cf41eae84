package com.dralenia.peig_core;

import com.dralenia.iface.LocalParameterType;
import com.dralenia.util.encoding.Base64;

import java.io.IOException;

/**
 * One R2 request as parsed by R2StringUtil.prepareRequest. The String setters of auth id,
 * binding id and binding key take the R2 text form: auth id and binding id are the bytes of their
 * text, the binding key is base64. The byte[] getters return the decoded value, the ...AsString
 * getters the text form.
 */
public class PeigCoreInput {
	private String version = null;
	private byte[] authId = null;
	private String aimUrl = null;
	private byte[] bindingId = null;
	private byte[] bindingKey = null;
	private String localIndex = null;
	/**
	 * null until the first local parameter is added.
	 */
	private LocalParameterType[] localParameters = null;
	private String offLineParameter = null;
	private String guiControl = null;
	private byte[] tlsBindingCert = null;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public byte[] getAuthId() {
		return authId;
	}

	public void setAuthId(byte[] authId) {
		this.authId = authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId.getBytes();
	}

	public String getAuthIdAsString() {
		return authId == null ? null : new String(authId);
	}

	public String getAimUrl() {
		return aimUrl;
	}

	public void setAimUrl(String aimUrl) {
		this.aimUrl = aimUrl;
	}

	public byte[] getBindingId() {
		return bindingId;
	}

	public void setBindingId(String bindingId) {
		this.bindingId = bindingId.getBytes();
	}

	public String getBindingIdAsString() {
		return bindingId == null ? null : new String(bindingId);
	}

	public byte[] getBindingKey() {
		return bindingKey;
	}

	/**
	 * Text that is not base64 leaves the binding key null, as if none was given.
	 */
	public void setBindingKeyString(String bindingKey) {
		try {
			this.bindingKey = Base64.decode(bindingKey);
		} catch (IOException e) {
			this.bindingKey = null;
		}
	}

	public String getLocalIndex() {
		return localIndex;
	}

	public void setLocalIndex(String localIndex) {
		this.localIndex = localIndex;
	}

	public LocalParameterType[] getLocalParameters() {
		return localParameters;
	}

	public void addLocalParameters(LocalParameterType localParameter) {
		if (localParameters == null) {
			localParameters = new LocalParameterType[] { localParameter };
		} else {
			LocalParameterType[] tmp = new LocalParameterType[localParameters.length + 1];
			System.arraycopy(localParameters, 0, tmp, 0, localParameters.length);
			tmp[localParameters.length] = localParameter;
			localParameters = tmp;
		}
	}

	public String getOffLineParameter() {
		return offLineParameter;
	}

	public void setOffLineParameter(String offLineParameter) {
		this.offLineParameter = offLineParameter;
	}

	public String getGuiControl() {
		return guiControl;
	}

	public void setGuiControl(String guiControl) {
		this.guiControl = guiControl;
	}

	public byte[] getTlsBindingCert() {
		return tlsBindingCert;
	}

	public void setTlsBindingCert(byte[] tlsBindingCert) {
		this.tlsBindingCert = tlsBindingCert;
	}
}
