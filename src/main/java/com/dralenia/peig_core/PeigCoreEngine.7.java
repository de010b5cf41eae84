package com.dralenia.peig_core;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.Ic1RType;
import com.dralenia.iface.Ie1RType;
import com.dralenia.iface.Ii1RType;
import com.dralenia.iface.Iu1RType;
import com.dralenia.iface.Rc1RType;
import com.dralenia.iface.Ri1RType;
import com.dralenia.iface.Xu1RType;
import com.dralenia.peig_core.enums.AOType;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

public class PeigCoreEngine {

    /**
     * The init value of the HW check encryption.
     */
    static final byte[] HWCHECK_INIT = "hahah".getBytes();

    /**
     * The peig core.
     */
    private final PeigCore peigCore;

  
    /**
     * The record of UID: for secondary MGMT action.
     */
    private PeigCoreIdRecord actSecIdRecord = new PeigCoreIdRecord();

   
    /**
     * The SP spid.
     */
    private char[] spid;

    /**
     * The status of phase 2.
     */
    private PeigReturnCode statusPeig;

    /**
     * The refused request (PEIG R3).
     */
    private final ADUCIDrequest r3RefuseRequest = new ADUCIDrequest();

   
    /**
     * The index.
     */
    private int index;

    /**
     * The asked.
     */
    private boolean asked;

    /**
     * The old status.
     */
    private int oldStatus;

    /**
     * The Object method.
     */
    private PeigObjectMethod oMethod = PeigObjectMethod.POM_UNKNOWN;

    /**
     * The App type.
     */
    private APTypeName methodIndex = APTypeName.AP_UNKNOWN;

    /**
     * The reference of auth. items.
     */
    private final List<PeigCoreAuthVector> referenceAuthVector = new ArrayList();


    /**
     * The local factor main.
     */
    PeigLocalFactorMain localFactorMain;

    /**
     * The HW reference upgrade.
     */
    private int aimSwVersion;

    /**
     * The new reference HW check.
     */
    private byte[] newEncryptedHwCheckReference;

  
 
    /**
     * Checks whether the operation is refused.
     *
     * @param operation the action
     * @return true, if the operation is refused
     * @throws Exception the exception
     */
    private boolean isRefused(AOType operation) throws Exception {
        // The user is asked only once per engine: after the first call "asked" stays true, so
        // later calls reuse oldStatus whatever operation they pass, and standby mode is never
        // cached.
        boolean rc = false;
        int status = 0;

        if (asked) {
            status = oldStatus;
        }

   
        if (peigCore.getStore().isStandbyMode()) {
            rc = true;
        } else {
            // Only a status of 1 counts as consent, and every other value refuses (see the test
            // below). An unsupported operation throws before "asked" is set, so it caches nothing.
            if (asked == false) {

            switch (operation) {
                case AO_INIT:
                case AO_OPEN:
                case AO_CHANGE:
                case AO_DELETE:
                case AO_RECHANGE:
                    status = getPeigCore().getIO().verifyAction(operation, PeigObjectMethod.POM_UNKNOWN, spid, index);
                    break;

                case AO_XUSE:
                    // Only AO_XUSE passes the object method to the prompt. Every other operation
                    // passes POM_UNKNOWN.
                    status = getPeigCore().getIO().verifyAction(operation, oMethod, spid, index);
                    break;

                case AO_REINIT:
                   // Shown before the prompt so the user sees the warning while deciding on a
                   // re-init.
                   getPeigCore().getIO().displayEmergencyWarning(PeigCoreMessageCode.POSSIBLY_FAKED_SERVICE_PROVIDER);
                   
                   status = getPeigCore().getIO().verifyAction(operation, PeigObjectMethod.POM_UNKNOWN, spid, index);
                    break;

                default:
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }

            asked = true;
            oldStatus = status;
            }
        }

        // Standby mode refuses even when no prompt was shown, because status then stays 0. A
        // refusal sets statusPeig to PEIG_RC_NAU before the R1 record reads it.
        if ((peigCore.getStore().isStandbyMode()) || (status != 1)) {
            rc = true;
            setStatusPeig(PeigReturnCode.PEIG_RC_NAU);
            // Each case fills only the slot of r3RefuseRequest that matches its operation. The
            // PEIG input type is added only for output version 7 and up.
            switch (operation) {
                case AO_INIT:
                    Ii1RType ii1r = new Ii1RType();
                    ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    if (getPeigCore().getOutVersion() >= 7) {
                        ii1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(getPeigCore().getInputType()));
                    }
                    r3RefuseRequest.setIi1R(ii1r);
                    break;

                case AO_OPEN:
                    Iu1RType iu1r = new Iu1RType();
                    iu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    if (getPeigCore().getOutVersion() >= 7) {
                        iu1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(getPeigCore().getInputType()));
                    }
                    r3RefuseRequest.setIu1R(iu1r);
                    break;

                case AO_CHANGE:
                    Ic1RType ic1r = new Ic1RType();
                    ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    if (getPeigCore().getOutVersion() >= 7) {
                        ic1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(getPeigCore().getInputType()));
                    }
                    r3RefuseRequest.setIc1R(ic1r);
                    break;

