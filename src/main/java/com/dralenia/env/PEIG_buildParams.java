package com.dralenia.env;

/**
 * Holds the data directory, the file names built from it, and the security settings. Each field
 * keeps its default until it is set.
 */
public class PEIG_buildParams {

  //PEIG file names
  protected static final String PEIG_FILE_NAME = "DRALENIA-PEIG.dat";
  /**
   * These names are joined to the data path in setDataPath, so renaming one changes where that
   * file is read and written.
   */
  protected static final String PEIG_SECONDARY_FILE_NAME = "DRALENIA-PEIG.sec";
  protected static final String PEIG_PROVIDERS_FILE_NAME = "Providers-new.dat";
  protected static final String PEIG_SERVICES_FILE_NAME = "Services.dat";
  protected static final String PEIG_PROVIDERS_FILE_NAME_OLD = "Providers.dat";
  protected static final String PEIG_BOOKMARKS_FILE_NAME = "Boomarks.dat";
  protected static final String PEIG_HISTORY_FILE_NAME = "History.dat";
  protected static final String PEIG_SETTINGS_FILE_NAME = "Settings.dat";  
  protected static final String PEIG_GLOBAL_SETTINGS_FILE_NAME = "Global-settings.dat";
  protected static final String PEIG_NEW_SETTINGS_FILE_NAME = "New-settings.dat";
  protected static final String PEIG_SESSIONS_FILE_NAME = "Sessions.dat";

  //peig parameters
  private String peigMemoryRecordVersion; //version of peig record
  //adresar pre data aplikacie
  private String dataPath; //path for all files
  //PEIG file names
  private String peigFileFullName; //my peig root secret file
  private String peigSecondaryFileFullName; //my peig secondary file
  private String peigProvidersFileFullName; //providers calues
  private String peigServicesFileFullName; //kesh catalog of services
  private String bookmarksFileFullName;
  private String peigProvidersFileFullNameOld;
  private String peigHistoryFileFullName;
  private String peigSettingsFileFullName;
  private String peigGlobalSettingsFileFullName;
  private String peigNewSettingsFileFullName;
  private String peigSessionsFileFullName;

  //ubc parameters
  //The time which could elapsed between the correct login and writting to secondary peig file
  private int peigSecondaryFileDelay = 100;
  //Digest method for peig filr
  private String peigFileDigestMethod = "SHA-256";

  //------------------------------------ Security parameters-----------------------------------------------------
  /**
   * Security - life expiration time of Security Profile
   */
  private long peigSpValidityTime = Long.MAX_VALUE;

  /**
   * Security - clean up time of Security Profile
   */
  private long peigSpOrangeTime = 315360000L;

  /**
   * Security - life expiration number of login actions so calculated life
   * expiretime in second was
   */
  private int peigSpValidityCount = Integer.MAX_VALUE;

  /**
   * Security - clean up time of security parameters in comunication protocol
   */
  private int peigSpOrangeCount = 5;

  /**
   * Security - Lenght of shared secret
   */
  private int peigSpSharedSecretLength = 8;

  /**
   * Security - Lenght of authetication key
   */
  private int peigSpAuthKeyLength = 0;

  /**
   * Security - Lenght of Replica key. Used for setup loging data.
   */
  private int peigSpReplicaKeyLength = 8;

  /**
   * Security - Length of Random string parameter . It is used as salt.
   */
  private int peigSpRandomStringLength = 8;

  /**
   * asymetric key size. RSA webAuthentication
   */
  private int peigSpAsymetricKeySize = 2048;

  public static final int LF_MAX_HINT_LENGTH = 30;

  public String getPeigMemoryRecordVersion() {
    return peigMemoryRecordVersion;
  }

  public void setPeigMemoryRecordVersion(String PEIG_MEMORY_RECORD_VERSION) {
    this.peigMemoryRecordVersion = PEIG_MEMORY_RECORD_VERSION;
  }
  
  public String getDataPath() {
    return dataPath;
  }

  /**
   * Trims the path, ends it with the separator and rebuilds every full file name. For example,
   * "/data/peig " on a system using "/" becomes "/data/peig/", and the PEIG file becomes
   * "/data/peig/DRALENIA-PEIG.dat". An empty path stays empty, so the names are bare file names. A
   * null path throws NullPointerException at trim.
   */
  public void setDataPath(String dataPath) {
    this.dataPath = dataPath.trim();
    
    //Set default parameters
    String sep = System.getProperty("file.separator") == null ? "/" : System.getProperty("file.separator");
        
    // The separator is only added when missing, so a path that already ends with it gets no second
    // one.
    if ((!this.dataPath.isEmpty()) && !this.dataPath.endsWith(sep)) {
        this.dataPath = this.dataPath + sep;
    }

        
    // These calls overwrite any names set earlier through the setters, so a custom name must be
    // set after setDataPath.
    setPeigFileFullName(getDataPath() + PEIG_FILE_NAME);
    setPeigSecondaryFileFullName(getDataPath() + PEIG_SECONDARY_FILE_NAME);
    
    
    setBookmarksFileFullName(getDataPath() + PEIG_BOOKMARKS_FILE_NAME);
    setPeigProvidersFileFullName(getDataPath() + PEIG_PROVIDERS_FILE_NAME);
    setPeigServicesFileFullName(getDataPath() + PEIG_SERVICES_FILE_NAME);
    this.peigProvidersFileFullNameOld = getDataPath() + PEIG_PROVIDERS_FILE_NAME_OLD;
    
    setPeigHistoryFileFullName(getDataPath() + PEIG_HISTORY_FILE_NAME);
    setPeigSettingsFileFullName(getDataPath() + PEIG_SETTINGS_FILE_NAME);
    setPeigGlobalSettingsFileFullName(getDataPath() + PEIG_GLOBAL_SETTINGS_FILE_NAME);
    setPeigNewSettingsFileFullName(getDataPath() + PEIG_NEW_SETTINGS_FILE_NAME);
    setPeigSessionsFileFullName(getDataPath() + PEIG_SESSIONS_FILE_NAME);
    
  }

