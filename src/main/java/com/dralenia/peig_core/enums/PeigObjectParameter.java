package com.dralenia.peig_core.enums;

/**
 * Enum of possible PeigObjectParameter
 *
 */
public enum PeigObjectParameter
{

    //unknown parameter
    POMP_UNKNOWN(null, -1),

    //None
    POMP_NONE("None", 0),

    //All
    POMP_ALL("All", 1),

    //Used for setting name of Meeting Room
    POMP_MEETING_ROOM_NAME("MeetingRoomName", 2),

    //Used for setting what personal factor Aduc.id should use
    POMP_USE_PERSONAL_FACTOR("UsePersonalFactor", 10),

    //Used for setting what comfort factor Aduc.id should use
    POMP_USE_COMFORT_FACTOR("UseComfortFactor", -100),

    //Used for return PeigVersion
    POMP_PEIG_VERSION("PeigVersion", 78),

    //Used for setting what primary personal factor Aduc.id should use
    POMP_USE_PRIMARY_PERSONAL_FACTOR("UsePrimaryPersonalFactor", -100),

    //Used for setting what secondary personal factor Aduc.id should use
    POMP_USE_SECONDARY_PERSONAL_FACTOR("UseSecondaryPersonalFactor", -100),

    //Used for initializing primary personal factor, e.g. setting story key, setting PIN
    POMP_INIT_PRIMARY_PERSONAL_FACTOR("InitPrimaryPersonalFactor", -100),

    //Used for initializing secondary personal factor, e.g. setting story key, setting PIN
    POMP_INIT_SECONDARY_PERSONAL_FACTOR("InitSecondaryPersonalFactor", -100),

    //Used to signalize, that pesonal factors initialization is finished
    POMP_FINISH_PERSONAL_FACTOR_INIT("FinishPersonalFactorInit", -100),

    //Used for initiating secondary personal factor recovery using primary personal factor value
    POMP_RECOVER_PERSONAL_FACTOR("RecoverPersonalFactor", -100),

    //Used for local synchronization / verification to get the LF name that is being verified
    POMP_VERIFY_LF_OBJECT_NAME("LF##ObjectName", 12),

    //Used for local synchronization / verification to get the type of LF that is being verified
    POMP_VERIFY_LF_OBJECT_TYPE_NAME("LF##ObjectTypeName", 13),

    //Used for local synchronization / verification to get the LF that is being verified
    //Used for setting LF
    POMP_VERIFY_LF_AUTH_VECTOR_ITEM("LF##AuthVectorItem", 14),

    //Used for setting value to LF (story key)
    POMP_VERIFY_LF_VALUE("LF##Value", 15),

    //Used for local synchronization / verification to get the LF value
    //Used in responses from PEIG to update LF values
    POMP_SYNC_LF_REFERENCE("LF##SynchronizedReference", 16),

    //Used for local synchronization / verification to get internal ID of LF that is being verified
    POMP_VERIFY_LF_ID("LF##Id", 17),

    //Used in synchronization between PEIG and AIM to provide backup LF time stamp from AIM to PEIG (All LFs parameters)
    POMP_SYNC_LF_AIM_TIME_STAMP("LF##AimSyncTimeStamp", 58),

    //Used in synchronization between PEIG and AIM to provide backup LF method attribute from AIM to PEIG (All LFs parameters)
    POMP_SYNC_LF_OBJECT_METHOD_ATTRIBUTE_NAME("LF##MethodAttribute", 59),

    //Used in synchronization between PEIG and AIM to provide backup internal SPID id from AIM to PEIG (All LFs parameters)
    POMP_SYNC_LF_SPID("LF##Spid", 60),

    //Used in synchronization between PEIG and AIM to provide backup internal LF Type from AIM to PEIG (All LFs parameters)
    POMP_SYNC_LF_TYPE("LF##InternalType", 61),

    //Used in synchronization between PEIG and AIM to provide backup LF display name (All LFs parameters)
    POMP_SYNC_LF_DISPLAY_NAME("LF##DisplayName", 62),

    //Used in synchronization between PEIG and AIM to provide backup LF Technology from AIM to PEIG (All LFs parameters)
    POMP_SYNC_LF_TECHNOLOGY("LF##Technology", 63),

    //Used in synchronization between PEIG and AIM to provide backup internal LF Picture Key from AIM to PEIG (All LFs parameters)
    POMP_SYNC_LF_PICTURE_KEY("LF##PictureKey", 64),

    //Used in synchronization between PEIG and AIM to provide backup internal LF DeleteSyncGui from AIM to PEIG (All LFs parameters)
    POMP_SYNC_LF_DELETE_SYNC_GUI("LF##DeleteSyncGui", 65),

    //Used in synchronization between PEIG and AIM to provide backup internal LF DeleteOnAim from AIM to PEIG (All LFs parameters)
    POMP_SYNC_LF_DELETE_ON_AIM("LF##DeleteOnAim", 66),

    //Used in synchronization between PEIG and AIM to provide backup internal LF Internal ID from AIM to PEIG (All LFs parameters)
    POMP_SYNC_LF_INTERNAL_ID("LF##InternalId", 67),

