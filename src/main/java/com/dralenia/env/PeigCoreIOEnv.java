package com.dralenia.env;

import com.dralenia.peig_core.PeigCoreAimIdRecord;
import com.dralenia.peig_core.PeigCoreExtObjectProfile;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.PeigCoreLocalCheckResult;
import com.dralenia.peig_core.PeigCoreOffLineLoginData;
import com.dralenia.peig_core.PeigCorePeigId;
import com.dralenia.peig_core.PeigCoreSecurityProfile;
import com.dralenia.peig_core.enums.AOType;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBackupData;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorExchange;
import com.dralenia.peig_core.local_factor.PeigLocalFactorTimeLock;
import com.dralenia.peig_core.local_factor.PeigLocalSecurityProfile;

import java.io.IOException;
import java.util.List;

/**
 * Riadenie komunikacie vo vnutri klienta
 *
 */
public abstract class PeigCoreIOEnv {

  //-------------------------------------------- Executable commends ------------------------------------------------

  //---------------------------Command for launcher------------------------------
  public abstract void startDisplayActivity(String data);

  /**
   * Receives the result message, whether the authentication came from an application, and a
   * command string together with its signature and signature type.
   */
  public abstract void finishAuthnectication(PeigCoreMessageCode errorMessage, boolean isAppAuth,
				char[] cmdstr, String signature, int signaturetyp);

  //---------------------------Commands for Peig Core-----------------------------
  /**
   *
   * @param spID Service provider id bin 8 UUID
   * @param spIco
   * @param spIdName
   * @param spCof
   * @param phone
   */
  public abstract void newDisplaySP(byte[] spID, char[] spIco, char[] spIdName, char[] spCof, int phone);

  public abstract void changeDisplaySP(byte[] spID, char[] spIco, char[] spIdName, char[] spCof,
				  int phone);

  /**
   * Unlike newDisplaySP and changeDisplaySP, this takes the provider id as char[] rather than
   * bytes, and a display type instead of the phone value.
   */
  public abstract void deleteDisplaySP(char[] spID, int displayType);

  //---------------------------Command for peig builder---------------------------
  public abstract void showDisplay(char[] data, String uid, int requestCode);

  /**
   * The PF is passed as a char array, as in the other methods that take a PF.
   */
  public abstract int verifyAction(AOType objectType, PeigObjectMethod obecjMethod, char[] PF, int requestCode);

	/**
     * Display warning
     *
     * @param errorMessage
     */
    public abstract void displayEmergencyWarning(PeigCoreMessageCode errorMessage);

    public abstract void setRecallConfirmReplica(boolean recall);

	/**
	 * Takes the same picture list type that getFamiliarizationStory returns.
	 */
	public abstract boolean confirmReplica(PeigCoreMessageCode errorMessage, byte[] replica, int requestCode, List<byte[]> pictureCat);

	/**
     * Returns P(I)EG identification
     *
     * @return P(I)EG identification containing of peig UID (like nick) and
     * Short Description
     */
    public abstract PeigCorePeigId getPeigId();

  public abstract void displayUidWait();

  //-------------------------------------------- Input and Output data ----------------------------------------------
  /**
   * Generates recognition story for PF
   *
   * @param pictureCount poet obrazkov pocas rozpoznavania
   * @param matchIndex poradove cislo poctu obrazkov v ktorom posle request
   * @param pictureCat peig szo picture storage
   * @return
   */
  public abstract List<byte[]> getFamiliarizationStory(int pictureCount, int matchIndex, byte[][] pictureCat);

  /**
   *
   * @deprecated
   * @param pictureCount
   * @param matchIndex
   * @param pictureCat
   * @return
   */
  @Deprecated
  public abstract byte[] createFamiliarizationStory(final int pictureCount, final int matchIndex, byte[][] pictureCat);
  
  /**
     * Returns actual user profile
     *
     * @param userProfileUid
     * @return user profile
     */
    public abstract int getCurrentUserProfile(char[] userProfileUid);

    /**
     * Fnc display LocalLogin Message befor start login procedure
     *
     * @param peigServiceUid
     * @param message
     */
    public abstract void displayLocalLoginMessage(String peigServiceUid, String message);

  //-------------------------------------------- Communication -------------------------------------------------------
  public abstract boolean isPeigOnLine();

  /**
   *
   * @param par
   */
  public abstract void startLocalCommunication(PeigCoreInput par);

  public abstract void finishLocalCommunication();
  
  //-------------------------------- PersonalFactor and ComfortFactor--------------------------
  public abstract List<LocalFactorTechnology> getAvailableComfortFactorTechnology(int defaultCfTimeout);

  /**
   * Creating a personal factor takes the local security profile, while getPersonalFactor takes the
   * stored base record. Both return the exchange object and take the comfort factor timeout.
   */
  public abstract PeigLocalFactorExchange getNewPersonalFactor(PeigLocalSecurityProfile pecigLocalSecurityProfile,
				  int defaultCfTimeout);

  public abstract PeigLocalFactorExchange getPersonalFactor(PeigLocalFactorBaseRecord peigLocalFactorBase, int defaultCfTimeout);

