package com.dralenia.peig_core.local_factor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Export of a picture board: its id and the (hash, image) pairs in board order.
 */
public class PeigLocalFactorBackupData {

	/**
	 * One picture of the board: its hash and its image data.
	 */
	public interface Pair {
		byte[] getHash();

		byte[] getValue();
	}

	private final String id;
	private final List<Pair> data = new ArrayList<>();

	public PeigLocalFactorBackupData(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Collection<Pair> getData() {
		return data;
	}

	public void add(Pair pair) {
		data.add(pair);
	}
}