    //Used in synchronization between PEIG and AIM to send to PEIG the time stamp newest secondary LF method properties set on AIM, after AIM connection is establed (All LFs parameters)
    POMP_SYNC_LF_PEIG_TIME_STAMP("LF##PeigSyncTimeStamp", 68),

    //Used in synchronization between PEIG and AIM to send to PEIG the AIM URL, where this key is synchronized (All LFs parameters)
    POMP_SYNC_LF_AIMURL("LF##AimUrl", 69),

    //Used in synchronization between PEIG and AIM to send to PEIG the merged peig ID, which will be added to this key paramaters (All LFs parameters)
    POMP_SYNC_LF_MERGED_ID("LF##MergedId", 70),

    //Used in synchronization between PEIG and AIM to send to PEIG the Internal Key ID, which is a backup internal LF ID
    POMP_SYNC_LF_INTERNAL_KEY("LF##InternalKey", 73),

    //Used in synchronization between PEIG and AIM to send to PEIG the information about LF verification
    POMP_SYNC_LF_VERIFIED("LF##Verified", 75),

    //Used in synchronization between PEIG and AIM to send to PEIG, the identification of AIM (public) key,
    //        used to encript the encryption key needed for symetric encription of backup LF parameters on AIM
    //Used in responses from PEIG to provide key buffer status information
    POMP_SYNC_LF_STATUS("LF##Status", 76),

    //Used in responses from PEIG to update AIM values
    POMP_SYNC_LF_AIM_REFERENCE("LF##SynchronizedAimReference", 16),

    //Used in responses from PEIG to send new reference to AIM
    POMP_SYNC_LF_NEW_REFERENCE_VALUE("LF##NewReferenceValue", -100),

    //Used in responses from AIM to send new reference ID to PEIG
    POMP_SYNC_LF_NEW_REFERENCE_ID("LF##NewReferenceId", -100),

    //Used in responses from AIM to send new reference type to PEIG
    POMP_SYNC_LF_NEW_REFERENCE_TYPE("LF##NewReferenceType", -100),

    //Used to setting up Aduc.id initial reference Id
    POMP_SYNC_LF_INIT_REFERENCE_ID("LF##InitReferenceId", -100),

    //Used to setting up Aduc.id initial reference Id
    POMP_SYNC_LF_INIT_CF_REFERENCE_ID("LF##InitCfReferenceId", -100),

    //Used to setting up LF map virtual key algorithm type
    POMP_SYNC_LF_HMAC_ALGORITHM("LF##HmacAlgorithm", -100),

    //Used to setting up LF PIN coding type
    POMP_SYNC_LF_LOCAL_FACTOR_CODING("LF##Coding", -100),

    //Used to setting up PIN encryption algorithm
    POMP_SYNC_LF_ENCRYPTION_ALGORITHM("LF##EncryptionAlgorithm", -100),

    //Used to setting up PIN encryption key length
    POMP_SYNC_LF_ENCRYPTION_KEY_LENGTH("LF##EncryptionKeyLength", -100),

    //Used to confirm synchronization
    POMP_SYNC_COMFIRMATION("Synchronize##Confirmation", 72),

    //Used to backward synchronization
    POMP_SYNC_BACKWARD_LF_SYNCHRONIZATION("LF##BackwardSynchronization", -100),

    //Used to backward synchronization
    POMP_SYNC_BACKWARD_NEW_LF_SYNCHRONIZATION("LF##NewBackwardSynchronization", -100),

    //Used to transfer replica peig ID from AIM to PEIG
    POMP_SYNC_PEIG_MAP_REPLICA_PID("PeigMap##ReplicaPid", -100),

    //Used for setting up backup counter value on AIM
    POMP_SYNC_PEIG_MAP_REPLICA_COUNT("PeigMap##ReplicaCount", -100),

    //Used to transfer peig ID from AIM to PEIG
    POMP_SYNC_PEIG_MAP_PEIG_ID("PeigMap##PeigId", -100),

    //Used to transfer target AIM ID from PEIG to AIM
    POMP_SYNC_PEIG_MAP_TARGET_AIM_ID("PeigMap##TargetAimId", -100),

    //Used to transfer home AIM SPID from PEIG to AIM
    POMP_SYNC_PEIG_MAP_HOME_AIM_SPID("PeigMap##HomeAimSpid", -100),

    //Used to transfer target AIM SPID + PID
    POMP_SYNC_PEIG_MAP_TARGET_AIM_SPID_PID("PeigMap##TargetAimSpidPid", -100),

    //Defines backed up LF signature, which provides the integrity of backed up internal LF parameters
    POMP_SYNC_PEIG_MAP_SIGNATURE("PeigMap##Signature", -100),

    //Used to transfer IlPid
    POMP_SYNC_PEIG_MAP_IL_PID("PeigMap##IlPid", -100),

    //Used to transfer IlAimSpid
    POMP_SYNC_PEIG_MAP_IL_AIM_SPID("PeigMap##IlAimSpid", -100),

    //Used to transfer target AIM SPID + PID
    POMP_SYNC_PEIG_MAP_TARGET_AIM_SPID_IL_PID("PeigMap##TargetAimSpidIlPid", -100),

