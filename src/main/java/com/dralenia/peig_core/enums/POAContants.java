/*
 * Collects string keys as public static final String constants, grouped by topic: off-line login
 * and challenge, legacy secrets, object binary strings, certificates, signatures and keys, PEIG
 * counts and identifiers, UDIs, browser control, CSS and browser variables. No methods here read
 * them; they exist only to be referenced elsewhere by name.
 */
package com.dralenia.peig_core.enums;

public class POAContants {

    /**
     * All 50 values are distinct, so no two constants name the same key. Each is a compile-time
     * constant, which the compiler copies into classes that use it, so changing a value means
     * recompiling those classes too.
     */
    public static final String AIM_POA_OFF_LINE_LOGIN_NAME          = "OffLineLoginName";
    public static final String AIM_POA_OFF_LINE_PASSWORD            = "OffLinePassword";

    public static final String AIM_POA_OFF_LINE_LOGINWORD           = "OffLineLoginWord";

    public static final String AIM_POA_OFF_LINE_CHALLENGE           = "OffLineChallenge";
    public static final String AIM_POA_OFF_LINE_RESPONSE            = "OffLineResponse";

    public static final String AIM_POA_LEGACY_ENCRYPTED_SECRET      = "LegacyEnSecret";
    public static final String AIM_POA_LEGACY_LOGIN_NAME            = "LegacyLoginName";

    public static final String AIM_POA_BINARY_STRING                = "PObjectBinaryString";
    public static final String AIM_POA_OLD_BINARY_STRING            = "OldPObjectBinaryString";

    public static final String AIM_POA_X509_CERTIFICATE             = "X509Certificate";
    public static final String AIM_POA_X509_SIGNATURE               = "X509Signature";

    public static final String AIM_POA_SIGNATURE_ALGORITHM          = "SignatureAlgorithm";
    public static final String AIM_POA_SIGNATURE_ORANGE_TIME        = "SignatureOrangeTime";

    public static final String AIM_POA_PUBLIC_KEY                   = "PublicKey";
    public static final String AIM_POA_PRIVATE_KEY                  = "PrivateKey";

    public static final String AIM_POA_PERMANENTLY_ENABLED_CAPI     = "PermEnabledCAPI";
    public static final String AIM_POA_TEMPORARY_ENABLED_CAPI       = "TempEnabledCAPI";

    public static final String AIM_POA_PERSONAL_OBJECT_STATE        = "PersonalObjectState";

    public static final String AIM_POA_TOTAL_PEIG_COUNT             = "TotalPeigCount";
    public static final String AIM_POA_ACTIVATED_PEIG_COUNT         = "ActivatedPeigCount";
    public static final String AIM_POA_DEACTIVATED_PEIG_COUNT       = "DeactivatedPeigCount";
    public static final String AIM_POA_EMPTY_PEIG_SOCKET_COUNT      = "EmptyPeigSocketCount";

    public static final String AIM_POA_SIGNATURE_CODING             = "SignatureCoding";

    public static final String AIM_POA_PEIG_ID_NAME                 = "PeigIdName";
    public static final String AIM_POA_PEIG_ID_TYPE                 = "PeigIdType";
    public static final String AIM_POA_PEIG_ID_COLOR                = "PeigIdColor";
    public static final String AIM_POA_PEIG_IS_ACTIVE               = "PeigIsActive";

    public static final String AIM_POA_APPROVED_UDI                 = "ApprovedUdi";
    public static final String AIM_POA_PEIG_ID                      = "PeigId";

    public static final String AIM_POA_REMOTE_AIM                   = "RemoteAim";

    public static final String AIM_POA_REQUEST                      = "Request";
    public static final String AIM_POA_RESPONSE                     = "Response";

    public static final String AIM_POA_LOCAL_UDI                    = "LocalUdi";
    public static final String AIM_POA_LINKED_AIM                   = "LinkedAim";
    public static final String AIM_POA_AGREEMENT_TIME               = "AgreementTime";
    public static final String AIM_POA_SUBJECT_UDI                  = "SubjectUdi";
    public static final String AIM_POA_AIM_PING_TIME                = "AimPingTime";

    public static final String AIM_POA_IS_PERSONAL_FACTOR           = "IsPersonalFactor";
    /**
     * This text uses an underscore and upper-case UDI, unlike ApprovedUdi or LocalUdi. A
     * String.equals comparison is case-sensitive, so a lookup must use this exact spelling.
     */
    public static final String AIM_POA_PAIRED_UDI                   = "Paired_UDI";
    public static final String AIM_POA_ASSET_VALUE                  = "AssetValue";


    /**
     * The text "BrowserControl" is the same as the text code of
     * AuthResultType.AIM_AUTH_RESULT_BROWSER_CONTROL.
     */
    public static final String AIM_POA_BROWSER_CONTROL                          = "BrowserControl";
    public static final String AIM_POA_BROWSER_CONTROL_ID                       = "BrowserControlId";
    public static final String AIM_POA_BROWSER_CONTROL_URL                      = "BrowserControlUrl";

    public static final String AIM_POA_CSS_VALUE                                = "CssValue";
    public static final String AIM_POA_CSS_ID                                   = "CssId";

    public static final String AIM_POA_BROWSER_VARIABLE_NAME                    = "BrowserVariableName";
    public static final String AIM_POA_BROWSER_VARIABLE_VALUE                   = "BrowserVariableValue";
    /**
     * The text equals the simple name of the BrowserVariableVerificationLevel enum, not any of
     * that enum's level names.
     */
    public static final String AIM_POA_BROWSER_VARIABLE_VERIFICATION_LEVEL      = "BrowserVariableVerificationLevel";

    /**
     * The constant's prefix is POD rather than POA, but its text "OtherPeig" follows the same
     * style as the other keys.
     */
    public static final String AIM_POD_OTHER_PEIG                   = "OtherPeig";

    public static final String AIM_POA_LOCAL_FACTOR_COUNT           = "LocalFactorCount";


}
