/*
 * Ties each named method to a string name and two older numeric codes, one plain and one labelled
 * AIM. Each constant passes its three values to the constructor, which stores them in the instance
 * fields that the three getters read back. The two static create overloads turn incoming data back
 * into a constant. One matches the string name ignoring case, and the other matches the plain old
 * code. Both fall back to POM_UNKNOWN when nothing matches. The numeric lookup stops at the first
 * hit in declaration order, so the order of the constants is part of its behavior and reordering
 * them can change what it returns.
 */
package com.dralenia.peig_core.enums;

public enum PeigObjectMethod {
    /**
     * Fallback result of both create methods. Its null name is never matched by create(String),
     * because equalsIgnoreCase returns false for a null argument. Its -1 codes are held by no
     * other constant, so create(-1) also yields it.
     */
    POM_UNKNOWN(null, -1, -1),
    /**
     * The old code is not the ordinal: POM_INIT has ordinal 1 but old code 0. Neither code can be
     * used as an index into values().
     */
    POM_INIT("Init", 0, 0),
    POM_CHANGE("Change", 1, 1),
    POM_READ("Read", 2, 2),
    POM_DELETE("Delete", 3, 3),
    /**
     * The two codes can differ: POM_LIST has old code 6 but AIM code 10. Neither column is sorted
     * in declaration order.
     */
    POM_LIST("List", 6, 10),
    POM_SET_EXECUTE_RIGHT("SetExecuteRight", 4, 8),
    POM_CLEAR_EXECUTE_RIGHT("ClearExecuteRight", 5, 9),
    EOM_SYNCHRONIZE_XOBJECT("Synchronize##Object", 30, 45),
    EOM_SYNCHRONIZE_SHADOW_XOBJECT("Synchronize##ShadowObject", 31, 46),
    POM_CONFIRM_REPLICA("ConfirmReplica", 9, 18),
    POM_CREATE_MEETING_ROOM_BY_STORY("CreateRoomByStory", 10, 19),
    POM_ENTER_MEETING_ROOM_BY_STORY("EnterRoomByStory", 11, 20),
    POM_VERIFY_LF("VerifyLF", 16, 30),
    POM_VERIFY_LF_BY_SECONDARY_AIM("Verify##LF", 17, 31),
    POM_SYNCHRONIZE_CHANGED_LF("SynchronizeChanged##LF", 18, 32),
    POM_SYNCHRONIZE_NEW_LF("SynchronizeNew##LF", 19, 33),
    /**
     * Shares old code 22 and AIM code 36 with EOM_SYNCHRONIZE_DELETED_LF further down. Being
     * declared first, this constant is the one create(22) returns.
     */
    EOM_SYNCHRONIZE_MERGED_LF("SynchronizeMerged##LF", 22, 36),
    EOM_SYNCHRONIZE_DELETED_LF_SP_ITEM("SynchronizeDeletedSpItem##LF", 20, 47),
    /**
     * Many later constants also carry -100 for one or both codes. As the first constant with old
     * code -100, this is the one create(-100) returns.
     */
    POM_CONFIRM_LF_SYNCHRONIZATION("ConfirmSynchronization##LF", -100, -100),
    POM_SYNCHRONIZE_CHANGED_LF_REFERENCE("SynchronizeChanged##LfReference", -100, -100),
    POM_SYNCHRONIZE_REPLICA_SECRET_REFRESH("SynchronizeReplica##SecretRefresh", -100, -100),
    POM_RECOVER_PERSONAL_FACTOR("RecoverPersonalFactor", -100, -100),
    POM_SYNCHRONIZE_REVOKED_LF("SynchronizeRevoked##LF", -100, -100),
    /**
     * create(22) never reaches this constant because the earlier EOM_SYNCHRONIZE_MERGED_LF holds
     * the same old code. Only create(String) can produce it.
     */
    EOM_SYNCHRONIZE_DELETED_LF("SynchronizeDeleted##LF", 22, 36),
    POM_ENABLE_LOCAL_INPUT("EnableLocalInput", 23, 37),
    POM_DISABLE_LOCAL_INPUT("DisableLocalInput", 24, 38),
    POM_LOCAL_DUAL_USE("LocalDualUse", 25, 39),
    POM_PEIG_LOCAL_LINK("PeigLocalLink", 26, 41),
    EOM_PEIG_LOCAL_LINK_2("2##LL", 27, 42),
    POM_PEIG_LOCAL_LINK_WAIT("Wait##LL", 28, 43),
    POM_PEIG_LOCAL_LINK_END("End##LL", 29, 44),
    POM_PEIG_MOVED_LOCAL_LINK("PeigMovedLocalLink", -100, -100),
    /**
     * Has an old code (32) but AIM code -100. Its string name is the same text as the constant's
     * own name.
     */
    EOM_LF_CONFLICT("EOM_LF_CONFLICT", 32, -100),
    /**
     * The opposite case to the line above: AIM code 7 but old code -100. create(int) cannot return
     * it by its own number, since create(-100) stops at POM_CONFIRM_LF_SYNCHRONIZATION and
     * create(7) finds no plain code of 7.
     */
    POM_LINK_TO_IDENTITY("LinkToIdentity", -100, 7),
    POM_AIM_PPO_RESULT("PPOresult", -100, 11),
    POM_AIM_READ("AIMread", -100, 12),
    POM_AIM_READ_MY_PEIGS_ID("ReadMyPeigsId", -100, 23),
    POM_AIM_ACTIVATE_MY_PEIG("ActivateMyPeig", -100, 24),
    POM_AIM_DEACTIVATE_MY_PEIG("DeactivateMyPeig", -100, 25),
    POM_AIM_REVOKE_MY_PEIG("RevokeMyPeig", -100, 26),
    POM_OFF_LINE_VERIFICATION("OffLineVerification", -100, 40),
    POM_AIM_READ_OTHER_PEIGS_ID("ReadOtherPeigsId", -100, -100),
    POM_AIM_ACTIVATE_OTHER_PEIG("ActivateOtherPeig", -100, -100),
    POM_AIM_DEACTIVATE_OTHER_PEIG("DeactivateOtherPeig", -100, -100),
    POM_AIM_REVOKE_OTHER_PEIG("RevokeOtherPeig", -100, -100),
    POM_AIM_PING_REMOTE_AIM("PingRemoteAim", -100, -100),
    POM_READ_SECURITY_OPERATION_STATUS("ReadSecurityOperationStatus", -100, -100),
    POM_ENFORCE_CHANGE("EnforceChange", -100, -100),
    POM_SUPPRESS_ANTICOPY("SuppressAnticopy", -100, -100),
    POM_READ_SECURITY_PROFILES("ReadSecurityProfiles", -100, -100),
    POM_READ_SECURITY_PROFILE_DETAILS("ReadSecurityProfileDetails", -100, -100),
    POM_READ_SECURITY_PROFILE_TEMPLATE_NAMES("ReadSecurityProfileTemplateNames", -100, -100),
    POM_READ_SECURITY_PROFILE_TEMPLATE("ReadSecurityProfileTemplate", -100, -100),
    POM_READ_SECURITY_PROFILE_PRIORITIES_IMAGE("ReadSecurityProfilePrioritiesImage", -100, -100),
    POM_SECURITY_PROFILE_EXISTS("SecurityProfileExists", -100, -100),
    POM_CREATE_SECURITY_PROFILE("CreateSecurityProfile", -100, -100),
    POM_UPDATE_SECURITY_PROFILE("UpdateSecurityProfile", -100, -100),
    POM_UPDATE_SECURITY_PROFILE_PRIORITY("UpdateSecurityProfilePriority", -100, -100),
    POM_DELETE_SECURITY_PROFILE("DeleteSecurityProfile", -100, -100),
    POM_READ_TRUSTED_AIMS("ReadTrustedAims", -100, -100),
    POM_READ_MESSAGE_STATISTICS("ReadMessageStatistics", -100, -100),
    POM_CREATE_TRUSTED_AIM("CreateTrustedAim", -100, -100),
    POM_DELETE_TRUSTED_AIM("DeleteTrustedAim", -100, -100),
    POM_UPLOAD_TRUSTED_AIM_CERTIFICATE("UploadTrustedAimCertificate", -100, -100),
    POM_ENABLE_TRUST("EnableTrust", -100, -100),
    POM_DISABLE_TRUST("DisableTrust", -100, -100),
    
