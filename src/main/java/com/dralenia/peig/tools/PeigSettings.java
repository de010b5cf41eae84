/*
 * Holds the device's PEIG identity (name, type, colour) and a USB flag, and can refresh them from
 * a JSON settings file on the attached disc. The constructor seeds a default identity whose type
 * describes the current device. loadSettings then replaces that identity with the stored one and
 * recomputes the type for the current device. The setters edit the identity in place, creating an
 * empty one when it is null.
 */
package com.dralenia.peig.tools;

import com.dralenia.common.log.Log;
import com.dralenia.env.Build;
import com.dralenia.env.Color;
import com.dralenia.env.DeviceIdentification;
import com.dralenia.env.PeigStoreDiscPC;
import com.dralenia.peig_core.PeigCorePeigId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Serializable;

/**
 * Contains selected PEIG Settings values that are loaded from a JSON file in the data directory
 *
 */
@Deprecated
public class PeigSettings implements Serializable {

    private PeigCorePeigId peigCorePeigId = null;

    private boolean isUsb = false;

    private PeigStoreDiscPC disc;
    public PeigSettings() {
        peigCorePeigId = new PeigCorePeigId();
        var di = DeviceIdentification.newInstance();
        di.setManufacturer(Build.MANUFACTURER);
        di.setModel(Build.MODEL);
        di.setProduct(Build.PRODUCT);
        // isUsb is still false here, so a new instance's type always describes a non-USB device.
        di.setUsb(isUsb);
        peigCorePeigId.setPeigType(di.stringValue());
        // Default colour 0x7C7C7C, the same value as Constants.GRAY.
        Color color = new Color(0x7C7C7C);
        peigCorePeigId.setPeigColor(color);
    }
    public static PeigSettings newInstance(PeigStoreDiscPC disc){
        PeigSettings pgs = new PeigSettings();
        pgs.setDisc(disc);
        return pgs;
    }

    public void setDisc(PeigStoreDiscPC disc){
        this.disc = disc;
    }

    public void loadSettings(){

        File path = new File (disc.getPeigParams().getDataPath());
        if(!path.exists()){
            path.mkdirs();
        }
        // Read or parse failures are only logged, leaving the current identity untouched.
        try {
            String s = disc.readTxtFile(disc.getPeigParams().getPeigSettingsFileFullName());
            Gson gson = new GsonBuilder().serializeNulls().create();
            try {
                PeigSettings settings = gson.fromJson(s, PeigSettings.class);
                if(settings!=null) {
                    setPeigCorePeigId(settings.getPeigCorePeigId());
                    // If the stored identity is null, setIsUsb creates an empty one, so the type
                    // assignment below still has an object to write to.
                    setIsUsb(settings.isUsb);

                    //adjust peig type to current environment
                    var di = DeviceIdentification.newInstance();
                    // The stored type is discarded: it is rebuilt from the current build values
                    // and the loaded USB flag.
                    di.setManufacturer(Build.MANUFACTURER);
                    di.setModel(Build.MODEL);
                    di.setProduct(Build.PRODUCT);
                    di.setUsb(isUsb);
                    peigCorePeigId.setPeigType(di.stringValue());
                }
            } catch (Exception e) {
                Log.v(getClass().getSimpleName(),"" ,e );
            }
        } catch (Exception e) {
            Log.v(getClass().getSimpleName(),"" ,e );
        }

    }

    public PeigCorePeigId getPeigCorePeigId() {
        return peigCorePeigId;
    }

    public void setPeigCorePeigId(PeigCorePeigId peigCorePeigId) {
        this.peigCorePeigId = peigCorePeigId;
    }

    public void setName(String name){
        if (peigCorePeigId == null) {
            peigCorePeigId = new PeigCorePeigId();
        }
        peigCorePeigId.setPeigName(name);
    }

    public void setType(String type){
        if (peigCorePeigId == null) {
            peigCorePeigId = new PeigCorePeigId();
        }
        peigCorePeigId.setPeigType(type);
    }

    public void setColor(Color value){
        if (peigCorePeigId == null) {
            peigCorePeigId = new PeigCorePeigId();
        }
        peigCorePeigId.setPeigColor(value);
    }

    /**
     * Only the flag changes; the identity's type is not recomputed until the next loadSettings.
     */
    public void setIsUsb(boolean value){
        if (peigCorePeigId == null) {
            peigCorePeigId = new PeigCorePeigId();
        }
        isUsb = value;
    }
    public boolean getIsUsb(){
        return isUsb;
    }
}
