package com.dralenia.util.serial;

import com.dralenia.common.log.Log;
import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;
import com.google.gson.JsonParser;

/**
 * Turns a Mapable tree into text (JSON) and back.
 */
public final class Serializer {

	private static final String TAG = "Serializer";

	private Serializer() {
	}

	public static String serialize(Mapable object) {
		return MappedObject.toJson(object).toString();
	}

	/**
	 * @return the object, or null when the text is no serialized object of the type
	 */
	public static <T> T deserialize(String text, Class<T> type) {
		if (text == null) {
			return null;
		}
		try {
			return MappedObject.fromJson(JsonParser.parseString(text).getAsJsonObject(), type);
		} catch (RuntimeException e) {
			Log.d(TAG, "Cannot deserialize " + type.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}
}
