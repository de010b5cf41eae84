package com.dralenia.persistence;

import java.util.Collection;

/**
 * Table of objects looked up by a named attribute.
 */
public interface Table<T> {

	T update(T object);

	boolean update(Collection<T> objects);

	Collection<T> deleteBy(String name, String value);

	T getBy(String name, String value);

	boolean existsBy(String name, String value);

	Collection<T> selectBy(String name, String value);

	Collection<T> getAll();
}
