/*
 * Holds application settings and moves them to and from a MappedObject one key per field through
 * map and unmap. Setters for language, security, colour, name, on-state, sound, USB and setup call
 * saveSettings, which is empty here; the window size, position and last-directory setters do not
 * call it. Loading and setOn both pass the on-state to LoginProcessor, so a change takes effect
 * immediately as well as being stored.
 */
package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig.communication.LoginProcessor;

public class Prefs implements Mapable
{
	protected PeigStoreDisc disc = null;
	private int version = 0;
	private String language = "en";
	private int securityLevel;
	private int appColor;
	private String appName;
	private boolean isOn = true;
	private boolean sound = true;
	private boolean usbAllowed = false;
	private int setup = 0;
	private int width = 0;
	private int height = 0;
	private int x = -1;
	private int y = -1;
	private String lastDir = null;
	/**
	 * NOSET is the default for security level and colour when their keys are missing; the colour
	 * codes run from 0 to 6, and the default colour is 4.
	 */
	public final static int NOSET = -1;
	public final static int BLUE = 0;
	public final static int RED = 1;
	public final static int GREEN = 2;
	public final static int GRAY = 3;
	public final static int GLOBAL_COOL_BLUE = 4;
	public final static int GLOBAL_MANGO = 5;
	public final static int GLOBAL_REDDISH = 6;
	public final static int DEFAULT_COLOR = GLOBAL_COOL_BLUE;


	@Override
	public void map(MappedObject m)
	{
		// The logged text comes from toString and so covers only some of the fields written below.
		Log.d("Preferences", "--> " + toString());
		m.add("version", version);
		m.add("language", language);
		m.add("securityLevel", securityLevel);
		m.add("appColor", appColor);
		m.add("appName", appName);
		m.add("isOn", isOn);
		m.add("sound", sound);
		m.add("usbAllowed", usbAllowed);
		m.add("setup", setup);
		m.add("width", width);
		m.add("height", height);
		m.add("x", x);
		m.add("y", y);
		m.add("lastDir", lastDir);
	}
	
	@Override
	public void unmap(MappedObject m)
	{
		// Missing keys get these defaults, and some differ from the field initialisers: sound
		// becomes false instead of true, and x and y become 0 instead of -1.
		version = m.getInt("version", 0);
		language = m.getString("language", "en");
		securityLevel = m.getInt("securityLevel",NOSET);
		appColor = m.getInt("appColor", NOSET);
		appName = m.getString("appName", null);
		isOn = m.getBoolean("isOn", true);
		// The loaded on-state is pushed to LoginProcessor right away, as setOn does.
		LoginProcessor.setPeigStatus(isOn);
		sound = m.getBoolean("sound", false);
		usbAllowed = m.getBoolean("usbAllowed", false);
		setup = m.getInt("setup", 0);
		width = m.getInt("width", 0);
		height = m.getInt("height", 0);
		x = m.getInt("x", 0);
		y = m.getInt("y", 0);
		lastDir = m.getString("lastDir", null);
	}
	
	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
		saveSettings();
	}

	public int getSecurityLevel()
	{
		return securityLevel;
	}

	public void setSecurityLevel(int securityLevel)
	{
		this.securityLevel = securityLevel;
		saveSettings();
	}
	
	public int getAppColor()
	{
		return appColor;
	}

	public void setAppColor(int appColor)
	{
		this.appColor = appColor;
		saveSettings();
	}

	public int getRealColor()
	{
		// Returns the stored colour code unchanged, including NOSET.
		return getAppColor();
	}

	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
		saveSettings();
	}

	public boolean isOn()
	{
		return isOn;
	}

	public void setOn(boolean isOn)
	{
		this.isOn = isOn;
		LoginProcessor.setPeigStatus(isOn);
		saveSettings();
	}

	public boolean isSound()
	{
		// Returns false whatever sound flag was loaded or set.
		return false;
	}

	public void setSound(boolean sound)
	{
		this.sound = sound;
		saveSettings();
	}

	public boolean isUsbAllowed() {
		return usbAllowed;
	}

	public void setUsbAllowed(boolean usbAllowed) {
		this.usbAllowed = usbAllowed;
		saveSettings();
	}

	public int getSetup()
	{
		return setup;
	}

	public void setSetup(int setup)
	{
		this.setup = setup;
		saveSettings();
	}
	
	
	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		// The geometry and last-directory setters change only memory and do not call saveSettings.
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public String getLastDir()
	{
		return lastDir;
	}

	public void setLastDir(String lastDir)
	{
		this.lastDir = lastDir;
	}

	@Override
	public String toString()
	{
		// Version, USB, setup, geometry and last directory are left out of this text.
		return "Prefs{" +
		       "language='" + language + '\''+
		       ", securityLevel=" + securityLevel +
		       ", appColor=" + appColor +
		       ", appName='" + appName + '\'' +
		       ", isOn=" + isOn +
		       ", soundSwitch=" + sound +
		       '}';
	}

	/**
	 * Empty here, so the setters that call it only change in-memory state in this class.
	 */
	public void saveSettings()
	{
	}

	public void setDisc(PeigStoreDisc disc)
	{
		this.disc = disc;
	}
}
