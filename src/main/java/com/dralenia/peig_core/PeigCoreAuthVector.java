/*
 * Holds one authentication value with its AuthVectorType and a secondary index, and converts to
 * and from a MappedObject through map and unmap. map writes the type under the key indexString as
 * its string value. unmap prefers that key and falls back to a numeric index entry only when
 * indexString is missing or unreadable. If neither key yields a type, it throws
 * UnsupportedOperationException.
 */
package com.dralenia.peig_core;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.tools.Arrays;

import java.io.Serializable;

public class PeigCoreAuthVector implements Serializable, Mapable {
	private static final long serialVersionUID = 1779878592757536426L;

	private byte[] authValue;
	private AuthVectorType type = AuthVectorType.AUTH_VECTOR_ITEM_UNKNOWN;
	/**
	 * -1 marks an unset index, and unmap keeps the current value when secondaryIndex is absent,
	 * because it passes that value as the default.
	 */
	private int secondaryIndex = -1;

	@Override
	public void map(MappedObject mappedObject){
		mappedObject.add("authValue", authValue);
		mappedObject.add("indexString", type.getValue());
		mappedObject.add("secondaryIndex", secondaryIndex);
	}
	
	@Override
	public void unmap(MappedObject mappedObject){
		authValue = mappedObject.getByteArray("authValue", authValue);
		String tmpIndex = null;
		try {
			// A failing read is treated the same as a missing key, so a malformed indexString
			// still reaches the numeric fallback instead of aborting unmap.
			tmpIndex = mappedObject.getString("indexString");
		}catch(RuntimeException e) {
			tmpIndex = null;
		}
		if(tmpIndex != null){
			type = AuthVectorType.create(tmpIndex);
		}else{
			// fall back to the older numeric "index" entry
			try{
				int oldType = mappedObject.getInt("index");
				type = AuthVectorType.create(oldType);
			}catch(Exception e){
				throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
			}
		}
		secondaryIndex = mappedObject.getInt("secondaryIndex", secondaryIndex);
	}

	public void setAuthValue(byte[] authResponse) {
		this.authValue = Arrays.clone(authResponse);
	}

	public byte[] getAuthValue() {
		return authValue;
	}
	
	public void setType(AuthVectorType type){
		this.type = type;
	}
	
	public AuthVectorType getType(){
		return this.type;
	}
	
	public void setSecondaryIndex(int index){
		this.secondaryIndex = index;
	}

	public int getSecondaryIndex(){
		return this.secondaryIndex;
	}
}
