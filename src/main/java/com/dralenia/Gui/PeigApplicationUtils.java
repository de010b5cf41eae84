package com.dralenia.Gui;

import com.dralenia.common.log.Log;
import com.dralenia.env.PEIG_buildParams;
import com.dralenia.env.PeigStoreDiscPC;
import com.dralenia.tools.CommonSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import oshi.SystemInfo;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HWPartition;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.hardware.UsbDevice;
import oshi.hardware.platform.mac.MacUsbDevice;
import oshi.software.os.OperatingSystem;
import oshi.util.FormatUtil;

/**
 * Utility functions for Dralenia PEIG application.
 */
public class PeigApplicationUtils {

	private final static String TAG = PeigApplicationUtils.class.getSimpleName();

	/*
	 * Uses OSHI to get information about OS, Disks and USB devices
	 */
	static public void printOSHI(){
		SystemInfo si = new SystemInfo();
		HardwareAbstractionLayer hal = si.getHardware();
		OperatingSystem os = si.getOperatingSystem();
		Log.v("OSHI", "OperatingSystem "+ os);
		printDisks(hal.getDiskStores());
		printUsbDevices(hal.getUsbDevices(true));
	}



	private static void printDisks(List<HWDiskStore> diskStores) {
		Log.v("OSHI","Disks:");
		for (HWDiskStore disk : diskStores) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			// Drives with neither reads nor writes show "?" for every counter instead of zeros.
			boolean readwrite = disk.getReads() > 0 || disk.getWrites() > 0;
			ps.format(" %s: (model: %s - S/N: %s) size: %s, reads: %s (%s), writes: %s (%s), xfer: %s ms%n",
					disk.getName(), disk.getModel(), disk.getSerial(),
					disk.getSize() > 0 ? FormatUtil.formatBytesDecimal(disk.getSize()) : "?",
					readwrite ? disk.getReads() : "?",
					readwrite ? FormatUtil.formatBytes(disk.getReadBytes()) : "?",
					readwrite ? disk.getWrites() : "?",
					readwrite ? FormatUtil.formatBytes(disk.getWriteBytes()) : "?",
					readwrite ? disk.getTransferTime() : "?");
			Log.v("OSHI", new String(baos.toByteArray(), StandardCharsets.UTF_8));

			List<HWPartition> partitions = disk.getPartitions();
			// Some disks report no partition list, and those are skipped.
			if (partitions == null) {
				continue;
			}
			for (HWPartition part : partitions) {
				baos = new ByteArrayOutputStream();
				ps = new PrintStream(baos);
				ps.format(" |-- %s: %s (%s) Maj:Min=%d:%d, size: %s%s%n", part.getIdentification(), part.getName(),
						part.getType(), Integer.valueOf(part.getMajor()), Integer.valueOf(part.getMinor()),
						FormatUtil.formatBytesDecimal(part.getSize()),
						part.getMountPoint().isEmpty() ? "" : " @ " + part.getMountPoint());
				Log.v("OSHI", new String(baos.toByteArray(), StandardCharsets.UTF_8));
				Log.v("OSHI", " |-- UUID " + part.getUuid());
			}
		}
	}

	private static void printUsbDevices(List<UsbDevice> usbDevices) {
		Log.v("OSHI","USB Devices:");
		for (UsbDevice usbDevice : usbDevices) {
			Log.v("OSHI",usbDevice.toString());
			// Top-level devices are logged through toString(). Their children are logged
			// recursively, one line per device.
			for (UsbDevice d : usbDevice.getConnectedDevices()) {
				printUsbDevice(d);
			}
		}
	}

	private static void printUsbDevice(UsbDevice device) {
		Log.v("OSHI", device.getName() + " (" + device.getVendor() + ") [S/N " + device.getSerialNumber() + "] - "
				+ device.getVendorId() + "/" + device.getProductId());
	    // The BSD name exists only on the macOS implementation.
	    if (device instanceof MacUsbDevice) {
	        MacUsbDevice MacDevice = (MacUsbDevice) device;
	        Log.v("OSHI", "   |-- Unique device ID "+ MacDevice.getUniqueDeviceId());
	    }
		for (UsbDevice d : device.getConnectedDevices()) {
			printUsbDevice(d);
		}
	}

    /**
     * Short OS string
     */
    public static String getOSType() {
        String osType; 
        // The first match wins. The result is one of "win", "mac", "unix" or "unknown", which are
        // the values checkOSType() expects.
        if (CommonSystem.isWindows()) {
            osType = "win";
        }else if (CommonSystem.isMac()) {
            osType = "mac";
        }else if (CommonSystem.isUnix()) {
            osType = "unix";
        }else{
            osType = "unknown";
        }
        return osType;
    }

    /**
     * Check if the OS type we are running on is the given one.
     *
     * @param type verified OS type 
     *
     * @return true if the current OS type equals the tested type
     */
    public static boolean checkOSType(String type) {
        // The comparison is exact and case-sensitive, so "Win" never matches.
        return getOSType().equals(type);
    }

		/**
		 * Returns the complete path to the program file.
		 *
		 * @return complete path to program
		 */
    public static String getJarPath() {
			try {
				// The code-source path is URL-encoded, with a space as "%20", so it is decoded
				// into a file path. UTF-8 is a required charset, so the catch returns "" only in
				// theory.
				return java.net.URLDecoder.decode(PeigApplication.class.getProtectionDomain().getCodeSource().getLocation().getPath(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.v(TAG,"",e);
				return "";
		}
    }
    /**
     * Returns program directory name
     *
     * @return program directory name
     */
    public static String getJarDir(){
    	File f = new File(getJarPath());
    	// Returns null when the path has no parent, for example when getJarPath() returned "".
    	return f.getParent();
    }

    /**
     * Check if peig is installed - if peig init is requested (the data directory is then created)
     * or if file <app_path>/peig exists for a non-USB data path
     *
     * @param buildParams pointer on buildParams object
     *
     * @return true if peig exist otherwise false
     *
     */
    static boolean isPeigInstalled(PEIG_buildParams buildParams) {
        // When init is requested, the data directory is created and the installation counts as
        // present without any further check.
        if (PeigApplication.getConfiguration().isPeigInit() == true) {
            try {
                File d = new File(buildParams.getDataPath());
                d.mkdirs();
            } catch (Exception e) {
                Log.v(TAG, "", e);
            }
        }
        boolean isInstalled = PeigApplication.getConfiguration().isPeigInit();
        boolean isGlobalConfig = false;
        final PeigStoreDiscPC disc = new PeigStoreDiscPC(buildParams);
        // Otherwise a marker file named "peig" beside the program file decides the result. For
        // "/opt/app/peig.jar" that marker is "/opt/app/peig".
        if (isInstalled == false && isPathUsb(buildParams.getDataPath()) == false) {
            String path = PeigApplicationUtils.getJarDir() + File.separator + "peig";
            Log.v(TAG, "Path to peig file: " + path);
            isInstalled = disc.readTxtFile(path) != null; // check if it is installed locally
            isGlobalConfig = true;
        }
        Log.v(TAG, "Result installed: " + isInstalled);
        return isInstalled;
    }

    // USB path detection is not implemented; always reports a non-USB path
    static boolean isPathUsb(String dataPath) {
        Log.v(TAG,"Checking USB path: "+dataPath);
        // Because this is always false, the marker check always runs when init was not requested.
        return false;
    }
    static String getCurrentRelativePath(){
        // An empty path resolves against the working directory at the time of the call.
        Path currentRelativePath = Paths.get("");
        return currentRelativePath.toAbsolutePath().toString();
    }
}
