/*
 * Persistable table base whose row comparison delegates to equals on prev, which must be non-null.
 */
package com.dralenia.peig.persistence;

import com.dralenia.persistence.PersistableTable;

public abstract class CN1PersistableTable<T> extends PersistableTable<T>{

	@Override
	protected boolean areEqual(T prev, T next) {
		return prev.equals(next);
	}
	
}