  /**
   * Takes two base records, the database one and the data one, plus a result code, where the
   * personal factor getters take a timeout.
   */
  public abstract PeigLocalFactorExchange getComfortFactor(final PeigLocalFactorBaseRecord peigCfBaseDatabase,
				  PeigLocalFactorBaseRecord peigLocalFactorData, int resultCode);

  /**
   *
   * @param cfTechnologies
   * @param localSecurityProfile security policy for AP
   * @param resultCode
   * @return
   */
  public abstract PeigLocalFactorExchange getNewComfortFactor(List<LocalFactorTechnology> cfTechnologies,
				  PeigLocalSecurityProfile localSecurityProfile, int resultCode);

  // -------------------- local factor take peig value
  public abstract void displayLockedLF(PeigLocalFactorTimeLock lfTimeLock);
  
  /**
   * Reads backup data from its string form. setLocalFactorBackupData takes the same type and
   * returns a boolean.
   */
  public abstract PeigLocalFactorBackupData getLocalFactorBackupData(String localFactorBackupDataStr);

  public abstract boolean setLocalFactorBackupData(PeigLocalFactorBackupData localFactorBackupData);

  public abstract boolean displayLfDeleteConfirmation(String lfName);

  public abstract boolean confirmGenericTransaction(char[] pf, String text);

  public abstract void showGenericMessage(String text);

  public abstract boolean displayLfMergeConfirmation(final String lfName, String lfPifUid, int pifMemoryCatSize);

  public abstract boolean localFactorDeleted(String errorMessage);

  /**
   * This and displayLfCommunicationProblem both take a list of strings.
   */
  public abstract void displayLfMissingReplica(List<String> lfMissingReplica);

  public abstract void displayLfCommunicationProblem(List<String> lfMissingReplica);
  
  //------------------ eod builder
    public abstract byte[] getHwIdentification(int deviceCode);

    //-------------------------------------------- Bluetooths commands ------------------------------------------------
    /**
     * Finds whether the BT Device with given serial is visible
     *
     * @param timeout
     * @return boolean value if the BT Device is paired and the BT Server is
     * running
     */
    public abstract boolean isBtDeviceVisible(int timeout);

    //----------------------------------------- Peig Core -----------------------------------------------------------
    /**
     * Hver PF-Type may be needed to return different parameters by which is
     * calculated size of message and message matching threshold. It could be :
     * -SeeingHaptics - parameter for computer graphics. Number of pixels per
     * line -Textoids -Biobubles Intended for shape 1 (small) 2 (medium) or 3
     * (large).
     *
     * @param pfType
     * @param resultCode
     * @return
     */
    public abstract PeigCoreSecurityProfile getSecurityParameters(APTypeName pfType, int resultCode);

    /**
     *
     * @param eopTypeName Extended obejct profile type
     * @param resultCode
     * @return
     */
    public abstract PeigCoreExtObjectProfile getExtObjectParameters(EOPTypeName eopTypeName, int resultCode);

    /**
     * Returns list of IO Objects found on USB
     *
     *
     * @return List of local record data. in case of File Object type, the URL
     * and file name is returned in the AimDescription field
     */
    public abstract List<PeigCoreLocalCheckResult> doLocalCheck();

    /**
     * Add entropy to peig core. This methods is used when the peig seed record
     * is calculated and used as parameter for peig core Iud generation
     *
     * @param seed seed
     */
    public abstract void addEntropySeed(long seed);

  /**
     * Add entropy to peig byteSeed.
     * This methods is used when the record is read from peig memory and used as entropy seed.
     * @param byteSeed seed
     */
    public abstract void addEntropySeed(byte[] byteSeed);

  /**
     * get entropy seed which is saved to peig memory
     *
     * @return
     */
    public abstract byte[] getEntropySeed();

    public abstract void displayOffLineAuthData(PeigCoreOffLineLoginData offLineLoginData);
    
    public abstract String getPushToken();

    //------------------------------------------------- Smart Office ----------------------------------------
    public abstract boolean confirmGenericOffLineTransaction(char[] pf, String text, String dialRequest);

    /**
     * Unlike confirmGenericTransaction, this returns a char array and is given a list of aim
     * records to select from.
     */
    public abstract char[] confirmGenericTransactionWithSelection(char[] pf, String text,
				    List<PeigCoreAimIdRecord> lsRecord);
    
    /**
     * Like enforceHomeAim, this takes the PF, the target URL and the default browser timeout.
     */
    public abstract void updateBrowserControl(final char[] pf, final String extObjectUid,
				    String extObjectUrl, String extObjectTitle, int defaultBrowserTimeout);
    
    public abstract void enforceHomeAim(final char[] pf, final String extObjectUrl, final int defaultBrowserTimeout);
    
    /**
     * Declares no checked exception, so a failure has to come back through the returned code.
     */
    public abstract PeigReturnCode sendSms(String smsNumber, String smsMessage, int command);

  /**
   * Launch a new process
   * @param command
   * @return
   * @throws IOException
   */
  public abstract Process exec(String [] command) throws IOException;
}
