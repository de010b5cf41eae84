package com.dralenia.Gui;

import com.dralenia.common.log.Log;

import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * Configuration object for peig
 *
 */
public class Configuration {

	private static final String TAG = Configuration.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance(), whose class-level lock keeps concurrent first calls from
	 * making two instances.
	 */
	private static Configuration instance = null;

	//values
	private String source = PC;
	private String gui = WEB_GUI;
	private String dataDir = null;
	private String dataDirSec = null;
	private String logDir = null;
	private String configDir = null;
	private String lockDir = null;
	private String debug = NO;
	/**
	 * Stays null until a --language parameter arrives. After that it is only ever "en" or "cz".
	 */
	private String language = null; // "cz" or "en"
	private String autorun = "no";
	private String uri = null;
	private String stdout = NO;
	private String hidden = NO;
	private String peigInit = NO;
	/**
	 * This is the one flag that defaults to YES. Only an explicit "no" for --peigservices turns it
	 * off.
	 */
	private String peigServices = YES;
	private String peigStop = NO;
	//home url
	private String homeAimUrl = null;
	private String USBOff = NO; 
	private String USBOfferOff = NO;
	


	//constants
	public static final String USB = "USB";
	public static final String PC = "PC";
	public static final String NO_GUI = "NOGUI";
	public static final String WEB_GUI = "WEBGUI";
	public static final String YES = "YES";
	public static final String NO = "NO";
	private static final String ENGLISH = "en";
	private static final String CZECH = "cz";
	public static final String LOCALURL = "http://localhost:44240/DRALENIA/PEIG/admin?action=getStatus";
	public static final int LOCAL_PORT = 44241;
	public static final int LOCAL_ANNOUNCER_PORT = 44239;
	


	/**
	 * Private Constructor for singleton. Initializes the home url.
	 */
	private Configuration() {  
		homeAimUrl = "https://home.peig.example/mypeig";
		homeAimUrl = "https://t1.peig.example/mypeig";
		homeAimUrl = "https://t1.peig.example/mypeig";
	} 