    POM_ENABLE_SIGNATURE_VERIFICATION("EnableSignatureVerification", -100, -100),
    POM_DISABLE_SIGNATURE_VERIFICATION("DisableSignatureVerification", -100, -100),
    POM_READ_HOME_TRUSTED_AIMS("ReadHomeTrustedAims", -100, -100),
    POM_CREATE_HOME_TRUSTED_AIM("CreateHomeTrustedAim", -100, -100),
    POM_UPDATE_HOME_TRUSTED_AIM("UpdateHomeTrustedAim", -100, -100),
    POM_DELETE_HOME_TRUSTED_AIM("DeleteHomeTrustedAim", -100, -100),
    POM_READ_SIGNED_AIMS("ReadSignedAims", -100, -100),
    POM_CREATE_SIGNED_AIM("CreateSignedAim", -100, -100),
    POM_DELETE_SIGNED_AIM("DeleteSignedAim", -100, -100),
    POM_ENABLE_SIGN("EnableSign", -100, -100),
    POM_DISABLE_SIGN("DisableSign", -100, -100),
    POM_READ_TLS_CERTIFICATES("ReadTlsCertificates", -100, -100),
    POM_CERT_ID_EXISTS("CertIdExists", -100, -100),
    POM_CREATE_TLS_CERTIFICATE("CreateTlsCertificate", -100, -100),
    POM_UPDATE_TLS_CERTIFICATE("UpdateTlsCertificate", -100, -100),
    POM_DELETE_TLS_CERTIFICATE("DeleteTlsCertificate", -100, -100),
    POM_ENABLE_ENFORCEMENT("EnableEnforcement", -100, -100),
    POM_DISABLE_ENFORCEMENT("DisableEnforcement", -100, -100),
    POM_READ_SERVER_COMMANDS("ReadServerCommands", -100, -100),
    POM_READ_SERVER_COMMAND("ReadServerCommand", -100, -100),
    
