package com.dralenia.peig_core;

import com.dralenia.common.util.StringUtils;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates the external objects of one engine slot (management, crypto, template and browser
 * control). It encrypts and decrypts their action parameters with the active authentication
 * method, synchronizes them, and routes update actions to each one.
 */
public class PeigCoreEngine
{
    private PeigCoreIdRecord                                actIdRecord = new PeigCoreIdRecord();
    private char[]                                          spid;
    private PeigReturnCode                                  statusPeig;
    private final ADUCIDrequest                             r3RefuseRequest = new ADUCIDrequest();
    private int                                             index;
    private final PeigCore                                  peigCore;
    private final PeigCoreExObject0                         extObject0;
    private final PeigCoreExObject1                         extObject1;
    private final PeigCoreExObject2Example                  extObjectExample;
    private final PeigCoreExObject3                         extObject3;
    /**
     * Starts as AP_UNKNOWN, so encryptMessage and decryptMessage throw until a supported method
     * (AP_4_UKP, AP_5_UKP2 or AP_6_UKP3) is set.
     */
    private APTypeName                                      methodIndex = APTypeName.AP_UNKNOWN;

    /**
     * Only appended to, never cleared here: each secondary doUpdateAllObjects call adds copies of
     * all current action input records.
     */
    private List<PeigCoreActionRecord>                      secActionInputRecord = new ArrayList<>();

    PeigLocalFactorMain     localFactorMain;
    /**
     * Flattens every parameter of every record into one list, in record order. Returns null when
     * the input, the id record or its security profile is null. Records without parameters add
     * nothing.
     */
    private List<PeigCoreExObjectEncryptedMethodParameter> uniMultiEncryptActionParameters(List<PeigCoreActionRecord> in, PeigCoreIdRecord actIdRecord, boolean isSecondary) throws Exception
    {
        if (in == null) return null;
        List<PeigCoreExObjectEncryptedMethodParameter> out = new ArrayList<>();
        if (actIdRecord == null) return null;
        if (actIdRecord.getSecurityProfile() == null) return null;
        // Charset name used for every String/byte conversion; the decrypt side must use the same
        // profile to read the names back.
        String coding = actIdRecord.getSecurityProfile().getSignatureCodingName();

        if (!in.isEmpty())
            for (int i = 0; i < in.size(); i++) {
                if (!in.get(i).getParameters().isEmpty())
                    for (int j = 0; j < in.get(i).getParameters().size(); j++) {
                        PeigCoreExObjectEncryptedMethodParameter item = new PeigCoreExObjectEncryptedMethodParameter();
                        // With several records, the name carries "@@@" plus the record index, e.g.
                        // "NAME@@@2", so the decrypt side can regroup parameters into records. A
                        // single record is sent without the suffix.
                        if (in.size() == 1)
                            item.setParameterName(encryptMessage(in.get(i).getParameters().get(j).getParameterName().getValue().getBytes(coding), actIdRecord, isSecondary));
                        else
                            item.setParameterName(encryptMessage((in.get(i).getParameters().get(j).getParameterName().getValue() + "@@@" + String.valueOf(i)).getBytes(coding), actIdRecord, isSecondary));
                        // A byte value wins over a char value. If both are null, the encrypted
                        // item has no value. The secondary value follows the same rule.
                        if (in.get(i).getParameters().get(j).getByteParameterValue() != null)
                            item.setParameterValue(encryptMessage(in.get(i).getParameters().get(j).getByteParameterValue(), actIdRecord, isSecondary));
                        else if (in.get(i).getParameters().get(j).getCharParameterValue() != null)
                            item.setParameterValue(encryptMessage(new String(in.get(i).getParameters().get(j).getCharParameterValue()).getBytes(coding), actIdRecord, isSecondary));
                        if (in.get(i).getParameters().get(j).getByteParameterSecondaryValue() != null)
                            item.setParameterSecondaryValue(encryptMessage(in.get(i).getParameters().get(j).getByteParameterSecondaryValue(), actIdRecord, isSecondary));
                        else if(in.get(i).getParameters().get(j).getCharParameterSecondaryValue() != null)
                            item.setParameterSecondaryValue(encryptMessage(new String(in.get(i).getParameters().get(j).getCharParameterSecondaryValue()).getBytes(coding), actIdRecord, isSecondary));

                        out.add(item);
                    }
            }
        return out;
    }