    //Used for setting up user referenceId on PEIG
    POMP_SYNC_USER_REFERENCE_ID("Synchronize##UserReferenceId", -100),

    //Defines reference aim SPID, which peig will send to target aim pid to prove of Peig identity
    POMP_SYNC_PEIG_MAP_REFERENCE_AIM_SPID("PeigMap##ReferenceAimSpid", -100),

    //Defines linked Id request to be send to verifying aim pid to prove the linkage of current aim pid Peig id and requesting aim source pid
    POMP_SYNC_LINKED_ID_REQUEST("Synchronize##LinkedIdRequest", -100),

    //Defines linked Id Mesage to be called on PEIG to confirm linkage
    POMP_SYNC_LINKED_ID_MESSAGE("Synchronize##LinkedIdMesage", -100),

    //Defines linked Id Data Mesage key in PeigOfflineMessageData
    POMP_SYNC_LINKED_ID_MESSAGE_DATA("Synchronize##LinkedIdMesageData", -100),

    //Used for setting up user referenceId on PEIG
    POMP_SYNC_OTHER_USER_REFERENCE_ID("Synchronize##OtherUserReferenceId", -100),

    //Used for creating of new user Id for temporary  peig synchronization
    POMP_SYNC_USER_ONE_TIME_ID("Synchronize##UserOneTimeId", -100),

    //Used for setting up other user Id for temporary  peig synchronization
    POMP_SYNC_OTHER_USER_ONE_TIME_ID("Synchronize##OtherUserOneTimeId", -100),

    //Used to transfer target AIM ID from PEIG to AIM
    POMP_SYNC_PEIG_REPLICA_AIM_ID("Synchronize##ReplicaAimId", -100),

    //Used in PeigOfflineMessageDeliveryInfo messages to provide information whether Enforced HomeAIM was Initiated on Replica AIM
    POMP_SYNC_ENFORCED_HOME_AIM_INIT_FLAG("Synchronize##EnforcedHomeAimInitFlag", -100),

    //Defines signature of all signed user key synchronization message sent to sourceSpid
    POMP_SYNC_SYNCHRONIZE_SIGNATURE("Synchronize##Signature", -100),

    //Defines sourceSpid of user key synchronized PEIG
    POMP_SYNC_SYNCHRONIZE_SOURCE_SPID("Synchronize##SourceSpid", -100),

    //Defines targetSpid of user key synchronized PEIG
    POMP_SYNC_SYNCHRONIZE_TARGET_SPID("Synchronize##TargetSpid", -100),

    //Used in local synchronization / verification to get internal name of input method of currently used LF
    POMP_LOCAL_INPUT_METOD_INTERNAL_NAME("LocalInputMetodInternalName", 18),

    //Used in local synchronization / verification to get indes of input method of currently used LF
    POMP_LOCAL_INPUT_INDEX_NAME("LocalInputIndex", 19),

    //Used to get name of primary replica
    POMP_PRIMARY_REPLICA("PrimaryReplica", 20),

    //Used to get name of secondary replica
    POMP_SECONDARY_REPLICA("SecondaryReplica", 21),

    //Used to set meeting room ID
    POMP_MEETING_ROOM_ID("MeetingRoom##Id", 22),

    //Used to provide PSP value k used in protocol PSA.
    POMP_PSP_VALUE_K("PSP##ValueK", 23),

    //Used to provide PSP successor k used in protocol PSA.
    POMP_PSP_SUCCESSOR_K("PSP##SuccessorK", 24),

    //Used to provide PSP pk used in protocol PSA.
    POMP_PSP_VALUE_PK("PSP##ValuePK", 25),

    //Used in local synchronization / verification to get the path to connection file to be parsed by PEIG
    POMP_CONNECTION("Connection", 74),

    //Used drop peig replica
    POMP_BREAK_REPLICA("Break##Replica", 77),

    //Used in signalization that Peig Verification should be done on Primary Authenticator
    POMP_PRIMARY_VERIFICATION("PrimaryVerification", -100),

    //Used in signalization that Peig Verification should be done on Secondary Authenticator
    POMP_SECONDARY_VERIFICATION("SecondaryVerification", -100),

    //Used to send message to other peig. Message is encrypted by temporary key
    POMP_PEIG_MESSAGE("PeigMessage", -100),

    //Used to receive message from other peig. Message is encrypted by temporary key
    POMP_PEIG_MESSAGE_DATA("PeigMessageData", -100),

    //Used to define deliveryTimeStampFrom
    POMP_PEIG_OFFLINE_MESSAGE_PARAM("PeigOfflineMessageParam", -100),

    //Used in AnyActionRequest to send action to remote aim
    POMP_REMOTE_AIM("RemoteAim", -100),

    //Used in AnyActionRequest to send action to Replica Remote aim
    POMP_REPLICA_REMOTE_AIM("ReplicaRemoteAim", -100),

    //Used to signalize that Primary AIM backup should be recovered on Secondary AIM
    POMP_PRIMARY_RECOVERY("PrimaryRecovery", -100),

    //Used to signalize that Secondary AIM backup should be recovered on Primary AIM
    POMP_SECONDARY_RECOVERY("SecondaryRecovery", -100),