    POM_CREATE_SERVER_COMMAND("CreateServerCommand", -100, -100),
    POM_UPDATE_SERVER_COMMAND("UpdateServerCommand", -100, -100),
    POM_UPLOAD_SERVER_COMMAND_CERTIFICATE("UploadServerCommandCertificate", -100, -100),
    POM_UPLOAD_SERVER_COMMAND_ICON("UploadServerCommandIcon", -100, -100),
    POM_IMPORT_SERVER_COMMANDS("ImportServerCommands", -100, -100),
    POM_IMPORT_SERVER_COMMAND("ImportServerCommand", -100, -100),
    POM_GENERATE_UDI("GenerateUdi", -100, -100),
    POM_UDI_EXISTS("UdiExists", -100, -100),
    POM_UDI_DELETED("UdiDeleted", -100, -100),
    POM_READ_UDIS("ReadUdis", -100, -100),
    POM_READ_ALL_EVENTS("ReadAllEvents", -100, -100),
    POM_READ_EVENTS_BY_ADMIN("ReadEventsByAdmin", -100, -100),
    POM_READ_EVENT_STATISTICS("ReadEventStatistics", -100, -100),
    POM_READ_STATISTICS("ReadStatistics", -100, -100),
    POM_READ_DATA("ReadData", -100, -100),
    POM_WRITE_DATA("WriteData", -100, -100),
    POM_READ_ROLES("ReadRoles", -100, -100),
    POM_WRITE_ROLES("WriteRoles", -100, -100),
    POM_READ_EVENTS("ReadEvents", -100, -100),
    POM_READ_TRUSTED_AIM_SPIDS("ReadTrustedAimSpids", -100, -100),
    POM_VERIFY_MESSAGE("VerifyMessage", -100, -100),
    