	/**
	 * Getter for instance of singleton Configuration.
	 *
	 * @return return instance of Configuration, if it is null creates new instance 
	 **/
	public static synchronized Configuration getInstance() {
		if (instance == null)
			instance = new Configuration();
		return instance;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getGui() {
		return gui;
	}

	public void setGui(String gui) {
		this.gui = gui;
	}

	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public String getDataDirSec() {
		return dataDirSec;
	}

	public void setDataDirSec(String dataDirSec) {
		this.dataDirSec = dataDirSec;
	}

	public String getDebug() {
		return debug;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String param) {
		this.language = param;
	}

	public String getAutorun() {
		return autorun;
	}

	public void setAutorun(String param) {
		this.autorun = param;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * The flag getters compare exactly with YES. The boolean setters and the parsers below only
	 * ever store YES or NO.
	 */
	public boolean isStdout() {
		return stdout.equals(YES);
	}

	public void setStdout(boolean bool) {
		this.stdout = (bool) ? YES : NO;
	}

	public boolean isHidden() {
		return hidden.equals(YES);
	}

	public void setHidden(boolean bool) {
		this.hidden = (bool) ? YES : NO;
	}

	public boolean isPeigInit() {
		return peigInit.equals(YES);
	}

	public void setPeigInit(boolean bool) {
		this.peigInit = (bool) ? YES : NO;
	}

	public boolean isPeigStop() {
		return peigStop.equals(YES);
	}

	public void setPeigStop(boolean bool) {
		this.peigStop = (bool) ? YES : NO;
	}
	public boolean isPeigServices() {
		return peigServices.equals(YES);
	}

	/**
	 * Passing true stores YES, so isPeigServices() then returns true.
	 */
	public void setPeigNotServices(boolean bool) {
		this.peigServices = (bool) ? YES : NO;
	}

	public boolean isUsbOff() {
		return USBOff.equals(YES);
	}

	public boolean isUSBOfferOff() {
		return USBOfferOff.equals(YES);
	}

	
	/**
	 * Method which process param value and return cleaned string from all not neccessery stuff
	 *
	 * @param param Parameter which should be proccessed
	 *
	 * @return cleaned param value 
	 *
	 * @see processParameter
	 */
	private String processValue(String param){
		//cleaning param-value
		String value = param;
		// At most one leading and one trailing quote is removed. For example, "\"a b\"" becomes "a
		// b".
		if (value.startsWith("\"")) {
			value = value.substring(1);
		}
		if (value.endsWith("\"")) {
			value = value.substring(0, value.length() - 1);
		}
		// Variables are resolved before URL decoding, so an encoded "%24X" turns into a literal
		// "$X" and is not expanded.
		if (value.contains("$")){ 
			value = findEnv(value);
		}
		try{
			// Decoding also turns '+' into a space. On a malformed "%" escape the exception is
			// logged and the value is kept as it was after variable substitution.
			value = java.net.URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			Log.v(TAG, "", e);
		}
		return value;
	}
	/**
	 * Method which find parameter from param-value and check equal with params
	 *
	 * @param name Parameter name which should be checked
	 * @param value Parameter value which should be checked
	 *
	 * @see getSource
	 * @see getGui
	 * @see getDataDir
	 * @see getDataDirSec
	 * @see getLanguage
	 * @see processParameter
	 */
	private void processNameAndValue1(String name, String value){
		// Every parser sees every parameter and ignores names it does not know. Names are matched
		// case-sensitively, except --datadir.
		if (name.equals("--source")) {
			if (value.equalsIgnoreCase(USB))
				source = USB;
			else
				source = PC;
		}
		if (name.equals("--gui")) {
			if (value.equalsIgnoreCase(NO_GUI))
				gui = NO_GUI;
			else
				gui = WEB_GUI;
		}
		if (name.equalsIgnoreCase("--datadir")) {
			dataDir = value;
		}
		if (name.equals("--datadirsec")) {
			dataDirSec = value;
		}
		if (name.equals("--configdir")) {
			configDir = value;
		}
		if (name.equals("--language")) {
			if (value.equalsIgnoreCase(ENGLISH))
				language = ENGLISH;
			else
				language = CZECH;
		}
	}

	/**
	 * Method which find parameter from param-value and check equal with params 
	 *
	 * @param name Parameter name which should be checked
	 * @param value Parameter value which should be checked
	 *
	 * @see getUri
	 * @see getAutorun
	 * @see isPeigStop
	 * @see isPeigInit
	 * @see getLockDir
	 * @see processParameter
	 */
	private void processNameAndValue2(String name, String value){
		if (name.equals("--peiginit")) {
			if (value.equalsIgnoreCase(YES) )
				peigInit = YES;
			else 
				peigInit = NO;
		}

		if (name.equals("--peigstop")) {
			if (value.equalsIgnoreCase(YES))
				peigStop = YES;
			else 
				peigStop= NO;
		}

		if (name.equals("--lock")) {
			lockDir = value;
		}
		if (name.equals("--autorun")) {
			autorun = value;
		}
		if (name.equals("--uri")) {
			uri = value;
		}
	}

	/**
	 * Method which find parameter from param-value and check equal with params
	 *
	 * @param name Parameter name which should be checked
	 * @param value Parameter value which should be checked
	 *
	 * @see getLogDir
	 * @see getDebug
	 * @see isStdout
	 * @see processParameter
	 */
	private void processNameAndValueLog(String name, String value){
		if (name.equals("--logdir")) {
			logDir = value;
		}
		if (name.equals("--debug")) {
			if (value.equalsIgnoreCase(YES))
				debug = YES;
			else 
				debug = NO;
		}
		if (name.equals("--stdout")) {
			if (value.equalsIgnoreCase(YES))
				stdout = YES;
			else 
				stdout = NO;
		}
	}
	
	/**
	 * Method which find parameter from param-value and check equal with params 
	 * 
	 * @param name Parameter name which should be checked
	 * @param value Parameter value which should be checked
	 * 
	 * @see isPeigServices
	 * @see isHidden
	 * @see isUsbOff
	 * @see isUSBOfferOff
	 * @see processParameter
	 */
	private void processNameAndValueService(String name, String value){
		if (name.equals("--peigservices")) {
			if (value.equalsIgnoreCase(NO))
				peigServices = NO;
			else 
				peigServices = YES;
		}
		if (name.equals("--hidden")) {
			if (value.equalsIgnoreCase(YES))
				hidden = YES;
			else 
				hidden = NO;
		}
		if (name.equals("--usboff")) {
			if (value.equalsIgnoreCase(YES))
				USBOff = YES;
			else 
				USBOff = NO;
		}
		if (name.equals("--usbofferoff")) {
			if (value.equalsIgnoreCase(YES))
				USBOfferOff = YES;
			else 
				USBOfferOff = NO;
		}
	}


	/**
	 * Process one parameter
	 *
	 * @param param parameter which should be processed
	 */
	public void processParameter(String param) {
		// Example: "--logdir=\"/tmp/x\"" yields name "--logdir" and value "/tmp/x". A bare flag
		// such as "--debug" gets an empty value, which the YES/NO parsers read as NO.
		if (param.startsWith("--")) {
			String name = param, value = "";
			int pos = 0;
			// The split happens at the first '=' only, so "--uri=a=b" keeps the value "a=b".
			if ((pos = param.indexOf('=')) > 0) {
				name = param.substring(0, pos);
				value = param.substring(pos + 1);
			}
			value = processValue(value);

			processNameAndValue1(name, value);
			processNameAndValue2(name, value);
			processNameAndValueLog(name, value);
			processNameAndValueService(name, value);
		} else if (param.startsWith("-D")) {
			// Unlike the "--" form, this splits at every '=' and keeps only the second token, so
			// "-Dx=a=b" gives "a". Without a value, nextToken() throws NoSuchElementException. No
			// URL decoding is applied here.
			StringTokenizer tokenizer = new StringTokenizer(param, "=");
			String name = tokenizer.nextToken();
			String value = tokenizer.nextToken();

			// cleaning param-value
			if (value.startsWith("\"")) {
				value = value.substring(1);
			}
			if (value.endsWith("\"")) {
				value = value.substring(0, value.length() - 1);
			}
			if (value.contains("$")){ 
				value = findEnv(value);
			}

			// This is a prefix test, so any name beginning with "-Duser.home" sets the user.home
			// property.
			if (name.startsWith("-Duser.home")) {
				System.setProperty("user.home", value);
			}
		}
	}



	/**
	 * Verify if in configuration object are correct data. 
	 * Currently no checks are made.
	 *
	 * @return always true
	 */
	public boolean verifyParams() {
		return true;
	}

	/**
	 * Getter for logDir.
	 *
	 * @return logDir
	 */
	public String getLogDir() {
		return logDir;
	}

	/**
	 * Setter for logDir.
	 *
	 * @param logDir
	 */
	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	/**
	 * Getter for configDir.
	 *
	 * @return configDir
	 *
	 */
	public String getConfigDir() {
		return configDir;
	}

	/**
	 * Setter for configDir.
	 *
	 * @param configDir
	 */
	public void setConfigDir(String configDir) {
		this.configDir = configDir;
	}

	/**
	 * Getter for lockDir.
	 *
	 * @return lockDir
	 *
	 */
	public String getLockDir() {
		return lockDir;
	}

	/**
	 * Setter for lockDir.
	 *
	 * @param lockDir
	 */
	public void setLockDir(String lockDir) {
		this.lockDir = lockDir;
	}
	
	/**
	 * Getter for HomeAimUrl.
	 *
	 * @return homeAimUrl
	 */
	public String getHomeAimUrl(){
		return homeAimUrl;
	}

	/**
	 * to String for cnforiguration object.
	 *
	 * @return String with all parameters
	 *
	 */
	@Override
	public String toString() {
		return "Configuration{" +
				"source='" + source + '\'' +
				", gui='" + gui + '\'' +
				", dataDir='" + dataDir + '\'' +
				", dataDirSec='" + dataDirSec + '\'' +
				", logDir='" + logDir + '\'' +
				", configDir='" + configDir + '\'' +
				", lockDir='" + lockDir + '\'' +
				", debug='" + debug + '\'' +
				", language='" + language + '\'' +
				", autorun='" + autorun + '\'' +
				", uri='" + uri + '\'' +
				", stdout='" + stdout + '\'' +
				", hidden='" + hidden + '\'' +
				", peigInit='" + peigInit + '\'' +
				", peigServices='" + peigServices + '\'' +
				", peigStop='" + peigStop + '\'' +
				'}';
	}
	/**
	 * Method which process string with environment variables.
	 * Only the first variable is resolved; the environment is searched first, then system properties.
	 * Example:
	 *    "$TEST" - if exist environment variable "TEST" then method returns its value
	 *    "ABC$TEST" - if exist environment variable "TEST" then method returns "ABC" plus value of "TEST" variable
	 *    "ABC$TEST$DEF" - if exist environment variable "TEST" then method returns "ABC" plus value of "TEST" variable plus "$DEF"
	 *    "ABC$TESTDEF" - if exist environment variable "TESTDEF" then method returns "ABC" plus its value
	 *    "ABCTEST" - method will always return "ABCTEST"
	 * 
	 * @param s path with possible environment variables
	 *
	 * @return path with resolved environment variables
	 */
	private static String findEnv(String s){
		// The variable name runs from the first '$' through letters and '_' only, so a digit or
		// '/' ends it. For example, "$HOME/x" looks up "HOME".
		int ind = s.indexOf('$');
		if (ind == -1) return s;
		StringBuilder env = new StringBuilder();
		for (int i = ind+1; i < s.length(); i++){ 
			char ch = s.charAt(i);
			if ( ( 'a' <= ch && ch <= 'z' ) || 
				 ( 'A' <= ch && ch <= 'Z' ) || 
				 ( ch == '_' ) )
				env.append(ch);
			else
				break;
		}
		String envvalue = System.getenv(env.toString());
		// A name that neither the environment nor the system properties have, or a lone '$',
		// leaves the value as it is.
		if (envvalue == null && env.length() > 0) envvalue = System.getProperty(env.toString());
		if (envvalue == null) return s;
		// replace() substitutes every occurrence of the same "$NAME", so "$A/$A" has both
		// replaced. Other variables stay literal.
		return s.replace("$"+env, envvalue);
	}
}
