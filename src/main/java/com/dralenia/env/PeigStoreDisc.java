package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.peig_core.PeigCoreConstants;
import com.dralenia.util.CoreUtils;
import com.dralenia.util.encoding.Base64;
import com.dralenia.util.serial.Serializer;

import java.nio.charset.StandardCharsets;

/**
 * File storage of the data directory. A platform supplies the file access; the identity store
 * format is common: the first line holds the base64 digest (method PeigSaveLoad.hashMethod) of the
 * rest, which is the serialized PeigSaveLoad.
 */
public abstract class PeigStoreDisc {

    private static final String TAG = "PeigStoreDisc";

    /**
     * Suffix of the backup written beside a file by secureWriteTxtFile.
     */
    protected static final String BACKUP_SUFFIX = ".sec";

    public abstract PEIG_buildParams getPeigParams();

    public abstract byte[] getTokenIdentification();

    public abstract boolean ExistsFile(String fileName);

    /**
     * Removes the file and its ".sec" backup; true when the file itself was removed.
     */
    public abstract boolean deleteFile(String fileName);

    /**
     * Returns the text of the file, of its ".sec" backup when the file cannot be read, or null.
     */
    public abstract String readTxtFile(String fileName);

    /**
     * Writes the text to the file and to its ".sec" backup. Returns 1 on success, -1 otherwise.
     */
    public abstract int secureWriteTxtFile(String fileName, String text);

    /**
     * Writes the text to the file only. Returns 1 on success, -1 otherwise.
     */
    public abstract int writeFileTxt(String fileName, String text);

    public boolean ExistsAnyFile(String fileName, String fileName2) {
        return ExistsFile(fileName) || ExistsFile(fileName2);
    }

    public String getActualStoreVersion() {
        return PeigCoreConstants.PEIG_MEMORY_RECORD_VERSION;
    }

    public String get31StoreVersion() {
        return PeigCoreConstants.PEIG_MEMORY_RECORD_OLD_VERSION31;
    }

    /**
     * Writes the store to fileName and, after delay milliseconds, the same text to fileName2.
     * Returns 1 when both are written, a negative value otherwise.
     */
    public int savePeig(PeigSaveLoad peigSave, String fileName, String fileName2, int delay) {
        String text;
        try {
            String data = Serializer.serialize(peigSave);
            byte[] digest = PeigCryptoServices.doDigest(data.getBytes(StandardCharsets.UTF_8), peigSave.hashMethod);
            text = Base64.encode(digest) + "\n" + data;
        } catch (Exception e) {
            Log.e(TAG, "PEIG store not serialized", e);
            return -1;
        }
        int status = writeFileTxt(fileName, text);
        if (status < 1) {
            return status;
        }
        CoreUtils.ThreadSleep(delay);
        return writeFileTxt(fileName2, text);
    }

    /**
     * Returns null when the file is absent or holds no store. hashOK tells whether the digest of
     * the file matches its content.
     */
    public PeigSaveLoad loadPeig(String fileName) {
        String text = readTxtFile(fileName);
        if (text == null) {
            return null;
        }
        int end = text.indexOf('\n');
        if (end < 0) {
            return null;
        }
        String digest = text.substring(0, end);
        String data = text.substring(end + 1);
        PeigSaveLoad result = Serializer.deserialize(data, PeigSaveLoad.class);
        if (result == null) {
            return null;
        }
        try {
            byte[] actual = PeigCryptoServices.doDigest(data.getBytes(StandardCharsets.UTF_8), result.hashMethod);
            result.hashOK = digest.equals(Base64.encode(actual));
        } catch (Exception e) {
            Log.e(TAG, "PEIG store digest not computed", e);
            result.hashOK = false;
        }
        if (!result.hashOK) {
            Log.w(TAG, "PEIG store digest mismatch: " + fileName);
        }
        return result;
    }
}
