package com.dralenia.peig_core;

import com.dralenia.peig_core.enums.APTypeName;

/***
 * PEIG fixed values
 */
public class PeigCoreConstants {


	//peig base
    public static final String PEIG_MEMORY_RECORD_OLD_VERSION31 = "3.1";
    public static final String PEIG_MEMORY_RECORD_VERSION = "4.0";

    static final String TEXT_UNKNOWN = "UNKNOWN";

    //DRALENIA versions (indexes into the version lists)
	public static final int DRALENIA_VERSION_UNKNOWN = 0;
	/**
	 * The values run from 0 upward with no gaps, because they are used as array indices.
	 */
	public static final int DRALENIA_VERSION_R1 = 1;
	public static final int DRALENIA_VERSION_R2 = 2;
	public static final int DRALENIA_VERSION_R2_5 = 3;
	public static final int DRALENIA_VERSION_R3 = 4;
	public static final int DRALENIA_VERSION_R3_1 = 5;
	public static final int DRALENIA_VERSION_R4_0 = 6;
	public static final int DRALENIA_VERSION_R4_1 = 7;
	public static final int DRALENIA_VERSION_R4_2 = 8;
	public static final int DRALENIA_VERSION_R4_3 = 9;
	public static final int DRALENIA_VERSION_R5_0 = 10;
	public static final int DRALENIA_VERSION_R5_1 = 11;
	/**
	 * This must stay the last index. PEIG_VERSION_LIST_LENGTH is this value plus one: 12 + 1 = 13.
	 */
	public static final int DRALENIA_FUTURE_VERSION = 12;
    