    POM_PEIG_FIX_CODE("FixCode##MGMT", -100, -100),    
    POM_OFF_LINE_OTP_VERIFICATION("OffLineAuthVerification", -100, -100),
    POM_SYNCHRONIZE_GET_PEIG_MAP("Synchronize##GetPeigMap", -100, -100),
    POM_SYNCHRONIZE_UPDATE_PEIG_MAP("Synchronize##UpdatePeigMap", -100, -100),
    POM_SYNCHRONIZE_AIM_LIST("Synchronize##AimList", -100, -100),
    POM_SYNCHRONIZE_REVOKED_PEIG("Synchronize##RevokedPeig", -100, -100),
    POM_SYNCHRONIZE_ACTIVATED_PEIG("Synchronize##ActivatedPeig", -100, -100),
    POM_SYNCHRONIZE_DEACTIVATED_PEIG("Synchronize##DeactivatedPeig", -100, -100),
    POM_SYNCHRONIZE_MY_REVOCATION("Synchronize##MyRevocation", -100, -100),
    POM_SYNCHRONIZE_REVOKED_LINKED_PEIG("Synchronize##RevokedLinkedPeig", -100, -100),
    POM_SYNCHRONIZE_ACTIVATED_LINKED_PEIG("Synchronize##ActivatedLinkedPeig", -100, -100),
    POM_SYNCHRONIZE_DEACTIVATED_LINKED_PEIG("Synchronize##DeactivatedLinkedPeig", -100, -100),
    POM_SYNCHRONIZE_IDENTITY_LINKED_USER_DATA("Synchronize##IdentityLinkedUserData", -100, -100),
    POM_SYNCHRONIZE_ONE_TIME_LINKED_USER_DATA("Synchronize##OneTimeLinkedUserData", -100, -100),
    POM_SYNCHRONIZE_PING("Synchronize##Ping", -100, -100),
    POM_SYNCHRONIZE_REMOTE_AIM_LIST("Synchronize##RemoteAimList", -100, -100),
    POM_SYNCHRONIZE_CLEANUP_PEIG_MAP("Synchronize##CleanupPeigMap", -100, -100),
    POM_VERIFY_REVOCATION("VerifyRevocation", -100, -100),
    POM_SET_APROVED_MY_UDI("SetAprovedMyUdi", -100, -100),
    POM_SET_APROVED_UDI("SetAprovedUdi", -100, -100),
    POM_SET_APROVED_OTHERS_UDI("SetAprovedOthersUdi", -100, -100),
    POM_CREATE_COMFORT_FACTOR_REFERENCE("CreateComfortFactorReference", -100, -100),
    POM_REMOVE_COMFORT_FACTOR_REFERENCE("RemoveComfortFactorReference", -100, -100),
    POM_IDENTITY_LINK("IdentityLink", -100, -100),
    POM_IDENTITY_LINK_WITH_INIT("IdentityLinkWithInit", -100, -100),
    POM_DELETE_IDENTITY_LINK("DeleteIdentityLink", -100, -100),
    POM_REPLICA_IDENTITY_LINK("ReplicaIdentityLink", -100, -100),
    POM_SYNC_MY_IDENTITY_LINKED_USER_DATA("SyncMyIdentityLinkedUserData", -100, -100),
    POM_SYNC_OTHERS_IDENTITY_LINKED_USER_DATA("SyncOthersIdentityLinkedUserData", -100, -100),
    POM_LIST_MY_LINKED_AIMS("ListMyLinkedAims", -100, -100),
    POM_LIST_OTHERS_LINKED_AIMS("ListOthersLinkedAims", -100, -100),
    POM_ONE_TIME_LINK("OneTimeLink", -100, -100),
    POM_ONE_TIME_LINK_WITH_INIT("OneTimeLinkWithInit", -100, -100),
    POM_SYNC_MY_ONE_TIME_LINKED_USER_DATA("SyncMyOneTimeLinkedUserData", -100, -100),
    POM_SYNC_OTHERS_ONE_TIME_LINKED_USER_DATA("SyncOthersOneTimeLinkedUserData", -100, -100),
    POM_ENABLE_OTHERS_CRYPTOMATERIAL_REFRESH("EnableOtherCryptomaterialRefresh", -100, -100),
    POM_SYNCHRONIZE_REMOVED_AIM("Synchronize##RemovedAim", -100, -100),
    POM_EXECUTE_AIM_REMOVE("Execute##AimRemove", -100, -100),
    POM_EXECUTE_AIM_REPLICA_REMOVE("Execute##AimReplicaRemove", -100, -100),
    POM_SYNCHRONIZE_PERSONAL_FACTOR_REVOCATION("Synchronize##PersonalFactorRevocation", -100, -100),
    POM_EXECUTE_PERSONAL_FACTOR_INIT("Execute##PersonalFactorInit", -100, -100),
    POM_LIST_MY_MAPPED_AIMS("ListMyMappedAims", -100, -100),
    POM_REFRESH_ENCRYPTION_KEYS("RefreshEncryptionKeys", -100, -100),
    POM_AUTHENTICATED_ENCRYPT("AuthenticatedEncrypt", -100, -100),
    POM_AUTHENTICATED_DECRYPT("AuthenticatedDecrypt", -100, -100),
    POM_AUTHENTICATED_READ_KEY("AuthenticatedReadKey", -100, -100),
    POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY("AuthenticatedDecryptWithReadKey", -100, -100),
    POM_AUTHENTICATED_ENCRYPT_WITH_LF("AuthenticatedEncryptWithLf", -100, -100),
    POM_AUTHENTICATED_DECRYPT_WITH_LF("AuthenticatedDecryptWithLf", -100, -100),
    POM_AUTHENTICATED_READ_KEY_WITH_LF("AuthenticatedReadKeyWithLf", -100, -100),
    POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY_WITH_LF("AuthenticatedDecryptWithReadKeyWithLf", -100, -100),
    POM_AUTHENTICATED_INIT_SSH_KEY("AuthenticatedInitSshKey", -100, -100),
            
