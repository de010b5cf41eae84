/*
 * Describes a device and converts it to and from a "##"-separated list of key=value pairs, such as
 * manufacturer=X##model=Y##product=Z##usb=no##os=O. Manufacturer, model, product, device type and
 * USB state belong to each instance. The OS flags and the build version and number are static, so
 * every instance reads and writes the same values. newInstance(String) clears that shared state,
 * then parses the text; when no os key is present it infers the OS from manufacturer and device
 * type. stringValue rebuilds the os entry from the flags as they are at that moment, not from the
 * parsed text.
 */
package com.dralenia.env;

import com.dralenia.peig_core.enums.PeigType;

import java.util.StringTokenizer;

/**
 * The class represents information about a device: manufacturer, model,
 * product, device type, USB connection and operating system. Object serializes
 * itself to a "##" delimited key=value string and can be restored from it. OS
 * information is parsed from the "os" key or, when missing, derived from
 * manufacturer and device type data.
 */
public class DeviceIdentification {

	private static final String DELIMITER = "##";
	private String manufacturer;
	private String model;
	private String product;
	private String devicetype = null;
	private String usb = "no";

	/**
	 * Last OS text written by serializeOS or read from input; each serialize call overwrites it
	 * from the flags.
	 */
	private String os = "null";
	private boolean parsedOs = false;

	/**
	 * Shared by all instances, so any setter or parse changes what every other instance reports
	 * and serializes.
	 */
	private static String BuildVersion = null;
	private static String BuildNumber = null;
	private static boolean Windows = false;
	private static boolean tsWindows = false;
	private static boolean Mac = false;
	private static boolean iOS = false;
	private static boolean Android = false;
	private static boolean Unix = false;
	private static boolean Unknown = true;

	/**
	 * Clears the shared flags first so OS data from an earlier parse cannot carry over. The
	 * constructor runs before deserialize, so it sees only the cleared state.
	 */
	public static DeviceIdentification newInstance(String input) {
		reset();
		DeviceIdentification deviceIdentification = new DeviceIdentification();
		deviceIdentification.deserialize(input);
		return deviceIdentification;
	}

	/**
	 * Does not reset, so the new object reflects whatever OS flags and build data were set last.
	 */
	public static DeviceIdentification newInstance() {
		return new DeviceIdentification();
	}

	protected static void reset() {
		BuildNumber = null;
		BuildVersion = null;
		Android = false;
		iOS = false;
		Windows = false;
		tsWindows = false;
		Mac = false;
		Unix = false;
		Unknown = true;
	}

	/**
	 * Creates new instance of Device identification, containing information
	 * about device model. Using for serialization or deserialization purpose.
	 */
	private DeviceIdentification() {
		// Writes into a discarded buffer only to set os from the current static flags.
		serializeOS(new StringBuffer());
	}

	private void serializeManufacter(StringBuffer sb, String value) {
		sb.append("manufacturer=");
		sb.append(value);
	}

	private void serializeModel(StringBuffer sb, String value) {
		sb.append("model=");
		sb.append(value);
	}

	private void serializeProduct(StringBuffer sb, String value) {
		sb.append("product=");
		sb.append(value);
	}

	private void serializeDeviceType(StringBuffer sb, String value) {
		sb.append("devicetype=");
		sb.append(value);
	}

	private void serializeUsb(StringBuffer sb, String value) {
		sb.append("usb=");
		sb.append(value);
	}

	private void serializeOS(StringBuffer sb) {
		// The setters keep at most one OS flag true, so this chain picks that flag and falls back
		// to UNKNOWN's value when none is set.
		if (tsWindows)
			os = PeigType.PT_TS_WINDOWS.getValue();
		else if (Windows)
			os = PeigType.PT_WINDOWS.getValue();
		else if (Mac)
			os = PeigType.PT_OSX.getValue();
		else if (iOS)
			os = PeigType.PT_IOS.getValue();
		else if (Android)
			os = PeigType.PT_ANDROID.getValue();
		else if (Unix)
			os = PeigType.PT_UNIX.getValue();
		else
			os = String.valueOf(PeigType.UNKNOWN.getValue());
		sb.append("os=" + os);
	}