                case AO_DELETE:
                    Ie1RType ie1r = new Ie1RType();
                    ie1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    if (getPeigCore().getOutVersion() >= 7) {
                        ie1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(getPeigCore().getInputType()));
                    }
                    r3RefuseRequest.setIe1R(ie1r);
                    break;

                case AO_RECHANGE:
                    Rc1RType rc1r = new Rc1RType();
                    rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    if (getPeigCore().getOutVersion() >= 7) {
                        rc1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(getPeigCore().getInputType()));
                    }
                    r3RefuseRequest.setRc1R(rc1r);
                    break;

                case AO_XUSE:
                    Xu1RType xu1r = new Xu1RType();
                    xu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    if (getPeigCore().getOutVersion() >= 7) {
                        xu1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(getPeigCore().getInputType()));
                    }
                    r3RefuseRequest.setXu1R(xu1r);
                    break;

                case AO_REINIT:
                    Ri1RType ri1r = new Ri1RType();
                    ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    if (getPeigCore().getOutVersion() >= 7) {
                        ri1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(getPeigCore().getInputType()));
                    }
                    r3RefuseRequest.setRi1R(ri1r);
                    break;
                default:
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }

        }

        return rc;
    }

    /**
     * Prepare binding.
     *
     * @param actIdRecord the actual id record
     * @throws Exception the exception
     */
    void prepareBinding(PeigCoreIdRecord actIdRecord) throws Exception {
        // Binding items are produced only for output version 3 and up. Each item is skipped when
        // its source value is null, so any subset may be sent.
        if (getPeigCore().getOutVersion() >= 3) {
            if (getPeigCore().getBindingKey() != null) {
                PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
                inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_BINDING);
                inputAuthItem.setAuthValue(getPeigCore().getBindingKey());
                addInputAuthVector(inputAuthItem);

                // The attack check value is the binding key, then the UID public key, then the SP
                // public key. prepareLocalLinkAntiAttack concatenates the two keys in the opposite
                // order.
                inputAuthItem = new PeigCoreAuthVector();
                inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_ATTACK_CHECK);
                inputAuthItem.setAuthValue(PeigCoreMath.concatOf(getPeigCore().getBindingKey(),
                        actIdRecord.getUidEnPublicKey(), actIdRecord.getSpEnPublicKey()));
                addInputAuthVector(inputAuthItem);
            }
            // TLS certificate items need output version 10 or later on top of the version 3 gate.
            if (getPeigCore().getOutVersion() >= 10) {
                if (getPeigCore().getTlsBindingCert() != null) {
                    PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
                    inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_TLS_CERTIFICATE_BINDING);
                    inputAuthItem.setAuthValue(getPeigCore().getTlsBindingCert());
                    addInputAuthVector(inputAuthItem);
                }
                if (getPeigCore().getTlsR3BindingCert() != null) {
                    PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
                    inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_R3_TLS_CERTIFICATE);
                    inputAuthItem.setAuthValue(getPeigCore().getTlsR3BindingCert());
                    addInputAuthVector(inputAuthItem);
                }

            }


        }
    }

    /**
     * Prepare anti copy vectors.
     *
     * @param actIdRecord the id record
     * @param value its value
     * @throws Exception the exception
     */
    void prepareAnticopy(PeigCoreIdRecord actIdRecord, byte[] value) throws Exception {
        // The gate is the output version from 4 or the secondary output version from 5. A zero
        // anti-copy length skips only the buffer work; the HW check and the store sync still run.
        int acLenght = actIdRecord.getSecurityProfile().getAnticopyVectorLength();
        if ((getPeigCore().getOutVersion() >= 4) || (getPeigCore().getSecondaryOutVersion() >= 5)) {
            if (acLenght > 0) {
                byte[] newValue = null;

                // The raw value is stored only while both versions are below 6. From version 6 on,
                // its hash is stored, using the profile's hash algorithm.
                if ((getPeigCore().getOutVersion() < 6)
                        && (getPeigCore().getSecondaryOutVersion() < 6)) {
                    newValue = Arrays.clone(value);
                } else {
                    newValue = Arrays.clone(PeigCoreMath.getHash(value,
                            actIdRecord.getSecurityProfile().getHashAlgorithm()));
                }


                // The buffer holds at most acLenght + 1 entries, with the newest at index 0. For a
                // length of 3 it grows 1, 2, 3, 4 by insertion; after that each call shifts the
                // entries at indexes 0..2 up to 1..3 and drops the oldest.
                if (actIdRecord.getAnticopyBuffer().size() <= acLenght) {
                    PeigCoreAuthVector newElement = new PeigCoreAuthVector();
                    newElement.setAuthValue(newValue);
                    newElement.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_ANTICOPY);
                    actIdRecord.getAnticopyBuffer().add(0, newElement);
                } else {
                    // copy around
                    for (int i = acLenght; i > 0; i--) {
                        // The shift copies values into the existing element objects instead of
                        // replacing them, so it walks downward to avoid overwriting an entry
                        // before it is copied.
                        actIdRecord.getAnticopyBuffer().get(i).setAuthValue(actIdRecord.getAnticopyBuffer().get(i - 1).getAuthValue());
                        actIdRecord.getAnticopyBuffer().get(i).setType(actIdRecord.getAnticopyBuffer().get(i - 1).getType());
                    }
                    actIdRecord.getAnticopyBuffer().get(0).setAuthValue(newValue);
                    actIdRecord.getAnticopyBuffer().get(0).setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_ANTICOPY);
                }

                // Index 0, the value just added, is never sent; only the older entries go out,
                // tagged with their buffer index. The first call after an empty buffer therefore
                // sends nothing.
                if (actIdRecord.getAnticopyBuffer().size() > 1) {
                    for (int i = 1; i < actIdRecord.getAnticopyBuffer().size(); i++) {
                        PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
                        inputAuthItem.setType(actIdRecord.getAnticopyBuffer().get(i).getType());
                        inputAuthItem.setSecondaryIndex(i);
                        inputAuthItem.setAuthValue(actIdRecord.getAnticopyBuffer().get(i).getAuthValue());
                        addInputAuthVector(inputAuthItem);
                    }
                }

            }
            // The store is synced after the HW check so the updated anti-copy buffer and any HW
            // reference changes are kept.
            prepareHwCheck(actIdRecord);

            // synchronize store
            getPeigCore().getStore().syncStore();
        }
    }

    /**
     * Anti-copy adding is prepared - output.
     *
     * @param spid the part SP spid of input data
     * @throws Exception the exception
     */
    void anticopyIsPrepared(char[] spid) throws Exception {
        // The SP id is recorded both in this engine and in the PEIG core.
        addSxSpid(spid);

        // update peigCore
        getPeigCore().addSxSpid(spid);
    }

    /**
     * HW check vector
     *
     * @param actIdRecord the ID record
     * @throws Exception the exception
     */
    private void prepareHwCheck(PeigCoreIdRecord actIdRecord) throws Exception {
        if ((getPeigCore().getOutVersion() >= 4) || (getPeigCore().getSecondaryOutVersion() >= 5)) {
            readAimSwVersionName();
            // There is one HW check item per stored reference. The hardware identification is
            // fetched with the same index as the stored reference.
            for (int i = 0; i < actIdRecord.getHwCheckBuffer().size(); i++) {
                byte[] in = getPeigCore().getIO().getHwIdentification(i);
                byte[] decryptMess = null;

                if ((getPeigCore().getOutVersion() < 6)
                        && (getPeigCore().getSecondaryOutVersion() < 6)) {

                    // Before version 6, the algorithms and key length come from the local security
                    // profile. From version 6 on, they come from the PEIG MGMT / POM_INIT external
                    // object profile.
                    try {
                        decryptMess = PeigCoreMath.getLocalDecryptMessage(actIdRecord.getHwCheckBuffer().get(i).getAuthValue(),
                                in, localFactorMain.getLocalSecurityProfile().getAuthVectorLocalEncryptionHmacAlgorithm(),
                                localFactorMain.getLocalSecurityProfile().getAuthVectorLocalHwEncryptionAlgorithm(),
                                localFactorMain.getLocalSecurityProfile().getAuthVectorLocalEncryptionKeyLength(),
                                localFactorMain.getLocalSecurityProfile().getLocalFactorCoding(), HWCHECK_INIT);
                    } catch (Exception ex) {
                        // Mask error information
                        decryptMess = PeigCoreMath.getSpareLocalDecryptMessage(localFactorMain.getLocalSecurityProfile().getAuthVectorLocalEncryptionKeyLength() / 8);
                    }
                } else {
                    int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
                    PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);


                    try {
                        decryptMess = PeigCoreMath.getLocalDecryptMessage(actIdRecord.getHwCheckBuffer().get(i).getAuthValue(),
                                in, exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                                exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                                exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                                exObjectProfile.getOffLineReferenceCodingName(), HWCHECK_INIT);
                    } catch (Exception ex) {
                        // Mask error information
                        decryptMess = PeigCoreMath.getSpareLocalDecryptMessage(exObjectProfile.getOffLineLocalEncryptionKeyLength() / 8);
                    }

                    // Upgrade PEIG HW reference
                    if (isHwCheckReferenceUpgrade(actIdRecord, decryptMess)) {
                        // An upgrade happens only on the version 6 path. Its upgrade item is added
                        // before the HW check item for the same index.
                        prepareHwCheckReferenceUpgrade(actIdRecord, in, xObjectIndex, i);
                    }
                }

                // The decrypted value itself is sent as the HW check item. On failure the spare
                // value is sent in its place, so this step never stops the loop.
                PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
                inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_HW_CHECK);
                inputAuthItem.setSecondaryIndex(i);
                inputAuthItem.setAuthValue(decryptMess);
                addInputAuthVector(inputAuthItem);
            }
        }
    }

    /**
     * is HW check reference upgrade.
     *
     * @param actIdRecord the id record
     * @param decryptMess the decrypt message
     * @return true - upgrade; false - not
     */
    private boolean isHwCheckReferenceUpgrade(PeigCoreIdRecord actIdRecord, byte[] decryptMess) {
        // Any difference from PEIG_CURRENT_VERSION, older or newer, asks for an upgrade. The
        // decrypted message does not affect the result.
        if (actIdRecord.getSwVersion() == PeigCoreConstants.PEIG_CURRENT_VERSION) {
            return false;
        }
        return true;
    }

    /**
     * do Init HW check reference upgrade
     *
     * @param actIdRecord the id record
     */
    private void doInitHwReferenceUpgrade(PeigCoreIdRecord actIdRecord) {
        // A target version is used only when it is above 0 and below the current version; anything
        // else falls back to the current version. If the current version were 10, an aim of 8
        // gives 8, while 0 or 12 gives 10.
        if ((aimSwVersion > 0) && (aimSwVersion < PeigCoreConstants.PEIG_CURRENT_VERSION)) {
            actIdRecord.setSwVersion(aimSwVersion);
        } else {
            actIdRecord.setSwVersion(PeigCoreConstants.PEIG_CURRENT_VERSION);
        }
    }

    /**
     * do HW check reference upgrade.
     *
     * @param actIdRecord the act ID record
     * @param in the input data
     * @param xObjectIndex the index of xObject
     * @param i the internal index
     * @throws Exception the Exception
     */
    private void prepareHwCheckReferenceUpgrade(PeigCoreIdRecord actIdRecord, byte[] in, int xObjectIndex, int i) throws Exception {
        try {
            byte[] newReference = getAuthMethod4().getNewHwLocalReference(actIdRecord);
            PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);
            // This uses the same external object profile parameters and HWCHECK_INIT as the
            // decryption in prepareHwCheck, so the stored reference can be decrypted on the next
            // check.
            byte[] cryptMess = PeigCoreMath.getLocalEncryptMessage(newReference, in,
                    exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                    exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                    exObjectProfile.getOffLineReferenceCodingName(), HWCHECK_INIT);
            // Only the encrypted reference from the last upgraded index is kept here; each call
            // overwrites it. The plain new reference goes into the input vector.
            newEncryptedHwCheckReference = cryptMess;
            PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
            inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_HW_CHECK_UPGRADE);
            inputAuthItem.setSecondaryIndex(i);
            inputAuthItem.setAuthValue(newReference);
            addInputAuthVector(inputAuthItem);
        } catch (Exception ex) {
            // Every failure in the upgrade is reported as this generic exception, and the original
            // exception is not attached.
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

    }

    /**
     * Prepares the local link anti-attack reference.
     *
     * @param actIdRecord the current ID record
     * @param secret the secret
     * @param vectorItem the prepared auth. item
     * @param outVersion output PEIG version
     * @throws Exception the exception
     */
    void prepareLocalLinkAntiAttackReference(PeigCoreIdRecord actIdRecord,
            byte[] secret, AuthVectorType vectorItem, int outVersion) throws Exception {
        // Below output version 4 this does nothing. From version 4 on, a null record or a null
        // secret throws.
        if (outVersion >= 4) {
            if (actIdRecord == null) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
            PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
            inputAuthItem.setType(vectorItem);

            if (secret == null) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            } else {
                // The reference value is the secret, then the UID key, then the SP key. It goes
                // into the reference vector, not the input vector.
                inputAuthItem.setAuthValue(PeigCoreMath.concatOf(secret,
                        actIdRecord.getUidEnPublicKey(), actIdRecord.getSpEnPublicKey()));

            }
            addReferenceAuthVector(inputAuthItem);
        }
    }

    /**
     * Prepares the local link anti-attack.
     *
     * @param actIdRecord the current ID record
     * @param secret the secret
     * @param vectorItem the prepared auth. item
     * @param outVersion output PEIG version
     * @throws Exception the exception
     */
    void prepareLocalLinkAntiAttack(PeigCoreIdRecord actIdRecord,
            byte[] secret, AuthVectorType vectorItem, int outVersion) throws Exception {
        if (outVersion >= 4) {
            if (actIdRecord == null) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
            PeigCoreAuthVector authItem = new PeigCoreAuthVector();
            authItem.setType(vectorItem);

            if (secret == null) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");

            } else {

                // The input value puts the SP key before the UID key, the reverse of
                // prepareLocalLinkAntiAttackReference.
                authItem.setAuthValue(PeigCoreMath.concatOf(secret,
                        actIdRecord.getSpEnPublicKey(), actIdRecord.getUidEnPublicKey()));
            }

            addInputAuthVector(authItem);
        }
    }

    /**
     * Prepares the local check result
     *
     * @throws Exception the exception
     */
    void prepareLocalCheckResult() throws Exception {
        // A null or empty result adds nothing and leaves the object type untouched.
        if ((getPeigCore().getOutVersion() >= 6) || (getPeigCore().getSecondaryOutVersion() >= 6)) {
            List<PeigCoreLocalCheckResult> result = getPeigCore().getIO().doLocalCheck();
            if (result == null) {
                return;
            }
            if (result.isEmpty()) {
                return;
            }
            for (PeigCoreLocalCheckResult item : result) {
                getActionOutputRecord().addLocalCheckResult(item);
            }
            // The object type is set to PEIG MGMT only when no object type parameter is present
            // yet, so a type set earlier is kept.
            if (!getActionOutputRecord().isActionParameter(PeigObjectParameter.PO_PAR_OBJECT_TYPE)) {
                getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            }

        }
    }

    /**
     * Prepares the push token
     *
     * @throws Exception the exception
     */
    void preparePushNotificationToken() throws Exception {
        if ((getPeigCore().getOutVersion() >= 6) || (getPeigCore().getSecondaryOutVersion() >= 6)) {
            String token = getPeigCore().getIO().getPushToken();
            // Only a null token is skipped; an empty string is still added.
            if (token == null) {
                return;
            }
            getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_PAR_LOCAL_PUSH_NOTIFICATION_TOKEN, token);
            if (!getActionOutputRecord().isActionParameter(PeigObjectParameter.PO_PAR_OBJECT_TYPE)) {
                getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            }
        }
    }

    /**
     * Removes the any local link anti-attack reference.
     *
     * @param vectorItem the prepared auth. item
     * @param outVersion output PEIG version
     * @throws Exception the exception
     */
    void removeLocalLinkAntiAttackReference(AuthVectorType vectorItem, int outVersion) throws Exception {
        // The reference list is final, so it is rebuilt in place. Items of the other types keep
        // their order, and below output version 4 the list is left unchanged.
        List<PeigCoreAuthVector> newReferenceAuthVector = null;

        if (outVersion >= 4) {
            newReferenceAuthVector = new ArrayList();
            for (PeigCoreAuthVector item : referenceAuthVector) {
                if (item.getType() != vectorItem) {
                    newReferenceAuthVector.add(item);
                }
            }

            referenceAuthVector.clear();

            for (PeigCoreAuthVector item : newReferenceAuthVector) {
                if (item.getType() != vectorItem) {
                    referenceAuthVector.add(item);
                }
            }

        }
    }

    /**
     * Gets the secondary local factor.
     *
     * @param in the in data
     * @return out data
     * @throws Exception the exception
     */
    public byte[] getSecondaryLF(byte[] in) throws Exception {
        // A null input returns null before the method is checked, so it never throws here.
        if (in == null) {
            return null;
        }
        byte[] rc = null;

        // Only the AP_4_UKP, AP_5_UKP2 and AP_6_UKP3 methods are handled, and they use the
        // security profile of the secondary ID record.
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                rc = getAuthMethod4().getSecondaryLF(in, actSecIdRecord.getSecurityProfile());
                break;
            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        return rc;
    }

  

    /**
     * Encrypts the list of parameters.
     *
     * @param in the input list
     * @param actIdRecord the act id record
     * @return the list of the encrypted parameters
     * @throws Exception the exception
     */
    List<PeigCoreExObjectEncryptedMethodParameter> multiEncryptActionParameters(List<PeigCoreActionRecord> in,
            PeigCoreIdRecord actIdRecord) throws Exception {
        // The false flag selects the primary path; the sec... variants pass true.
        return uniMultiEncryptActionParameters(in, actIdRecord, false);
    }

    /**
     * secondary encryption of the list of parameters.
     *
     * @param in the input list
     * @param actIdRecord the act id record
     * @return the list of the encrypted parameters
     * @throws Exception the exception
     */
    List<PeigCoreExObjectEncryptedMethodParameter> secMultiEncryptActionParameters(List<PeigCoreActionRecord> in,
            PeigCoreIdRecord actIdRecord) throws Exception {
        return uniMultiEncryptActionParameters(in, actIdRecord, true);
    }

    /**
     * Decrypts the list of parameters.
     *
     * @param in the list of parameters
     * @param actIdRecord the current ID record
     * @return the list of the decrypted parameters
     * @throws Exception the exception
     */
    List<PeigCoreActionRecord> multiDecryptActionParameters(List<PeigCoreExObjectEncryptedMethodParameter> in,
            PeigCoreIdRecord actIdRecord) throws Exception {
        return uniMultiDecryptActionParameters(in, actIdRecord, false);
    }

    /**
     * secondary decryption of the list of parameters.
     *
     * @param in the list of parameters
     * @param actIdRecord the current ID record
     * @return the list of the decrypted parameters
     * @throws Exception the exception
     */
    List<PeigCoreActionRecord> secMultiDecryptActionParameters(List<PeigCoreExObjectEncryptedMethodParameter> in,
            PeigCoreIdRecord actIdRecord) throws Exception {
        return uniMultiDecryptActionParameters(in, actIdRecord, true);
    }

}
