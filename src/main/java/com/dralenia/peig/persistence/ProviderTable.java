/*
 * Deprecated table of ProviderVO rows kept in an ordered list and in an Index keyed by provider
 * name (the spID). Inserts append to the list, and updates replace in place, so the list order is
 * the stored and returned order. Lookups by name go through the Index, and visibility selection
 * scans the Index values. swap moves one provider next to another and marks the table changed.
 */
package com.dralenia.peig.persistence;

import com.dralenia.mapping.MappedObject;
import com.dralenia.persistence.Index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

@Deprecated
public class ProviderTable extends CN1PersistableTable<ProviderVO> {
	
	public static final String SPID_INDEX = "spid";
	public static final String VISIBILITY_INDEX = "visibility";
	
	/**
	 * List order is the persisted order; spidIndex must hold the same objects keyed by getName.
	 */
	private ArrayList<ProviderVO> providers = new ArrayList<ProviderVO>();

	private Index<ProviderVO> spidIndex = new Index<ProviderVO>();

	/**
	 * Not part of map, so the owner must set it after loading.
	 */
	private String fileName;
	
	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("providers", providers);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		Collection<ProviderVO> providersImport = mappedObject.getList("providers", ProviderVO.class, providers);
		for (ProviderVO provider : providersImport) {
			index(provider);
		}
	}

	private void index(ProviderVO provider) {
		this.providers.add(provider);
		spidIndex.put(provider.getName(), provider);
	}
	
	@Override
	protected ProviderVO updateAbs(ProviderVO provider) {
		// A new name is indexed and appended at the end; an existing one is replaced at its list
		// position so ordering survives updates.
		if(!spidIndex.exists(provider.getName())) {
			index(provider);
			return provider;
		}
		for(int i = 0; i < providers.size(); i++) {
			if(providers.get(i).getName().equals(
					provider.getName())) {
				providers.set(i, provider);
				break;
			}
		}
		return spidIndex.put(provider.getName(), provider);
	}

	@Override
	protected Collection<ProviderVO> deleteByAbs(String name, String value) {
		// Removes only the first provider with that name from the list, then wraps what
		// spidIndex.remove returned in a one-element list.
		for(ProviderVO p : providers) {
			if(p.getName().equals(value)) {
				providers.remove(p);
				break;
			}
		}
		Collection<ProviderVO> ret = new LinkedList<ProviderVO>();
		ret.add(spidIndex.remove(value));
		return ret;
	}

	@Override
	public ProviderVO getBy(String name, String value) {
		// Only SPID_INDEX is supported; any other index name yields null.
		if(name.equals(SPID_INDEX)) {
			return spidIndex.get(value);
		}
		return null;
	}

	@Override
	public boolean existsBy(String name, String value) {
		if(name.equals(SPID_INDEX)) {
			return spidIndex.exists(value);
		}
		return false;
	}

	@Override
	public Collection<ProviderVO> selectBy(String name, String value) {
		// Only VISIBILITY_INDEX is supported; other names return null rather than an empty
		// collection.
		if(name.equals(VISIBILITY_INDEX)) {
			// The value must be a decimal int such as "1" for VISIBLE, or parseInt throws
			// NumberFormatException. Order follows the Index values, not the providers list.
			int desired = Integer.parseInt(value);
			Collection<ProviderVO> ret = new LinkedList<ProviderVO>();
			for(ProviderVO provider : spidIndex.values()) {
				if(provider.getVisibility() == desired) {
					ret.add(provider);
				}
			}
			return ret;
		}
		return null;
	}

	@Override
	public Collection<ProviderVO> getAll() {
		// Returns the live list, so callers see and can change the table's order.
		return providers;
	}

	@Override
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Moves name1 next to name2 rather than exchanging them. With [A,B,C], swap(A,C) gives d=1 and
	 * [B,C,A], while swap(C,A) gives d=0 and [C,A,B]. Entries with null names are skipped when
	 * counting positions.
	 */
	public void swap(String name1, String name2) {
		ProviderVO src = spidIndex.get(name1);
		if(src == null)
			return;
		
		int index1 = 0;
		for(ProviderVO target : providers) {
			if(target.getName() == null)
				continue;
			if(target.getName().equals(name1)) 
				break;
			index1++;
		}

		int index2 = 0;
		for(ProviderVO target : providers) {
			if(target.getName() == null)
				continue;
			if(target.getName().equals(name2)) 
				break;
			index2++;
		}

		providers.remove(src);
		int d = 1;
		if(index1 > index2) {
			d = 0;
		}

		int i = 0;
		for(ProviderVO target : providers) {
			if(target.getName() == null)
				continue;
			
			if(target.getName().equals(name2)) {
				d = d + i;
				providers.add(d, src);
				// setChange is inherited and marks the table as modified after the move.
				setChange();
				return;
			}
			i++;
		}
		// At index 0.
		providers.add(0, src);
		setChange();
	}
	
}