	/**
	 * Each build entry gets its own leading delimiter and is added only when set, so output after
	 * a parse without build keys omits both.
	 */
	private void serializeBuildVersionandNumber(StringBuffer sb) {
		if (BuildVersion != null)
			sb.append(DELIMITER).append("buildversion=" + BuildVersion);
		if (BuildNumber != null)
			sb.append(DELIMITER).append("buildnumber=" + BuildNumber);
	}

	/**
	 * Example: manufacturer "Maker", model "M1", product "P", no device type, USB off and the
	 * Android flag set give manufacturer=Maker##model=M1##product=P##usb=no##os= followed by
	 * Android's PeigType value. A null field is written as the text null.
	 */
	private String serialize() {
		StringBuffer sb = new StringBuffer("");
		serializeManufacter(sb, this.manufacturer);
		sb.append(DELIMITER);
		
		serializeModel(sb, this.model);
		sb.append(DELIMITER);
		
		serializeProduct(sb, this.product);
		// devicetype is the only optional instance entry; when it is null, both its entry and its
		// delimiter are left out.
		if (devicetype != null) {
			sb.append(DELIMITER);
			serializeDeviceType(sb, devicetype);
		}
		sb.append(DELIMITER);
		serializeUsb(sb, usb);

		sb.append(DELIMITER);

		serializeOS(sb);
		serializeBuildVersionandNumber(sb);

		return sb.toString();
	}