    //Used to provide return code
    POMP_R_STATUS("Return_Status", 26),

    //Used to get confirmation icon
    POMP_R_CONFIRMATION_ICON("ConfirmationIcon", 31),

    //Used to display message before authorization is showing
    PO_PAR_WAITING_MESSAGE("WaitingMessage", 32),

    //Used for setting delay after authorization is shown to clear it, if no response is received
    PO_PAR_WAITING_DELAY("WaitingDelay", 33),

    //Used to provide string for encryption (symmetric?)
    PO_PAR_ENCRYPTED_BINARY_STRING("EnBinaryString", 34),

    //Used for public key certificate
    PO_PAR_ENCRYPTED_CERTIFICATE("EnCertificate", 35),

    //Used for public key of test application
    PO_PAR_ENCRYPTED_KEY("EnKey", 36),

    //Used to set up hash algorithm during profile creation
    PO_PROF_HASH_ALGORITHM("Prof_HashAlgorithm", 37),

    //Used to set up asymetric key algorithm during profile initialization
    PO_PROF_ASYMETRIC_KEY_ALGORITHM("Prof_AsymetricKeyAlgorithm", 38),

    //Used to set up asymetric key size during profile initialization
    PO_PROF_ASYMETRIC_KEY_SIZE("Prof_AsymetricKeySize", 39),

    //Used to set up signature algorithm used during profile creation
    PO_PROF_SIGNATURE_ALGORITHM("Prof_SignatureAlgorithm", 40),

    //Used to set up coding of action signature during profile creation
    PO_PROF_SIGNATURE_CODING_NAME("Prof_SignatureCodingName", 41),

    //Used to set up delay in milliseconds of untile next action, if action limiting is used in profile
    PO_PROF_LF_LOCK_DELAY("Prof_LfLockDelay", 42),

    //Used for setting LF lock bundle count: on selected LF
    PO_PROF_LF_LOCK_BUNDLE_COUNT("Prof_LfLockBundleCount", 43),

    //Used for setting LF lock buffer time in milliseconds: on selected  LF
    PO_PROF_LF_BUFFER_TIME("Prof_LfBufferTime", 44),

    //Used for setting default LF lock status: on selected LF
    PO_PROF_LF_STATUS("Prof_LfStatus", 45),

    //Used for setting whether LF buffer refresh is enabled: on selected LF
    PO_PROF_LF_BUFFER_REFRESH_ENABLED("Prof_LfBufferRefreshEnabled", 71),

    //Used to provide string to PoPar for local storing of story key
    PO_PAR_STORY_KEY("PoPar##StoryKeyboardKey", 46),

    //Used to provide string to PoPar for local storing of story keyboard X size
    PO_PAR_STORY_KEYBOARD_SIZE_X("PoPar##StoryKeyboardSizeX", 47),

    //Used to provide string to PoPar for local storing of story keyboard Y size
    PO_PAR_STORY_KEYBOARD_SIZE_Y("PoPar##StoryKeyboardSizeY", 48),

    //Used to provide string to PoPar for local storing of story keyboard hmac
    PO_PAR_STORY_KEYBOARD_HMAC("PoPar##StoryKeyboardHmac", 49),

    //Used to get name of object, which is used in PotPar
    PO_PAR_OBJECT_NAME("PoPar##ObjectName", 50),

    //Used to get type of object, which is used in PotPar
    PO_PAR_OBJECT_TYPE("PoPar##ObjectType", 51),

    //Used to provide action to PoPar
    PO_PAR_ACTION("PoPar##Method", 52),

    //Used to provide access right to PoPar
    PO_PAR_ACCESS_RIGHT("PoPar##AccessRight", 53),

    //Used to provide object owner name to PoPar
    PO_PAR_OBJECT_OWNER_NAME("PoPar##ObjectOwnerName", 54),

    //Used to provide object type to synchronization using PoPar
    PO_PAR_SYNC_OBJECT_TYPE("PoPar##SyncObjectType", 55),

    //Used to set up LocalFactorCoding level
    PO_PROF_NAME_ALGORITHM("Prof_NameAlgorithm", 56),

    //Used for setting local key size
    PO_PROF_LOCAL_KEY_SIZE("Prof_LocalKeySize", 57),

    //Used to get bluetooth UDI
    POMP_R_CURRENT_UDI("Return_Active_UDI", 83),

    //Used to get return Paired UDI for userMapping deletion message
    POMP_R_OTHER_UDI("Return_Paired_UDI", 84),

    //Used to get return Paired PEIG ID for userMapping deletion message
    POMP_R_OTHER_PID("Return_Paired_Peig_ID", 84),

    //Used to add local parameter (name of LF, password, etc.) to PoPar
    PO_PAR_LOCAL_PARAMETER("PoPar##LocalParameter", -100),

    //Used to get check result from PoPar
    PO_PAR_LOCAL_CHECK_RESULT("PoPar##LocalCheckResult", -100),

    //Used to set iOS push notification token into register call
    PO_PAR_LOCAL_PUSH_NOTIFICATION_TOKEN("PoPar##LocalPushNotificationToken", -100),

    //Used for returning Uri after action is finished
    POMP_R_RETURN_URI("ReturnUri", -100),

