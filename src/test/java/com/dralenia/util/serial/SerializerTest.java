/*
 * Round-trips a Mapable tree through Serializer text and checks the defaults given for absent keys
 * and the null returned for unparseable input. Node.map writes each field under a key and unmap
 * reads the same keys back, so the two must list the same names.
 */
package com.dralenia.util.serial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SerializerTest {

	static class Node implements Mapable {
		String name;
		long time;
		boolean flag;
		byte[] data;
		Node child;
		List<Node> children = new ArrayList<Node>();
		List<String> tags;

		@Override
		public void map(MappedObject m) {
			m.add("name", name);
			m.add("time", time);
			m.add("flag", flag);
			m.add("data", data);
			m.add("child", child);
			m.add("children", children);
			m.add("tags", tags);
		}

		@Override
		public void unmap(MappedObject m) {
			name = m.getString("name");
			// A default of -1 tells an absent key from a stored 0, which the empty-object test
			// relies on.
			time = m.getLong("time", -1);
			flag = m.getBoolean("flag", false);
			data = m.getByteArray("data");
			child = m.getObject("child", Node.class, null);
			// An absent children key gives an empty list, while tags has no default and stays
			// null.
			children = m.getList("children", Node.class, new ArrayList<Node>());
			tags = m.getList("tags", String.class);
		}
	}

	@Test
	void nestedTreeSurvivesTextAndBack() {
		Node leaf = new Node();
		leaf.name = "leaf";
		leaf.data = new byte[] { 0, -1, 127 };
		Node root = new Node();
		// The quotes here and the & in a tag check that the text form escapes them.
		root.name = "root \"quoted\"";
		// Long.MAX_VALUE checks that a long comes back without loss.
		root.time = Long.MAX_VALUE;
		root.flag = true;
		root.child = leaf;
		root.children.add(leaf);
		// A bare Node in the list must come back with a null name.
		root.children.add(new Node());
		root.tags = Arrays.asList("a", "b&c");

		Node back = Serializer.deserialize(Serializer.serialize(root), Node.class);

		assertEquals(root.name, back.name);
		assertEquals(Long.MAX_VALUE, back.time);
		assertTrue(back.flag);
		assertArrayEquals(leaf.data, back.child.data);
		assertEquals(2, back.children.size());
		assertEquals("leaf", back.children.get(0).name);
		assertNull(back.children.get(1).name);
		assertEquals(root.tags, back.tags);
	}

	@Test
	void absentKeysGiveDefaultsAndGarbageGivesNull() {
		Node empty = Serializer.deserialize("{}", Node.class);
		assertNull(empty.name);
		assertEquals(-1, empty.time);
		assertFalse(empty.flag);
		assertNull(empty.child);
		assertTrue(empty.children.isEmpty());
		assertNull(empty.tags);

		MappedObject m = new MappedObject();
		// getInt returns a boxed value, which intValue unboxes for the comparison.
		assertEquals(7, m.getInt("x", 7).intValue());
		assertEquals("d", m.getString("x", "d"));
		assertArrayEquals(new byte[] { 1 }, m.getByteArray("x", new byte[] { 1 }));

		// Text that is not a serialized object, and null, both give null rather than an exception.
		assertNull(Serializer.deserialize("not a serialized object", Node.class));
		assertNull(Serializer.deserialize(null, Node.class));
	}
}
