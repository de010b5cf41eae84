package com.dralenia.peig_core;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.io.Serializable;

/**
 * PEIG management record of an identity (field peigMgmt of PeigCoreIdRecord), the same content as
 * iface MgmtPeigType: name, type, colour and skin of the PEIG as bytes.
 */
public class PeigCorePeigManagementRecord implements Serializable, Mapable {
	private static final long serialVersionUID = -5204383914616012471L;

	private byte[] peigName = null;
	private byte[] peigType = null;
	private byte[] peigColor = null;
	private byte[] peigSkin = null;

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("peigName", peigName);
		mappedObject.add("peigType", peigType);
		mappedObject.add("peigColor", peigColor);
		mappedObject.add("peigSkin", peigSkin);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		// A missing key keeps the field's current value.
		peigName = mappedObject.getByteArray("peigName", peigName);
		peigType = mappedObject.getByteArray("peigType", peigType);
		peigColor = mappedObject.getByteArray("peigColor", peigColor);
		peigSkin = mappedObject.getByteArray("peigSkin", peigSkin);
	}
}
