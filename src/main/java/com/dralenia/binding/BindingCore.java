package com.dralenia.binding;

import com.dralenia.exception.NetworkOperationException;
import com.dralenia.iface.ADUCIDbinding;
import com.dralenia.iface.ADUCIDbindingResponse;
import com.dralenia.iface.EmptyType;
import com.dralenia.iface.ModuleInfoType;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.enums.PeigInputType;

import java.util.Collection;

/**
 * Core of the binding operation. Delegates the work to
 * {@link PeigProxyBindingControl} and holds the used user account id.
 */
public class BindingCore {

    /**
     * setAIM changes only this field; the value handed to bindingControl at construction is not
     * updated by it.
     */
    private String aim;
    private PeigProxyBindingControl bindingControl;

    public final static String MODULE_PP2 = "PP2";
    public final static String MODULE_REDIRECT_ADAPTER = "RA";
    public final static String MODULE_PEIG = "PEIG";
    public final static String MODULE_PEIG4ANDROID = "PEIG4ANDROID";

    /**
     * Stays PEIG_INP_TYPE_UNKNOWN until doRequest or setInputType assigns a type.
     */
    protected PeigInputType inputType = PeigInputType.PEIG_INP_TYPE_UNKNOWN;

    /**
     *  Asymmetric Algorithm
     */
    final static String ASYMETRIC_KEY_ALGORITHM = "RSA";

    /**
     *  Asymmetric key size
     */
    private final static int ASYMETRIC_KEY_SIZE = 1024;

    /**
     * Algorithm for generating hash and signature
     */
    private final static String HASH_ALGORITHM = "SHA256";

    /**
     * Standard JCA Mac algorithm name, in the form Mac.getInstance accepts.
     */
    private final static String PEIG_PROXY_HMAC_ALGORITHM = "HmacSHA256";

    /**
     *  Character encoding used for signature data
     */
    private final static String PEIG_PROXY_SIGNATURE_CODING = "UTF-8";

    /**
     * return transformation specifying cipher
     */
    private final static String PEIG_PROXY_CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1PADDING";

    /**
     *  UKP operation
     */
    public final static String UKP_BIND_OPERATION = "BIND";

    public final static int PP_RANDOM_DELAY_RANGE = 5000;

    public final static int PP_RANDOM_DELAY_MIN_VALUE = 500;

    public final static int MAX_COMMUNICATION_COUNT = 10;

    /**
     * Initialize the Peig Proxy module for Binding Operation support in application.
     *
     * @param peigSender class for sending
     * @param bindingCoreIO             configuration
     * @param aim User account id
     */
    public BindingCore(PeigSender peigSender, BindingCoreIOEnv bindingCoreIO, String aim) {
        // The control is given the same aim, so this field and the control start with one account
        // id.
        this.aim = aim;
        this.bindingControl = new PeigProxyBindingControl(peigSender, bindingCoreIO, aim);
    }

    /**
     * Method sets used user account. BindingCore may be configured only for single user account.
     * @param aim User Account ID
     */
    public void setAIM(String aim) {
            this.aim = aim;
    }

    /**
     * Returns user Account ID. BindingCore may be configured only for single user account
     * @return  User Account ID
     */
    public String getAIM() {
        return aim;
    }

    /**
     * Stores the input type and starts the binding control with the given input.
     * @param input core input
     * @param inputType type of the input
     */
    public void doRequest(PeigCoreInput input, PeigInputType inputType) {
        // Stored before start, so getInputType reports this type even if start throws.
        this.inputType = inputType;
        bindingControl.start(input, inputType);
    }

    /**
     * Methods send ADUCIDbinding message with Echo command to DRALENIA R3 server
     * This interface method is used for checking of correct configuration and communication
     * with DRALENIA R3 server
     *
     * @throws com.dralenia.exception.UnsupportedOperationException
     */
    public void doEchoRequest(){
        // The Echo message carries an empty body. Only a non-null response from the server counts
        // as success.
        ADUCIDbinding msg = new ADUCIDbinding();
        EmptyType e = new EmptyType();
        msg.setEcho(e);
        try {
            ADUCIDbindingResponse bindingResult = bindingControl.doRequestAIM(msg);
            // A null response is reported the same way as a network failure.
            if (bindingResult == null){
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Proxy - R3 communication error ");
            }


        } catch (NetworkOperationException exception) {
            // The NetworkOperationException is not attached, so callers get only this message.
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Proxy - R3 communication error ");
        }
    }

    /**
     * Cancel request
     *
     * @param bindingId
     */
    public void cancelRequest(byte[] bindingId) {
        bindingControl.cancelRequest(bindingId);
    }

    /**
     * Method adds ModuleType to DRALENIABindingRequest for selected connector
     *
     * @param moduleInfo
     */
    public void addModuleInfo(ModuleInfoType moduleInfo) {

        bindingControl.addModuleInfo(moduleInfo);

    }

    /**
     * Method adds ModuleType to DRALENIABindingRequest for selected connector
     *
     * @param moduleInfo
     */
    public void addModulesInfo(Collection<ModuleInfoType> moduleInfo) {

        // The whole collection goes to the control in one call.
        bindingControl.addModulesInfo(moduleInfo);

    }

    /**
     * Power on the core.
     */
    public static void powerOn() throws Exception {
        // Static, so it acts for every BindingCore. Any exception from the control passes through
        // unchanged.
        PeigProxyBindingControl.powerOn();
    }

    public static String getAsymetricKeyAlgorithm() {
        return ASYMETRIC_KEY_ALGORITHM;
    }

    public static int getAsymetricKeySize() {
        // RSA key sizes are given in bits.
        return ASYMETRIC_KEY_SIZE;
    }

    public static String getHashAlgorithm() {
        return HASH_ALGORITHM;
    }

    public static String getPeigProxyHmacAlgorithm() {
        return PEIG_PROXY_HMAC_ALGORITHM;
    }

    /**
     * Charset name used to turn signature text into bytes.
     */
    public static String getPeigProxySignatureCoding() {
        return PEIG_PROXY_SIGNATURE_CODING;
    }

    /**
     * Package-private, so classes in this package can set the type without starting a request.
     */
    void setInputType(PeigInputType inputType) {
        this.inputType = inputType;
    }

    PeigInputType getInputType(){
        return inputType;
    }


    /**
     * Cipher.getInstance transformation in algorithm/mode/padding form, here RSA with PKCS#1 v1.5
     * padding.
     */
    public static String getPeigProxyCipherTransformation() {
        return PEIG_PROXY_CIPHER_TRANSFORMATION;
    }
}
