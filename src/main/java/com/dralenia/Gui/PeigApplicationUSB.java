/*
 * Maps a data path to the name of the removable storage device whose root directory contains it,
 * using a shared static detector and a static cache keyed by absolute path. invokeDriveDetector
 * must run before getVolumeUUID, because the detector field starts null. The detector is created
 * on the first call, together with a listener that only logs drive events.
 */
package com.dralenia.Gui;

import com.dralenia.common.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.samuelcampos.usbdrivedectector.USBDeviceDetectorManager;
import net.samuelcampos.usbdrivedectector.USBStorageDevice;
import net.samuelcampos.usbdrivedectector.events.IUSBDriveListener;
import net.samuelcampos.usbdrivedectector.events.USBStorageEvent;

public class PeigApplicationUSB {

    private final static String TAG = PeigApplicationUSB.class.getSimpleName();
    /**
     * Shared by all callers, and filled only by matches from the second scan in getVolumeUUID.
     */
    private static HashMap<String,String> CacheVolumeUUID = new HashMap<String,String>();  
    protected static USBDeviceDetectorManager driveDetector = null;
    public static class DriveDetectorImpl implements IUSBDriveListener {
        String currentRelativePath = PeigApplicationUtils.getCurrentRelativePath();
        ArrayList<USBStorageDevice> bufferedConnectedDevice = new ArrayList<USBStorageDevice>();
        private DriveDetectorImpl() {
        }


        @Override
        public void usbDriveEvent(USBStorageEvent event) {
            Log.d(DriveDetectorImpl.class.getSimpleName(),"USB Drive event: "+ event);
        }
    }
    public static String getVolumeUUID(String dataPath) {
        Log.v(TAG, "Get volume UUID: " + dataPath);
        File f = new File(dataPath).getAbsoluteFile();
        String path = f.getAbsolutePath();
        // A cached path returns its stored name without querying any device.
        if (CacheVolumeUUID.containsKey(path)) {
            return CacheVolumeUUID.get(path);
        } else {
            List<USBStorageDevice> RemoveableDevices = driveDetector.getRemovableDevices();
            for(USBStorageDevice device: RemoveableDevices) {
                // Matches by path prefix. For example, /media/stick/data matches a device rooted
                // at /media/stick, and this first-scan match is returned without caching.
                if (path.startsWith(device.getRootDirectory().getPath())) {
                    return device.getDeviceName();
                }
            }

            // A fresh device list, minus each device from the first list, leaves only devices that
            // appear in the second query. Only matches among those are cached.
            List<USBStorageDevice> devices = driveDetector.getRemovableDevices();
            for(USBStorageDevice device: RemoveableDevices) {
                devices.remove(device);
            }
            for(USBStorageDevice device: devices) {
                if (path.startsWith(device.getRootDirectory().getPath())) {
                    CacheVolumeUUID.put(path, device.getDeviceName());
                    return device.getDeviceName();
                }
            }
        }
        // An empty string means no removable device root was a prefix of the path.
        return "";
    }
    static void invokeDriveDetector() {
         // Repeated calls keep the first detector and add no further listener.
         if (driveDetector == null){
            driveDetector = new USBDeviceDetectorManager();
            DriveDetectorImpl usbDriveListener = new DriveDetectorImpl();
            driveDetector.addDriveListener(usbDriveListener);
        }
    }

}