    /**
     * Rebuilds action records from a flat list produced by uniMultiEncryptActionParameters. Empty
     * input gives an empty list; otherwise the result always holds at least one record, the last
     * one being added after the loop.
     */
    private List<PeigCoreActionRecord> uniMultiDecryptActionParameters(List<PeigCoreExObjectEncryptedMethodParameter> in, PeigCoreIdRecord actIdRecord, boolean isSecondary) throws Exception
    {
        List<PeigCoreActionRecord> out = new ArrayList<>();

        String coding = actIdRecord.getSecurityProfile().getSignatureCodingName();
        PeigCoreActionRecord item = new PeigCoreActionRecord();
        // Keeps the last record index seen. Names without an "@@@" suffix leave it unchanged, so
        // they stay in the current record.
        int secondaryIndex = -1;

        if (!in.isEmpty()) {
            for (int i = 0; i < in.size(); i++) {
                PeigObjectParameter parIndex = PeigObjectParameter.POMP_UNKNOWN;
                byte[] value = null,secondaryValue = null;


                // With no name, parIndex stays POMP_UNKNOWN, and the value is still added under
                // that index.
                if (in.get(i).getParameterName() != null) {
                    String paramName  = new String(decryptMessage(in.get(i).getParameterName(), actIdRecord, isSecondary), coding);
                    String[] part = StringUtils.split(paramName,"@@@");
                    if(part.length > 1) {
                        // Throws NumberFormatException if the text after "@@@" is not an integer.
                        secondaryIndex = Integer.valueOf(part[1]);
                    }
                    paramName = part[0];
                    parIndex = PeigObjectParameter.create(paramName);
                    // An unrecognised parameter name aborts the whole decode; nothing partial is
                    // returned.
                    if(parIndex == PeigObjectParameter.POMP_UNKNOWN){
                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }

                    // a higher record index starts the next action record
                    if(secondaryIndex > out.size()){
                        // Example: indices 0,0,1,1,2. At the first 1, out.size() is 0, so record 0
                        // is stored and a new one begins. The second 1 is not above 1, so it
                        // stays. At 2, record 1 is stored. The final record 2 is added after the
                        // loop.
                        out.add(item);
                        item = new PeigCoreActionRecord();
                    }
                }


                if (in.get(i).getParameterValue() != null)
                    value = Arrays.clone(decryptMessage(in.get(i).getParameterValue(), actIdRecord, isSecondary));

                if (in.get(i).getParameterSecondaryValue() != null){
                    secondaryValue  = Arrays.clone(decryptMessage(in.get(i).getParameterSecondaryValue(), actIdRecord, isSecondary));
                    // The case lists decide, per parameter, which of the value and secondary value
                    // are decoded as text in the profile charset and which stay raw bytes.
                    switch (parIndex) {
                        case POMP_SYNC_LF_REFERENCE:
                        case PO_PAR_PEIG_SECRET_REFRESH_VALUE:
                        case PO_PAR_BROWSER_VARIABLE_KEY:
                            item.addActionParameter(parIndex, value, new String(secondaryValue, coding).toCharArray());
                            break;
                        case PO_PAR_ACCESS_RIGHT:
                        case PO_PROF_LF_STATUS:
                        case PO_PAR_LOCAL_PARAMETER:
                        case POMP_SYNC_PEIG_MAP_TARGET_AIM_ID:
                        case PO_PAR_LOCAL_CHECK_RESULT:
                        case POMP_SYNC_LF_NEW_REFERENCE_ID:
                        case POMP_SYNC_LF_NEW_REFERENCE_TYPE:
                        case POMP_SYNC_LF_INIT_REFERENCE_ID:
                        case POMP_SYNC_LF_INIT_CF_REFERENCE_ID:
                        case POMP_REPLICA_REMOTE_AIM:
                        case POMP_SYNC_BROWSER_VARIABLE_NAME:
                        case PO_PAR_BROWSER_CONTROL:
                        case PO_PAR_BROWSER_CONTROL_ID:
                        case PO_PAR_BROWSER_CONTROL_URL:
                        case PO_PAR_BROWSER_CONTROL_SPID:
                        case POMP_SYNC_PEIG_MAP_HOME_AIM_SPID:
                        case POMP_SYNC_REPLICA_HOME_AIM_SPID:
                        case POMP_SYNC_PEIG_REPLICA_AIM_ID:
                        case POMP_SYNC_REDUNDANT_HOMEAIM_SPID:
                            item.addActionParameter(parIndex, new String(value, coding).toCharArray(), new String(secondaryValue, coding).toCharArray());
                            break;
                        case POMP_SYNC_LF_PICTURE_KEY:
                        case POMP_SYNC_CRYPTO_KEYS:
                            item.addActionParameter(parIndex, value, secondaryValue);
                            break;
                        default:
                            // Any other parameter with a secondary value gets a text value and a
                            // raw byte secondary value.
                            item.addActionParameter(parIndex, new String(value, coding).toCharArray(), secondaryValue);
                            break;
                    }

                } else {

                    // A parameter with neither value is still recorded, without a value.
                    if (value == null)
                        item.addActionParameter(parIndex);
                    else {
                        switch (parIndex) {
                            case POMP_SYNC_LF_REFERENCE:
                            case POMP_VERIFY_LF_VALUE:
                            case POMP_PSP_VALUE_K:
                            case POMP_PSP_SUCCESSOR_K:
                            case POMP_PSP_VALUE_PK:
                            case POMP_R_CONFIRMATION_ICON:
                            case POMP_SYNC_LF_INTERNAL_KEY:
                            case POMP_SYNC_PEIG_MAP_PEIG_ID:
                            case POMP_SYNC_PEIG_MAP_REPLICA_PID:
                            case POMP_SYNC_PEIG_MAP_IL_PID:
                            case POMP_SYNC_USER_REFERENCE_ID:
                            case POMP_SYNC_USER_ONE_TIME_ID:
                            case POMP_SYNC_PEIG_MAP_SIGNATURE:
                            case POMP_SYNC_CRYPTO_TARGET_KEY:
                            case POMP_SYNC_CRYPTO_TARGET_KEY2:
                            case POMP_SYNC_CRYPTO_PEIG_KEY:
                            case POMP_SYNC_CRYPTO_ENCRYPTED_TARGET_KEY:
                            case POMP_SYNC_CRYPTO_ENCRYPTED_TARGET_KEY2:
                            case POMP_PSA_VALUE_K:
                            case POMP_PSA_SUCCESSOR_K:
                            case POMP_PSA_VALUE_PK:
                            case POMP_SYNC_BROWSER_VARIABLE_ENCRYPTED_VALUE:
                            case PO_PAR_BROWSER_PUBLIC_KEY:
                            case POMP_SYNC_MRS_KEY:
                                // These parameters keep their raw bytes; all others are decoded
                                // into a String with the profile charset.
                                item.addActionParameter(parIndex, value);
                                break;
                            default:
                                item.addActionParameter(parIndex, new String(value, coding));
                                break;
                        }
                    }
                }
            }
            out.add(item);
        }
        return out;
    }
    /**
     * Only the UKP methods are supported; isSecondary selects the secondary key path of
     * getAuthMethod4. Any other method throws.
     */
    private byte[] encryptMessage(byte[] message, PeigCoreIdRecord actIdRecord, boolean isSecondary) throws Exception
    {
        byte[] result = null;

        switch (methodIndex) {

            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                if (isSecondary)
                    result = getAuthMethod4().secEncryptMessage(message, actIdRecord);
                else
                    result = getAuthMethod4().encryptMessage(message, actIdRecord);
                break;
            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        return result;
    }

    /**
     * Must mirror encryptMessage: same methodIndex and same isSecondary flag, or the bytes will
     * not decrypt.
     */
    private byte[] decryptMessage(byte[] message, PeigCoreIdRecord actIdRecord, boolean isSecondary) throws Exception
    {    byte[] result = null;
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                if (isSecondary)
                    result = getAuthMethod4().secDecryptMessage(message, actIdRecord);
                else
                    result = getAuthMethod4().decryptMessage(message, actIdRecord);
                break;
            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        return result;
    }

    void doSynchronizeAllObjects(PeigCoreIdRecord actIdRecord, PeigCoreExObject0LocalLink localLink) throws Exception
    {
        // Local-factor sync data is prepared before any external object synchronizes.
        this.localFactorMain.getSynchro().prepareSyncLfData(this, localLink);

        // Profiles 0 through getLastExtObjectIndex() inclusive are visited; -1 means none. An
        // unknown profile type aborts the loop part-way.
        if (actIdRecord.getLastExtObjectIndex() >= 0) {
            for (int i = 0; i <= actIdRecord.getLastExtObjectIndex(); i++) {
                switch (actIdRecord.getExtObjectProfile(i).getExtObjectType()) {
                    case EOP_TYPE_0_PEIG_MGMT:
                        extObject0.doSynchronize(actIdRecord, this, i);
                        break;
                    case EOP_TYPE_1_CRYPTO:
                        // The crypto object is not synchronized per profile; it is synchronized
                        // once, without an index, after the loop.
                        break;
                    case EOP_TYPE_2_TEMPLATE:
                        extObjectExample.doSynchronize(actIdRecord, this, i);
                        break;
                    case EOP_TYPE_3_BROWSER_CONTROL:
                        extObject3.doSynchronize(actIdRecord, this, i);
                        break;
                    default:
                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }
            }
        }
        extObject1.doSynchronize(this);
    }

    /**
     * Recovers the local factor for the primary or secondary side. When isRealUpdate is false it
     * stops after that. Otherwise it sorts the action input records into one list per external
     * object and runs the updates.
     */
    void doUpdateAllObjects(PeigCoreIdRecord actIdRecord,PeigCoreExObject0LocalLink localLink, boolean isPrimary, boolean isRealUpdate) throws Exception
    {
        List<PeigCoreActionRecord> actionInputRecordObject0 = new ArrayList<>();
        List<PeigCoreActionRecord> actionInputRecordObject1 = new ArrayList<>();
        List<PeigCoreActionRecord> actionInputRecordObject2 = new ArrayList<>();
        List<PeigCoreActionRecord> actionInputRecordObject3 = new ArrayList<>();

        if (isPrimary) {
            extObject0.recoverLocalFactorWithInit2(actIdRecord, this, true);
        }else{
            extObject0.recoverLocalFactorWithInit2(actIdRecord, this, false);
            // The secondary pass keeps duplicates of the action records in secActionInputRecord,
            // appended to whatever it already holds.
            for(int i = 0; i < getAllActionInputRecords().size(); i++){
                this.secActionInputRecord.add(getAllActionInputRecords().get(i).duplicate());
            }
        }

        if(!isRealUpdate)
            return;

        // Actions not listed in this switch are ignored. Within each listed action, types that are
        // not routed are dropped; a type outside the enum cases throws.
        if (!getAllActionInputRecords().isEmpty())
            for (int i = 0; i < getAllActionInputRecords().size(); i++)
                switch (getAllActionInputRecords().get(i).getAction()) {
                    case POM_SYNCHRONIZE_CHANGED_LF:
                    case POM_SYNCHRONIZE_NEW_LF:
                    case EOM_SYNCHRONIZE_MERGED_LF:
                    case EOM_SYNCHRONIZE_DELETED_LF:
                    case POM_SYNCHRONIZE_CHANGED_LF_REFERENCE:
                    case POM_SYNCHRONIZE_REVOKED_LF:
                    case POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM:
                    case POM_SYNCHRONIZE_NEW_RF:
                    case POM_SYNCHRONIZE_REINIT_RF:
                    case POM_SYNCHRONIZE_REPLICA_RF:
                    case POM_SYNCHRONIZE_REPLICA_RF_FINAL:
                    case POM_SYNCHRONIZE_RF_ACK:
                        //*****************EXT_OBJ_0 *****************************************************
                        switch (getAllActionInputRecords().get(i).getSyncObjectType()) {
                            // For local-factor and reference sync actions, an unknown object type
                            // and the local-factor-synchro type both go to the management object.
                            case EOP_TYPE_0_PEIG_MGMT:
                            case IDO_TYPE_LOCAL_FACTOR_SYNCHRO:
                            case EOP_TYPE_UNKNOWN:
                                actionInputRecordObject0.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            case EOP_TYPE_1_CRYPTO:
                                break;
                            case EOP_TYPE_2_TEMPLATE:
                                break;
                            case EOP_TYPE_3_BROWSER_CONTROL:
                                break;
                            default:
                                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                        }
                        break;
                    // Replica secret refresh goes to the management object only when the type is
                    // explicitly EOP_TYPE_0_PEIG_MGMT.
                    case POM_SYNCHRONIZE_REPLICA_SECRET_REFRESH:
                        //*****************EXT_OBJ_0 *****************************************************
                        switch (getAllActionInputRecords().get(i).getSyncObjectType()) {
                            case EOP_TYPE_0_PEIG_MGMT:
                                actionInputRecordObject0.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            case EOP_TYPE_1_CRYPTO:
                                break;
                            case EOP_TYPE_2_TEMPLATE:
                                break;
                            case EOP_TYPE_3_BROWSER_CONTROL:
                                break;
                            case EOP_TYPE_UNKNOWN:
                                break;
                            default:
                                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                        }
                        break;
                    case POM_SYNCHRONIZE_REMOVED_AIM:
                        switch (getAllActionInputRecords().get(i).getSyncObjectType()) {
                            case EOP_TYPE_UNKNOWN:
                                break;
                            case EOP_TYPE_0_PEIG_MGMT:
                                actionInputRecordObject0.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            case EOP_TYPE_1_CRYPTO:
                                actionInputRecordObject1.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            case EOP_TYPE_2_TEMPLATE:
                                actionInputRecordObject2.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            case EOP_TYPE_3_BROWSER_CONTROL:
                                actionInputRecordObject3.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            default:
                                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                        }
                        break;
                    case EOM_SYNCHRONIZE_XOBJECT:
                        switch (getAllActionInputRecords().get(i).getSyncObjectType()) {
                            case EOP_TYPE_UNKNOWN:
                                break;
                            case IDO_TYPE_LOCAL_FACTOR_SYNCHRO:
                            case EOP_TYPE_0_PEIG_MGMT:
                                actionInputRecordObject0.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            case EOP_TYPE_1_CRYPTO:
                                actionInputRecordObject1.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            case EOP_TYPE_2_TEMPLATE:
                                actionInputRecordObject2.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            case EOP_TYPE_3_BROWSER_CONTROL:
                                actionInputRecordObject3.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            default:
                                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                        }
                        break;
                    // Browser actions reach only the browser control object.
                    case POM_SYNCHRONIZE_BROWSER_CONTROL:
                    case POM_SYNCHRONIZE_BROWSER_VARIABLES:
                    case POM_WRITE_BROWSER_VARIABLES:
                        switch (getAllActionInputRecords().get(i).getSyncObjectType()) {
                            case EOP_TYPE_UNKNOWN:
                            case EOP_TYPE_0_PEIG_MGMT:
                            case EOP_TYPE_1_CRYPTO:
                            case EOP_TYPE_2_TEMPLATE:
                            case IDO_TYPE_LOCAL_FACTOR_SYNCHRO:
                                break;
                            case EOP_TYPE_3_BROWSER_CONTROL:
                                actionInputRecordObject3.add(getAllActionInputRecords().get(i).duplicate());
                                break;
                            default:
                                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                        }
                        break;
                }


        // The management object runs first. Any status other than PEIG_RC_OK afterwards stops the
        // crypto, browser and template updates. This includes a status that was never set.
        if (!actionInputRecordObject0.isEmpty()) {
            extObject0.doUpdate(actIdRecord, this, actionInputRecordObject0, localLink);
        }
        if (statusPeig != PeigReturnCode.PEIG_RC_OK)
            return;
        // Remaining order: crypto, then browser control, then template.
        if (!actionInputRecordObject1.isEmpty()) {
            extObject1.doUpdate(this, actionInputRecordObject1);
        }
        if (!actionInputRecordObject3.isEmpty()) {
            extObject3.doUpdate(actIdRecord, this, actionInputRecordObject3);
        }
        if (!actionInputRecordObject2.isEmpty()) {
            extObjectExample.doUpdate(actIdRecord, this, actionInputRecordObject2, localLink);
        }
        // The updated SPID is recorded only when every update left the status OK.
        if (statusPeig != PeigReturnCode.PEIG_RC_OK)
            return;


        getPeigCore().setUpdatedLfSpid(actIdRecord.getSpid());
    }
    PeigCoreIdRecord findExtObjectRecord(char[] oName, EOPTypeName oType, PeigObjectMethod oMethod, char[] spid){
        // The lookup is scoped to this engine's slot index.
        return this.peigCore.getMemory().findExtObjectRecord(oName, oType, oMethod, spid, this.index);
    }
    public int getIndex() {
        return index;
    }

    private ADUCIDrequest getRefuseRequest() {
        return r3RefuseRequest;
    }
    /**
     * Each known profile type needs no action here, so in effect this only checks that every
     * profile type is known and throws otherwise.
     */
    private void clearExObjectTemporaryFlags() throws Exception {
        if(actIdRecord == null)
            return;
        EOPTypeName        eoTypeIndex;

        // Runs only when the last index is above zero, so a record whose only profile is at index
        // 0 is not visited.
        if (this.actIdRecord.getLastExtObjectIndex() > 0) {
            for (int i = 0; i <= this.actIdRecord.getLastExtObjectIndex(); i++) {
                eoTypeIndex = PeigCoreMath.getExtObjectType(this.actIdRecord.getExtObjectProfile(i));
                switch (eoTypeIndex) {
                    case EOP_TYPE_0_PEIG_MGMT:
                        break;
                    case EOP_TYPE_1_CRYPTO:
                        break;
                    case EOP_TYPE_2_TEMPLATE:
                        break;
                    case EOP_TYPE_3_BROWSER_CONTROL:
                        break;
                default:
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }
            }
        }
    }

}
