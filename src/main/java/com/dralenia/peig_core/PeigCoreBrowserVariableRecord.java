/*
 * Stores one browser variable: its name, scope, verification level, encrypted value, and a key
 * with its numeric id. map serializes these to a MappedObject and unmap restores them. The char
 * scope and the enum level have no direct mapped form, so map writes the scope as a string and the
 * level as its int, and unmap converts both back. Accessors are package-private and store or
 * return the arrays as given, with no cloning.
 */
package com.dralenia.peig_core;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MapingUtils;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.BrowserVariableVerificationLevel;

import java.io.Serializable;

public class PeigCoreBrowserVariableRecord implements Serializable, Mapable {
	private static final long serialVersionUID = 4083626680031878195L;

	private String variableName = null;
	
	private char[] variableScope = null;
	
	private BrowserVariableVerificationLevel verificationLevel = BrowserVariableVerificationLevel.UNKNOWN; 
	
	private byte[] variableEncryptedValue = null;
	
	private byte[] key = null;
	/**
	 * Long.MIN_VALUE stands for no key id until one is set or unmapped.
	 */
	private long keyId = Long.MIN_VALUE;
	
	@Override
	public void map(MappedObject mappedObject){
		mappedObject.add("variableName", variableName);
		mappedObject.add("variableScope", MapingUtils.asString(variableScope));
		mappedObject.add("verificationLevel", verificationLevel.getLevel());
		mappedObject.add("variableEncryptedValue", variableEncryptedValue);
		mappedObject.add("key", key);
		mappedObject.add("keyId", keyId);
	}
	
	@Override
	public void unmap(MappedObject mappedObject){
		// Every lookup passes the field's current value as its default, so a missing entry leaves
		// that field as it was. The scope and level defaults go through the same string and int
		// forms that map uses, and the level is rebuilt with create.
		variableName = mappedObject.getString("variableName", variableName);
		variableScope = MapingUtils.asCharArray(mappedObject.getString("variableScope", MapingUtils.asString(variableScope)));
		verificationLevel = BrowserVariableVerificationLevel.create(mappedObject.getInt("verificationLevel", verificationLevel.getLevel()).intValue());
		variableEncryptedValue = mappedObject.getByteArray("variableEncryptedValue", variableEncryptedValue);
		key = mappedObject.getByteArray("key", key);
		keyId = mappedObject.getLong("keyId", keyId);
	}
	
	String getVariableName() {
		return variableName;
	}

	void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	char[] getVariableScope() {
		return variableScope;
	}

	void setVariableScope(char[] variableScope) {
		this.variableScope = variableScope;
	}

	BrowserVariableVerificationLevel getVerificationLevel() {
		return verificationLevel;
	}

	void setVerificationLevel(BrowserVariableVerificationLevel verificationLevel) {
		this.verificationLevel = verificationLevel;
	}

	byte[] getVariableEncryptedValue() {
		return variableEncryptedValue;
	}

	void setVariableEncryptedValue(byte[] variableEncryptedValue) {
		this.variableEncryptedValue = variableEncryptedValue;
	}

	byte[] getKey() {
		return key;
	}

	void setKey(byte[] key) {
		this.key = key;
	}

	long getKeyId() {
		return keyId;
	}

	void setKeyId(long keyId) {
		this.keyId = keyId;
	}

}