    POM_AUTHENTICATED_INIT_SSH_KEY_WITH_LF("AuthenticatedInitSshKeyWithLf", -100, -100),
    POM_AUTHENTICATED_READ_SSH_KEY("AuthenticatedReadSshKey", -100, -100),
    POM_AUTHENTICATED_READ_SSH_KEY_WITH_LF("AuthenticatedReadSshKeyWithLf", -100, -100),
    POM_AUTHORIZED_ONE_TIME_PASSWORD_IN_URI("AuthorizedOTPinURI", -100, -100),        
    POM_AUTHORIZED_ONE_TIME_PASSWORD_IN_URI_WITH_LF("AuthorizedOTPinURIwithLf", -100, -100),
    POM_TEMPLATE_A("TemplateA", -100, -100),
    POM_TEMPLATE_B("TemplateB", -100, -100),    
    POM_SYNCHRONIZE_BROWSER_CONTROL("Synchronize##BrowserControl", -100, -100),
    POM_SYNCHRONIZE_BROWSER_VARIABLES("SynchronizeReplica##BrowserVariables", -100, -100),    
    POM_WRITE_BROWSER_VARIABLES("Write##BrowserVariables", -100, -100),
    POM_READ_BROWSER_VARIABLES("Read##BrowserVariables", -100, -100),
    POM_DECRYPT_BROWSER_VARIABLES("Decrypt##BrowserVariables", -100, -100),
    POM_AIM_WRITE_MY_BROWSER_CONTROL("WriteMyBrowserControl", -100, -100),
    POM_AIM_WRITE_BROWSER_CONTROL("WriteBrowserControl", -100, -100),
    POM_AIM_WRITE_OTHER_BROWSER_CONTROL("WriteOtherBrowserControl", -100, -100),
    POM_AIM_WRITE_MY_BROWSER_VARIABLE("WriteMyBrowserVariable", -100, -100),
    POM_AIM_WRITE_OTHER_BROWSER_VARIABLE("WriteOtherBrowserVariable", -100, -100),
    POM_SMS_PROOFING("SmsProofing", -100, -100),
    POM_SYNCHRONIZE_NEW_RF("SynchronizeNew##RF", -100, -100),
    POM_SYNCHRONIZE_REPLICA_RF("SynchronizeReplica##RF", -100, -100),
    POM_SYNCHRONIZE_REPLICA_RF_FINAL("SynchronizeReplicaFinal##RF", -100, -100),
    POM_SYNCHRONIZE_REINIT_RF("SynchronizeReinit##RF", -100, -100),
    POM_SYNCHRONIZE_RF_ACK("SynchronizeReplica##RfAck", -100, -100),
    POM_DUMMY("Dummy", -100, -100),
    
    POM_PEIG_IDENTITY_LINK_END("End##IdLink", -100, -100),
    POM_SET_MY_ASSET_CONTROL("SetMyAssetControl", -100, -100),
    POM_SET_OTHER_ASSET_CONTROL("SetOtherAssetControl", -100, -100),
    /**
     * These six names are identical up to the '#' and differ only in the text after it.
     * create(String) tells them apart by that suffix alone, ignoring its case.
     */
    POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_DAILY("SetSheduledPfVerification#daily", -100, -100),
    POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_WEEKLY("SetSheduledPfVerification#weekly", -100, -100),
    POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_BIWEEKLY("SetSheduledPfVerification#biweekly", -100, -100),
    POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_MONTHLY("SetSheduledPfVerification#monthly", -100, -100),
    POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_TEST("SetSheduledPfVerification#test", -100, -100),
    POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_NONE("SetSheduledPfVerification#none", -100, -100),
    
    POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM("Synchronize##NewRedundantHomeAim", -100, -100),
    /**
     * The semicolon after this constant ends the list. Adding new constants at the end keeps
     * create(int) results for every code already present, because existing first matches stay
     * ahead of them.
     */
    POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM_ACK("Synchronize##NewRedundantHomeAimAck", -100, -100);
    
    /**
     * Enum constructors are implicitly private and run once per constant when the enum class
     * initialises. The three arguments are stored as given, with no checks, so a null name and
     * repeated codes are accepted.
     */
    private PeigObjectMethod(String value, int oldValue, int oldAIMValue) {
        this.value = value;
        this.oldValue = oldValue;
        this.oldAIMValue = oldAIMValue;
    }
    
    /**
     * The name compared by create(String) and returned by getValue. Only POM_UNKNOWN holds null
     * here.
     */
    private String value;
    /**
     * The code searched by create(int). It is -1 only for POM_UNKNOWN, and -100 for a large share
     * of the constants.
     */
    private int oldValue;
    /**
     * Read only through getOldAIMValue. Neither create method consults it, so this enum offers no
     * lookup from an AIM code back to a constant.
     */
    private int oldAIMValue;

    /**
     * Get the method name as a String.
     *
     * @return method name from enum.
     */
    public String getValue() {
        // Yields null for POM_UNKNOWN, so callers that print, hash or compare the name need to
        // allow for that.
        return value;
    }

    /**
     * Get the old numeric code of the method.
     *
     * @return old int value from enum.
     */
    public int getOldValue() {
        // Many constants return -100, so this number alone does not identify a constant, and
        // passing it back to create(int) need not return the same one.
        return oldValue;
    }

    /**
     * Get the old numeric AIM code of the method.
     *
     * @return old AIM int value from enum.
     */
    public int getOldAIMValue() {
        // As with the plain code, -100 is shared widely, and 36 is shared by the merged and
        // deleted LF constants, so the value is not unique.
        return oldAIMValue;
    }

    /**
     * Gets the matching enum for a string, ignoring case.
     *
     * @param text string value
     * @return the matching enum value, or POM_UNKNOWN
     */
    public static PeigObjectMethod create(String text) {
        // A null text skips the search and goes straight to POM_UNKNOWN instead of throwing.
        if (text != null) {
            // values() hands back a fresh copy of the constants array on each call. The loop then
            // scans the constants in declaration order, so each lookup takes time proportional to
            // the number of constants.
            for (PeigObjectMethod x : PeigObjectMethod.values()) {
                // The call is made on the input rather than on the constant's name, so
                // POM_UNKNOWN's null name is compared without a NullPointerException and simply
                // fails. For example, "verifylf" and "VERIFYLF" both return POM_VERIFY_LF.
                if (text.equalsIgnoreCase(x.getValue())) {
                    return x;
                }
            }
        }
        // Reached for null text and for any text that matches no name. The result does not show
        // which of the two happened.
        return PeigObjectMethod.POM_UNKNOWN;
    }
    
    /**
     * Gets the first enum whose old int value matches.
     *
     * @param value old int value
     * @return the matching enum value, or POM_UNKNOWN
     */
    public static PeigObjectMethod create(int value) {
        // Ties go to the earliest declared constant. No constant has plain old code 7, because
        // POM_LINK_TO_IDENTITY holds 7 only as its AIM code, so create(7) falls through to
        // POM_UNKNOWN.
        for (PeigObjectMethod x : PeigObjectMethod.values()) {
            // Only the plain old code takes part. The AIM code of each constant is never compared
            // here.
            if (value == x.getOldValue()) {
                return x;
            }
        }
        // Returned for any code no constant holds, such as 7, 8 or 21. create(-1) also ends with
        // POM_UNKNOWN, but through the loop, since it is the first constant and holds -1.
        return PeigObjectMethod.POM_UNKNOWN;
    }
}