    //Used in getLFList method to specify LF types
    POMP_LF_CATEGORY_KNOWLEDGE("LF##CategoryKnowledge", -100),

    //Used in getLFList method to specify LF types
    POMP_LF_CATEGORY_POSSESSION("LF##CategoryPossession", -100),

    //Used in getLFList method to specify LF types
    POMP_LF_CATEGORY_INHERENT("LF##CategoryInherent", -100),

    //Used in getLFList method to specify which LFs are needed
    POMP_LF_CATEGORY("LF_Category", -100),

    //Used in getPeigList, getPeig, and getPeigByFilter for type parameter
    POMP_PEIG_TYPE("PeigType", -100),

    //Used in getPeigList, getPeig, and getPeigByFilter for name parameter
    POMP_PEIG_NAME("PeigName", -100),

    //Used in getPeigList, getPeig, and getPeigByFilter for color parameter
    POMP_PEIG_COLOR("PeigColor", -100),

    //Used in getPeigList, getPeig, and getPeigByFilter for id parameter
    POMP_PEIG_ID("PeigId", -100),

    //Used for setting yet unused fild for login name for transaction
    PO_PAR_OFFLINE_LOGIN_NAME("PoPar##OffLineLoginName", -100),

    //Used for setting yet unused fild for login number for transaction
    PO_PAR_OFFLINE_LOGIN_NUMBER("PoPar##OffLineLoginNumber", -100),

    //Used to set up profile for offline OTP creation: number of digits
    PO_PROF_OTP_DIGIT_NUMBER("Prof_OtpDigitNumber", -100),

    //Used to set up profile for offline OTP creation: truncation offset
    PO_PROF_OTP_TRUNCATION_OFFSET("Prof_OtpTruncationOffset", -100),

    //Used to set up profile for offline OTP creation: length of time step in seconds
    PO_PROF_OTP_TIME_STEP_LENGTH("Prof_OtpTimeStepLength", -100),

    //Used to set up profile for offline OTP creation: indicates whether decimal checksum should be added to OTP
    PO_PROF_OTP_ADD_CHECKSUM("Prof_OtpAddChecksum", -100),

    //Used to set up profile for offline OTP creation: indicates whether OTP should be in challenge-response mode
    PO_PROF_OTP_CHALLENGE_ENABLED("Prof_OtpChallengeEnabled", -100),

    //Used to set up profile for offline OTP creation: indicates whether OTP should be generated from GUI PIN
    PO_PROF_OTP_GUI_ENABLED("Prof_OtpChallengeEnabled", -100),

    //Used to set up profile for offline OTP creation: name of hmac algorithm used for OTP reference
    PO_PROF_OTP_REFERENCE_HMAC_ALGORITHM_NAME("Prof_OtpReferenceHmacAlgorithm", -100),

    //Used to set up profile for offline OTP creation: name of reference coding
    PO_PROF_OTP_REFERENCE_CODING_NAME("Prof_OtpReferenceCoding", -100),

    //Used to set up profile for offline OTP creation: set up expected number of chars
    PO_PROF_OTP_CHAR_NUMBER("Prof_OtpCharNumber", -100),

    //Used to set up profile for offline OTP creation: number of digits
    PO_PROF_HC_OTP_DIGIT_NUMBER("Prof_HcOtpDigitNumber", -100),

    //Used to set up profile for offline OTP creation: truncation offset
    PO_PROF_HC_OTP_TRUNCATION_OFFSET("Prof_HcOtpTruncationOffset", -100),

    //Used to set up profile for offline OTP creation: indicates whether decimal checksum should be added to OTP
    PO_PROF_HC_OTP_ADD_CHECKSUM("Prof_HcOtpAddChecksum", -100),

    //Used to set up profile for offline OTP creation: set up expected number of chars
    PO_PROF_HC_OTP_CHAR_NUMBER("Prof_HcOtpCharNumber", -100),

    //Used to set up profile for offline password change: set up offline encryption algorithm
    PO_PROF_OFFLINE_ENCRYPTION_ALGORITHM_NAME("Prof_OfflineEncryptionAlgorithm", -100),

    //Used to set up profile for offline password change: set up offline encryption algorithm key length
    PO_PROF_OFFLINE_ENCRYPTION_ALGORITHM_KEY_LENGTH("Prof_OfflineEncryptionKeyLength", -100),

    //Used to set up profile for offline password change: set offline transaction template
    PO_PROF_OFFLINE_TRANSACTION_TEMPLATE("Prof_OfflineTransactionTemplate", -100),

    //Used to provide new offline secret
    PO_SET_NEW_OFF_LINE_REFERENCE("OffLine##SetNewReference", -100),

    //Used to set up LF lock new reference status: on selected LF
    PO_PROF_LF_NEW_REFERENCE_STATUS("Prof_LfNewReferenceStatus", -100),

    //PeigObjectParameterType used to send event ID to be removed from PEIG table
    POMP_SYNC_REMOVED_AIM_ID("RemoveAim##TargetAimId", -100),

    //PeigObjectParameterType used to send event ID to be faked on AIM
    POMP_SYNC_EVENT_ID("Event##EventId", -100),

