/*
 * Deprecated contract for provider storage keyed by spId, covering lookup, insert-or-update,
 * deletion, per-provider images, listing, wiping, and access to the ProviderTable.
 */
package com.dralenia.peig.persistence;

import java.util.List;

@Deprecated
public interface IPeigPersistence {

	public ProviderVO getProviderBySpId(String spId);
	
	public int getProviderHistoryLastId();
	
	public void deleteProviderBySpId(String spId);

	public void insertOrUpdate(ProviderVO provider);
	
	public void wipeData();

	public byte[] getProviderImage(String spId);
	
	public void setProviderImage(String spId, byte[] image);

	public List<ProviderVO> getAllProviders();
	
	public ProviderTable getProviderTable();
	
}
