/*
 * Holds the global language, USB dialog and notification settings and persists them as JSON
 * through the attached disc. newInstance or setDisc must supply the disc before loadSettings or
 * saveSettings is called, and both create the data directory if it is absent. Loading parses the
 * file into a temporary instance and copies its values across, while saving writes this object's
 * fields.
 */
package com.dralenia.peig.tools;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.common.log.ExceptionListener;
import com.dralenia.common.log.Log;
import com.dralenia.env.PeigStoreDiscPC;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Serializable;

/**
 * Contains selected global PEIG Settings values that are stored as JSON in the data directory
 *
 */
@Deprecated
public class PeigGlobalSettings implements Serializable {
    private String language = null;
    private boolean isUsbDialogAllowed = true;
    /**
     * Transient, so Gson leaves it out of the JSON; a parsed instance has no disc and is only read
     * for its values.
     */
    private transient PeigStoreDiscPC disc;
    /**
     * When the JSON has no notification entry, this initializer leaves "0" in place, because Gson
     * builds the instance through this class's no-arg constructor.
     */
    private String notification = String.valueOf(0);

    public void setDisc(PeigStoreDiscPC disc){
        this.disc = disc;
    }

    public static PeigGlobalSettings newInstance(PeigStoreDiscPC disc){
        PeigGlobalSettings pgs = new PeigGlobalSettings();
        pgs.setDisc(disc);
        return pgs;
    }
    public void deleteSettings(){
    }
    public void loadSettings(){

        File path = new File (disc.getPeigParams().getDataPath());
        if(!path.exists()){
            path.mkdirs();
        }

        // Read and parse errors are only logged, so on failure the current values stay as they
        // were.
        try {
            String s = disc.readTxtFile(disc.getPeigParams().getPeigGlobalSettingsFileFullName());
            Gson gson = new GsonBuilder().serializeNulls().create();
            try {
                PeigGlobalSettings gsettings = gson.fromJson(s, PeigGlobalSettings.class);
                if(gsettings!=null) {
                    // setLanguage saves immediately, so it comes last: the file is rewritten with
                    // the loaded values.
                    setIsUsbDialogAllowed(gsettings.getIsUsbDialogAllowed());
                    setNotification(gsettings.getNotification());
                    setLanguage(gsettings.getLanguage());
                }
            } catch (Exception e) {
                Log.v(getClass().getSimpleName(),"" ,e );
            }
        } catch (Exception e) {
            Log.v(getClass().getSimpleName(),"" ,e );
        }

    }
    public void saveSettings(){

        File path = new File (disc.getPeigParams().getDataPath());
        if(!path.exists()){
            path.mkdirs();
        }

        try {
            Gson gson = new Gson();
            disc.writeFileTxt(disc.getPeigParams().getPeigGlobalSettingsFileFullName(),gson.toJson(this));
        } catch (Exception e) {
            ExceptionListener.catchGeneralException(e);
        }

    }

    public String getLanguage() {
        return language;
    }

    /**
     * If setting the language on the resources throws, the exception is swallowed before the field
     * changes, so neither the value nor the file is updated.
     */
    public void setLanguage(String lang) {
        try {
            PeigApplication.getPeigRes().setLang(lang);
            this.language = lang;
            saveSettings();
        } catch (Exception ex) {
            //never mind
        }
    }

    public boolean getIsUsbDialogAllowed(){
        return isUsbDialogAllowed;
    }
    public void setIsUsbDialogAllowed(boolean b){
        isUsbDialogAllowed = b;
    }
    public String getNotification() {
        return notification;
    }
    public void setNotification(String notification) {
        this.notification = notification;
    }
}
