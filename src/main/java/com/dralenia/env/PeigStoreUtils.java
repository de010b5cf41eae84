package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.util.serial.Serializer;

/**
 * Loads and stores Mapable objects as text files of a PeigStoreDisc.
 */
public class PeigStoreUtils {

    /**
     * Returns null when the file is absent or does not hold an object of the type.
     */
    public static <T> T load(String path, Class<T> type, PeigStoreDisc disc) {
        String text = disc.readTxtFile(path);
        if (text == null) {
            return null;
        }
        return Serializer.deserialize(text, type);
    }

    public static boolean store(String path, Mapable object, PeigStoreDisc disc) {
        return disc.secureWriteTxtFile(path, Serializer.serialize(object)) == 1;
    }

    public static boolean exists(String path, PeigStoreDisc disc) {
        return disc.ExistsFile(path);
    }

    public static boolean delete(String path, PeigStoreDisc disc) {
        return disc.deleteFile(path);
    }
}
