package com.dralenia.mapping;

/**
 * Object that Serializer can write to and read from a MappedObject.
 */
public interface Mapable {

	void map(MappedObject mappedObject);

	void unmap(MappedObject mappedObject);
}