    //PeigObjectParameterType used to return secondary status
    POMP_R_SECONDARY_STATUS("Return_SecondaryStatus", -100),

    //PeigObjectParameterType used to return secondary LF status
    POMP_R_SECONDARY_LF_STATUS("Return_SecondaryLfStatus", -100),

    //PeigObjectParameterType used to return Linked Id response
    POMP_R_SYNC_LINKED_ID_RESPONSE("Return_Sync_Linked_Id_Response", -100),

    //PeigObjectParameterType used to transfer Peig SW version for battley life relavant Services
    POMP_PEIG_SW_VERSION("PeigSwVersion", -100),

    //PeigObjectParameterType used to transfer Aim SW version for battley life relavant Services
    POMP_AIM_SW_VERSION("AimSwVersion", -100),

    //PeigObjectParameterType used to transfer Aim SW version upgrade confirmation for confrmation of upgrade to PEIG
    POMP_AIM_SW_VERSION_UPGRADE_CONFIRMATION("AimSwVersionUpgradeConfirmation", -100),

    //PeigObjectParameterType used to transfer Aim HW check reference upgrade confirmation for confrmation of upgrade to PEIG
    POMP_AIM_HW_CHECK_REFERENCE_UPGRADE_CONFIRMATION("AimHwCheckReferenceUpgradeConfirmation", -100),

    //Used to provide key buffer length info over data retun
    POMP_ENCRYPTION_KEY_BUFFER_LENGTH("EncryptionKeyBufferLength", -100),

    //Used to provide key length info over data retun
    POMP_ENCRYPTION_KEY_LENGTH("EncryptionKeyLength", -100),

    //Used to provide current key buffer length info over data retun
    POMP_ENCRYPTION_KEY_CURRENT_BUFFER_LENGTH("EncryptionKeyCurrentBufferLength", -100),

    //Used to provide key buffer usage
    POMP_ENCRYPTION_KEY_BUFFER_USED("EncryptionKeyBufferUsed", -100),

    //Used to launch part of PoInit profile to generate leys from user reference
    POMP_CRYPTO_GENERATE_KEYS("Crypto_GenerateKeys", -100),

    //Used to determine if PEIG key should be encrypted by target key
    POMP_SYNC_CRYPTO_KEYS("Crypto##SyncKeys", -100),

    //PEIG transfers target key to encrypt
    POMP_SYNC_CRYPTO_TARGET_KEY("Crypto##TargetKey", -100),

    //Target key is used to encrypt peig keys
    POMP_SYNC_CRYPTO_ENCRYPTED_TARGET_KEY("Crypto##EncryptedTargetKey", -100),

    //Peig keys are provided with UDI
    POMP_SYNC_CRYPTO_PEIG_KEY("Crypto##PeigKey", -100),

    //Used to transfer EncryptionTargetUdi to be used for encryption
    PO_PAR_ENCRYPTION_TARGET_UDI("PoPar##EncryptionTargetUdi", -100),

    //Used to transfer EncryptionTargetKey to be used for encryption
    PO_PAR_ENCRYPTION_TARGET_KEY("PoPar##EncryptionTargetKey", -100),

    //Used to transfer encryption bundle ID for target keyIb synchronization
    PO_PAR_ENCRYPTION_EVENT_ID("PoPar##EncryptionEventId", -100),

    //Used to provide cipher algorithm for user configuration
    PO_PROF_CIPHER_ALGORITHM("Prof_CipherAlgorithm", -100),

    //Used to transfer encryption key Id for target keyIb synchronization
    PO_PAR_ENCRYPTION_KEY_ID("PoPar##EncryptionKeyId", -100),

    //Used to transfer EncryptionTargetKey2 to be used for encryption
    POMP_SYNC_CRYPTO_TARGET_KEY2("Crypto##TargetKey2", -100),

    //Target key2 is used to encrypt peig keys2
    POMP_SYNC_CRYPTO_ENCRYPTED_TARGET_KEY2("Crypto##EncryptedTargetKey2", -100),

    //Used to transfer EncryptionTargetKey2 to be used for encryption
    PO_PAR_ENCRYPTION_TARGET_KEY2("PoPar##EncryptionTargetKey2", -100),

    //Used for ssh pobulic Key
    POMP_SYNC_CRYPTO_SSH_PUBLIC_KEY("Crypto##SshPublicKey", -100),

    //Used for ssh pobulic Key file name
    POMP_SYNC_CRYPTO_FILE_NAME("Crypto##FileName", -100),

    //Used for ssh pobulic Key
    PO_PAR_CRYPTO_SSH_PUBLIC_KEY("PoPar##SshPublicKey", -100),

    //Used for ssh pobulic Key file name
    PO_PAR_CRYPTO_FILE_NAME("PoPar##CryptoFileName", -100),

    //Used for AOTP invoication
    POMP_SYNC_AOTP_URI("Crypto##AotpUri", -100),

    //Used for AOTP synchronization with private key
    PO_PAR_CRYPTO_AOTP("PoPar##Aotp", -100),

    //Used for AOTP synchronization URI input on AIM
    PO_PAR_CRYPTO_AOTP_URI("PoPar##AotpUri", -100),

