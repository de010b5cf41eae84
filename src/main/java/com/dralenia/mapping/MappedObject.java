/*
 * Wraps a Gson JsonObject that Mapable classes fill through the add overloads and read through the
 * typed getters. toJson and fromJson connect the two sides. toJson runs a value's map on a fresh
 * tree. fromJson builds an instance and runs unmap on the stored subtree, so nested objects and
 * lists recurse the same way. Null references, byte arrays and Mapable values add nothing, which
 * leaves the key absent so its getter returns the default.
 */
package com.dralenia.mapping;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Key/value tree of one Mapable object. Values are kept as JSON: byte arrays in base64, nested
 * Mapable objects as nested trees. Every getter returns its default when the key is absent.
 */
public class MappedObject {

	private final JsonObject json;

	public MappedObject() {
		this(new JsonObject());
	}

	/**
	 * The given JsonObject is held without copying, so later adds change the caller's object too.
	 */
	public MappedObject(JsonObject json) {
		this.json = json;
	}

	public JsonObject getJson() {
		return json;
	}

	public void add(String key, String value) {
		if (value != null) {
			json.addProperty(key, value);
		}
	}

	/**
	 * Primitives are always stored. Adding a key again replaces its earlier value.
	 */
	public void add(String key, int value) {
		json.addProperty(key, value);
	}

	public void add(String key, long value) {
		json.addProperty(key, value);
	}

	public void add(String key, boolean value) {
		json.addProperty(key, value);
	}

	public void add(String key, byte[] value) {
		if (value != null) {
			// Standard base64 is used, so the bytes {1, 2, 3} are stored as "AQID".
			json.addProperty(key, Base64.getEncoder().encodeToString(value));
		}
	}

	public void add(String key, Mapable value) {
		if (value != null) {
			json.add(key, toJson(value));
		}
	}

	/**
	 * Adds a list of Mapable objects or of strings.
	 */
	public void add(String key, List<?> value) {
		if (value == null) {
			return;
		}
		JsonArray array = new JsonArray();
		for (Object item : value) {
			// A null item is kept as JSON null so that positions survive, and getList turns it
			// back into null.
			if (item == null) {
				array.add(JsonNull.INSTANCE);
			} else if (item instanceof Mapable) {
				array.add(toJson((Mapable) item));
			} else {
				// Any other item is stored as its text. An Integer 5 becomes "5" and can be read
				// back only as a String.
				array.add(new JsonPrimitive(item.toString()));
			}
		}
		json.add(key, array);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String dflt) {
		JsonElement e = json.get(key);
		// A stored JSON null counts the same as an absent key.
		return e == null || e.isJsonNull() ? dflt : e.getAsString();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	/**
	 * Returns a boxed Integer, which getInt(key) unboxes with the default 0.
	 */
	public Integer getInt(String key, int dflt) {
		JsonElement e = json.get(key);
		return e == null || e.isJsonNull() ? dflt : e.getAsInt();
	}

	public long getLong(String key, long dflt) {
		JsonElement e = json.get(key);
		return e == null || e.isJsonNull() ? dflt : e.getAsLong();
	}

	public boolean getBoolean(String key, boolean dflt) {
		JsonElement e = json.get(key);
		return e == null || e.isJsonNull() ? dflt : e.getAsBoolean();
	}

	public byte[] getByteArray(String key) {
		return getByteArray(key, null);
	}

	public byte[] getByteArray(String key, byte[] dflt) {
		String value = getString(key, null);
		// Invalid base64 text makes the decoder throw IllegalArgumentException rather than return
		// the default.
		return value == null ? dflt : Base64.getDecoder().decode(value);
	}

	public <T> T getObject(String key, Class<T> type, T dflt) {
		JsonElement e = json.get(key);
		return e == null || e.isJsonNull() ? dflt : fromJson(e, type);
	}

	public <T> List<T> getList(String key, Class<T> type) {
		return getList(key, type, null);
	}

	public <T> List<T> getList(String key, Class<T> type, List<T> dflt) {
		JsonElement e = json.get(key);
		// A key holding anything other than an array also yields the default.
		if (e == null || !e.isJsonArray()) {
			return dflt;
		}
		List<T> list = new ArrayList<T>();
		for (JsonElement item : e.getAsJsonArray()) {
			list.add(item.isJsonNull() ? null : fromJson(item, type));
		}
		return list;
	}

	public static JsonObject toJson(Mapable value) {
		MappedObject mappedObject = new MappedObject();
		value.map(mappedObject);
		return mappedObject.json;
	}

	/**
	 * Makes an object of the given type from its tree: a string as it is, a Mapable through its
	 * no-argument constructor and unmap.
	 */
	public static <T> T fromJson(JsonElement e, Class<T> type) {
		// Strings take this shortcut because they have no Mapable form, so lists stored as strings
		// read back through getList(key, String.class).
		if (type == String.class) {
			return type.cast(e.getAsString());
		}
		try {
			// setAccessible lets a private no-argument constructor be used. A type without one
			// fails with NoSuchMethodException, which is rethrown as IllegalArgumentException.
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			// The new instance is then cast to Mapable and filled from the element. A class that
			// does not implement Mapable fails here with ClassCastException, which is not wrapped.
			T object = constructor.newInstance();
			((Mapable) object).unmap(new MappedObject(e.getAsJsonObject()));
			return object;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("Cannot create " + type.getName(), ex);
		}
	}
}
