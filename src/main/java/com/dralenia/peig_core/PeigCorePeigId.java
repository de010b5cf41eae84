package com.dralenia.peig_core;

import com.dralenia.env.Color;

import java.io.Serializable;

/**
 * Name, colour and type of this PEIG as shown to the AIMs (the content of iface MgmtPeigType).
 * PeigSettings keeps one and writes it with Gson, so the field names are part of the settings
 * file.
 */
public class PeigCorePeigId implements Serializable {
	private static final long serialVersionUID = 2718452039375846107L;

	private String peigName = null;
	private String peigType = null;
	private Color peigColor = null;

	public String getPeigName() {
		return peigName;
	}

	public void setPeigName(String peigName) {
		this.peigName = peigName;
	}

	public void setPeigType(String peigType) {
		this.peigType = peigType;
	}

	public Color getPeigColor() {
		return peigColor;
	}

	public void setPeigColor(Color peigColor) {
		this.peigColor = peigColor;
	}
}
