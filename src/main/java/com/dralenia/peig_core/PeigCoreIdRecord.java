/*
 * Holds one identity record for a service-provider identifier: its identifiers, its own key pair
 * plus the provider's public key, a security profile, two index-aligned lists of extension objects
 * and their profiles, authentication buffers, status flags and timestamps. initLACIdRecord fills a
 * fresh record, and map and unmap move every persisted field to and from a MappedObject. The
 * delete methods mark the record removed and push the change to PeigCoreMemory through
 * refreshIdRecord. deleteAllExtObjectRecords keeps the old extension lists in rollback fields that
 * the two rollBack methods read back, so those must run after it. Cryptographic calls delegate to
 * PeigCoreMath with the stored keys and sProf.
 */
package com.dralenia.peig_core;

import com.dralenia.env.PeigCoreSystemIO;
import com.dralenia.env.PeigEncodedKeyPair;
import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MapingUtils;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.tools.Arrays;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class PeigCoreIdRecord implements Serializable, Mapable {

    public static final long serialVersionUID = 6303384152749567654L;

    /**
     * Holds only the first getIdentificatorLength() bytes of the full uid built in
     * initLACIdRecord; the delete methods overwrite it with zeros in place.
     */
    private byte[] uid;
    /**
     * Value from getNewUidP, combined with the caller's uidsp by getFullUid to form the full uid.
     */
    private byte[] uidp;
    private char[] spid;
    /**
     * Own public key in encoded form; the format depends on the method index in sProf (encoded key
     * pair for AP_4 and AP_5, Schnorr key pair for AP_6).
     */
    private byte[] uidPublicKey;
    /**
     * Used by decrypt, sign and the Schnorr proof; resetPrivateKey sets it to null, after which
     * those calls receive null.
     */
    private byte[] uidPrivateKey;
    /**
     * Provider's public key, used for encryption, signature verification and the Schnorr KDF step.
     */
    private byte[] spPublicKey;
    private PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();

    /**
     * extData and extProf are parallel: entry i of one belongs with entry i of the other, so every
     * add, remove and set touches both at the same index.
     */
    private List<PeigCoreExtObjectRecord> extData = new ArrayList<PeigCoreExtObjectRecord>();
    private List<PeigCoreExtObjectProfile> extProf = new ArrayList<PeigCoreExtObjectProfile>();
    /**
     * Null until deleteAllExtObjectRecords runs; map does not write these, so they do not survive
     * a map and unmap round trip.
     */
    private List<PeigCoreExtObjectRecord> rollBackExtData;
    private List<PeigCoreExtObjectProfile> rollBackExtProf;

    /**
     * Slot number given at init or by setIndex; unrelated to positions in the extension lists.
     */
    private int index = 0;

    // PEIG_MGMT = PEIG MANAGEMENT RECORD
    private PeigCorePeigManagementRecord peigMgmt = new PeigCorePeigManagementRecord();
    // AC = ANTICOPY PEIG FACTOR LIST
    private List<PeigCoreAuthVector> anticopyBuffer = new ArrayList<PeigCoreAuthVector>();
    // HW = HARDWARE SIGNATURE LIST
    private List<PeigCoreAuthVector> hwCheckBuffer = new ArrayList<PeigCoreAuthVector>();

    private String aimUrl = null;
    /**
     * Starts UNKNOWN; initLACIdRecord sets ON and the delete methods set REMOVED or TMP_REMOVED.
     */
    private IdRecordStatusType idStatus = IdRecordStatusType.ID_RECORD_STATUS_UNKNOWN;
    private List<PeigCoreAuthVector> offLineBuffer = new ArrayList<PeigCoreAuthVector>();
    private String offLineLoginName = null;
    private String offLineLoginNumber = null;
    /**
     * Long.MIN_VALUE until initLACIdRecord stamps the current UTC time in milliseconds.
     */
    private long birthTimeStamp = Long.MIN_VALUE;
    private int swVersion = 0;
    private boolean enforcedHomeAimInitFlag = false;
    private boolean activeHomeAimReplicaSyncFlag = false;
    /**
     * Long.MIN_VALUE until setReplicaSyncTimeStamp or unmap supplies a value.
     */
    private long replicaSyncTimeStamp = Long.MIN_VALUE;

    /**
     * Returns a record with all field defaults; nothing is taken from this instance.
     */
    PeigCoreIdRecord newIdRecord() {
        return new PeigCoreIdRecord();
    }

    /**
     * Writes every persisted field under a key equal to its name; spid is stored as a string and
     * idStatus as its string value, so unmap must convert both back.
     */
    @Override
    public void map(MappedObject mappedObject) {
        mappedObject.add("uid", uid);
        mappedObject.add("uidp", uidp);
        mappedObject.add("spid", MapingUtils.asString(spid));
        mappedObject.add("uidPublicKey", uidPublicKey);
        mappedObject.add("uidPrivateKey", uidPrivateKey);
        mappedObject.add("spPublicKey", spPublicKey);
        mappedObject.add("sProf", sProf);
        mappedObject.add("extData", extData);
        mappedObject.add("extProf", extProf);
        mappedObject.add("index", index);
        mappedObject.add("peigMgmt", peigMgmt);
        mappedObject.add("anticopyBuffer", anticopyBuffer);
        mappedObject.add("hwCheckBuffer", hwCheckBuffer);
        mappedObject.add("aimUrl", aimUrl);
        mappedObject.add("idStatus", idStatus.getValue());
        mappedObject.add("offLineBuffer", offLineBuffer);
        mappedObject.add("offLineLoginName", offLineLoginName);
        mappedObject.add("offLineLoginNumber", offLineLoginNumber);
        mappedObject.add("birthTimeStamp", birthTimeStamp);
        mappedObject.add("swVersion", swVersion);
        mappedObject.add("enforcedHomeAimInitFlag", enforcedHomeAimInitFlag);
        mappedObject.add("activeHomeAimReplicaSyncFlag", activeHomeAimReplicaSyncFlag);
        mappedObject.add("replicaSyncTimeStamp", replicaSyncTimeStamp);
    }

    /**
     * Each getter receives the current value as its default, so a key absent from the mapped
     * object leaves that field unchanged; idStatus is the exception and falls back to UNKNOWN, not
     * to the current status.
     */
    @Override
    public void unmap(MappedObject mappedObject) {
        uid = mappedObject.getByteArray("uid", uid);
        uidp = mappedObject.getByteArray("uidp", uidp);
        spid = MapingUtils.asCharArray(mappedObject.getString("spid", MapingUtils.asString(spid)));
        uidPublicKey = mappedObject.getByteArray("uidPublicKey", uidPublicKey);
        uidPrivateKey = mappedObject.getByteArray("uidPrivateKey", uidPrivateKey);
        spPublicKey = mappedObject.getByteArray("spPublicKey", spPublicKey);
        sProf = mappedObject.getObject("sProf", PeigCoreSecurityProfile.class, sProf);
        extData = mappedObject.getList("extData", PeigCoreExtObjectRecord.class, extData);
        extProf = mappedObject.getList("extProf", PeigCoreExtObjectProfile.class, extProf);
        index = mappedObject.getInt("index", index);
        peigMgmt = mappedObject.getObject("peigMgmt", PeigCorePeigManagementRecord.class, peigMgmt);
        anticopyBuffer = mappedObject.getList("anticopyBuffer", PeigCoreAuthVector.class, anticopyBuffer);
        hwCheckBuffer = mappedObject.getList("hwCheckBuffer", PeigCoreAuthVector.class, hwCheckBuffer);
        aimUrl = mappedObject.getString("aimUrl", aimUrl);
        idStatus = IdRecordStatusType
                .create(mappedObject.getString("idStatus", IdRecordStatusType.ID_RECORD_STATUS_UNKNOWN.getValue()));
        offLineBuffer = mappedObject.getList("offLineBuffer", PeigCoreAuthVector.class, offLineBuffer);
        offLineLoginName = mappedObject.getString("offLineLoginName", offLineLoginName);
        offLineLoginNumber = mappedObject.getString("offLineLoginNumber", offLineLoginNumber);
        birthTimeStamp = mappedObject.getLong("birthTimeStamp", birthTimeStamp);
        swVersion = mappedObject.getInt("swVersion", swVersion);
        enforcedHomeAimInitFlag = mappedObject.getBoolean("enforcedHomeAimInitFlag", enforcedHomeAimInitFlag);
        activeHomeAimReplicaSyncFlag = mappedObject.getBoolean("activeHomeAimReplicaSyncFlag", activeHomeAimReplicaSyncFlag);
        replicaSyncTimeStamp = mappedObject.getLong("replicaSyncTimeStamp", replicaSyncTimeStamp);
    }

    /**
     * Steps run in a fixed order: profile, uidp, full uid, key pair, then truncated uid, spid,
     * index, address, status and birth time. An unsupported method index throws after sProf and
     * uidp have already been replaced, leaving the remaining fields as they were.
     */
    void initLACIdRecord(final PeigCoreSecurityProfile sProf, final byte[] uidsp, final char[] nspid,
                         final byte[] nksps, int Index, final String aimAddress, PeigCoreMemory memory) throws Exception {
        // The stored profile is what getAbsoluteTimeSecurityParameters returns for the passed
        // profile.
        this.sProf = PeigCoreMath.getAbsoluteTimeSecurityParameters(sProf);
        uidp = PeigCoreMath.getNewUidP(sProf, memory);
        byte[] uidn = PeigCoreMath.getFullUid(uidp, uidsp, sProf);
        switch (sProf.getMethodIndex()) {
            case AP_4_UKP:
            case AP_5_UKP2: {

                // Generate the key pair (public key and private key) of asymmetric
                // cryptography
                PeigEncodedKeyPair uiKeyPair = PeigCoreMath.getNewEncryptedKeyPair(sProf);

                uidPublicKey = uiKeyPair.getEncodedPublicKey();
                uidPrivateKey = uiKeyPair.getEncodedPrivateKey();
                spPublicKey = Arrays.clone(nksps);
                break;
            }
            case AP_6_UKP3: {
                // Generate the key pair (public key and private key) of asymmetric
                // cryptography
                PeigCoreSchnorrKeyPair peigSchnorrKeyPair = PeigCoreMath.genKeyPair(sProf);

                // The public key is taken from getEncoded(false) and the secret part from
                // toByteArray, so these bytes differ in layout from the AP_4 and AP_5 branch.
                uidPublicKey = peigSchnorrKeyPair.getPk().getEncoded(false);
                uidPrivateKey = peigSchnorrKeyPair.getSk().toByteArray();
                spPublicKey = Arrays.clone(nksps);
                break;
            }
            default: {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        }
        // Copies only the first identificator-length bytes; uidn must be at least that long or the
        // loop throws ArrayIndexOutOfBoundsException. Example: length 16 with a 32-byte uidn keeps
        // bytes 0 to 15.
        uid = new byte[sProf.getIdentificatorLength()];
        for (int i = 0; i < sProf.getIdentificatorLength(); i++) {
            uid[i] = uidn[i];
        }
        spid = Arrays.clone(nspid);
        this.index = Index;
        // A null address keeps aimUrl null; any other value is stored as a new String instance.
        if (aimAddress == null) {
            this.aimUrl = null;
        } else {
            this.aimUrl = new String(aimAddress);
        }

        // Status and birth time come last, so they are set only after key generation succeeded.
        idStatus = IdRecordStatusType.ID_RECORD_STATUS_ON;
        birthTimeStamp = PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis();
    }

    /**
     * Permanent removal that also drops the replica factor (flag false). refreshIdRecord must
     * return 1, otherwise an exception is thrown, but the zeroed uid and REMOVED status stay in
     * this object.
     */
    public void deleteIdRecord(final PeigLocalFactorMain lfMain) throws Exception {
        // getUid hands out this same array, so the zeroing is visible through any reference
        // obtained earlier.
        if (uid != null) {
            for (int i = 0; i < uid.length; i++)
                uid[i] = 0;
        }
        idStatus = IdRecordStatusType.ID_RECORD_STATUS_REMOVED;
        lfMain.getControl().removeMyReplicaFactor(getSpid(), uid, false);
        int stat = lfMain.getEngine().getPeigCore().getMemory().refreshIdRecord(this);
        if (stat != 1) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /**
     * Same as deleteIdRecord but leaves replica factors alone.
     */
    public void deleteIdRecordOnly(final PeigLocalFactorMain lfMain) throws Exception {
        if (uid != null) {
            for (int i = 0; i < uid.length; i++)
                uid[i] = 0;
        }
        idStatus = IdRecordStatusType.ID_RECORD_STATUS_REMOVED;
        int stat = lfMain.getEngine().getPeigCore().getMemory().refreshIdRecord(this);
        if (stat != 1) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /**
     * Temporary removal: sets TMP_REMOVED, removes the replica factor with flag true, then
     * requires refreshIdRecord and cleanPrivateKeyInIdRecord each to return 1; the key cleaning
     * runs only after the refresh succeeded.
     */
    public void deleteTmpIdRecord(final PeigLocalFactorMain lfMain) throws Exception {
        if (uid != null) {
            for (int i = 0; i < uid.length; i++)
                uid[i] = 0;
        }
        idStatus = IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED;
        lfMain.getControl().removeMyReplicaFactor(getSpid(), uid, true);
        int stat = lfMain.getEngine().getPeigCore().getMemory().refreshIdRecord(this);
        if (stat != 1) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        stat = lfMain.getEngine().getPeigCore().getMemory().cleanPrivateKeyInIdRecord(this);
        if (stat != 1) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /**
     * Same as deleteTmpIdRecord but leaves replica factors alone.
     */
    public void deleteTmpIdRecordOnly(final PeigLocalFactorMain lfMain) throws Exception {
        if (uid != null) {
            for (int i = 0; i < uid.length; i++)
                uid[i] = 0;
        }
        idStatus = IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED;
        int stat = lfMain.getEngine().getPeigCore().getMemory().refreshIdRecord(this);
        if (stat != 1) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        stat = lfMain.getEngine().getPeigCore().getMemory().cleanPrivateKeyInIdRecord(this);
        if (stat != 1) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /**
     * Compares the whole identifier ignoring case, so "AbC" matches "abc"; a null nspid or unset
     * spid makes the String constructor throw NullPointerException.
     */
    boolean isSpidEqual(final char[] nspid) {
        boolean result = false;
        if (new String(nspid).equalsIgnoreCase(new String(spid))) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the field itself, so a caller that changes the array changes this record.
     */
    public char[] getSpid() {
        return spid;
    }

    protected void setSpid(char[] nspid) {
        spid = Arrays.clone(nspid);
    }

    public byte[] getUid() {
        return uid;
    }

    public byte[] getUidp() {
        return uidp;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    /**
     * All three supported methods return the same field; any other method index throws even when
     * spPublicKey is set.
     */
    public byte[] getSpEnPublicKey() {
        switch (sProf.getMethodIndex()) {
            case AP_4_UKP:
            case AP_5_UKP2: {
                return spPublicKey;
            }
            case AP_6_UKP3: {
                return spPublicKey;
            }
            default: {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        }
    }

    public byte[] getUidEnPublicKey() throws Exception {
        return uidPublicKey;
    }

    public PeigCoreSecurityProfile getSecurityProfile() {
        return sProf;
    }

    /**
     * Always returns 1. Appends to both lists so the new record and profile share the same index;
     * there is no duplicate check.
     */
    public int addExObjectRecord(final PeigCoreExtObjectRecord objectRecord,
                                 final PeigCoreExtObjectProfile objectType) {
        int status = 1;
        extData.add(objectRecord);
        extProf.add(objectType);
        return status;
    }

    /**
     * Lookup is delegated to findExtObject with POM_DELETE; a negative result returns 0 with the
     * lists unchanged. Otherwise both lists lose the entry, so later entries shift down by one
     * together.
     */
    int deleteExtObjectRecord(final char[] oName, final EOPTypeName oType) {
        int index = PeigCoreMath.findExtObject(oName, oType, PeigObjectMethod.POM_DELETE, this);
        if (index < 0) {
            return 0;
        }
        extData.remove(index);
        extProf.remove(index);
        return 1;
    }

    /**
     * Drops every extension entry except the management one and clears the engine's events;
     * returns 1 whether or not a management entry existed.
     */
    int deleteAllExtObjectRecords(final PeigCoreEngine engine) {
        // The old list objects become the rollback snapshot; assigning fresh lists below keeps the
        // snapshot intact.
        rollBackExtData = extData;
        rollBackExtProf = extProf;
        // Must be looked up before extData and extProf are replaced, because findExtObject
        // searches this record.
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT,
                PeigObjectMethod.POM_IDENTITY_LINK, this);
        extData = new ArrayList<PeigCoreExtObjectRecord>();
        extProf = new ArrayList<PeigCoreExtObjectProfile>();
        // delete all events
        engine.getPeigCore().getMemory().clearEvents(engine.getIndex());
        // Integer.MAX_VALUE is the not-found value here. When found, the management entry becomes
        // index 0 of the new lists; example: snapshot [A, M, B] leaves [M].
        if (xObjectIndex == Integer.MAX_VALUE) {
            // no EOP_TYPE_0_PEIG_MGMT was found
            return 1;
        } else {
            // restore EOP_TYPE_0_PEIG_MGMT
            extData.add(rollBackExtData.get(xObjectIndex));
            extProf.add(rollBackExtProf.get(xObjectIndex));
            return 1;
        }
    }

    /**
     * Puts the snapshot lists back; before any deleteAllExtObjectRecords call they are null, so
     * extData and extProf would become null.
     */
    int rollBackAllExtObjectRecords() {
        extData = rollBackExtData;
        extProf = rollBackExtProf;
        return 1;
    }

    /**
     * Restores only the management entry from the snapshot. Returns 0 if the snapshot is empty,
     * has no management entry, or the current lists are non-empty without one; otherwise returns
     * 1. Example: snapshot [A, M, B] with current [M2, C] gives [M, C]; with current [] gives [M].
     * A null snapshot throws NullPointerException at isEmpty.
     */
    int rollBackMgmtExtObjectRecords() {
        int oldIndex = -1;
        int newIndex = -1;

        if (rollBackExtProf.isEmpty()) {
            // error
            return 0;
        }
        for (int i = 0; i < rollBackExtProf.size(); i++) {
            if (rollBackExtProf.get(i)
                    .getExtObjectType() == EOPTypeName.EOP_TYPE_0_PEIG_MGMT) {
                oldIndex = i;
                break;
            }
        }
        if (oldIndex == -1) {
            // error
            return 0;
        }

        // -1 means extData is empty; the search then runs over extProf, relying on the two lists
        // staying aligned.
        if (getLastExtObjectIndex() >= 0) {
            for (int i = 0; i < extProf.size(); i++) {
                if (extProf.get(i)
                        .getExtObjectType() == EOPTypeName.EOP_TYPE_0_PEIG_MGMT) {
                    newIndex = i;
                    break;
                }
            }
            if (newIndex == -1) {
                // error
                return 0;
            }
            // Overwrites in place, so positions of other current entries are unchanged.
            setExtObjectRecord(rollBackExtData.get(oldIndex), newIndex);
            setExtObjectProfile(rollBackExtProf.get(oldIndex), newIndex);
        } else {
            extData.add(rollBackExtData.get(oldIndex));
            extProf.add(rollBackExtProf.get(oldIndex));
        }
        return 1;
    }

    /**
     * Returns null for any index outside 0 to size-1.
     */
    public PeigCoreExtObjectRecord getExtObjectRecord(final int oIndex) {
        if (oIndex < 0) {
            return null;
        }
        if (oIndex >= extData.size()) {
            return null;
        }
        return extData.get(oIndex);
    }

    /**
     * Returns -1 for an empty list, which rollBackMgmtExtObjectRecords uses as its emptiness test.
     */
    public int getLastExtObjectIndex() {
        return extData.size() - 1;
    }

    void setExtObjectRecord(final PeigCoreExtObjectRecord extData, final int oIndex) {
        this.extData.set(oIndex, extData);
    }

    /**
     * If this record has no extension entries, nRecord is returned untouched and keeps its own
     * entries. Otherwise nRecord's lists are replaced by the same element objects in the same
     * order; the elements are shared references, not copies.
     */
    PeigCoreIdRecord copyExtObjectRecords(final PeigCoreIdRecord nRecord) {
        if (extData.isEmpty()) {
            return nRecord;
        }
        nRecord.extData.clear();
        nRecord.extProf.clear();
        for (int i = 0; i < extData.size(); i++) {
            nRecord.extData.add(extData.get(i));
            nRecord.extProf.add(extProf.get(i));
        }
        return nRecord;
    }

    /**
     * Returns null when the index is at or past the end of extProf.
     */
    public PeigCoreExtObjectProfile getExtObjectProfile(final int oIndex) {
        if (oIndex >= extProf.size()) {
            return null;
        }
        return extProf.get(oIndex);
    }

    void setExtObjectProfile(final PeigCoreExtObjectProfile extProf, final int oIndex) {
        this.extProf.set(oIndex, extProf);
    }

    /**
     * Encrypt and verify use the provider's public key; decrypt, sign and the Schnorr proof use
     * this record's private key, all with sProf.
     */
    byte[] doUkpEncryptMessage(final byte[] message) throws Exception {
        return PeigCoreMath.doUkpEncryptMessage(message, spPublicKey, sProf);
    }

    byte[] doUkpDecryptMessage(final byte[] message) throws Exception {
        return PeigCoreMath.doUkpDecryptMessage(message, uidPrivateKey, sProf);
    }

    byte[] doUkpSign(final byte[] message) throws Exception {
        return PeigCoreMath.doUkpSign(message, uidPrivateKey, sProf);
    }

    boolean doUkpVerify(final byte[] message, final byte[] signature) throws Exception {
        return PeigCoreMath.doUkpVerify(message, signature, spPublicKey, sProf);
    }

    void setPeigMgmt(final PeigCorePeigManagementRecord peigMgmt) {
        this.peigMgmt = peigMgmt;
    }

    PeigCorePeigManagementRecord getPeigMgmt() {
        return peigMgmt;
    }

    void setAnticopyBuffer(final List<PeigCoreAuthVector> anticopyBuffer) {
        this.anticopyBuffer = anticopyBuffer;
    }

    public List<PeigCoreAuthVector> getAnticopyBuffer() {
        return anticopyBuffer;
    }

    void setHwCheckBuffer(final List<PeigCoreAuthVector> hwCheckBuffer) {
        this.hwCheckBuffer = hwCheckBuffer;
    }

    public List<PeigCoreAuthVector> getHwCheckBuffer() {
        return hwCheckBuffer;
    }

    public String getAimUrl() {
        return aimUrl;
    }

    public void setAimUrl(final String nLacAddress) {
        aimUrl = nLacAddress;
    }

    /**
     * A null argument is ignored, and a value that differs from the current one only in letter
     * case keeps the current string.
     */
    public void updateAimUrl(final String newAimUrl) {
        if (newAimUrl == null) {
            return;
        }
        if (aimUrl == null) {
            aimUrl = new String(newAimUrl);
        } else {
            if (newAimUrl.equalsIgnoreCase(aimUrl) == false) {
                aimUrl = new String(newAimUrl);
            }
            // else nic neni potreba delat
        }
    }

    public IdRecordStatusType getIdStatus() {
        return idStatus;
    }

    public void setIdStatus(final IdRecordStatusType idStatus) {
        this.idStatus = idStatus;
    }

    public List<PeigCoreAuthVector> getOffLineBuffer() {
        return offLineBuffer;
    }

    void setOffLineBuffer(final List<PeigCoreAuthVector> offLineBuffer) {
        this.offLineBuffer = offLineBuffer;
    }

    String getOffLineLoginName() {
        return offLineLoginName;
    }

    void setOffLineLoginName(final String offLineLoginName) {
        this.offLineLoginName = offLineLoginName;
    }

    public String getOffLineLoginNumber() {
        return offLineLoginNumber;
    }

    public void setOffLineLoginNumber(final String offLineLoginNumber) {
        this.offLineLoginNumber = offLineLoginNumber;
    }

    List<PeigCoreExtObjectProfile> getRollBackExtProf() {
        return rollBackExtProf;
    }

    /**
     * recryptOffLineAuthReference<br>
     * it is used to recrypt OFF LINE auth reference buffers
     *
     * @param localFactorControl
     * @param oldSecret
     * @param newSecret
     * @throws Exception
     */
    public void recryptOffLineAuthReference(final PeigLocalFactorMain localFactorControl, final byte[] oldSecret,
                                            final byte[] newSecret) throws Exception {
        byte[] in;
        byte[] decryptMess;
        byte[] cryptMess;
        PeigCoreAuthVector item;
        int offLineCheckVectorSize;
        // The management object's profile supplies the HMAC, cipher, key length and coding names
        // used for both decryption and re-encryption.
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT,
                PeigObjectMethod.POM_INIT, this);
        PeigCoreExtObjectProfile exObjectProfile = getExtObjectProfile(xObjectIndex);
        in = null;
        // Only the first item of type OFF_LINE_AUTH is re-encrypted; if there is none, the method
        // returns before changing anything.
        for (int i = 0; i < getOffLineBuffer().size(); i++) {
            item = getOffLineBuffer().get(i);
            if (item.getType() == AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH) {
                in = Arrays.clone(item.getAuthValue());
                break;
            }
        }
        if (in == null) {
            return;
        }

        // Decrypts with the old secret using the same parameters later used with the new one.
        try {
            decryptMess = PeigCoreMath.getLocalDecryptMessage(in, oldSecret,
                    exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                    exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                    exObjectProfile.getOffLineReferenceCodingName(), PeigCoreEngine.OFFLINE_INIT);
        } catch (Exception e) {
            // Any decryption failure is swallowed and replaced by a spare value sized key length
            // divided by 8 (256 gives 32 bytes), so the buffer is still rewritten under the new
            // secret.
            decryptMess = PeigCoreMath.getSpareLocalDecryptMessage(exObjectProfile.getOffLineLocalEncryptionKeyLength() / 8);
        }

        // A single reference item is written.
        offLineCheckVectorSize = 1;

        // clean the buffer
        getOffLineBuffer().clear();

        // The buffer was cleared of items of every type, so after this loop it holds exactly one
        // OFF_LINE_AUTH item with secondary index 0, encrypted under newSecret.
        for (int i = 0; i < offLineCheckVectorSize; i++) {
            cryptMess = PeigCoreMath.getLocalEncryptMessage(decryptMess, newSecret,
                    exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                    exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                    exObjectProfile.getOffLineReferenceCodingName(), PeigCoreEngine.OFFLINE_INIT);
            item = new PeigCoreAuthVector();
            item.setAuthValue(cryptMess);
            item.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH);
            // zero for [0] item, 1 for [1] item, 2 for [2] item ...
            item.setSecondaryIndex(i);
            // save it in the idRecord
            getOffLineBuffer().add(item);
        }
    }

    /**
     * eraseOffLineAuthReference<br>
     * it is used to remove OFF LINE auth reference buffers
     *
     * @throws Exception
     */
    public void eraseOffLineAuthReference() throws Exception {
        // Removes items of every type, not only OFF_LINE_AUTH ones.
        getOffLineBuffer().clear();
    }

    public long getBirthTimeStamp() {
        return birthTimeStamp;
    }

    public void setBirthTimeStamp(final long birthTimeStamp) {
        this.birthTimeStamp = birthTimeStamp;
    }

    int getSwVersion() {
        return swVersion;
    }

    void setSwVersion(final int swVersion) {
        this.swVersion = swVersion;
    }

    public void setsProf(final PeigCoreSecurityProfile sProf) {
        this.sProf = sProf;
    }

    /**
     * First of two verification steps: the KDF uses the provider's public key, and the T_v it
     * yields feeds doUkpVerifyFINAL.
     */
    public PeigCoreSchnorr_KDF doUkpVerifyKDF(final byte[] schnorrE, final byte[] aimSig, final BigInteger r)
            throws Exception {
        return PeigCoreMath.schnorrSig_KDF(schnorrE, aimSig, r, spPublicKey, sProf);
    }

    public boolean doUkpVerifyFINAL(final byte[] Y, final byte[] schnorrE, final PeigCoreSchnorr_KDF peigCoreSchnorr_KDF)
            throws Exception {
        // Uses only the T_v part of the KDF result with Y and schnorrE; no stored key is passed
        // here.
        return PeigCoreMath.schnorrSigVerify(schnorrE, peigCoreSchnorr_KDF.getT_v(), Y, sProf);
    }

    /**
     * Needs the private key, so it must run before resetPrivateKey or the temporary delete
     * methods.
     */
    public PeigCoreSchnorrPeigProof doSchnorrPeigProof(final byte[] Z, final BigInteger r) throws Exception {
        return PeigCoreMath.schnorrPeigProof(Z, r, uidPrivateKey, sProf);
    }

    /**
     * Only drops the reference; the previous array contents are not overwritten here.
     */
    public void resetPrivateKey() {
        uidPrivateKey = null;
    }

    boolean isEnforcedHomeAimInitFlag() {
        return enforcedHomeAimInitFlag;
    }

    void setEnforcedHomeAimInitFlag(final boolean enforcedHomeAimInitFlag) {
        this.enforcedHomeAimInitFlag = enforcedHomeAimInitFlag;
    }

    public boolean isActiveHomeAimReplicaSyncFlag() {
        return activeHomeAimReplicaSyncFlag;
    }

    public void setActiveHomeAimReplicaSyncFlag(final boolean activeHomeAimReplicaSyncFlag) {
        this.activeHomeAimReplicaSyncFlag = activeHomeAimReplicaSyncFlag;
    }

    public long getReplicaSyncTimeStamp() {
        return replicaSyncTimeStamp;
    }

    public void setReplicaSyncTimeStamp(final long replicaSyncTimeStamp) {
        this.replicaSyncTimeStamp = replicaSyncTimeStamp;
    }

}
