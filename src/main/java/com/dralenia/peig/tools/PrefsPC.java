package com.dralenia.peig.tools;

import com.dralenia.env.Prefs;
import com.dralenia.util.serial.Serializer;

/**
 * Prefs of the PC, stored serialized in the new settings file of the data directory
 * (PeigApplication.getPrefs reads it). The disc is set right after loading or creating.
 */
public class PrefsPC extends Prefs {

    public PrefsPC() {
    }

    /**
     * Writes the whole prefs, each setter of a persisted option calls it.
     */
    @Override
    public void saveSettings() {
        disc.secureWriteTxtFile(disc.getPeigParams().getPeigNewSettingsFileFullName(), Serializer.serialize(this));
    }
}