  /**
   * Every full file name is null until setDataPath is called.
   */
  public String getPeigFileFullName() {
    return peigFileFullName;
  }

  public void setPeigFileFullName(String param) {
    this.peigFileFullName = param;
  }

  public String getPeigSecondaryFileFullName() {
    return peigSecondaryFileFullName;
  }

  public void setPeigSecondaryFileFullName(String param) {
    this.peigSecondaryFileFullName = param;
  }

  public String getPeigProvidersFileFullName() {
    return peigProvidersFileFullName;
  }

  public void setPeigProvidersFileFullName(String param) {
    this.peigProvidersFileFullName = param;
  }

  public String getPeigProvidersFileFullNameOld() {
    return peigProvidersFileFullNameOld;
  }

  public String getBookmarksFileFullName() {
    return bookmarksFileFullName;
  }

  public void setBookmarksFileFullName(String peigBookmarksFileFullName) {
    this.bookmarksFileFullName = peigBookmarksFileFullName;
  }

  public String getPeigServicesFileFullName() {
    return peigServicesFileFullName;
  }

  public void setPeigServicesFileFullName(String peigServicesFileFullName) {
    this.peigServicesFileFullName = peigServicesFileFullName;
  }

  public String getPeigHistoryFileFullName() {
    return peigHistoryFileFullName;
  }

  public void setPeigHistoryFileFullName(String param) {
    this.peigHistoryFileFullName = param;
  }

  public String getPeigSettingsFileFullName() {
    return peigSettingsFileFullName;
  }

  public void setPeigSettingsFileFullName(String param) {
    this.peigSettingsFileFullName = param;
  }

  public String getPeigGlobalSettingsFileFullName() {
    return peigGlobalSettingsFileFullName;
  }

  public void setPeigGlobalSettingsFileFullName(String param) {
    this.peigGlobalSettingsFileFullName = param;
  }
  
  public String getPeigNewSettingsFileFullName() {
    return peigNewSettingsFileFullName;
  }

  public void setPeigNewSettingsFileFullName(String param) {
    this.peigNewSettingsFileFullName = param;
  }

  public String getPeigSessionsFileFullName() {
    return peigSessionsFileFullName;
  }

  public void setPeigSessionsFileFullName(String param) {
    this.peigSessionsFileFullName = param;
  }
  
  public int getPeigSecondaryFileDelay() {
    return peigSecondaryFileDelay;
  }

  public void setPeigSecondaryFileDelay(int PEIG_SECONDARY_FILE_DELAY) {
    this.peigSecondaryFileDelay = PEIG_SECONDARY_FILE_DELAY;
  }

  public String getPeigFileDigestMethod() {
    return peigFileDigestMethod;
  }

  public void setPeigFileDigestMethod(String param) {
    this.peigFileDigestMethod = param;
  }

  ///////////////Security//////////////////////
  public long getPeigSpValidityTime() {
    return peigSpValidityTime;
  }

  public void setPeigSpValidityTime(long param) {
    this.peigSpValidityTime = param;
  }

  public long getPeigSpOrangeTime() {
    return peigSpOrangeTime;
  }

  public void setPeigSpOrangeTime(long param) {
    this.peigSpOrangeTime = param;
  }

  public int getPeigSpValidityCount() {
    return peigSpValidityCount;
  }

  public void setPeigSpValidityCount(int param) {
    this.peigSpValidityCount = param;
  }

  public int getPeigSpOrangeCount() {
    return peigSpOrangeCount;
  }

  public void setPeigSpOrangeCount(int param) {
    this.peigSpOrangeCount = param;
  }

  public int getPeigSpSharedSecretLength() {
    return peigSpSharedSecretLength;
  }

  public void setPeigSpSharedSecretLength(int param) {
    this.peigSpSharedSecretLength = param;
  }

  public int getPeigSpAuthKeyLength() {
    return peigSpAuthKeyLength;
  }

  public void setPeigSpAuthKeyLength(int param) {
    this.peigSpAuthKeyLength = param;
  }

  public int getPeigSpReplicaKeyLength() {
    return peigSpReplicaKeyLength;
  }

  public void setPeigSpReplicaKeyLength(int param) {
    this.peigSpReplicaKeyLength = param;
  }

  public int getPeigSpRandomStringLength() {
    return peigSpRandomStringLength;
  }

  public void setPeigSpRandomStringLength(int param) {
    this.peigSpRandomStringLength = param;
  }

  public int getPeigSpAsymetricKeySize() {
    return peigSpAsymetricKeySize;
  }

  public void setPeigSpAsymetricKeySize(int param) {
    this.peigSpAsymetricKeySize = param;
  }
  
}
