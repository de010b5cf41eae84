/*
 * Manages the crypto extended object (EOP_TYPE_1_CRYPTO) stored in an id record, and handles each
 * request the engine sends for it. init creates the object with a random crypto key and a profile
 * built from the input parameters. Later calls wrap or unwrap keys with that crypto key, generate
 * or read SSH key files under the user's home folder, or ask authentication method 4 for an AOTP.
 * Nearly every method first looks up the object by the name in the engine's action input record.
 * When the lookup gives -1 or Integer.MAX_VALUE, the method sets status NEO and returns.
 * doSynchronize builds XOBJECT_PARAMS output records for each crypto object, and doUpdate reads
 * records of that shape to create or refresh replicas. The fields oName, newObject and aotp are
 * instance state that carries over between calls on the same instance.
 */
package com.dralenia.peig_core;

import com.dralenia.common.log.Log;
import com.dralenia.env.PeigEncodedKeyPair;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.tools.Arrays;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class PeigCoreExObject1
{
    /**
     * Name of the object being worked on: set by init from the matching input record, and by
     * doUpdate once for each sync record it handles.
     */
    private char[] oName = null;
    /**
     * Set to true by init when it has to create the object, which then decides whether init goes
     * on to management init and key generation.
     */
    private boolean newObject = false;
    /**
     * Value from the last getAotp(record, engine) call; the no-argument getAotp returns it.
     */
    private String aotp;

    /**
     * Passed as the last argument to every local encrypt and decrypt call in this class, so a key
     * wrapped in refreshEncryptionKeys or readKey unwraps only with the same value.
     */
    static final byte[] CRYPTO_INIT = "crypto".getBytes();
    /**
     * Relative to the user's home folder and resolved by homeFileName; used by initSshKey when no
     * file name parameter is given.
     */
    static final String SSH_IMPLICIT_FILE_NAME = ".ssh/id_rsa";
    /**
     * Default for readSshKey; it is the name ssh-keygen gives the public half when the private
     * file is SSH_IMPLICIT_FILE_NAME.
     */
    static final String SSH_PUB_KEY_IMPLICIT_FILE_NAME = ".ssh/id_rsa.pub";
    /**
     * URI handed to generateAotp when the request carries no POMP_SYNC_AOTP_URI parameter.
     */
    static final String AOTP_IMPLICIT_URI = "&password=";

    /**
     * Takes the object name from a POM_INIT crypto input record and finds or creates the object,
     * then has the local factor updated with all input records. An existing object ends the call
     * there, with status NTD unless isImplicitInit is set. A new object also gets the management
     * object initialised, its name copied to the output, and key pairs generated through
     * refreshEncryptionKeys.
     */
    void init(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isImplicitInit) throws Exception
    {
        PeigCoreActionRecord inRecord = null;
        // The loop does not break, so when several records match, the last one wins.
        for (PeigCoreActionRecord inputRecord : engine.getAllActionInputRecords())
        {
            if (inputRecord.getObjectMethod() == PeigObjectMethod.POM_INIT && inputRecord.getObjectType() == EOPTypeName.EOP_TYPE_1_CRYPTO)
            {
                inRecord = inputRecord;
            }
        }

        oName = inRecord.getObjectName();

        // Both -1 and Integer.MAX_VALUE count as "not found" here and in every lookup in this
        // class.
        int xObjectIndex = PeigCoreMath.findExtObject(oName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_INIT, actIdRecord);
        if ( (xObjectIndex == -1) || (xObjectIndex == Integer.MAX_VALUE) )
        {
            PeigCoreExtObjectRecord xObjectData = new PeigCoreExtObjectRecord();
            newObject = true;
            xObjectData.setObjectName(oName);
            xObjectData.setAimUrl(engine.getPeigCore().getAimUrl());
            // A key is generated only when the record has none yet; its length is the local
            // factor's internal primary key length.
            if (xObjectData.getCryptoKey() == null)
            {
                PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();

                sProf.setRandomStringLength(engine.getLocalFactorMain().getLocalSecurityProfile().getLfInternalPrimaryKeyLength());
                byte[] cryptoKey = PeigCoreMath.getNewRs(sProf);
                xObjectData.setCryptoKey(cryptoKey);
            }
            PeigCoreExtObjectProfile objProfile = new PeigCoreExtObjectProfile();
            if (inRecord != null)
            {
                // A clear-empty request is refused before anything is added to the id record.
                if (inRecord.isClearEmpty())
                {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }
                    // Each profile field below is set only when its parameter is present; the rest
                    // keep the defaults of a new PeigCoreExtObjectProfile.
                    objProfile.setExtObjectType(EOPTypeName.EOP_TYPE_1_CRYPTO);
                    objProfile.setOffLineLocalEncryptionAlgorithm(engine.getLocalFactorMain().getLocalSecurityProfile().getLocalEncryptionAlgorithm());
                    if (inRecord.isActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM)) objProfile.setAsymetricKeyAlgorithm(inRecord.getStringActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM)); 
                    if (inRecord.isActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE)) objProfile.setAsymetricKeySize(inRecord.getIntegerActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE));
                    if (inRecord.isActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM)) objProfile.setCipherTransformationName(inRecord.getStringActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM));
            }
            actIdRecord.addExObjectRecord(xObjectData, objProfile);
            // addExObjectRecord gives back no index, so the object is looked up again to get the
            // slot that later calls use.
            xObjectIndex = PeigCoreMath.findExtObject(oName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_INIT, actIdRecord);
        }
        // Runs for new and existing objects alike, with the whole input record list, before the
        // early return below.
        engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), null);
        
        if (!newObject)
        {
            // An implicit init of an existing object returns with no status, so the caller can
            // carry on with its real method; an explicit init reports NTD.
            if (isImplicitInit) return;
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
            return;
        }

        // Only reached for a newly created object; from here on the object takes part in
        // management and key output.
        engine.getExtObject0().initMgmtObject(actIdRecord, engine);
        
        PeigCoreExtObjectRecord xObjectData = actIdRecord.getExtObjectRecord(xObjectIndex);
        engine.getActionOutputRecord().setObjectName(xObjectData.getObjectName());
        // Writes the record back into the same slot it was read from.
        actIdRecord.setExtObjectRecord(xObjectData, xObjectIndex);

        // refreshEncryptionKeys reads the name from getActionInputRecord(), not from inRecord. It
        // returns key pairs only when POMP_CRYPTO_GENERATE_KEYS is above zero.
        refreshEncryptionKeys(actIdRecord, engine);
    }

    /**
     * Runs init in implicit mode when any input record asks for a crypto POM_INIT, and reports
     * whether it did.
     */
    boolean implicitInit(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        if(isInit(engine))
        {
            init(actIdRecord, engine, true);
            return true;
        }
        return false;
    }

    /**
     * Copies the stored name and object type to the output; nothing else is returned.
     */
    void read(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        char[] requestedName = engine.getActionInputRecord().getObjectName();

        int xObjectIndex = PeigCoreMath.findExtObject(requestedName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_READ, actIdRecord);
        if ( (xObjectIndex == -1) || (xObjectIndex == Integer.MAX_VALUE) )
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
            return;
        }

        engine.getActionOutputRecord().setObjectName(actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName());
        engine.getActionOutputRecord().setObjectType(actIdRecord.getExtObjectProfile(xObjectIndex).getExtObjectType());
        return;
    }
    
    /**
     * The id record removes the named crypto object. A result of 1 is taken as success and echoes
     * the name; any other result gives NTD and leaves the output name unset.
     */
    void delete(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        char[] requestedName = engine.getActionInputRecord().getObjectName();
        
        int status = actIdRecord.deleteExtObjectRecord(requestedName, EOPTypeName.EOP_TYPE_1_CRYPTO);

        if (status != 1)
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
            return;
        }
        engine.getActionOutputRecord().setObjectName(requestedName);
    }

    /**
     * For each key requested, makes an asymmetric pair with the profile's algorithm and size. The
     * private half is encrypted under the object's crypto key with the profile's offline HMAC,
     * algorithm, key length and coding settings. Example: POMP_CRYPTO_GENERATE_KEYS = 3 adds three
     * POMP_SYNC_CRYPTO_KEYS parameters, then one OK status.
     */
    void refreshEncryptionKeys(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {        
        char[] requestedName = engine.getActionInputRecord().getObjectName();
        
        int xObjectIndex = PeigCoreMath.findExtObject(requestedName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_READ, actIdRecord);
        if ( (xObjectIndex == -1) || (xObjectIndex == Integer.MAX_VALUE) )
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
            return;
        }

        int keyCount = 0;
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_CRYPTO_GENERATE_KEYS)) keyCount = engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.POMP_CRYPTO_GENERATE_KEYS);
        // A missing, zero or negative count returns with no key parameters and no status
        // parameter.
        if (keyCount <=0 )
        {
            return;
        }
        
        for (int i=0; i < keyCount; i++)
        {
            // The profile is read again on each pass, so every pair uses the profile as stored at
            // that moment.
            PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);
            
            PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();
            sProf.setAsymetricKeyAlgorithm(exObjectProfile.getAsymetricKeyAlgorithm());
            sProf.setAsymetricKeySize(exObjectProfile.getAsymetricKeySize());
            
            PeigEncodedKeyPair uiKeyPair = PeigCoreMath.getNewEncryptedKeyPair(sProf);
            byte[] publicKey = uiKeyPair.getEncodedPublicKey();
            byte[] privateKey = uiKeyPair.getEncodedPrivateKey();

            byte[] peigCryptoKey = actIdRecord.getExtObjectRecord(xObjectIndex).getCryptoKey();

            byte[] enPrivateKey = PeigCoreMath.getLocalEncryptMessage(privateKey, peigCryptoKey, exObjectProfile.getOffLineReferenceHmacAlgorithmName(), exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(), exObjectProfile.getOffLineReferenceCodingName(), CRYPTO_INIT);

            // The primary value is the clear public key and the secondary value is the wrapped
            // private key; decrypt reads its private key from the secondary value of the same
            // parameter.
            engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_KEYS, publicKey, enPrivateKey);
        }
        engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK);

        return;
    }

    /**
     * Same as refreshEncryptionKeys: it outputs public keys and wrapped private keys and performs
     * no other encryption.
     */
    void encrypt(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        refreshEncryptionKeys(actIdRecord, engine);
    }

    /**
     * Unwraps a private key with the object's crypto key, then uses it to open the target key. The
     * primary value of POMP_SYNC_CRYPTO_KEYS holds the ciphertext that doUkpDecryptMessage opens;
     * the secondary value holds the wrapped private key. The refresh call runs first, so a request
     * that also asks for new keys gets them in the same output.
     */
    void decrypt(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        refreshEncryptionKeys(actIdRecord, engine);

        char[] requestedName = engine.getActionInputRecord().getObjectName();

        int xObjectIndex = PeigCoreMath.findExtObject(requestedName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_READ, actIdRecord);
        if ( (xObjectIndex == -1) || (xObjectIndex == Integer.MAX_VALUE) )
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
            return;
        }
        // Both stay null when the parameter is absent, and are passed on to the decrypt calls in
        // that state.
        byte[] enPrivateKey = null;
        byte[] enTargetKey = null;
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_KEYS))
        {
            enTargetKey = engine.getActionInputRecord().getByteActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_KEYS);
            enPrivateKey = engine.getActionInputRecord().getByteActionSecondaryParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_KEYS);
        }

        byte[] peigCryptoKey = actIdRecord.getExtObjectRecord(xObjectIndex).getCryptoKey();

        PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);
        // Uses the same offline settings and CRYPTO_INIT that refreshEncryptionKeys used to wrap
        // the key.
        byte[] privateKey = PeigCoreMath.getLocalDecryptMessage(enPrivateKey, peigCryptoKey, exObjectProfile.getOffLineReferenceHmacAlgorithmName(), exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                exObjectProfile.getOffLineLocalEncryptionKeyLength(), exObjectProfile.getOffLineReferenceCodingName(), CRYPTO_INIT);

        PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();
        sProf.setAsymetricKeyAlgorithm(exObjectProfile.getAsymetricKeyAlgorithm());
        sProf.setAsymetricKeySize(exObjectProfile.getAsymetricKeySize());
        // The cipher transformation is needed here for decrypting the message, while key
        // generation in refreshEncryptionKeys uses only algorithm and size.
        sProf.setCipherTransformation(exObjectProfile.getCipherTransformationName());
        
        byte[] targgetKey = PeigCoreMath.doUkpDecryptMessage(enTargetKey, privateKey, sProf);

        engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_TARGET_KEY, targgetKey);
        engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK);

        return;
    }

    /**
     * Wraps or unwraps a target key with the object's crypto key, in either direction. The
     * encrypted parameter is checked first, so when both are present the call decrypts. When
     * neither is present it throws.
     */
    void readKey(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        char[] requestedName = engine.getActionInputRecord().getObjectName();

        int xObjectIndex = PeigCoreMath.findExtObject(requestedName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_READ, actIdRecord);
        if ( (xObjectIndex == -1) || (xObjectIndex == Integer.MAX_VALUE) )
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
            return;
        }
        byte[] peigCryptoKey = actIdRecord.getExtObjectRecord(xObjectIndex).getCryptoKey();
        PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);
        byte[] enTargetKey = null;
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_ENCRYPTED_TARGET_KEY2))
        {
            enTargetKey = engine.getActionInputRecord().getByteActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_ENCRYPTED_TARGET_KEY2);
            // Decrypted with the same settings and CRYPTO_INIT used by the wrapping branch below,
            // so output from one branch can be fed back to the other.
            byte[] targgetKey = PeigCoreMath.getLocalDecryptMessage(enTargetKey, peigCryptoKey, exObjectProfile.getOffLineReferenceHmacAlgorithmName(), exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(), exObjectProfile.getOffLineReferenceCodingName(), CRYPTO_INIT);
            engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_TARGET_KEY2, targgetKey);
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK);
            return;
        }
        else if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_TARGET_KEY2))
        {
            byte[] targetKey = engine.getActionInputRecord().getByteActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_TARGET_KEY2);
            enTargetKey = PeigCoreMath.getLocalEncryptMessage(targetKey, peigCryptoKey, exObjectProfile.getOffLineReferenceHmacAlgorithmName(), exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(), exObjectProfile.getOffLineReferenceCodingName(), CRYPTO_INIT);
            engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_ENCRYPTED_TARGET_KEY2, enTargetKey);
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK);
            return;
        }
        else
        {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        
    }

    /**
     * Regenerates an SSH key pair at the given or default path under the home folder and returns
     * the new public key text. Status is KO when doInitSshKeys gives null, that is on a path
     * outside home, an interrupted wait or a non-zero exit.
     */
    void initSshKey(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        char[] requestedName = engine.getActionInputRecord().getObjectName();

        int xObjectIndex = PeigCoreMath.findExtObject(requestedName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_READ, actIdRecord);
        if ( (xObjectIndex == -1) || (xObjectIndex == Integer.MAX_VALUE) )
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
            return;
        }
        String fileName;
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_FILE_NAME))
        {
            fileName = engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_FILE_NAME);
        }
        else
        {
            fileName = SSH_IMPLICIT_FILE_NAME;
        }

        String pubKey = doInitSshKeys(fileName, engine);
        if (pubKey != null)
        {
            engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_SSH_PUBLIC_KEY, pubKey);
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK);
        }
        else
        {
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_KO);
        }
    }
    
    /**
     * Returns the text of a public key file under the home folder. Status is KO only when the path
     * leads outside home, because read errors throw instead.
     */
    void readSshKey(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        char[] requestedName = engine.getActionInputRecord().getObjectName();

        int xObjectIndex = PeigCoreMath.findExtObject(requestedName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_READ, actIdRecord);
        if ( (xObjectIndex == -1) || (xObjectIndex == Integer.MAX_VALUE) )
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
            return;
        }
        String fileName;
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_FILE_NAME))
        {
            fileName = engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_FILE_NAME);
        }
        else
        {
            fileName = SSH_PUB_KEY_IMPLICIT_FILE_NAME;
        }
        
        String pubKey = doReadPublicSshKey(fileName);
        if (pubKey != null)
        {
            engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_SSH_PUBLIC_KEY, pubKey);
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK);
        }
        else
        {
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_KO);
        }
    }
    /**
     * Deletes any existing private and public files, then runs ssh-keygen quietly with -f and an
     * -N passphrase argument. It logs the first output line and every error line, waits for the
     * process, and returns the contents of the new .pub file. Returns null for a path outside
     * home, an interrupted wait or a non-zero exit code.
     */
    private String doInitSshKeys(String fName, PeigCoreEngine engine)
    {
        String fileName = homeFileName(fName);
        if (fileName == null)
        {
            return null;
        }
        // ssh-keygen writes the public half to the private file name plus ".pub", which is the
        // file deleted below and read at the end.
        String pubFileName = fileName+".pub";
        
        Log.i("PEIG","### initSshKey 1");
        
        try
        {
            File f = new File(fileName);
            // A failed delete is only logged, so a first run with no existing files goes on to key
            // generation.
            if(f.delete())
            {
                Log.i("PEIG"," initSshKey " + f.getName() + " deleted");
            }
            else
            {
                Log.i("PEIG"," initSshKey failed");
            }
        }
        catch(Exception e)
        {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        
        Log.i("PEIG","### initSshKey 2");
        try
        {
            File f = new File(pubFileName);
            if(f.delete())
            {
                Log.i("PEIG"," initSshKey " + f.getName() + " deleted");
            }
            else
            {
                Log.i("PEIG"," initSshKey failed");
            }
        }
        catch(Exception e)
        {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        
        String osType = System.getProperty("os.name");
        Log.i("PEIG","### initSshKey OS type: " + osType);
        
        // The -N argument is a single space on Windows and an empty string elsewhere; both arrays
        // differ only in that element.
        String[] commandArrayWin = {"ssh-keygen", "-q", "-f", fileName, "-N", " "};
        String[] commandArrayLin = {"ssh-keygen", "-q", "-f", fileName, "-N", ""};
        
        Log.i("PEIG","### initSshKey 3");
        try
        {
            Process process;
            // The Windows array is chosen when os.name contains "Windows" anywhere.
            if (osType.indexOf("Windows")>-1)
            {
                process = engine.getPeigCore().getPeigCoreEnv().getIO().exec(commandArrayWin);
            }
            else
            {
                process = engine.getPeigCore().getPeigCoreEnv().getIO().exec(commandArrayLin);
            }
            
            BufferedReader reader =  new BufferedReader(new InputStreamReader(process.getInputStream()));
            Log.i("PEIG","### initSshKey 4");
            String line;
            // Uses if, not while, so only the first output line is logged before the stream is
            // closed.
            if ( (line = reader.readLine()) != null)
            {
                Log.i("PEIG"," initSsshKey output line: " + line);
            }
            reader.close();

            Log.i("PEIG","### initSshKey 5");
            // Every error line is logged; the stream is read to its end before waitFor.
            BufferedReader errorReader =  new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while ( (line = errorReader.readLine()) != null)
            {
                Log.e("PEIG"," initSshKey error: " + line);
            }
            errorReader.close();
            
            try
            {
                // exitValue below is only valid once waitFor has returned; destroy runs after the
                // process has already ended.
                process.waitFor();
                process.destroy();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                Log.e("PEIG"," initSshKey Abnormal process termination 1");
                return null;
            }
            if (process.exitValue() != 0)
            {
                Log.e("PEIG"," initSshKey Abnormal process termination 2");
                return null;
            }
        }
        catch (IOException e)
        {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        
        Log.i("PEIG","### initSshKey 6");
        
        String data = "";
        try
        {
            // Read as a whole and turned into a String with the platform default charset, trailing
            // newline included.
            data = new String(Files.readAllBytes(Paths.get(pubFileName)));
        }
        catch (IOException e)
        {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        return data;
    }

    /**
     * The file of this name in the home folder; null when the name leads out of it.
     */
    private static String homeFileName(String fName)
    {
        String homeDir = System.getProperty("user.home");
        Path file = Paths.get(homeDir, fName).normalize();
        // Both paths are normalised before the prefix test. Example: ".ssh/id_rsa" becomes
        // home/.ssh/id_rsa and passes; "../x" resolves beside home and gives null.
        return file.startsWith(Paths.get(homeDir).normalize()) ? file.toString() : null;
    }

    /**
     * Unlike doInitSshKeys it gives null only for a path outside home; a missing or unreadable
     * file throws.
     */
    private String doReadPublicSshKey(String fName)
    {
        String fileName = homeFileName(fName);
        if (fileName == null)
        {
            return null;
        }

        String data = "";
        try
        {
            data = new String(Files.readAllBytes(Paths.get(fileName)));
        }
        catch (IOException e)
        {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        return data;
    }
    
    /**
     * Asks authentication method 4 for an AOTP built from the given or default URI. Only the
     * AP_4_UKP, AP_5_UKP2 and AP_6_UKP3 method indexes are accepted; any other index throws. A
     * non-null result sets the core's AOTP flag and reports OK; null reports KO.
     */
    void getAotp(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        char[] requestedName = engine.getActionInputRecord().getObjectName();

        int xObjectIndex = PeigCoreMath.findExtObject(requestedName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_READ, actIdRecord);
        if ( (xObjectIndex == -1) || (xObjectIndex == Integer.MAX_VALUE) )
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
            return;
        }
        
        String aotpUri;
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_AOTP_URI))
        {
            aotpUri = engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_AOTP_URI);
        }
        else
        {
            aotpUri = AOTP_IMPLICIT_URI;
        }
        
        switch (engine.getMethodIndex())
        {
        case AP_4_UKP :
        case AP_5_UKP2 :
        case AP_6_UKP3 :
            // The result goes into the aotp field rather than the output record, and the
            // no-argument getAotp reads it from there.
            aotp = engine.getAuthMethod4().generateAotp(actIdRecord, aotpUri);
            break;
        default:
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        if(aotp != null)
        {
            engine.getPeigCore().setAotp(true);
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK);
        }
        else
        {
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_KO);
        }
    }
    /**
     * For every spid the memory lists under the engine's index, adds one XOBJECT_PARAMS output
     * record for each crypto object in that spid's id record. Each record carries the remote AIM,
     * the encrypted crypto key, the secret id used and the profile fields that doUpdate applies on
     * the other side.
     */
    void doSynchronize(PeigCoreEngine engine) throws Exception
    {
        //creating output actions for each peigId from XO collection and each spid record!
        for (PeigCoreAimIdRecord aimId : engine.getPeigCore().getMemory().findSpids(engine.getIndex()))
        {
            PeigCoreIdRecord actIdRecord = engine.getPeigCore().getMemory().findRecord(aimId.getSpid(), engine.getIndex());
            
            // The loop bound uses <=, so getLastExtObjectIndex is itself a valid slot; a value of
            // -1 skips the loop.
            for (int i=0; i <=  actIdRecord.getLastExtObjectIndex(); i++)
            {
                if (actIdRecord.getExtObjectProfile(i).getExtObjectType() == EOPTypeName.EOP_TYPE_1_CRYPTO)
                {            
                    PeigCoreActionRecord oPar = new PeigCoreActionRecord();
                    oPar.setObjectType(EOPTypeName.IDO_TYPE_XOBJECT_PARAMS);
                    oPar.setAction(PeigObjectMethod.EOM_SYNCHRONIZE_XOBJECT);
                    oPar.setSyncObjectType(EOPTypeName.EOP_TYPE_1_CRYPTO);
                    oPar.setObjectName(actIdRecord.getExtObjectRecord(i).getObjectName());
                    
                    // Spid goes in the primary value and the AIM URL in the secondary one;
                    // doUpdate reads them back in that order.
                    oPar.addActionParameter(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM, aimId.getSpid(), aimId.getAimUrl().toCharArray()); //TODO add security parameters
                    
                    byte[] peigCryptoKey = actIdRecord.getExtObjectRecord(i).getCryptoKey();
                    
                    // The crypto key is encrypted by the synchro component; doUpdate reverses it
                    // with doPeigDecryption, using the secret id sent below.
                    byte enciphered[] = engine.getLocalFactorMain().getSynchro().doPeigEncryption(peigCryptoKey, null, Long.MIN_VALUE);
                    oPar.addActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_PEIG_KEY, enciphered);
                    
                    // The shared secret id is sent as its decimal string, which doUpdate turns
                    // back into a number with Long.parseLong.
                    oPar.addActionParameter(PeigObjectParameter.PO_PAR_PEIG_USED_SECRET_ID, Arrays.clone(String.valueOf(engine.getLocalFactorMain().getCurrentPeigSharedSecretId()).toCharArray()) );

                    oPar.addActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM, actIdRecord.getExtObjectProfile(i).getAsymetricKeyAlgorithm());
                    oPar.addActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE, actIdRecord.getExtObjectProfile(i).getAsymetricKeySize());
                    oPar.addActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM, actIdRecord.getExtObjectProfile(i).getCipherTransformationName());
                    
                    engine.addActionOutputRecord(oPar);
                }
            }
        }
    }


    /**
     * Applies records made by doSynchronize. Version checking runs first; records that are not
     * crypto XOBJECT_PARAMS are skipped, and each record must carry exactly one remote AIM. For
     * each one the id record and the crypto object are found or created. The decrypted key
     * replaces the stored one when sent, and each profile field is replaced only when its
     * parameter is present.
     */
    void doUpdate(PeigCoreEngine engine, List<PeigCoreActionRecord> actionInputRecord) throws Exception
    {
        engine.getLocalFactorMain().getUpdate().verifyPeigVersion(actionInputRecord); 
        if (actionInputRecord.isEmpty()) return;
        
        for (int i = 0; i < actionInputRecord.size(); i++)
        {
            if( (actionInputRecord.get(i).getObjectType() != EOPTypeName.IDO_TYPE_XOBJECT_PARAMS)
                    || (actionInputRecord.get(i).getSyncObjectType() != EOPTypeName.EOP_TYPE_1_CRYPTO) ) continue;
            oName = actionInputRecord.get(i).getObjectName();
            
            List<PeigCoreActionParameter> aimListParam = actionInputRecord.get(i).getParameters(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM);
            // Zero or several remote AIM parameters throw, which stops the whole batch at this
            // record.
            if (aimListParam.size() !=1)
            {
                //TODO verify security parameters
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
            
            PeigCoreAimIdRecord replicaAim = new PeigCoreAimIdRecord();
            replicaAim.setSpid(aimListParam.get(0).getCharParameterValue());
            replicaAim.setAimUrl(new String(aimListParam.get(0).getCharParameterSecondaryValue()));
            
            PeigCoreIdRecord actIdRecord = engine.getPeigCore().getMemory().findRecord(replicaAim.getSpid(), engine.getIndex());
            // A missing replica is created empty with ID_RECORD_STATUS_EMPTY_CYID under the
            // engine's index and added to memory, so later records for the same spid find it.
            if (actIdRecord == null)
            {//Replica does no exists, create empty one
                actIdRecord = new PeigCoreIdRecord();
                actIdRecord.setSpid(replicaAim.getSpid());
                actIdRecord.setIndex(engine.getIndex());
                actIdRecord.setIdStatus(IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID);
                engine.getPeigCore().getMemory().addRecord(actIdRecord);
            }
            int xObjectIndex = PeigCoreMath.findExtObject(oName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_INIT, actIdRecord);
            if ( (xObjectIndex == -1) || (xObjectIndex == Integer.MAX_VALUE) )
            {
                PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
                PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
                
                // A record with no objects at all first gets a management object, added before the
                // crypto object.
                if (actIdRecord.getLastExtObjectIndex() < 0)
                {   // updating empty CY shell requires update of the PEIG managment extended object fist
                    extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                    actIdRecord.addExObjectRecord(extData, extProf);
                    //refresh
                    extData = new PeigCoreExtObjectRecord();
                    extProf = new PeigCoreExtObjectProfile();
                }
                
                extData.setObjectName(oName);
                
                extProf.setExtObjectType( EOPTypeName.EOP_TYPE_1_CRYPTO );
                extProf.setOffLineLocalEncryptionAlgorithm( engine.getLocalFactorMain().getLocalSecurityProfile().getLocalEncryptionAlgorithm() );
                
                actIdRecord.addExObjectRecord(extData, extProf);
                // Looked up again to get the slot of the object just added.
                xObjectIndex = PeigCoreMath.findExtObject(oName, EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_INIT, actIdRecord);
                
            }
            byte[] cryptoKey = null;
            if (actionInputRecord.get(i).isActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_PEIG_KEY))
            {
                // With a secret id the decryption uses that id; without one, Long.MIN_VALUE is
                // passed in its place.
                if (actionInputRecord.get(i).isActionParameter(PeigObjectParameter.PO_PAR_PEIG_USED_SECRET_ID))
                {
                    cryptoKey = engine.getLocalFactorMain().getUpdate().doPeigDecryption(actionInputRecord.get(i).getByteActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_PEIG_KEY), null, Long.MIN_VALUE, Long.parseLong(actionInputRecord.get(i).getStringActionParameter(PeigObjectParameter.PO_PAR_PEIG_USED_SECRET_ID)));
                }
                else
                {
                    cryptoKey = engine.getLocalFactorMain().getUpdate().doPeigDecryption(actionInputRecord.get(i).getByteActionParameter(PeigObjectParameter.POMP_SYNC_CRYPTO_PEIG_KEY), null, Long.MIN_VALUE, Long.MIN_VALUE);
                }
                // The key is replaced only when the record sends one; a newly made replica without
                // this parameter gets no key here.
                actIdRecord.getExtObjectRecord(xObjectIndex).setCryptoKey(cryptoKey);
            }
            
            if (actionInputRecord.get(i).isActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM))
            {
                actIdRecord.getExtObjectProfile(xObjectIndex).setAsymetricKeyAlgorithm(actionInputRecord.get(i).getStringActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM));
            }
            
            if (actionInputRecord.get(i).isActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE))
            {
                actIdRecord.getExtObjectProfile(xObjectIndex).setAsymetricKeySize(actionInputRecord.get(i).getIntegerActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE));
            }
            
            if (actionInputRecord.get(i).isActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM))
            {
                actIdRecord.getExtObjectProfile(xObjectIndex).setCipherTransformationName(actionInputRecord.get(i).getStringActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM));
            }
        }

    }
    
    /**
     * Returns true for any profile, null included, since the argument is not read.
     */
    static boolean verifySecurityProfile(PeigCoreExtObjectProfile sp)
    {
        return true;
    }

    /**
     * Lists the crypto object methods the engine may route here: each listed case falls through to
     * true, and any other method gives false.
     */
    static boolean isMethodSupported(PeigObjectMethod exMethod)
    {
        switch (exMethod)
        {
        case POM_INIT:
        case POM_READ:
        case POM_DELETE:
        
        case POM_REFRESH_ENCRYPTION_KEYS:
        case POM_AUTHENTICATED_ENCRYPT:
        case POM_AUTHENTICATED_DECRYPT:
        case POM_AUTHENTICATED_READ_KEY:
        case POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY:
            
        case POM_AUTHENTICATED_ENCRYPT_WITH_LF:
        case POM_AUTHENTICATED_DECRYPT_WITH_LF:
        case POM_AUTHENTICATED_READ_KEY_WITH_LF:
        case POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY_WITH_LF: 
        
        case POM_AUTHENTICATED_INIT_SSH_KEY:
        case POM_AUTHENTICATED_INIT_SSH_KEY_WITH_LF:
        
        case POM_AUTHENTICATED_READ_SSH_KEY:
        case POM_AUTHENTICATED_READ_SSH_KEY_WITH_LF:

        case POM_AUTHORIZED_ONE_TIME_PASSWORD_IN_URI:
        case POM_AUTHORIZED_ONE_TIME_PASSWORD_IN_URI_WITH_LF:
        
            return true;
            
        default:
            return false;

        }
    }
    
    /**
     * Uses the same test as the search loop in init, but returns at the first match.
     */
    private boolean isInit(PeigCoreEngine engine) throws Exception
    {
        for (PeigCoreActionRecord inputRecord : engine.getAllActionInputRecords())
        {
            if (inputRecord.getObjectMethod() == PeigObjectMethod.POM_INIT && inputRecord.getObjectType() == EOPTypeName.EOP_TYPE_1_CRYPTO)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Null before any getAotp(record, engine) call, or when the last generation returned null.
     */
    String getAotp()
    {
        return aotp;
    }
}