    //Used to set primary replica implicitly, without explicit verification
    POMP_HOME_IMPLICIT_PRIMARY_REPLICA("HomeImplicitPrimaryReplica", -100),

    //Used to set secondary replica implicitly, without explicit verification
    POMP_HOME_IMPLICIT_SECONDARY_REPLICA("HomeImplicitSecondaryReplica", -100),

    //Used for setting PSA hash algorithm
    POMP_PSA_HASH_ALGORITHM("PSA##HashAlgorithm", -100),

    //Used for setting PSA protocol user ID
    POMP_PSA_SECRET_ID("PSA##SecretId", -100),

    //Used to set PSA secret value k
    POMP_PSA_VALUE_K("PSA##ValueK", -100),

    //Used to set PSA secret successor k
    POMP_PSA_SUCCESSOR_K("PSA##SuccessorK", -100),

    //Used to set PSA secret value pk
    POMP_PSA_VALUE_PK("PSA##ValuePK", -100),

    //Used for changing of PEIG secret
    PO_PAR_PEIG_SECRET_REFRESH_VALUE("PeigSecret##RefreshValue", -100),

    //Used for changing of PEIG secret
    PO_PAR_PEIG_SECRET_REFRESH_ID("PeigSecret##RefreshId", -100),

    //Used for providing PEIG secret refresh protocol name
    PO_PAR_PEIG_SECRET_REFRESH_HASH_NAME("PeigSecret##RefreshHashName", -100),

    //Used for providing used PEIG secret
    PO_PAR_PEIG_USED_SECRET_ID("PeigSecret##Id", -100),

    //Used to inform PoPar, that no PEIG secret is present, to write in new value
    PO_PAR_PEIG_NO_SECRET("PeigSecret##No", -100),

    //Used to open browser on PEIG
    PO_PAR_BROWSER_CONTROL("BrowserControl##BrowserControl", -100),

    //Used to define browser return Url on PEIG
    PO_PAR_BROWSER_CONTROL_SPID("BrowserControl##BrowserControlSpid", -100),

    //Used to define browser return Url Id on PEIG
    PO_PAR_BROWSER_CONTROL_ID("BrowserControl##BrowserControlId", -100),

    //Used to define browser return Url on Aim
    PO_PAR_BROWSER_CONTROL_URL("BrowserControl##BrowserControlUrl", -100),

    //Used to identify browser variable
    POMP_SYNC_BROWSER_VARIABLE_NAME("BrowserControl##VariableName", -100),

    //Used to transfer encrypted browser variablDE
    POMP_SYNC_BROWSER_VARIABLE_ENCRYPTED_VALUE("BrowserControl##EncryptedVariableValue", -100),

    //Used to transfer clear browser variable
    POMP_SYNC_BROWSER_VARIABLE_CLEAR_VALUE("BrowserControl##ClearVariableValue", -100),

    //Used to transfer notification to AIM that user is verified
    POMP_SYNC_BROWSER_USER_VERIFICATION("BrowserControl##UserVerification", -100),

    //Used to transfer key to encrypt and decrypt variables on the web
    PO_PAR_BROWSER_VARIABLE_KEY("BrowserControl##VariableKey", -100),

    //Used to transfer public key to encrypt browser parameters
    PO_PAR_BROWSER_PUBLIC_KEY("BrowserControl##PublicKey", -100),

    //Used to define homeAimUrl on secondary home aim
    POMP_SYNC_HOME_AIM_URL("HomeAim#HomeAimUrl", -100),

    //Used by primary homeAim to transfer its SPID to secondary home aim replica to be used in pidSync
    POMP_SYNC_REPLICA_HOME_AIM_SPID("HomeAim##ReplicaHomeAimSpid", -100),

    //To be used to provide No home aim replica
    POMP_SYNC_NO_HOME_AIM_REPLICA("HomeAim##NoHomeAimReplica", -100),

    //To be used to provide No replica
    POMP_SYNC_NO_REPLICA("HomeAim##NoReplica", -100),

    //To be used to provide old homeAim Spid
    POMP_SYNC_OLD_HOME_AIM_SPID("HomeAim##OldHomeAimSpid", -100),

    //Used by primary homeAim to transfer its GUI url to secondary home aim replica
    POMP_SYNC_REPLICA_HOME_AIM_GUI_URL("HomeAim##ReplicaHomeAimUrl", -100),

    //Used for setting up own SMS augmentation phone number
    POMP_SMS_VERIFIED_PHONE_NUMBER("SMS##VerifiedPhoneNumber", -100),

    //Used for setting up phone number of SMS receiving device
    POMP_SMS_RECEIVER_PHONE_NUMBER("SMS##ReceiverPhoneNumber", -100),

    //Used to signalize that SMS was received
    POMP_SMS_RECEIVED("SMS##Received", -100),

    //Used for setting up anti dynamic copy
    POMP_NO_DYNAMIC_ANTICOPY("NoDynamicAnticopy", -100),

    //Used for setting up reference ID for replica factor
    POMP_SYNC_RF_INIT_REFERENCE_ID("RF##InitReferenceId", -100),

    //Used to determine whether replica factor should be used
    POMP_USE_REPLICA_FACTOR("UseReplicaFactor", -100),