    //versions
	public static final int PEIG_VERSION_LIST_LENGTH = 13;
	/**
	 * Every list below is indexed by the DRALENIA_VERSION_* constants and holds
	 * PEIG_VERSION_LIST_LENGTH entries, one for each index from 0 to DRALENIA_FUTURE_VERSION. Adding
	 * a release means adding an index, raising the future index and the length, and filling the
	 * new slot in every list; a slot that is not filled stays null. Index 0 and the future index
	 * hold TEXT_UNKNOWN in every list. The final modifier fixes only the array reference, not its
	 * entries.
	 */
	public static final String PEIG_R2_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	public static final String PEIG_R3_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	static final String PEIG_R4_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	public static final String PEIG_LOCAL_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	public static final String PEIG_SPAR_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	public static final String PEIG_EOPAR_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	public static final String PEIG_ILPAR_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	public static final String PEIG_PM_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	public static final String PEIG_EMP_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	public static final String PEIG_AV_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	public static final String PEIG_BINDING_VERSION[] = new String[PEIG_VERSION_LIST_LENGTH];
	static {
		//R2 versions
		PEIG_R2_VERSION[DRALENIA_VERSION_UNKNOWN		] = TEXT_UNKNOWN;
		PEIG_R2_VERSION[DRALENIA_VERSION_R1			] = "1.0";
		PEIG_R2_VERSION[DRALENIA_VERSION_R2			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_VERSION_R2_5			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_VERSION_R3			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_VERSION_R3_1			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_VERSION_R4_0			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_VERSION_R4_1			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_VERSION_R4_2			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_VERSION_R4_3			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_VERSION_R5_0			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_VERSION_R5_1			] = "1.1";
		PEIG_R2_VERSION[DRALENIA_FUTURE_VERSION		] = TEXT_UNKNOWN;
				
		//R3 versions
		PEIG_R3_VERSION[DRALENIA_VERSION_UNKNOWN		] = TEXT_UNKNOWN;
		PEIG_R3_VERSION[DRALENIA_VERSION_R1			] = "1.1";
		PEIG_R3_VERSION[DRALENIA_VERSION_R2			] = "1.2";
		PEIG_R3_VERSION[DRALENIA_VERSION_R2_5			] = "1.3";
		PEIG_R3_VERSION[DRALENIA_VERSION_R3			] = "1.4";
		PEIG_R3_VERSION[DRALENIA_VERSION_R3_1			] = "1.5";
		PEIG_R3_VERSION[DRALENIA_VERSION_R4_0			] = "1.6";
		PEIG_R3_VERSION[DRALENIA_VERSION_R4_1			] = "1.7";
		PEIG_R3_VERSION[DRALENIA_VERSION_R4_2			] = "1.8";
		// R4_2 and R4_3 share "1.8", so one version string can belong to several releases in a
		// list. Looking up a release from a string cannot give a single answer.
		PEIG_R3_VERSION[DRALENIA_VERSION_R4_3			] = "1.8";
		PEIG_R3_VERSION[DRALENIA_VERSION_R5_0			] = "1.9";
		// Versions are strings, and "1.10" sorts before "1.9" as text. Ordering them therefore
		// needs a numeric comparison of each part.
		PEIG_R3_VERSION[DRALENIA_VERSION_R5_1			] = "1.10";
		PEIG_R3_VERSION[DRALENIA_FUTURE_VERSION		] = TEXT_UNKNOWN;

		//R4 versions
		PEIG_R4_VERSION[DRALENIA_VERSION_UNKNOWN		] = TEXT_UNKNOWN;
		PEIG_R4_VERSION[DRALENIA_VERSION_R1			] = "1.0";
		PEIG_R4_VERSION[DRALENIA_VERSION_R2			] = "1.1";
		PEIG_R4_VERSION[DRALENIA_VERSION_R2_5			] = "1.2";
		PEIG_R4_VERSION[DRALENIA_VERSION_R3			] = "1.3";
		PEIG_R4_VERSION[DRALENIA_VERSION_R3_1			] = "1.4";
		PEIG_R4_VERSION[DRALENIA_VERSION_R4_0			] = "1.5";
		PEIG_R4_VERSION[DRALENIA_VERSION_R4_1			] = "1.5";
		PEIG_R4_VERSION[DRALENIA_VERSION_R4_2			] = "1.5";
		PEIG_R4_VERSION[DRALENIA_VERSION_R4_3			] = "1.5";
		PEIG_R4_VERSION[DRALENIA_VERSION_R5_0			] = "1.6";
		PEIG_R4_VERSION[DRALENIA_VERSION_R5_1			] = "1.6";
		PEIG_R4_VERSION[DRALENIA_FUTURE_VERSION		] = TEXT_UNKNOWN;

		//npae local versions
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_UNKNOWN		] = TEXT_UNKNOWN;
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R1			] = "1.0";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R2			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R2_5			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R3			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R3_1			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R4_0			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R4_1			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R4_2			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R4_3			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R5_0			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_VERSION_R5_1			] = "1.1";
		PEIG_LOCAL_VERSION[DRALENIA_FUTURE_VERSION		] = TEXT_UNKNOWN;
			
		//Secondary parameters
		PEIG_SPAR_VERSION[DRALENIA_VERSION_UNKNOWN	] = TEXT_UNKNOWN;
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R1			] = "1.0";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R2			] = "1.1";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R2_5		] = "1.1";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R3			] = "1.1";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R3_1		] = "1.1";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R4_0		] = "1.1";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R4_1		] = "1.1";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R4_2		] = "1.1";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R4_3		] = "1.1";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R5_0		] = "1.2";
		PEIG_SPAR_VERSION[DRALENIA_VERSION_R5_1		] = "1.2";
		PEIG_SPAR_VERSION[DRALENIA_FUTURE_VERSION		] = TEXT_UNKNOWN;
		
		//availability of EPAR for Easy Login parameters
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_UNKNOWN	] = TEXT_UNKNOWN;
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R1		] = "1.0";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R2		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R2_5		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R3		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R3_1		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R4_0		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R4_1		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R4_2		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R4_3		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R5_0		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_VERSION_R5_1		] = "1.1";
		PEIG_EOPAR_VERSION[DRALENIA_FUTURE_VERSION	] = TEXT_UNKNOWN;
		
		//PEIG ID Linking
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_UNKNOWN	] = TEXT_UNKNOWN;
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R1		] = "1.0";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R2		] = "1.1";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R2_5		] = "1.1";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R3		] = "1.1";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R3_1		] = "1.1";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R4_0		] = "1.2";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R4_1		] = "1.2";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R4_2		] = "1.2";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R4_3		] = "1.2";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R5_0		] = "1.2";
		PEIG_ILPAR_VERSION[DRALENIA_VERSION_R5_1		] = "1.2";
		PEIG_ILPAR_VERSION[DRALENIA_FUTURE_VERSION	] = TEXT_UNKNOWN;
		
		//PEIG management
		PEIG_PM_VERSION[DRALENIA_VERSION_UNKNOWN		] = TEXT_UNKNOWN;
		// Here, and for R1 and R2 in the next three lists, TEXT_UNKNOWN also marks releases in
		// which this item has no version. The first real version appears at R2_5.
		PEIG_PM_VERSION[DRALENIA_VERSION_R1			] = TEXT_UNKNOWN;
		PEIG_PM_VERSION[DRALENIA_VERSION_R2			] = TEXT_UNKNOWN;
		PEIG_PM_VERSION[DRALENIA_VERSION_R2_5			] = "1.0";
		PEIG_PM_VERSION[DRALENIA_VERSION_R3			] = "1.0";
		PEIG_PM_VERSION[DRALENIA_VERSION_R3_1			] = "1.0";
		PEIG_PM_VERSION[DRALENIA_VERSION_R4_0			] = "1.0";
		PEIG_PM_VERSION[DRALENIA_VERSION_R4_1			] = "1.0";
		PEIG_PM_VERSION[DRALENIA_VERSION_R4_2			] = "1.0";
		PEIG_PM_VERSION[DRALENIA_VERSION_R4_3			] = "1.0";
		PEIG_PM_VERSION[DRALENIA_VERSION_R5_0			] = "1.0";
		PEIG_PM_VERSION[DRALENIA_VERSION_R5_1			] = "1.0";
		PEIG_PM_VERSION[DRALENIA_FUTURE_VERSION		] = TEXT_UNKNOWN;
		
		//PEIG my PINfo
		PEIG_EMP_VERSION[DRALENIA_VERSION_UNKNOWN		] = TEXT_UNKNOWN;
		PEIG_EMP_VERSION[DRALENIA_VERSION_R1			] = TEXT_UNKNOWN;
		PEIG_EMP_VERSION[DRALENIA_VERSION_R2			] = TEXT_UNKNOWN;
		PEIG_EMP_VERSION[DRALENIA_VERSION_R2_5		] = "1.0";
		PEIG_EMP_VERSION[DRALENIA_VERSION_R3			] = "1.0";
		PEIG_EMP_VERSION[DRALENIA_VERSION_R3_1		] = "1.0";
		PEIG_EMP_VERSION[DRALENIA_VERSION_R4_0		] = "1.0";
		PEIG_EMP_VERSION[DRALENIA_VERSION_R4_1		] = "1.0";
		PEIG_EMP_VERSION[DRALENIA_VERSION_R4_2		] = "1.0";
		PEIG_EMP_VERSION[DRALENIA_VERSION_R4_3		] = "1.0";
		PEIG_EMP_VERSION[DRALENIA_VERSION_R5_0		] = "1.0";
		PEIG_EMP_VERSION[DRALENIA_VERSION_R5_1		] = "1.0";
		PEIG_EMP_VERSION[DRALENIA_FUTURE_VERSION		] = TEXT_UNKNOWN;
		
		//Operation verification
		PEIG_AV_VERSION[DRALENIA_VERSION_UNKNOWN		] = TEXT_UNKNOWN;
		PEIG_AV_VERSION[DRALENIA_VERSION_R1			] = TEXT_UNKNOWN;
		PEIG_AV_VERSION[DRALENIA_VERSION_R2			] = TEXT_UNKNOWN;
		PEIG_AV_VERSION[DRALENIA_VERSION_R2_5			] = "1.0";
		PEIG_AV_VERSION[DRALENIA_VERSION_R3			] = "1.0";
		PEIG_AV_VERSION[DRALENIA_VERSION_R3_1			] = "1.0";
		PEIG_AV_VERSION[DRALENIA_VERSION_R4_0			] = "1.0";
		PEIG_AV_VERSION[DRALENIA_VERSION_R4_1			] = "1.0";
		PEIG_AV_VERSION[DRALENIA_VERSION_R4_2			] = "1.0";
		PEIG_AV_VERSION[DRALENIA_VERSION_R4_3			] = "1.0";
		PEIG_AV_VERSION[DRALENIA_VERSION_R5_0			] = "1.0";
		PEIG_AV_VERSION[DRALENIA_VERSION_R5_1			] = "1.0";
		PEIG_AV_VERSION[DRALENIA_FUTURE_VERSION		] = TEXT_UNKNOWN;
		
		//Binding check
		PEIG_BINDING_VERSION[DRALENIA_VERSION_UNKNOWN	] = TEXT_UNKNOWN;
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R1		] = TEXT_UNKNOWN;
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R2		] = TEXT_UNKNOWN;
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R2_5	] = "1.0";
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R3		] = "1.0";
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R3_1	] = "1.0";
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R4_0	] = "1.1";
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R4_1	] = "1.1";
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R4_2	] = "1.2";
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R4_3	] = "1.2";
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R5_0	] = "1.3";
		PEIG_BINDING_VERSION[DRALENIA_VERSION_R5_1	] = "1.3";
		PEIG_BINDING_VERSION[DRALENIA_FUTURE_VERSION	] = TEXT_UNKNOWN;
		
	}
	/**
	 * This is an index into the version lists, not a version string. For example,
	 * PEIG_R3_VERSION[PEIG_CURRENT_VERSION] is "1.9" and
	 * PEIG_BINDING_VERSION[PEIG_CURRENT_VERSION] is "1.3". It is not final, so it can be
	 * reassigned at run time.
	 */
	public static int PEIG_CURRENT_VERSION = DRALENIA_VERSION_R5_0;

	
    //PEIG values
    static final int PEIG_VALIDITY_COUNT_MAX_ERROR = 5;

    //count
    static final int MAX_COUNT = 1000;	//max value of all counts going to database

    //coding
    static final String PEIG_IMPLICIT_CODING = "UTF-8";
    
    //EC
    public static final boolean EC_ENCODED_ECPOINT_NO = false;			//do not use ENCODE for publication of EC public key 
	public static final boolean EC_ENCODED_COMPRESION = false;		//do not compress ECPoint during publication

	//PeigCoreMath defaults, used where a profile names no value (the AIM's sPar carries only its version)
	public static final APTypeName PEIG_DEFAULT_AUTH_METHOD = APTypeName.AP_6_UKP3;
	public static final int PEIG_DEFAULT_IDENTIFICATOR_LENGTH = 32;					//uid bytes: half of the PEIG (uidp), half of the SP
	public static final String PEIG_DEFAULT_ASYMETRIC_KEY_ALGORITHM = "RSA";		//AP_4_UKP, AP_5_UKP2
	public static final String PEIG_DEFAULT_CIPHER_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
	public static final String PEIG_DEFAULT_EC_CURVE = "secp256r1";					//AP_6_UKP3 (Schnorr) and keys named "EC"
	public static final String PEIG_DEFAULT_EC_CIPHER_TRANSFORMATION = "ECIES";
	public static final String PEIG_DEFAULT_EC_SIGNATURE_ALGORITHM = "ECDSA";
	public static final String PEIG_DEFAULT_HASH_ALGORITHM = "SHA-256";
	public static final String PEIG_DEFAULT_HMAC_ALGORITHM = "HmacSHA256";
	public static final String PEIG_DEFAULT_LOCAL_CIPHER = "AES/CBC/PKCS5Padding";
	public static final String PEIG_DEFAULT_OTP_HMAC_ALGORITHM = "HmacSHA1";		//RFC 4226
	public static final String PEIG_OTP_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
	public static final long PEIG_KEY_ID_OFFSET = 1;								//first key id, above NEW_REPLICA_PEIG_SHARED_KEY_ID
	
	//AIM Proxy
	public static final int AIM_SECURITY_WAIT_DELAY = 3000;
	public static final int AOTP_LENGTH = 32;

    //EndToEndPEIG AP limitations
    public static final char[] ANY_SPID = "*".toCharArray();

    //EOPAR
    public static final int PEIG_ILID_MAX_COUNT = 100;

    //Secondary communication
    public static final int PEIG_RANDOM_DELAY_RANGE = 5000;			//msec
    public static final int MAX_SEC_PROF_ATTEMPT_COUNT = 30;		//attempt count

	//High availability
	public static int MAX_HA_REPLICA_SYNC = 1;						//max. number of parallel sync requests to replica
    /**
     * Multiplication runs left to right. 365*86400 = 31,536,000 is computed in int, where it fits,
     * and only the last factor 1000l widens the result to long, giving 31,536,000,000 ms. Without
     * the l the int product would overflow.
     */
    public static final long MAX_HA_UNAVAILABILITY = 365*86400*1000l;	//max unavailability of a replica: 1 year in ms

    //ICV
	public static final int PEIG_ICV_MIN_VALIDITY_TIME = 0;						//min. value of the validity of the ICV
	/**
	 * The L on 86400 makes the rest of the product long. 365*86400*100 is 3,153,600,000 seconds,
	 * which would overflow int.
	 */
	public static final long PEIG_ICV_MAX_VALIDITY_TIME = 365*86400L*100; 	//max. value of the validity of the ICV: 100 years in s
	public static final int PEIG_ICV_MIN_VALIDITY_COUNT = 0;						//min. value of the validity count of the ICV
	public static final int PEIG_ICV_MAX_VALIDITY_COUNT = 1000000000;				//max. value of the validity count of the ICV
	public static final int PEIG_ICV_MIN_IDENTIFICATOR_LENGTH = 0;					//min. length of ICV user identifier
	public static final int PEIG_ICV_MAX_IDENTIFICATOR_LENGTH = 10000;				//max. length of ICV user identifier
	public static final int PEIG_ICV_MIN_HASH_WINDOW_SIZE = 0;						//min. length of ICV hash window
	public static final int PEIG_ICV_MAX_HASH_WINDOW_SIZE = 1000000;				//max. length of ICV hash window
	public static final int PEIG_ICV_MIN_SHARED_SECRET_LENGTH = 0;					//min. length of ICV shared secret for QA reduction
	public static final int PEIG_ICV_MAX_SHARED_SECRET_LENGTH = 10000;				//max. length of ICV shared secret for QA reduction
	public static final int PEIG_ICV_MIN_ASYMETRIC_KEY_LENGTH = 0;					//min. length of ICV asymetric keys
	public static final int PEIG_ICV_MAX_ASYMETRIC_KEY_LENGTH = 100000;				//max. length of ICV asymetric keys
	public static final int PEIG_ICV_MIN_RANDOM_STRING_LENGTH = 0;					//min. length of ICV random string
	public static final int PEIG_ICV_MAX_RANDOM_STRING_LENGTH = 10000;				//max. length of ICV random string
	public static final int PEIG_ICV_MIN_AUTH_KEY_LENGTH = 0;						//min. length of ICV authentication key
	public static final int PEIG_ICV_MAX_AUTH_KEY_LENGTH = 10000;					//max. length of ICV authentication key
	public static final int PEIG_ICV_MIN_REPLICA_KEY_LENGTH = 0;					//min. length of ICV shared key between replicas
	public static final int PEIG_ICV_MAX_REPLICA_KEY_LENGTH = 10000;				//max. length of ICV shared key between replicas
	public static final int PEIG_ICV_MIN_SYMETRIC_KEY_LENGTH = 0;					//min. length of ICV symetric key used for parameter encryption
	public static final int PEIG_ICV_MAX_SYMETRIC_KEY_LENGTH = 100000;				//max. length of ICV symetric key used for parameter encryption
	public static final int PEIG_ICV_MIN_SESSION_KEY_LENGTH = 0;					//min. length of ICV session key used for network comm. encryption
	public static final int PEIG_ICV_MAX_SESSION_KEY_LENGTH = 100000;				//max. length of ICV session key used for network comm. encryption
	public static final int PEIG_ICV_MIN_EXT_LEGACY_SECRET_LENGTH = 0;				//min. length of ICV shared Secret used for extended legacy authentication
	public static final int PEIG_ICV_MAX_EXT_LEGACY_SECRET_LENGTH = 100;			//max. length of ICV shared Secret used for extended legacy authentication
	public static final int PEIG_ICV_MIN_EXT_OTP_DIGIT_NUMBER = 0;					//min. digit number used for OTP
	public static final int PEIG_ICV_MAX_EXT_OTP_DIGIT_NUMBER = 100;					//max. digit number used for OTP
	/**
	 * This is the only minimum below zero among these ranges, so -1 lies inside the allowed range
	 * for this offset.
	 */
	public static final int PEIG_ICV_MIN_EXT_OTP_TRUNCATION_OFFSET = -1;			//min. truncation offset of OTP
	public static final int PEIG_ICV_MAX_EXT_OTP_TRUNCATION_OFFSET = 100;			//max. truncation offset of OTP
	public static final int PEIG_ICV_MIN_EXT_OTP_TIME_STEP_LENGTH = 0;				//min. time step length of OTP
	public static final int PEIG_ICV_MAX_EXT_OTP_TIME_STEP_LENGTH = 1000000;		//max. time step length of OTP
	public static final int PEIG_ICV_MAX_BINARY_STRING_LENGTH = 10000;				//max. length of ICV binary parameter, which should be written to database
	public static final int PEIG_ICV_MAX_TEXT_STRING_LENGTH = 10000;				//max. length of ICV text parameters
	public static final int PEIG_ICV_MAX_ICON_STRING_LENGTH = 1000000000;			//max. length of ICV icon parameters	
	public static final int PEIG_ICV_MIN_EXT_MWP_INTEGER_VALUE = 0;
	public static final int PEIG_ICV_MAX_EXT_MWP_INTEGER_VALUE = 1000000;
	public static final int PEIG_ICV_MAX_PARAMETER_NAME_LENGTH = 1000;				//max. length of ICV parameter
	public static final int PEIG_ICV_MIN_ANTICOPY_VECTOR_LENGTH = 0;				//min. length of ICV anticopy vector
	public static final int PEIG_ICV_MAX_ANTICOPY_VECTOR_LENGTH = 100;				//max. length of ICV anticopy vector
	public static final int PEIG_ICV_MIN_LF_LOCK_DELAY = 0;						//min. length of ICV LF Lock Delay
	/**
	 * 365*86400 = 31,536,000 seconds, which fits in int. The 100-year limit above does not fit and
	 * needs long.
	 */
	public static final int PEIG_ICV_MAX_LF_LOCK_DELAY = 365*86400;					//max. length of ICV LF Lock Delay: 1 year in s
	public static final int PEIG_ICV_MIN_LF_LOCK_BUNDLE_COUNT = 0;					//min. number of verifications per LF lock event
	public static final int PEIG_ICV_MAX_LF_LOCK_BUNDLE_COUNT = 1000;				//max. number of verifications per LF lock event
	public static final int PEIG_ICV_MIN_LF_BUFFER_TIME = 0;						//min. length of ICV LF Buffer Time
	public static final int PEIG_ICV_MAX_LF_BUFFER_TIME = 365*86400;				//max. length of ICV LF Buffer Time: 1 year in s


	//generic
	public static final String PEIG_IIC_INFINITY = "infinity";
	public static final String PEIG_IIC_UNLIMITED = "unlimited";
	public static final String PEIG_IIC_BASE64 = "BASE64";
	public static final String PEIG_IIC_X509 = "X.509";
	public static final String PEIG_IIC_SLASH = "/";
	public static final String PEIG_IIC_WITH = "with";
	public static final String PEIG_IIC_UNDERSCORE = "_";
	public static final String PEIG_IIC_EMPTY = "";
	public static final String PEIG_IIC_NULL = "null";
	public static final String PEIG_IIC_NEWKEY_Y = "bynewkeyY";
	public static final String PEIG_IIC_NEWKEY_Z = "bynewkeyZ";
	public static final String PEIG_IIC_IMPLICIT = "implicit";
	public static final String PEIG_IIC_AUTH_KEY = "authKey";
	public static final String PEIG_IIC_AUTH_KEY2 = "authKey2";
	public static final String PEIG_IIC_ANTICOPY_KEY = "anticopyKey";
	public static final String PEIG_IIC_LOCAL_FACTOR = "LocalFactor";
    public static final String PEIG_IIC_OFFLINE = "OffLine";
    public static final String PEIG_IIC_ZERO = "0";	
	public static final String PEIG_IIC_TRUE = "true";
	public static final String PEIG_IIC_FALSE = "false";
	/**
	 * The value has a leading space, so appending it to a number gives, for example, "30 s".
	 */
	public static final String PEIG_IIC_SECONDS = " s";
	public static final String PEIG_IIC_SIGNATURE = "signature";
	public static final String PEIG_IIC_AIM_IV = "AIMiv";
	public static final String PEIG_IIC_PEIG_IV = "PEIGiv";
	public static final String PEIG_IIC_PEIG_LF_IV = "PeigLfIv";
	public static final String PEIG_IIC_LOCAL = "local";
	public static final String PEIG_IIC_MEETING_ROOM_ID = "MeetingRoomId";
	public static final String PEIG_IIC_LOCAL_LINK_KEY = "LocalLinkKey";
	public static final String PEIG_IIC_ENCRYPTION = "encryption";
	public static final String PEIG_IIC_SYNC = "sync";
	public static final String PEIG_IIC_SMS_DELIMITER = "#";
	public static final String PEIG_IIC_REPLICA_FACTOR = "ReplicaFactor";
	public static final String URI_PEIG_LOCAL_LINK = "DRALENIA###PEIG-MGMT/localLink";
	public static final String URI_PEIG_FIX_CODE = "DRALENIA###PEIG-MGMT/fixCode";
	public static final String PEIG_IIC_AOTP = "aotp";
	
	
    //INI file parameters
    public static final int DIRECT_INIT_MODE_UNKNOWN	= -1;
    public static final int DIRECT_INIT_MODE_PROHIBITED	= 0;
    public static final int DIRECT_INIT_MODE_ENABLED	= 1;
    public static final int DIRECT_INIT_MODE_ENFORCED	= 2;

	
	//error treatment 
	public static final String EXCEPTION_UNSUPPORTED_FEATURE = "PEIG Core - unsupported feature ";
	public static final String EXCEPTION_CRYPROGRAPHIC_ERROR = "PEIG Core - cryptographic error ";
	public static final String EXCEPTION_COUNTABLE_CRYPROGRAPHIC_ERROR = "CRYPTO_ERR";	//COUNTABLE_EXCEPTION
	public static final String EXCEPTION_SECONDARY_COMMUNICATION = "PEIG Core - secondary communication error ";

	//error treatment (more specific errors, which can be handled differently)
	public static final String EXCEPTION_R3_COMMUNICATION_ERROR = "PEIG Proxy - R3 communication error ";
	public static final String EXCEPTION_REQUEST_ERR = "REQUEST_ERR";									//COUNTABLE_EXCEPTION

	//error - no index
	public static final int EO_INDEX_NONE = -1;
	/**
	 * 0x80000000 is Integer.MIN_VALUE and 0x7FFFFFFF is Integer.MAX_VALUE, so neither can clash
	 * with -1 or with any non-negative index.
	 */
	public static final int EO_INDEX_DUPLICIT = 0x80000000;
	public static final int EO_INDEX_STATIC_OBJECT = 0x7FFFFFFF;
	
	//user key pair ATOMIZED OPERATIONS
	public static final String UKP_II_OPERATION = "II";
	public static final String UKP_IU_OPERATION = "IU";
	public static final String UKP_IC_OPERATION = "IC";
	public static final String UKP_IE_OPERATION = "IE";
	public static final String UKP_IL_OPERATION = "IL";
	public static final String UKP_SL_OPERATION = "SL";
	public static final String UKP_RI_OPERATION = "RI";
	public static final String UKP_RC_OPERATION = "RC";
	public static final String UKP_LU_OPERATION = "LU";
	public static final String UKP_XU_OPERATION = "XU";
	public static final String UKP_SX_OPERATION = "SX";

	//PeigDataStore version
	public static final int PEIG_LOCAL_FACTOR_LOCAL_ENCRYPTION_KEY_LENGTH = 128;
	
	/**
	 * This must equal PEIG_LOCAL_FACTOR_FUTURE_VERSION + 1, which is 4 + 1 = 5.
	 */
	public static final int PEIG_LOCAL_FACTOR_LIST_LENGTH = 5;
	/**
	 * The array is allocated here, above the static block that fills it. Java runs static
	 * initializers in textual order, so this declaration has to stay before that block.
	 */
	public static final String PEIG_LOCAL_FACTOR_VERSION[] = new String[PEIG_LOCAL_FACTOR_LIST_LENGTH];
	public static final int PEIG_LOCAL_FACTOR_VERSION_UNKNOWN = 0;
	public static final int PEIG_LOCAL_FACTOR_VERSION_R1_0 = 1;
	public static final int PEIG_LOCAL_FACTOR_VERSION_R1_1 = 2;
	public static final int PEIG_LOCAL_FACTOR_VERSION_R1_2 = 3;
	public static final int PEIG_LOCAL_FACTOR_FUTURE_VERSION = 4;
	public static int LOCAL_FACTOR_CURRENT_VERSION;
	static public String LOCAL_FACTOR_CURRENT_VERSION_NAME;

    /**
     * This is Integer.MIN_VALUE, the same value as LOCAL_FACTOR_REFERENCE_ID_UNKNOWN,
     * KEY_ID_UNUSED and EO_INDEX_DUPLICIT. The value alone does not tell these markers apart, so
     * which one applies depends on the field being tested.
     */
    public static final int LOCAL_FACTOR_UNKNOWN = 0x80000000;
	public static final int LOCAL_FACTOR_REFERENCE_ID_UNKNOWN = 0x80000000;
	public static int LOCAL_FACTOR_TIME_CONVERSION;			//ticks in seconds

	public static String LF_SECRET_SYNC_ENCRYPTION_ALGORITHM;
	public static byte[] PEIG_SECRET_REFRESH_CONSTANT;
	
	static {

		PEIG_LOCAL_FACTOR_VERSION[0] = TEXT_UNKNOWN;
		PEIG_LOCAL_FACTOR_VERSION[1] = "1.0";
		PEIG_LOCAL_FACTOR_VERSION[2] = "1.1";
		PEIG_LOCAL_FACTOR_VERSION[3] = "1.2";
		PEIG_LOCAL_FACTOR_VERSION[4] = TEXT_UNKNOWN;
		// The literal 3 is the same value as PEIG_LOCAL_FACTOR_VERSION_R1_2. The next line derives
		// the name "1.2" from this index, so only the index needs changing. An index of 0 or 4
		// would give the name "UNKNOWN".
		LOCAL_FACTOR_CURRENT_VERSION = 3;
		LOCAL_FACTOR_CURRENT_VERSION_NAME = PEIG_LOCAL_FACTOR_VERSION[LOCAL_FACTOR_CURRENT_VERSION];
		LOCAL_FACTOR_TIME_CONVERSION = 1000;		//ticks in seconds
		// With NoPadding, AES/CBC accepts only input whose length is a multiple of the 16-byte AES
		// block.
		LF_SECRET_SYNC_ENCRYPTION_ALGORITHM = "AES/CBC/NoPadding";
		// getBytes() without a charset uses the platform default. The text is plain ASCII, so any
		// ASCII-compatible default yields the same 14 bytes.
		PEIG_SECRET_REFRESH_CONSTANT = "replicaRefresh".getBytes();
	}

	public static final int KEY_ID_UNUSED = 0x80000000;
	/**
	 * 0 is an ordinary key ID and is distinct from the KEY_ID_UNUSED marker.
	 */
	public static final int NEW_REPLICA_PEIG_SHARED_KEY_ID = 0;

	
	//PayperView finger prints
	private static final long PF_OFFSET = 3600*1000;	//1h (MEZ in ms)
	/**
	 * These products are computed in int and only then widened to long. They stay below the int
	 * maximum only up to about 596 hours, so a larger hour count needs an L suffix like the month
	 * value. This day value is 79,200,000 + 3,600,000 = 82,800,000 ms, which is 23 hours.
	 */
	public static final long PF_VERIFICATION_DAY = 22*3600*1000 + PF_OFFSET;	
	public static final long PF_VERIFICATION_WEEK = 166*3600*1000 + PF_OFFSET;
	/**
	 * This is the largest of the int products: 1,198,800,000 + 3,600,000 = 1,202,400,000 ms, which
	 * is 334 hours.
	 */
	public static final long PF_VERIFICATION_BIWEEK = 333*3600*1000 + PF_OFFSET;
	/**
	 * The L suffix is required here. 716*3600*1000 is 2,577,600,000, which is above the int
	 * maximum of 2,147,483,647, so without it the product would overflow before widening. With the
	 * offset added the value is 2,581,200,000 ms, which is 717 hours.
	 */
	public static final long PF_VERIFICATION_MONTH = 716*3600*1000L + PF_OFFSET;
	public static final long PF_VERIFICATION_TEST = 30*1000;		
	/**
	 * This is Long.MAX_VALUE.
	 */
	public static final long PF_VERIFICATION_NONE = 0x7FFFFFFFFFFFFFFFl;
	
	
}