	private void deserialize(String input) {
		if (input == null)
			return;

		// StringTokenizer treats each character of the delimiter as a separator, so a single '#'
		// also splits a token, and empty tokens between separators are skipped.
		StringTokenizer tokenizer = new StringTokenizer(input, DELIMITER);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			int ind = token.indexOf('=');
			// Tokens without '=' or starting with it are ignored. The value is everything after
			// the first '=', so it may itself contain '='. Unknown keys are ignored, and a
			// repeated key keeps its last value.
			if (ind > 0) {
				String key = token.substring(0, ind), value = token
						.substring(ind + 1);
				if (key.equals("manufacturer"))
					this.manufacturer = value;
				else if (key.equals("model"))
					this.model = value;
				else if (key.equals("product"))
					this.product = value;
				else if (key.equals("devicetype"))
					this.devicetype = value;
				else if (key.equals("usb")) {
					// Stored as given; isUsb counts only a case-insensitive "yes" as true.
					this.usb = value;
				} else if (key.equals("buildversion"))
					setBuildVersion(value);
				else if (key.equals("buildnumber"))
					setBuildNumber(value);
				else if (key.equals("os")) {
					// Text that matches no PeigType value still counts as parsed, so no inference
					// runs and the device stays Unknown.
					this.os = value;
					parsedOs = true;
					setOSType(value);
				}
			}
		}
		// without an "os" key the OS is derived from manufacturer/device type
		if (!parsedOs)
			setOSTypeCompatible();
	}

	/**
	 * Exact, case-sensitive match against the PeigType values, unlike the case-insensitive
	 * manufacturer checks below. setUnknown only raises Unknown and leaves the other flags as they
	 * are; newInstance(String) has already cleared them through reset.
	 */
	private void setOSType(String value) {
		if (value.equals(PeigType.PT_WINDOWS.getValue()))
			setWindows();
		else if (value.equals(PeigType.PT_TS_WINDOWS.getValue()))
			setTsWindows();
		else if (value.equals(PeigType.PT_OSX.getValue()))
			setMac();
		else if (value.equals(PeigType.PT_IOS.getValue()))
			setiOS();
		else if (value.equals(PeigType.PT_ANDROID.getValue()))
			setAndroid();
		else if (value.equals(PeigType.PT_UNIX.getValue()))
			setUnix();
		else
			setUnknown();
	}

	/**
	 * Manufacturer is checked first, so an "apple" phone becomes iOS. A phone or tablet device
	 * type means Android only when no manufacturer matches. If nothing matches, the flags stay as
	 * reset left them, which reports UNKNOWN.
	 */
	private void setOSTypeCompatible() {
		if (manufacturer != null
				&& manufacturer.equalsIgnoreCase(PeigType.PT_WINDOWS.getValue()))
			setWindows();
		else if (manufacturer != null
				&& manufacturer.equalsIgnoreCase(PeigType.PT_TS_WINDOWS
						.getValue()))
			setTsWindows();
		else if (manufacturer != null
				&& manufacturer.equalsIgnoreCase(PeigType.PT_OSX.getValue()))
			setMac();
		else if (manufacturer != null
				&& manufacturer.equalsIgnoreCase("apple"))
			setiOS();
		else if (manufacturer != null
				&& manufacturer.equalsIgnoreCase("unknown"))
			setUnknown();
		else if (devicetype != null
				&& (devicetype.equalsIgnoreCase("phone") || devicetype
						.equalsIgnoreCase("tablet")))
			setAndroid();
	}

	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * Set device manufacturer name.
	 * 
	 * @param manufacturer
	 */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	/**
	 * Set device model name.
	 * 
	 * @param model
	 */
	public void setModel(String model) {
		this.model = model;
	}

	public String getProduct() {
		return product;
	}

	/**
	 * Set device product name.
	 * 
	 * @param product
	 */
	public void setProduct(String product) {
		this.product = product;
	}

	public String getDevicetype() {
		return devicetype;
	}

	/**
	 * Set device type.
	 * 
	 * @param devicetype
	 */
	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	/**
	 * True if device is connected to USB
	 * 
	 * @param isUsb
	 */
	public void setUsb(boolean isUsb) {
		// Kept as text because the serialized form carries "yes" or "no".
		if (isUsb)
			this.usb = "yes";
		else
			this.usb = "no";
	}

	public boolean isUsb() {
		return usb.equalsIgnoreCase("yes");
	}

	public String stringValue() {
		return serialize();
	}

	public PeigType getOSType() {

		if (isTsWindows())
			return PeigType.PT_TS_WINDOWS;
		else if (isWindows())
			return PeigType.PT_WINDOWS;
		else if (isMac())
			return PeigType.PT_OSX;
		else if (isIOS())
			return PeigType.PT_IOS;
		else if (isAndroid())
			return PeigType.PT_ANDROID;
		else if (isUnix())
			return PeigType.PT_UNIX;
		else
			return PeigType.UNKNOWN;
	}

	public boolean isWindows() {
		return Windows;
	}

	public boolean isTsWindows() {
		return tsWindows;
	}

	public boolean isMac() {
		return Mac;
	}

	public boolean isIOS() {
		return iOS;
	}

	public boolean isAndroid() {
		return Android;
	}

	public boolean isUnix() {
		return Unix;
	}

	public boolean isUnknown() {
		return Unknown;
	}

	/**
	 * Instance wrappers over the static setters; calling one on any instance changes the OS that
	 * all instances report.
	 */
	public void setOSWindows() {
		setWindows();
	}

	public void setOSTsWindows() {
		setTsWindows();
	}

	public void setOSMac() {
		setMac();
	}

	public void setOSiOS() {
		setiOS();
	}

	public void setOSAndroid() {
		setAndroid();
	}

	public void setOSUnix() {
		setUnix();
	}

	public String getBuildNumber() {
		return BuildNumber;
	}

	public String getBuildVersion() {
		return BuildVersion;
	}

	/**
	 * unsetAll runs first, so exactly one OS flag is true afterwards and Unknown is cleared.
	 */
	public static void setWindows() {
		unsetAll();
		Windows = true;
	}

	public static void setTsWindows() {
		unsetAll();
		tsWindows = true;
	}

	public static void setMac() {
		unsetAll();
		Mac = true;
	}

	public static void setiOS() {
		unsetAll();
		iOS = true;
	}

	public static void setAndroid() {
		unsetAll();
		Android = true;
	}

	public static void setUnix() {
		unsetAll();
		Unix = true;
	}

	private static void unsetUnknown() {
		Unknown = false;
	}

	private static void setUnknown() {
		Unknown = true;
	}

	private static void unsetAll() {
		Unknown = false;
		Windows = false;
		tsWindows = false;
		Mac = false;
		iOS = false;
		Android = false;
		Unix = false;
	}

	/**
	 * Static and also called from deserialize, so parsing one device replaces the build data every
	 * instance sees.
	 */
	public static void setBuildVersion(String buildVersion) {
		BuildVersion = buildVersion;
	}

	public static void setBuildNumber(String buildNumber) {
		BuildNumber = buildNumber;
	}
}