    //Used to determine whether automatic replica direction should be set
    POMP_AUTOMATIC_REPLICA_DIRECTION("AutomaticReplicaDirection", -100),

    //Used to determine revoked reference ID
    POMP_SYNC_RF_REVOKED_REFERENCE_ID("RF##RevokedReferenceId", -100),

    //Used for setting up MobileReplicaStore length
    POMP_SYNC_MRS_LENGTH("MRS##MrsLength", -100),

    //Used for setting up MobileReplicaStore key
    POMP_SYNC_MRS_KEY("MRS##MrsKey", -100),

    //Used to transfer SecondaryPeigReturnName to PoMessage
    POMP_SECONDARY_PEIG_RETURN_NAME("SecondaryPeigReturnName", -100),

    //Used by primary AIM to provide SPID of Home AIM replica
    POMP_SYNC_REDUNDANT_HOMEAIM_SPID("Synchronize##RedundatnHomeAimSpid", -100);

    //string value of PeigObjectParameterType
    private String value;

    //int value of PeigObjectParameterType
    private int         oldValue;

    /**
     * Private constructor of PeigObjectParameterType
     *
     * @param value value of action
     * @param oldValue int value of action
     */
    private PeigObjectParameter(final String value, final int oldValue)
    {
        // The text and the int are two independent lookup keys for create(String) and create(int).
        // Neither is required to be unique or non-null here, and only POMP_UNKNOWN passes a null
        // text.
        this.value     = value;
        // -1 belongs only to POMP_UNKNOWN, while -100 is shared by many constants. Such an int
        // cannot identify one constant on its own, and create(-100) resolves to just one of them.
        this.oldValue  = oldValue;
    }

    /**
     * Returns the value of PeigObjectParameterType
     *
     * @return the value of PeigObjectParameterType
     */
    public String getValue()
    {
        // This returns null for POMP_UNKNOWN, so a caller that prints, hashes or dereferences the
        // text has to allow for that one constant. create(getValue()) round-trips only when no
        // earlier constant has the same text, ignoring case.
        return value;
    }

    /**
     * Returns the int value of PeigObjectParameterType
     *
     * @return the int value of PeigObjectParameterType
     */
    public int getOldValue()
    {
        // This is not unique across constants. A value of -100 or -1 says nothing specific on its
        // own, and create(getOldValue()) can return a different constant declared earlier with the
        // same int.
        return oldValue;
    }

    /**
     * Returns PeigObjectParameterType from given text. If there is no such PeigObjectParameterType, returns POMP_UNKNOWN
     *
     * @param text text representation of PeigObjectParameterType
     *
     * @return PeigObjectParameterType
     */
    public static PeigObjectParameter create(final String text)
    {
        // A null text goes straight to POMP_UNKNOWN without scanning. POMP_UNKNOWN is the only
        // constant whose text is null, and it can never be matched by text.
        if (text != null)
        {
            // values() hands back a new copy of the constants on every call, and the scan is
            // linear over all of them. Because the scan follows declaration order, that order
            // decides which constant wins when two share a text.
            for (PeigObjectParameter x : PeigObjectParameter.values())
            {
                // equalsIgnoreCase is called on the input, not on the constant's text, so
                // POMP_UNKNOWN's null text just compares false and never throws. The match ignores
                // case but not surrounding spaces: "none" finds POMP_NONE, while " None" falls
                // through to POMP_UNKNOWN.
                if (text.equalsIgnoreCase(x.getValue()))
                {
                    // The first constant in declaration order whose text matches is returned, so a
                    // text shared by two constants always resolves to the earlier one. For
                    // example, "Prof_OtpChallengeEnabled" yields PO_PROF_OTP_CHALLENGE_ENABLED and
                    // never PO_PROF_OTP_GUI_ENABLED.
                    return x;
                }
            }
        }

        return POMP_UNKNOWN;
    }

    /**
     * Returns PeigObjectParameterType from given int value. If there is no such PeigObjectParameterType, returns POMP_UNKNOWN
     *
     * @param oldType intvalue of PeigObjectParameterType
     *
     * @return PeigObjectParameterType
     */
    public static PeigObjectParameter create(final int oldType)
    {
        // There is no null guard here because the argument is a primitive int. The scan runs in
        // declaration order, like the text lookup.
        for (PeigObjectParameter x : PeigObjectParameter.values())
        {
            // Many constants share the same int, so the first one in declaration order wins. For
            // example, -100 returns POMP_USE_COMFORT_FACTOR, 16 returns POMP_SYNC_LF_REFERENCE
            // rather than POMP_SYNC_LF_AIM_REFERENCE, and 84 returns POMP_R_OTHER_UDI rather than
            // POMP_R_OTHER_PID. Inserting or reordering constants above an existing one can change
            // what an int maps to.
            if (oldType == x.getOldValue())
            {
                // Only the first matching constant is returned, so create(x.getOldValue()) gives
                // back x only when no earlier constant has the same int.
                return x;
            }
        }

        // This is returned for null input and for any text no constant carries. Since POMP_UNKNOWN
        // is also the fallback, a caller cannot tell a text that was not recognised from a null
        // one.
        return POMP_UNKNOWN;
    }

}
