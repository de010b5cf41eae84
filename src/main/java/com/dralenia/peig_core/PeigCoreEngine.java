/*
 * Runs the PEIG side of the stepwise ii, iu, ic, ri, rc, ie, xu and sx exchanges plus aok. Each
 * step takes one response packet and produces one of four results: the next request, a request
 * that carries only a status, null, or nothing. As each step needs, it checks the interface and S
 * par versions, the spid and the authentication method, hands the cryptographic work to
 * authMethod4, and then changes records in PEIG memory, the local factor state and the external
 * objects. The first step of each family fixes spid, index and methodIndex. The later steps read
 * those fields and throw when the incoming spid or method no longer matches, so the steps of one
 * exchange must run in order on one instance; sx2r to sxwr likewise depend on secSpid and
 * actSecIdRecord from sx1r. Helper methods ask the user until resetAsked, build binding, anticopy,
 * HW check and off-line authentication items, encrypt and decrypt action parameters, and route
 * input action records to the four external object handlers.
 */
package com.dralenia.peig_core;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.ExtObjectType;
import com.dralenia.iface.Ii1RType;
import com.dralenia.iface.Ii2RType;
import com.dralenia.peig_core.enums.AOType;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.HomeAimMode;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.tools.Arrays;
import com.dralenia.common.util.StringUtils;
import com.dralenia.exception.UnsupportedOperationException;
import com.dralenia.iface.Ic1RType;
import com.dralenia.iface.Ic2RType;
import com.dralenia.iface.Ie1RType;
import com.dralenia.iface.Ie2RType;
import com.dralenia.iface.Ii1Type;
import com.dralenia.iface.Ii2Type;
import com.dralenia.iface.Ii3Type;
import com.dralenia.iface.Iu1RType;
import com.dralenia.iface.Iu2RType;
import com.dralenia.iface.Rc1RType;
import com.dralenia.iface.Ri1RType;
import com.dralenia.iface.Ri2RType;
import com.dralenia.iface.Sx2Type;
import com.dralenia.iface.Sx3Type;
import com.dralenia.iface.Xu1RType;
import com.dralenia.iface.Xu2RType;
import com.dralenia.iface.XuwType;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.ReplicaType;
import com.dralenia.peig_core.enums.WaitMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the AIM-PEIG Interface Layer
 *
 * Runs the PEIG side of identity re-initialization (ri1 to ri3) and re-change (rc1). Values fixed
 * in the first step (spid, index, methodIndex, nextSecProf and idBuffer) are kept in fields and
 * read by the later steps, so the steps must run in order on one instance.
 *
 * Runs the delete (ie1/ie2) and external-use (xu1) exchanges for one identity record; spid, index
 * and methodIndex set in ie1 are read again by ie2.
 *
 * Wraps access to the PEIG memory to find the required objects
 * and calls methods on the appropriate objects.
 *
 * processing input data from core interface
 * control of processing called methods
 * evaluation of results
 *
 * Coordinates the external objects of one engine slot (management, crypto, template and browser
 * control). It encrypts and decrypts their action parameters with the active authentication
 * method, synchronizes them, and routes update actions to each one.
 *
 * Holds the per-run state of one PEIG_CORE processing pass: id records, security profiles, return
 * status, postponed external objects, auth vectors and action records. Most list getters return
 * the live list, so callers see and change the same entries this engine later clears.
 */
public class PeigCoreEngine {

	/**
	 * The init value of the HW check encryption.
	 */
	static final byte[] HWCHECK_INIT = "hahah".getBytes();
	/**
	 * Init value passed to getLocalEncryptMessage and getLocalDecryptMessage for every off-line
	 * reference in this class, as HWCHECK_INIT is for HW check references. The encryption in
	 * newOffLineAuthReference and prepareOffLineAuthReference and the decryption in
	 * prepareOffLineAuthReference all use this same constant. getBytes without a charset uses the
	 * platform default encoding.
	 */
	static final byte[] OFFLINE_INIT = "offLine".getBytes();
	/**
	 * Profile parsed from the incoming S par in ii1, ic1, ri1 and rc1. getAuthMethod reads the
	 * requested authentication method from it, and it is one of the two inputs merged into
	 * nextSecProf.
	 */
	private PeigCoreSecurityProfile inputSecProf;
	/**
	 * Result of getFinalSecurityParameters for the requested method. It is built in the first step
	 * of ii, ic, ri and rc, then handed to authMethod4 by the later steps (ii2, ii3, ic2, ri2,
	 * ri3) for the record being created.
	 */
	private PeigCoreSecurityProfile nextSecProf;
	/**
	 * Local control profile derived from localFactorMain's local security profile for the
	 * requested method. The first steps pass it to authMethod4 and merge it with inputSecProf into
	 * nextSecProf.
	 */
	private PeigCoreSecurityProfile outputSecProf;
	/**
	 * Holds the new identity record built in ic2 until ic3 saves or deletes it.
	 *
	 * Input from API APP. API App is doing user
	 *  identification based on spid. So it is a data to app also
	 *  see insp for input from app API. It is not modified by PEIG_CORE.
	 */
	private PeigCoreIdRecord idBuffer = new PeigCoreIdRecord();
	/**
	 * Primary identity record, used by xuw, xuwr and aok.
	 *
	 * DN EPID loaded for User or HomeAim CERT 5. If LF is defined it
	 * is used in actIdRecord together with spid
	 */
	private PeigCoreIdRecord actIdRecord = new PeigCoreIdRecord();
	/**
	 * Secondary record, set by sx1r and used by the later SX phases.
	 *
	 * The record of UID: for secondary MGMT action.
	 */
	private PeigCoreIdRecord actSecIdRecord = new PeigCoreIdRecord();
	/**
	 * The spid fixed in iu1 or the first ic1. Later steps require matching records to carry it.
	 *
	 * The spid.
	 *
	 * The SP spid.
	 */
	private char[] spid;
	/**
	 * Spid of the secondary record, fixed in sx1r and required to match in sx2r. getSpidLf and
	 * setFinalGuiSignals fall back to it when spid is null.
	 */
	private char[] secSpid;
	// return code (error or OK)
	/**
	 * The status of phase 2.
	 *
	 * Stays null until setStatusPeig is called. getStatusPeig reports that as PEIG_RC_UNKNOWN,
	 * while getPeigMessage reports it as KO.
	 */
	private PeigReturnCode statusPeig;
	/**
	 * Object name taken from the xu1 request. In xu2 every action record that carries an object
	 * name must match it, and it keys the lookup of the object record and of the object index
	 * inside it.
	 */
	private char[] exoName;
	/**
	 * The refused request (PEIG R3).
	 */
	private final ADUCIDrequest r3RefuseRequest = new ADUCIDrequest();
	// for penid processing
	/**
	 * Set in iu1 and the first ic1. Later steps reuse it for record lookups.
	 *
	 * Used as the second argument of every findRecord lookup in xu2.
	 *
	 * The index.
	 */
	private int index;
	// if there is peig communication index represents System index
	// input/output GUI
	/**
	 * When true, the record index is resolved from memory using the current index, and ri2 fetches
	 * no home PEIG maps.
	 *
	 * Selects where the record index comes from: the memory system index when true, the user's
	 * current profile otherwise.
	 */
	private boolean peigCommunication = false;
	/**
	 * The peig core.
	 */
	private final PeigCore peigCore;
	//todo: protected
	private PeigCore secondaryPeigCore;
	/**
	 * Set through setPrimaryPeigCore. ii2 and ri2 install it as secondaryPeigCore during PEIG
	 * communication. ie2 reads its engine's spid and revocation flag to decide which AIMs become
	 * recovery targets.
	 */
	private PeigCore primaryPeigCore = null;
	/* auth. methods protocols */
	private final PeigCoreAuthMethod4 authMethod4;
	/*
	 * external objects
	 */
	private final PeigCoreExObject0 extObject0;
	/**
	 * Handlers of external object types 1, 2 and 3. Together with extObject0 they receive the
	 * actions dispatched by xu2 and the batches routed by doUpdateAllObjects and
	 * doSynchronizeAllObjects.
	 */
	private final PeigCoreExObject1 extObject1;
	private final PeigCoreExObject2Example extObjectExample;
	private final PeigCoreExObject3 extObject3;
	private byte[] rKey2;
	//todo: kvuli aokPosponedExtObject, pokud  extObjectProcessing - a ten dá postpone - tak nemám odkud číst exObject.
	private int exObjectIndex = -1;
	/**
	 * The asked.
	 */
	private boolean asked = false;
	/**
	 * The old status.
	 */
	private int oldStatus;
	//todo: temporary debug, tohle by se mělo doplnit na základě metody tam, kde se volá
	/**
	 * The Object method.
	 */
	private PeigObjectMethod oMethod = PeigObjectMethod.POM_UNKNOWN;
	//todo: temporary debug, tohle by se mělo doplnit na základě objektu tam, kde se volá
	private EOPTypeName oType = EOPTypeName.EOP_TYPE_UNKNOWN;
	// EOPs
	private final ExtObjectType exObject = new ExtObjectType();
	/**
	 * When true, xuw attaches exObject to its outgoing xuw part. xu2 sets it back to false before
	 * handling each action record.
	 */
	private boolean isNewExtObject = false;
	/**
	 * True while at least one (type, method) pair waits in the two postponed lists.
	 * setAokPosponedExtObject sets it, resetAokPosponedExtObject clears it once the lists are
	 * empty, and aok and sx3r test it.
	 */
	private boolean aokPosponedExtObject = false;
	/**
	 * Parallel to the method list below, so both must be added to together.
	 *
	 * This list and aokPosponedExtObjectMethod are parallel: entry i of both forms one postponed
	 * (type, method) pair. They must always be added to and removed from together, or pairs get
	 * mismatched.
	 */
	private List<EOPTypeName> aokPosponedExtObjectType = new ArrayList<>();
	private List<PeigObjectMethod> aokPosponedExtObjectMethod = new ArrayList<>();
	/**
	 * Taken from the stored record in iu1 or ic1. Later steps compare it against the stored record
	 * again.
	 *
	 * The App type.
	 *
	 * Starts as AP_UNKNOWN, so encryptMessage and decryptMessage throw until a supported method
	 * (AP_4_UKP, AP_5_UKP2 or AP_6_UKP3) is set.
	 */
	private APTypeName methodIndex = APTypeName.AP_UNKNOWN;
	/**
	 * Wait control record shared between PEIG_CORE and the next step
	 * of the processing loop.
	 */
	private PeigCoreWaitControlRecord waitingControl;
	/**
	 * Starts true. ii1, ic1, ri1 and rc1 run their spid-fixing block only while it is set. Once it
	 * is cleared, a repeated first step only checks that the incoming spid equals the fixed one
	 * and throws otherwise.
	 */
	private boolean firstAttempt = true;
	/**
	 * The reference of auth. items.
	 *
	 * Reference authentication vector; the input from the user
	 * is in inputAuthVector.
	 */
	private final List<PeigCoreAuthVector> referenceAuthVector = new ArrayList<>();
	/**
	 * This value is the result of checking input vector vs reference vector.
	 */
	private List<PeigCoreAuthVectorResult> authVectorResult = new ArrayList<>();
	/**
	 * Authentication vector (PIN or AC) used to identify user.
	 */
	private List<PeigCoreAuthVector> inputAuthVector = new ArrayList<>();
	/**
	 * This is used during navigation.
	 */
	private byte[] primarySessionKey = null;
	/*inp - from user, out destination to peig */
	//List of encrypted action records from PEIG (outputs)
	/* main action value */
	/**
	 * Collects the records from home PEIG maps. The code here only appends to it.
	 *
	 * Action details. This is data structure inside
	 * Action Profile communication.
	 */
	private List<PeigCoreActionRecord> actionOutputRecord = new ArrayList<>();
	//List of data records from user (inputs GUI, cookie etc)
	private List<PeigCoreActionRecord> actionInputRecord = new ArrayList<>();
	/**
	 * Filled only by doUpdateAllObjects for a non-primary update, which appends a duplicate of
	 * each input action record; it is read through getAllSecActionInputRecords.
	 */
	private List<PeigCoreActionRecord> secActionInputRecord = new ArrayList<>();
	//List of encrypted data records from app api (inputs cookie)
	private List<PeigCoreExObjectEncryptedMethodParameter> actionInputEncryptedParameters = new ArrayList<>();
	//List of encrypted data records from peig (outputs)
	private List<PeigCoreExObjectEncryptedMethodParameter> actionOutputEncryptedParameters = new ArrayList<>();
	/* PEIG local factor */
	/**
	 * The local factor main.
	 */
	PeigLocalFactorMain localFactorMain;
	//todo: List of sxSpids that were loaded during life cycle
	/* SX identifier */
	private List<char[]> sxSpid = new ArrayList<>();
	//todo: info, if it is this terminal revocation
	/*
	 * revocation
	 */
	private boolean isMyRevocation = false;
	/*
	 * reference status
	 */
	private PeigReturnCode lfReferenceStatus = PeigReturnCode.PEIG_RC_UNKNOWN;

	/*
	 * software version
	 */
	/**
	 * The HW reference upgrade.
	 */
	private int aimSwVersion = 0;
	/*
	 * replication
	 */
	/**
	 * The new reference HW check.
	 */
	private byte[] newEncryptedHwCheckReference = null;

	/**
	 * For valueK and valuePK the setters store a copy of the given array, while the getters return
	 * the stored array itself.
	 */
	private byte[] valueK = null;
	private byte[] valuePK = null;
	/**
	 * When true, ie2 (output version 6 and above) clears the archive of the current PEIG shared
	 * secret in localFactorMain.
	 */
	private boolean isEnforcedDelete = false;
	private boolean isClearingUpdate = false;
	/**
	 * Passed to doUpdateAllObjects in sx2r.
	 *
	 * This defaults to true, while the other flags start as false.
	 */
	private boolean isSecondaryUpdate = true;
	private boolean isPrimaryErrorTransfer = true;
	/**
	 * In ii2 it keeps the engine from fetching home PEIG maps, just as peigCommunication does.
	 * Unlike peigCommunication, it leaves secondaryPeigCore unchanged.
	 */
	private boolean replicaIdentityLinkInit = false; // true - init from replica (Link Init)
	/**
	 * Read in ii3. If an active old record exists for the same spid, true lets init continue: the
	 * old record is deleted with deleteIdRecordOnly instead of the step throwing.
	 */
	private boolean revokedRf = false;
	/**
	 * When true, ie2 skips both removeRF calls for the spid of the deleted record.
	 */
	private boolean isReplicaDelete = false; // true - init from replica (Delete)
	private boolean isReplicaRfSync = false; // true - init from replica (Sync RF)
	/**
	 * Passed as the last argument of each verifyLocalFactorWithInit1 and
	 * recoverLocalFactorWithInit1 call that xu2 makes; sx2r passes false instead.
	 */
	boolean resetMultiUse = true;
	/**
	 * setHomeAimSpid stores a copy and getHomeAimSpid returns the stored array. The local
	 * homeAimSpid variables in ie2 shadow this field and do not change it.
	 */
	private char[] homeAimSpid = null;
	private String homeAimUrl = null;

	/**
	 * Create PEIG Core engine
	 *
	 * @param peig input PEIG Core root
	 * @param i user profile index
	 */
	PeigCoreEngine(PeigCore peig, int i) {
		super();
		nextSecProf = new PeigCoreSecurityProfile();
		idBuffer = new PeigCoreIdRecord();
		// Replaces the empty record from the field initializer with null, so actIdRecord stays
		// null until a step loads a record. clearExObjectTemporaryFlags and setFinalGuiSignals
		// test for that null.
		setActIdRecord(null);
		authMethod4 = new PeigCoreAuthMethod4(this);
		extObject0 = new PeigCoreExObject0();
		extObject1 = new PeigCoreExObject1();
		extObjectExample = new PeigCoreExObject2Example();
		extObject3 = new PeigCoreExObject3();
		peigCore = peig;
		// The constructor index is only a starting value. Most first steps overwrite it with the
		// user's current profile for the spid or with the memory system index.
		index = i;
		asked = false;
		oldStatus = 0;
		peigCommunication = false;
		// lfIndex and localFactorMain are bound to the constructor index. Later changes of index
		// in the steps do not rebuild localFactorMain, so it keeps the user it was created for.
		int lfIndex = peigCore.getMemory().findLFUser(index);
		localFactorMain = new PeigLocalFactorMain(peig, lfIndex, index, peig.getPeigCoreEnv());
	}

	/**
	 * Process II1 (Input Information1) communication
	 */
	ADUCIDrequest ii1(ADUCIDresponse r3Response, boolean isDuplicityCheck, boolean isRevocationCheck) throws Exception {
		// initialisation and log
		setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request;
		r3Request = new ADUCIDrequest();
		Ii1RType ii1r = new Ii1RType();

		// Runs on every ii1 call, repeated attempts included, before any check can return.
		this.getLocalFactorMain().resetPeigSharedSecret();

		// check input parameters
		if (firstAttempt) {
			setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIi1().getSpId()));
			// With PEIG communication the current index is kept. Otherwise the index follows the
			// user's current profile for this spid. Unlike iu1 or ic1, no system index lookup
			// happens here.
			if (!peigCommunication) {
				index = this.getPeigCore().getIO().getCurrentUserProfile(spid);
			}

			this.getPeigCore().getIO().newDisplaySP(
					PeigCoreR5Convertor_ref.doPeigSpDisplayIcon(r3Response.getIi1().getDisplayIconSp()),
					PeigCoreR5Convertor_ref.doPeigSpDisplayName(r3Response.getIi1().getDisplayNameSp()), getSpid(),
					PeigCoreR5Convertor_ref.doPeigUriName(r3Response.getIi1().getHomeUrl()), index);
			this.getPeigCore().getIO().showDisplay(spid, this.getPeigCore().getGuiControl(), index);

			// The user is asked before the version check. A refusal returns the shared refuse
			// request with status PEIG_RC_NAU and an Ii1R part.
			if (isRefused(AOType.AO_INIT)) {
				r3Request = getRefuseRequest();
				return r3Request;
			}

			// An unsupported interface version ends init with PEIG_RC_UV before any record in
			// memory is touched.
			if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
				setStatusPeig(PeigReturnCode.PEIG_RC_UV);
				ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
				r3Request.setIi1R(ii1r);
				return r3Request;
			}

			// check identity duplicity
			if (isDuplicityCheck) {
				// isSpidUnique returning false means a record for this spid and index exists, and
				// that record's status decides the outcome. With revocation checking, any such
				// record stops init: a revoked record gives PEIG_RC_PIR, any other status gives
				// PEIG_RC_DI, and the old uid is returned. Without revocation checking, a revoked,
				// removed or temporarily removed record lets init proceed over it, while any other
				// status gives PEIG_RC_DI.
				if (!peigCore.getMemory().isSpidUnique(spid, index)) {
					PeigCoreIdRecord idRecord = peigCore.getMemory().findRecord(spid, index);
					if (isRevocationCheck) {
						// revocation check
						if (idRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REVOKED) {
							setStatusPeig(PeigReturnCode.PEIG_RC_PIR);
						} else {
							setStatusPeig(PeigReturnCode.PEIG_RC_DI);
						}
						ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
						ii1r.setUidPeig(PeigCoreR5Convertor_ref.doR5Uid(idRecord.getUid()));
						r3Request.setIi1R(ii1r);
						return r3Request;
					} else if ((idRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REVOKED)
							|| (idRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REMOVED)
							|| (idRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED)) {
						// init -> remove
					} else {
						// duplicity check
						setStatusPeig(PeigReturnCode.PEIG_RC_DI);
						ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
						ii1r.setUidPeig(PeigCoreR5Convertor_ref.doR5Uid(idRecord.getUid()));
						r3Request.setIi1R(ii1r);
						return r3Request;
					}
				}

				// Runs whether or not a record exists. A replica duplicity stops init with
				// PEIG_RC_DGR, and unlike the branches above no uid is returned.
				if (isReplicaDuplicity()) {
					setStatusPeig(PeigReturnCode.PEIG_RC_DGR);
					ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
					r3Request.setIi1R(ii1r);
					return r3Request;
				}

				// firstAttempt is cleared only here, after the duplicity checks pass. With
				// isDuplicityCheck false it stays true, so the next ii1 runs the whole
				// first-attempt block again, the display and the user question included.
				firstAttempt = false;
			}
		} else {
			// A later attempt must carry the spid fixed by the first one. A different spid throws
			// rather than starting a new init.
			if (Arrays.areEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIi1().getSpId()))) {
				// all right
			} else {
				throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
			}
		}

		// The S par version is checked on every attempt, after the spid handling.
		if (!PeigCoreMath.isSParVersionValid(
				PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getIi1().getSPar().getVersion()))) {
			setStatusPeig(PeigReturnCode.PEIG_RC_UV);
			ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIi1R(ii1r);
			return r3Request;
		}

		// parse and take security parameters sent from SP
		setInpSecProf(PeigCoreR5Convertor_ref.doPeigSecurityProfile(r3Response.getIi1().getSPar(),
				this.getPeigCore().getOutVersion()));
		// Here methodIndex comes from the incoming profile, whereas ic1 and rc1 take it from the
		// stored record. AP_UNKNOWN ends init with PEIG_RC_UPR.
		methodIndex = PeigCoreMath.getAuthMethod(getInpSecProf());
		if (methodIndex == APTypeName.AP_UNKNOWN) {
			setStatusPeig(PeigReturnCode.PEIG_RC_UPR);
			ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIi1R(ii1r);
			return r3Request;
		}
		// take local and merge security parameters
		setOutputSecProf(PeigCoreMath.getSecurityParametersLocalControl(localFactorMain.getLocalSecurityProfile(),
				methodIndex));
		nextSecProf = PeigCoreMath.getFinalSecurityParameters(methodIndex, getInpSecProf(), getOutputSecProf());

		// check memory
		if (!peigCore.getMemory().isFreeSpace()) {
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}

		// idBuffer is replaced by a fresh record. When a record for this spid and index already
		// exists, such as a removed one let through above, its external object records are copied
		// into the new buffer.
		idBuffer = idBuffer.newIdRecord();
		PeigCoreIdRecord idRecord = peigCore.getMemory().findRecord(spid, index);
		if (idRecord != null) {
			idBuffer = idRecord.copyExtObjectRecords(idBuffer);
		}

		// call submodule for authentication method
		switch (methodIndex) {
		case AP_4_UKP:
		case AP_5_UKP2:
		case AP_6_UKP3:
			r3Request = getAuthMethod4().ii1(getOutputSecProf(), nextSecProf, r3Response);
			if (r3Request.getIi1R() != null) {
				// response of the method is passed on
			} else {
				throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
			}
			break;
		default:
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}

		return r3Request;
	}

	/**
	 * Process II2 (Input Information2) communication
	 */
	ADUCIDrequest ii2(ADUCIDresponse r3Response, boolean isHomeAimSync) throws Exception {
		// initialisation and log
		setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		// ii2 must carry the spid fixed in ii1. methodIndex from ii1 picks the branch below, and
		// any other method throws.
		if (PeigCoreMath.isSpidEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIi2().getSpId()))) {
			// all right
		} else {
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}

		switch (methodIndex) {
		case AP_4_UKP:
		case AP_5_UKP2:
		case AP_6_UKP3:
			// ii2check runs first, before any home AIM work or output extras.
			getAuthMethod4().ii2check(nextSecProf, idBuffer, r3Response, "II");
			// Home AIM handling, the management object and the output extras run only for output
			// version 6 and above.
			if (this.getPeigCore().getOutVersion() >= 6) {
				// Maps are fetched only when this PEIG has a home AIM and the spid in use is not
				// that home AIM.
				if (localFactorMain.isHomeAim()) {
					if (!localFactorMain.isMyHomeAim(spid)) {
						List<PeigCoreActionRecord> peigMaps = new ArrayList<>();
						// peigCommunication and replicaIdentityLinkInit both skip the fetch. Only
						// peigCommunication also makes the primary core the secondary core that
						// asyncInitMgmtObject receives below.
						if (peigCommunication || replicaIdentityLinkInit) {
							if (peigCommunication) {
								peigMaps = null;
								this.setSecondaryPeigCore(primaryPeigCore);
							}

							if (replicaIdentityLinkInit) {

							}
						} else {
							try {
								// getHomePeigMap may set statusPeig. A non-OK value ends ii2 at
								// once with a response that carries only that status, and
								// authMethod4's ii2 is not run.
								peigMaps = extObject0.getHomePeigMap(spid, peigCore.getAimUrl(), idBuffer, this);
								if (statusPeig != PeigReturnCode.PEIG_RC_OK) {
									Ii2RType ii2r = new Ii2RType();
									ii2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
									ADUCIDrequest r3Request = new ADUCIDrequest();
									r3Request.setIi2R(ii2r);
									return r3Request;
								}
							} catch (Exception e) {
								// The exact message, including its trailing space, is what maps a
								// secondary-link failure to PEIG_RC_SCE. Changing the text on
								// either side turns it into a rethrown exception.
								if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
									statusPeig = PeigReturnCode.PEIG_RC_SCE;
									Ii2RType ii2r = new Ii2RType();
									ii2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
									ADUCIDrequest r3Request = new ADUCIDrequest();
									r3Request.setIi2R(ii2r);
									return r3Request;
								} else {
									throw e;
								}
							}
						}

						// A null or empty list adds nothing. Otherwise each map record is appended
						// after the output records already present.
						if ((peigMaps == null) || (peigMaps.isEmpty())) {

						} else {
							for (PeigCoreActionRecord peigMap : peigMaps) {
								actionOutputRecord.add(peigMap);
							}
						}
					}
				} else {
					// Without a home AIM, the AIM map is written only when the caller asks for
					// home AIM sync.
					if (isHomeAimSync) {
						extObject0.writeAimMap(idBuffer, this);
					}
				}

				// 1. ASYNC
				extObject0.asyncInitMgmtObject(idBuffer, this, this.secondaryPeigCore);
				// Local check results, the push token, the revoked RF id and the PEIG software
				// version are added to output record 0, which getActionOutputRecord creates if the
				// list is empty.
				this.prepareLocalCheckResult();
				this.preparePushNotificationToken();
				this.prepareRfInit();
				this.addPeigSwVersionName();
			}
			switch (methodIndex) {
			case AP_4_UKP:
			case AP_5_UKP2:
			case AP_6_UKP3:
				// ii2 builds the response, and then idBuffer becomes actIdRecord, so later code
				// that reads actIdRecord sees the record being initialized.
				ADUCIDrequest r3Request = getAuthMethod4().ii2(nextSecProf, idBuffer, r3Response, "II");
				this.setActIdRecord(idBuffer);
				return r3Request;
			default:
				throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
			}
		default:
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}

	}

	/**
	 * Process II3 (Input Information3) communication
	 */
	ADUCIDrequest ii3(ADUCIDresponse r3Response, boolean isHomeAimSync) throws Exception {
		// check input parameters
		if (PeigCoreMath.isSpidEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIi3().getSpId()))) {
			// all right
		} else {
			// ii3 must carry the spid fixed in ii1.
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		// methodIndex must equal the method stored in idBuffer's security profile, or init stops
		// with an exception.
		if (methodIndex == idBuffer.getSecurityProfile().getMethodIndex()) {
			// all right
		} else {
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		// call submodule for authentication method
		switch (methodIndex) {
		case AP_4_UKP:
		case AP_5_UKP2:
		case AP_6_UKP3:
			// ii3 and then aok run on idBuffer before any memory change below.
			getAuthMethod4().ii3(nextSecProf, idBuffer, peigCore, r3Response);
			getAuthMethod4().aok(idBuffer, peigCore, r3Response);
			// The AIM software version read here is what doInitHwReferenceUpgrade uses next;
			// swapping the two calls would use a value from an earlier step. Example: if no input
			// record carries POMP_AIM_SW_VERSION, aimSwVersion keeps its old value, and a value of
			// 0 gives the record the current version.
			this.readAimSwVersionName();

			this.doInitHwReferenceUpgrade(idBuffer);

			// Home AIM mode handling runs only for output version 10 and above, after the AIM map
			// and the replica factor are prepared.
			if (this.getPeigCore().getOutVersion() >= 10) {
				extObject0.prepareSyncAimMap(idBuffer, this);
				this.getLocalFactorMain().getControl().createReplicaFactor(idBuffer, this, false);

				// HA activation from master part
				if (idBuffer.getSecurityProfile().getHomeAimMode() == HomeAimMode.HOME_AIM_MODE_ACTIVE) {
					// AIM GUI URL
					this.setNewHomeAimGuiUrl((idBuffer.getSecurityProfile().getHomeAimGuiUrl()));
					// activation HA
					if (!this.localFactorMain.isHomeAim()) {
						// With no home AIM yet, enforcement is switched on for the core and
						// flagged on the new record; if a home AIM is already present, enforcement
						// is switched off.
						peigCore.setEnforcedHomeAim(true);
						idBuffer.setEnforcedHomeAimInitFlag(true);
					} else {
						peigCore.setEnforcedHomeAim(false);
					}
				}

				// HA deactivation from master part
				if (idBuffer.getSecurityProfile().getHomeAimMode() == HomeAimMode.HOME_AIM_MODE_PASSIVE) {
					// Passive mode only updates the GUI URL and switches enforcement off.
					this.setNewHomeAimGuiUrl((idBuffer.getSecurityProfile().getHomeAimGuiUrl()));
					peigCore.setEnforcedHomeAim(false);
				}
			}

			// 1. ASYNC
			extObject0.asyncInitMgmtObject(idBuffer, this, this.secondaryPeigCore);
			// The version 6 block sets home AIM, LF and off-line support on idBuffer and makes a
			// new HW check reference. It then runs a primary, real doUpdateAllObjects so the input
			// actions reach the external objects.
			if (this.getPeigCore().getOutVersion() >= 6) {
				// 2. SYNC
				extObject0.setHomeAim(idBuffer, this);
				// Maps are synced only when this spid is this PEIG's home AIM and the caller asked
				// for home AIM sync.
				if ((localFactorMain.isMyHomeAim(spid)) && (isHomeAimSync)) {
					extObject0.syncPeigMaps(this);
				}
				extObject0.setLfSupport(idBuffer, this);
				extObject0.setOffLineSupport(idBuffer, this);
				switch (methodIndex) {
				case AP_4_UKP:
				case AP_5_UKP2:
				case AP_6_UKP3:
					getAuthMethod4().newHwCheckReference(idBuffer);
					doUpdateAllObjects(idBuffer, null, true, true);
					break;
				default:
					throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
				}
			}
			// Applies an upgrade confirmation from the input records to idBuffer before it is
			// stored.
			this.confirmSwUpgrade(idBuffer);

			// Only an OK SP status stores idBuffer. Any other status deletes idBuffer as a
			// temporary record.
			if (PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getIi3().getStatusSp()) == PeigReturnCode.PEIG_RC_OK) {
				// check if the identity record already exists in PEIG Core
				PeigCoreIdRecord oldIdRecord = peigCore.getMemory().findRecord(idBuffer.getSpid(), index);
				if (oldIdRecord != null) {
					// An old record for the same spid and index blocks init unless it is revoked,
					// removed, temporarily removed or empty, or revokedRf is set. When revokedRf
					// is set, the old record is deleted first.
					if ((oldIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REVOKED)
							&& (oldIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REMOVED)
							&& (oldIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED)
							&& (oldIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)
							&& !this.isRevokedRf()) {
						throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
					} else {
						if (this.isRevokedRf()) {
							oldIdRecord.deleteIdRecordOnly(localFactorMain);
						}
					}
				}

				// idBuffer is added to memory only while statusPeig is OK, yet it becomes
				// actIdRecord in both cases.
				if (getStatusPeig() == PeigReturnCode.PEIG_RC_OK) {
					peigCore.getMemory().addRecord(idBuffer);
				}
				setActIdRecord(idBuffer);
			} else {
				idBuffer.deleteTmpIdRecord(localFactorMain);
			}

			// spid is reset from idBuffer for the steps that follow.
			setSpid(idBuffer.getSpid());
			boolean isIi3r;
			isIi3r = false;

			// implicit objects in Init
			if (!actionInputRecord.isEmpty()) {

				// Implicit objects apply only when input action records exist. A replica identity
				// link request in the first record is handled first.
				if (this.getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK) {
					if (extObject0.replicaIdentityLink(idBuffer, this, true)) {
						isIi3r = true;
					}
				}

				// Both implicitInit calls run even when the first returns true, because each
				// result only turns isIi3r on.
				if (extObject1.implicitInit(idBuffer, this)) {
					isIi3r = true;
				}
				if (extObject3.implicitInit(idBuffer, this)) {
					isIi3r = true;
				}

			}

			// implicit result
			if (getStatusPeig() != PeigReturnCode.PEIG_RC_OK) {
				isIi3r = true;
			}
			if (isIi3r) {
				switch (methodIndex) {
				case AP_4_UKP:
				case AP_5_UKP2:
				case AP_6_UKP3:
					return getAuthMethod4().ii3r(idBuffer, r3Response, "II");
				default:
					throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
				}
			} else {
				return null;
			}
		default:
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
	}

	ADUCIDrequest iu1(ADUCIDresponse r3Response) throws Exception {
		// iu1 resets its status and fixes the spid on every call; unlike ii1 there is no
		// first-attempt block.
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		Iu1RType iu1r = new Iu1RType();
		this.setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIu1().getSpId()));

		// With PEIG communication the index is the memory's system index for this spid; otherwise
		// it is the user's current profile.
		if (peigCommunication) {
			this.index = this.peigCore.getMemory().getSystemIndex(spid, index);
		} else {
			this.index = this.getPeigCore().getIO().getCurrentUserProfile(spid);
		}
		this.actIdRecord = this.peigCore.getMemory().findRecord(spid, index);
		// A missing, empty, removed or temporarily removed record ends the exchange with
		// PEIG_RC_USP before the user is asked.
		if (actIdRecord == null || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID
				|| actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REMOVED
				|| actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
			iu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.statusPeig));
			r3Request.setIu1R(iu1r);
			return r3Request;
		}
		// The display is shown only after the record check has passed.
		this.getPeigCore().getIO().showDisplay(spid, this.getPeigCore().getGuiControl(), index);

		// A refusal returns the shared refuse request with PEIG_RC_NAU and an Iu1R part.
		if (isRefused(AOType.AO_OPEN)) {

			return getRefuseRequest();
		}
		// An invalid uid sets PEIG_RC_UI. Below output version 6, iu1 returns at once; from
		// version 6 it goes on with PEIG_RC_UI kept in statusPeig.
		if (!PeigCoreMath.isUidValid(actIdRecord.getSecurityProfile())) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_UI);
			if (this.getPeigCore().getOutVersion() < 6) {
				iu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.statusPeig));
				r3Request.setIu1R(iu1r);
				return r3Request;
			}
		}
		// methodIndex comes from the stored record, and iu2 checks it again.
		methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();
		switch (methodIndex) {
		case AP_4_UKP:
		case AP_5_UKP2:
		case AP_6_UKP3:
			r3Request = this.getAuthMethod4().iu1(actIdRecord);
			// Without an Iu1R part, control falls through to default and throws.
			if (r3Request.getIu1R() != null)
				break;
		default:
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		return r3Request;
	}

	ADUCIDrequest iu2(ADUCIDresponse r3Response) throws Exception {
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		Iu2RType iu2r = new Iu2RType();
		// The record is looked up by the spid in this response and the index fixed by iu1, and
		// below it must match iu1's spid.
		this.setActIdRecord(this.peigCore.getMemory().findRecord(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIu2().getSpId()), index));
		// A missing or empty record gives PEIG_RC_USP, and a record in any status other than ON
		// gives AIM_RC_LI.
		if ((actIdRecord != null) && (actIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)) {
			if (actIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON) {
				this.setStatusPeig(PeigReturnCode.AIM_RC_LI);
				iu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
				r3Request.setIu2R(iu2r);
				return r3Request;
			} else {
				if (PeigCoreMath.isSpidEqual(spid, actIdRecord.getSpid())) {
					// perform binding
					this.prepareBinding(actIdRecord);
					// The record's method must still equal the one iu1 took from it.
					if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {
						// - The selected authentication method is different from
						// the previously used
						throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
					} else {
						r3Request = null;
						// For output version 6 and above, the output extras are added before the
						// check.
						if (this.getPeigCore().getOutVersion() >= 6) {
							this.prepareLocalCheckResult();
							this.preparePushNotificationToken();
							this.addPeigSwVersionName();
						}
						switch (methodIndex) {
						case AP_4_UKP:
						case AP_5_UKP2:
						case AP_6_UKP3:

							// iu2check runs before doUpdateAllObjects, so the input actions reach
							// the external objects only after the check.
							this.getAuthMethod4().iu2check(actIdRecord, r3Response, "IU");

							this.doUpdateAllObjects(actIdRecord, null, true, true);

							// read the AIM SW version
							this.readAimSwVersionName();
							// A replica identity link in the first input record is processed on
							// the current record.
							if (!actionInputRecord.isEmpty()) {
								if (this.getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK) {
									this.extObject0.replicaIdentityLink(actIdRecord, this, false);
								}
							}

							// - scheduled local factor verification
							PeigReturnCode lfStatus = this.extObject0.doSheduledLfVerification(actIdRecord, this);
							if (lfStatus != PeigReturnCode.PEIG_RC_OK) {
								this.setStatusPeig(lfStatus);
							}

							switch (methodIndex) {
							case AP_4_UKP:
							case AP_5_UKP2:
							case AP_6_UKP3:

								// iu2 must return a request with an Iu2R part; a null request or a
								// missing part throws.
								r3Request = this.getAuthMethod4().iu2(actIdRecord, r3Response, "IU");
								if (r3Request != null) {
									if (r3Request.getIu2R() != null) {

									} else {
										throw new com.dralenia.exception.UnsupportedOperationException(
												"PEIG Core - unsupported feature ");
									}

								} else {
									throw new com.dralenia.exception.UnsupportedOperationException(
											"PEIG Core - unsupported feature ");
								}

								return r3Request;
							default:
								throw new com.dralenia.exception.UnsupportedOperationException(
										"PEIG Core - unsupported feature ");
							}
						default:
							throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
						}
					}
				} else {
					throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
				}
			}
		} else {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
			iu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.statusPeig));
			r3Request.setIu2R(iu2r);
			return r3Request;
		}
	}

	ADUCIDrequest ic1(ADUCIDresponse r3Response) throws Exception {
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		Ic1RType ic1r = new Ic1RType();
		// Unlike ii1, the interface version is checked before the first-attempt block.
		if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_UV);
			ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIc1R(ic1r);
			return r3Request;
		}
		if (firstAttempt) {
			this.setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc1().getSpId()));

			if (peigCommunication) {
				this.index = this.peigCore.getMemory().getSystemIndex(spid, index);
			} else {
				this.index = this.getPeigCore().getIO().getCurrentUserProfile(spid);
			}
			this.getPeigCore().getIO().showDisplay(spid, this.getPeigCore().getGuiControl(), index);
			// firstAttempt is cleared right after the display. A later USP, refusal or UI result
			// therefore does not make the next ic1 fix the spid again.
			firstAttempt = false;
		} else {
			if (!Arrays.areEqual(this.spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc1().getSpId()))) {
				throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
			}
		}

		// - check if the Security parameters conform to the interface version

		if (!PeigCoreMath.isSParVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getIc1().getSParn().getVersion()))) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_UV);
			ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIc1R(ic1r);
			return r3Request;
		} else {
			// The new profile is parsed only after its version is accepted.
			this.setInpSecProf(PeigCoreR5Convertor_ref.doPeigSecurityProfile(r3Response.getIc1().getSParn(), this.getPeigCore().getOutVersion()));
		}
		// newMethodIndex is the method the change asks for. AP_UNKNOWN ends with PEIG_RC_UPR
		// before the record is read.
		APTypeName newMethodIndex = PeigCoreMath.getAuthMethod(this.getInpSecProf());
		if (newMethodIndex == APTypeName.AP_UNKNOWN) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_UPR);
			ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIc1R(ic1r);
			return r3Request;
		}
		this.setActIdRecord(this.peigCore.getMemory().findRecord(spid, index));

		if (actIdRecord == null || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID
				|| actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REMOVED
				|| actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED) {
			// A missing, empty, removed or temporarily removed record shows the
			// UNKNOWN_SERVICE_PROVIDER warning and ends with PEIG_RC_USP.
			this.getPeigCore().getIO().displayEmergencyWarning(PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER);
			this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
			ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIc1R(ic1r);
			return r3Request;
		}

		// The user is asked only once the record is known. A refusal returns the shared refuse
		// request with an Ic1R part.
		if (isRefused(AOType.AO_CHANGE)) {

			return getRefuseRequest();
		}
		// Unlike iu1, an invalid uid ends the step with PEIG_RC_UI at every output version.
		if (!PeigCoreMath.isUidValid(actIdRecord.getSecurityProfile())) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_UI);
			ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIc1R(ic1r);
			return r3Request;
		}
		// The local and merged profiles are built for newMethodIndex, the method the change
		// targets.
		this.setOutputSecProf(PeigCoreMath.getSecurityParametersLocalControl(localFactorMain.getLocalSecurityProfile(), newMethodIndex));
		this.nextSecProf = PeigCoreMath.getFinalSecurityParameters(newMethodIndex, this.getInpSecProf(), this.getOutputSecProf());

		// The exchange itself runs under the stored record's method. Example: for a record using
		// AP_5_UKP2 and a request for AP_6_UKP3, nextSecProf is built for AP_6_UKP3 but
		// methodIndex is set to AP_5_UKP2, which ic2 and ic3 then require.
		this.methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();
		switch (methodIndex) {
		case AP_4_UKP:
		case AP_5_UKP2:
		case AP_6_UKP3:
			r3Request = this.getAuthMethod4().ic1(actIdRecord, this.getOutputSecProf(), this.nextSecProf);
			// Without an Ic1R part, control falls through to default and throws.
			if (r3Request.getIc1R() != null)
				break;
		default:
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		return r3Request;
	}

	ADUCIDrequest ic2(ADUCIDresponse r3Response) throws Exception {
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		Ic2RType ic2r = new Ic2RType();
		// The record is looked up by the response spid and the index fixed by ic1.
		this.setActIdRecord(this.peigCore.getMemory().findRecord(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc2().getSpId()), index));
		// A missing or empty record gives PEIG_RC_USP, and a record that is not ON gives
		// AIM_RC_LI.
		if ((actIdRecord != null) && (actIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)) {

			if (actIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON) {
				this.setStatusPeig(PeigReturnCode.AIM_RC_LI);
				ic2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
				r3Request.setIc2R(ic2r);
				return r3Request;

			} else {

				// - change the displayed service provider
				if (PeigCoreMath.isSpidEqual(spid, actIdRecord.getSpid())) {
					// Once the spid matches ic1's, the displayed SP details are replaced with
					// those sent in ic2.
					this.getPeigCore()
							.getIO()
							.changeDisplaySP(
									PeigCoreR5Convertor_ref.doPeigSpDisplayIcon(r3Response.getIc2().getDisplayIconSp()),
									PeigCoreR5Convertor_ref.doPeigSpDisplayName(r3Response.getIc2().getDisplayNameSp()),
									PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc2().getSpId()),
									PeigCoreR5Convertor_ref.doPeigUriName(r3Response.getIc2().getHomeUrl()), this.index);

					// A fresh idBuffer is passed to ic2check and ic2 for the new record.
					this.idBuffer = this.idBuffer.newIdRecord();
					if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {
						// - The selected authentication method is different from
						// the previously used
						throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
					} else {
						// ERR is a placeholder until ic2check's return value replaces it; any
						// result other than OK throws.
						this.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
						switch (methodIndex) {
						case AP_4_UKP:
						case AP_5_UKP2:
						case AP_6_UKP3:
							this.setStatusPeig(this.getAuthMethod4().ic2check(actIdRecord, idBuffer, this.nextSecProf, r3Response,
									"IC"));
							if (this.statusPeig != PeigReturnCode.PEIG_RC_OK) {
								throw new com.dralenia.exception.UnsupportedOperationException(
										"PEIG Core - unsupported feature ");
							}
							// The input actions are applied to the current record right after the
							// check.
							this.doUpdateAllObjects(actIdRecord, null, true, true);

							// Home AIM map reading and the software version apply only for output
							// version 6 and above.
							if (this.getPeigCore().getOutVersion() >= 6) {
								// Home AIM requested by the AIM: read the PEIG map from the own Home AIM

								if (r3Response.getIc2().getStatusSp() != null) {
									// Maps are read only when the SP returned AIM_RC_HAR, this
									// PEIG has a home AIM, and this spid is not that home AIM.
									if ((PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getIc2().getStatusSp()) == PeigReturnCode.AIM_RC_HAR)
											&& localFactorMain.isHomeAim() && !localFactorMain.isMyHomeAim(spid)) {

										List<PeigCoreActionRecord> peigMaps = new ArrayList<PeigCoreActionRecord>();
										
										try {
											peigMaps = this.extObject0.getHomePeigMap(spid, peigCore.getAimUrl(),
													actIdRecord, this);
											// As in ii2, a non-OK status from getHomePeigMap, or
											// the exact secondary-communication message, ends ic2
											// with a response that carries only the status.
											if (statusPeig != PeigReturnCode.PEIG_RC_OK) {

												ic2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
												r3Request.setIc2R(ic2r);
												return r3Request;
											}

										} catch (Exception e) {
											if ("PEIG Core - secondary communication error "
													.equals(e.getMessage())) {
												statusPeig = PeigReturnCode.PEIG_RC_SCE;
												ic2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
												r3Request.setIc2R(ic2r);
												return r3Request;
											} else {
												throw e;
											}
										}

										// Fetched maps are appended after the existing output
										// records.
										if (peigMaps != null && !peigMaps.isEmpty()) {

											for (PeigCoreActionRecord peigMap : peigMaps) {
												actionOutputRecord.add(peigMap);
											}

										}
									}
								}
								this.addPeigSwVersionName();
							}

							// A replica identity link in the first input record is processed on
							// the current record.
							if (!actionInputRecord.isEmpty()) {
								if (this.getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK) {
									this.extObject0.replicaIdentityLink(actIdRecord, this, false);
								}
							}

							// Binding items are added after the updates, right before ic2.
							this.prepareBinding(actIdRecord);

							r3Request = null;

							switch (methodIndex) {
							case AP_4_UKP:
							case AP_5_UKP2:
							case AP_6_UKP3:

								// ic2 must return a request with an Ic2R part; otherwise this
								// throws.
								r3Request = this.getAuthMethod4().ic2(actIdRecord, idBuffer, this.nextSecProf, r3Response,
										"IC");

								if (r3Request != null) {
									if (r3Request.getIc2R() != null) {

									} else {
										throw new com.dralenia.exception.UnsupportedOperationException(
												"PEIG Core - unsupported feature ");
									}

								} else {
									throw new com.dralenia.exception.UnsupportedOperationException(
											"PEIG Core - unsupported feature ");
								}

								return r3Request;

							default:
								throw new com.dralenia.exception.UnsupportedOperationException(
										"PEIG Core - unsupported feature ");
							}
						default:
							throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
						}
					}
				} else {
					throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
				}

			}
		} else {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
			ic2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIc2R(ic2r);
			return r3Request;
		}
	}

	ADUCIDrequest ic3(ADUCIDresponse r3Response) throws Exception {
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = null;

		// The record is looked up by the ic3 spid and the index fixed by ic1.
		this.setActIdRecord(this.peigCore.getMemory().findRecord(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc3().getSpId()), index));
		// Each of the three failures below deletes the temporary idBuffer from ic2 before
		// throwing, so the temporary record does not outlive the failed step.
		if (actIdRecord == null) {
			// delete the temporary identity record
			this.idBuffer.deleteTmpIdRecord(localFactorMain);
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		// The record must carry both the spid fixed by ic1 and the spid sent in ic3.
		if (!PeigCoreMath.isSpidEqual(spid, actIdRecord.getSpid())) {
			// - spid vs actIdRecord.getSpid()
			this.idBuffer.deleteTmpIdRecord(localFactorMain);
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		// - response ic3 spid vs actIdRecord.getSpid()
		if (!PeigCoreMath.isSpidEqual(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc3().getSpId()), actIdRecord.getSpid())) {
			this.idBuffer.deleteTmpIdRecord(localFactorMain);
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		// Local check results and the push token are added before the method check.
		this.prepareLocalCheckResult();
		this.preparePushNotificationToken();
		// The stored method must still equal methodIndex from ic1.
		if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {
			// - The selected authentication method is different from the
			// previously used
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");

		} else {
			switch (methodIndex) {
			case AP_4_UKP:
			case AP_5_UKP2:
			case AP_6_UKP3:
				// ic3 receives the current status, which is OK at this point because nothing above
				// changes it.
				r3Request = this.getAuthMethod4().ic3(actIdRecord, this.statusPeig, r3Response);
				// read the AIM SW version
				this.readAimSwVersionName();
				// The upgrade confirmation is applied to the current record, while the LF and
				// off-line support and the new HW reference below go to idBuffer.
				this.confirmSwUpgrade(actIdRecord);

				if (this.getPeigCore().getOutVersion() >= 6) {
					this.extObject0.setLfSupport(idBuffer, this);
					this.extObject0.setOffLineSupport(idBuffer, this);
					switch (methodIndex) {
					case AP_4_UKP:
					case AP_5_UKP2:
					case AP_6_UKP3:
						this.getAuthMethod4().newHwCheckReference(idBuffer);
						break;
					default:
						throw new com.dralenia.exception.UnsupportedOperationException(
								"PEIG Core - unsupported feature ");
					}
				}
				// Enforcement changes only when the new profile switches the home AIM mode to
				// active from another mode. If the old profile was already active, only the GUI
				// URL is updated.
				if (this.getPeigCore().getOutVersion() >= 10) {
					// incoming Security Profile with active Home AIM mode
					if (idBuffer.getSecurityProfile().getHomeAimMode() == HomeAimMode.HOME_AIM_MODE_ACTIVE) {
						this.setNewHomeAimGuiUrl(idBuffer.getSecurityProfile().getHomeAimGuiUrl());
						// Home AIM was not active in the previous Security Profile:
						// enforce Home AIM unless this PEIG already has one
						if (actIdRecord.getSecurityProfile().getHomeAimMode() != HomeAimMode.HOME_AIM_MODE_ACTIVE) {
							if (!this.localFactorMain.isHomeAim()) {
								this.peigCore.setEnforcedHomeAim(true);
							} else {
								this.peigCore.setEnforcedHomeAim(false);
							}
						}
					}
					// incoming Security Profile with passive Home AIM mode
					if (idBuffer.getSecurityProfile().getHomeAimMode() == HomeAimMode.HOME_AIM_MODE_PASSIVE) {
						this.setNewHomeAimGuiUrl(idBuffer.getSecurityProfile().getHomeAimGuiUrl());
						this.peigCore.setEnforcedHomeAim(false);
					}
				}

				// With an OK SP status, memory replaces the current record with idBuffer.
				// Otherwise the status becomes PEIG_RC_CR and idBuffer is deleted. ic3's request
				// is returned in both cases.
				if (PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getIc3().getStatusSp()) == PeigReturnCode.PEIG_RC_OK) {
					// the new identity record is saved only if the SP status is OK
					this.peigCore.getMemory().changeRecord(actIdRecord, this.idBuffer);
				} else {
					this.setStatusPeig(PeigReturnCode.PEIG_RC_CR);

					// delete the temporary identity record
					this.idBuffer.deleteTmpIdRecord(localFactorMain);
				}

				break;
			default:
				throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
			}
		}
		return r3Request;
	}

    /**
     * Function to perform step 1 of identity re-initialization.
     *
     * @param r3Response input DRALENIA response packet
     * @return output DRALENIA request packet
     * @throws java.lang.Exception if an underlying call fails or an unsupported feature is requested
     */
    ADUCIDrequest ri1(ADUCIDresponse r3Response) throws Exception {
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        ADUCIDrequest r3Request = new ADUCIDrequest();
        Ri1RType ri1r = new Ri1RType();

        // version check
        if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
            // An unsupported interface version ends re-init with PEIG_RC_UV before the spid is
            // read.
            setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(getStatusPeig()));
            r3Request.setRi1R(ri1r);
            return r3Request;
        }

        // The first attempt fixes spid and index, then requires an existing identity and a
        // matching AIM URL before it shows the display.
        if (firstAttempt) {
            this.setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRi1().getSpId()));
            if (peigCommunication) {
                this.index = peigCore.getMemory().getSystemIndex(spid, this.index); // in case of secondary communication get index of record if exists
            } else {
                index = getPeigCore().getIO().getCurrentUserProfile(spid);
            }
            // Re-init needs an existing record, so when isSpidDuplicit is false the response is
            // PEIG_RC_MI.
            if (!peigCore.getMemory().isSpidDuplicit(spid, index)) {
                this.setStatusPeig(PeigReturnCode.PEIG_RC_MI);
                ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.getStatusPeig()));
                r3Request.setRi1R(ri1r);
                return r3Request;
            }

            PeigCoreIdRecord oldIdRecord = peigCore.getMemory().findRecord(spid, index);
            // The stored record's AIM URL must equal the current AIM URL character for character,
            // otherwise the response is PEIG_RC_FAD.
            if (!Arrays.areEqual(peigCore.getAimUrl().toCharArray(), oldIdRecord.getAimUrl().toCharArray())) {
                this.setStatusPeig(PeigReturnCode.PEIG_RC_FAD);
                ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.getStatusPeig()));
                r3Request.setRi1R(ri1r);
                return r3Request;
            }

            getPeigCore().getIO().newDisplaySP(
                    PeigCoreR5Convertor_ref.doPeigSpDisplayIcon(r3Response.getRi1().getDisplayIconSp()),
                    PeigCoreR5Convertor_ref.doPeigSpDisplayName(r3Response.getRi1().getDisplayNameSp()),
                    spid, PeigCoreR5Convertor_ref.doPeigUriName(r3Response.getRi1().getHomeUrl()), index);
            getPeigCore().getIO().showDisplay(spid, getPeigCore().getGuiControl(), index);
            // firstAttempt is cleared only when all first-attempt checks have passed, so an MI or
            // FAD result lets the next ri1 repeat them.
            firstAttempt = false;
        } else { // spid check
            // A later attempt with another spid throws.
            if (!Arrays.areEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRi1().getSpId()))) {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        }

        // check the S_par version
        if (!PeigCoreMath.isSParVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getRi1().getSPar().getVersion()))) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.getStatusPeig()));
            r3Request.setRi1R(ri1r);
            return r3Request;
        }

        // identity proofing security parameters
        this.setInpSecProf(PeigCoreR5Convertor_ref.doPeigSecurityProfile(r3Response.getRi1().getSPar(), getPeigCore().getOutVersion()));

        // As in ii1, methodIndex comes from the new profile.
        methodIndex = PeigCoreMath.getAuthMethod(this.getInpSecProf());
        if (methodIndex == APTypeName.AP_UNKNOWN) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UPR);
            ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.getStatusPeig()));
            r3Request.setRi1R(ri1r);
            return r3Request;
        }

        // re-initialization may be refused
        if (this.isRefused(AOType.AO_REINIT)) {
            // The user is asked only after the profile is parsed. For AO_REINIT, isRefused shows
            // the POSSIBLY_FAKED_SERVICE_PROVIDER warning before asking.
            return this.getRefuseRequest();
        }

        // user local profile - control
        this.setOutputSecProf(PeigCoreMath.getSecurityParametersLocalControl(localFactorMain.getLocalSecurityProfile(), methodIndex));
        
        // nextSecProf is built for the requested method, and ri2 and ri3 use it.
        nextSecProf = PeigCoreMath.getFinalSecurityParameters(methodIndex, this.getInpSecProf(), this.getOutputSecProf());

        // idBuffer is replaced by a fresh record. Unlike ii1, the external object records of the
        // existing record are not copied into it.
        idBuffer = idBuffer.newIdRecord();
        // The ri1 fields are copied into an ii1 part so that authMethod4's ii1 routine can build
        // the answer; only the fields listed here reach it.
        ADUCIDresponse r3copy = new ADUCIDresponse();
        Ii1Type ii1 = new Ii1Type();
        ii1.setSPar(r3Response.getRi1().getSPar());
        ii1.setSpId(r3Response.getRi1().getSpId());
        ii1.setUidSp(r3Response.getRi1().getUidSp());
        ii1.setSppuk(r3Response.getRi1().getSppuk());
        ii1.setEsppuk(r3Response.getRi1().getEsppuk());
        ii1.setDhpuk1(r3Response.getRi1().getDhpuk1());
        ii1.setDisplayNameSp(r3Response.getRi1().getDisplayNameSp());
        ii1.setDisplayIconSp(r3Response.getRi1().getDisplayIconSp());
        r3copy.setIi1(ii1);

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // Without an Ii1R part, re-init throws.
                r3Request = this.getAuthMethod4().ii1(this.getOutputSecProf(), nextSecProf, r3copy);
                if (r3Request.getIi1R() == null) {
                    throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

                // The ii1 answer is copied field by field into ri1r inside a new request, so only
                // these fields go out.
                ADUCIDrequest r3sRequest = new ADUCIDrequest();
                ri1r.setStatusPeig(r3Request.getIi1R().getStatusPeig());
                ri1r.setSPar(r3Request.getIi1R().getSPar());
                ri1r.setUidPeig(r3Request.getIi1R().getUidPeig());
                ri1r.setUipk(r3Request.getIi1R().getUipk());
                ri1r.setEuipk(r3Request.getIi1R().getEuipk());
                ri1r.setDhpuk2(r3Request.getIi1R().getDhpuk2());
                ri1r.setRs2(r3Request.getIi1R().getRs2());
                ri1r.setDhpuk1(r3Request.getIi1R().getDhpuk1());
                // From output version 7, the input type and the uid of the existing record are
                // added.
                if (getPeigCore().getOutVersion() >= 7) {
                    ri1r.setPeigInputType(r3Request.getIi1R().getPeigInputType());
                    PeigCoreIdRecord oldIdRecord = peigCore.getMemory().findRecord(spid, index);
                    ri1r.setOldUid(PeigCoreR5Convertor_ref.doR5Uid(oldIdRecord.getUid()));
                }

                r3sRequest.setRi1R(ri1r);
                return r3sRequest;
            default:
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /**
     * Function to perform step 2 of identity re-initialization.
     *
     * @param r3Response input DRALENIA response packet
     * @return output DRALENIA request packet
     * @throws java.lang.Exception if unsupported feature is requested.
     */
    ADUCIDrequest ri2(ADUCIDresponse r3Response) throws Exception {
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        // spid check
        if (!(PeigCoreMath.isSpidEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRi2().getSpId())))) {
            // ri2 must carry the spid fixed in ri1.
            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        ADUCIDrequest r3Request = new ADUCIDrequest();
        Ri2RType ri2r = new Ri2RType();
        if (getPeigCore().getOutVersion() >= 6) {
            // For version 6 and above, this PEIG's replica factor for the spid is removed before
            // any home AIM handling.
            getLocalFactorMain().getControl().removeMyReplicaFactor(spid, null, false);
            if (localFactorMain.isHomeAim()) {
                // If the spid is this PEIG's home AIM, the home AIM setting is reset; otherwise
                // maps are fetched from the home AIM as in ii2.
                if (localFactorMain.isMyHomeAim(spid)) {
                    localFactorMain.resetMyHomeAim();
                } else {
                    List<PeigCoreActionRecord> peigMaps = new ArrayList<>();
                    if (!this.peigCommunication) {
                        try {
                            peigMaps = extObject0.getHomePeigMap(spid, peigCore.getAimUrl(), idBuffer, this);
                            // A non-OK status after getHomePeigMap, or the exact
                            // secondary-communication message, ends ri2 with a response that
                            // carries only the status.
                            if (statusPeig != PeigReturnCode.PEIG_RC_OK) {
                                ri2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                                r3Request.setRi2R(ri2r);
                                return r3Request;
                            }
                        } catch (Exception e) {
                            if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
                                this.statusPeig = PeigReturnCode.PEIG_RC_SCE;
                                ri2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                                r3Request.setRi2R(ri2r);
                                return r3Request;
                            } else {
                                throw e;
                            }
                        }
                    } else {
                        // During PEIG communication no maps are fetched, and the primary core
                        // becomes the secondary core.
                        peigMaps = null;
                        this.setSecondaryPeigCore(primaryPeigCore);
                    }
                    if (peigMaps != null && !peigMaps.isEmpty()) {
                        for (PeigCoreActionRecord peigMap : peigMaps) {
                            actionOutputRecord.add(peigMap);
                        }
                    }
                }
            }

            // Unlike ii2, the AIM map is written on every path through the version 6 block that
            // reaches this line, whether or not a home AIM exists.
            extObject0.writeAimMap(idBuffer, this);
            this.prepareLocalCheckResult();
            this.preparePushNotificationToken();
            this.addPeigSwVersionName();
        }

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // The ri2 fields are copied into an ii2 part so that ii2check and ii2 can run with
                // the RI tag.
                ADUCIDresponse r3copy = new ADUCIDresponse();
                Ii2Type ii2 = new Ii2Type();
                ii2.setStatusSp(r3Response.getRi2().getStatusSp());
                ii2.setSpId(r3Response.getRi2().getSpId());
                ii2.setUidSp(r3Response.getRi2().getUidSp());
                ii2.setSppuk(r3Response.getRi2().getSppuk());
                ii2.setEX(r3Response.getRi2().getEX());
                ii2.setDhpuk2(r3Response.getRi2().getDhpuk2());
                ii2.setSchnorrE(r3Response.getRi2().getSchnorrE());
                ii2.setSY(r3Response.getRi2().getSY());
                r3copy.setIi2(ii2);
                this.getAuthMethod4().ii2check(nextSecProf, idBuffer, r3copy, "RI");
                ADUCIDrequest r3sRequest = this.getAuthMethod4().ii2(nextSecProf, idBuffer, r3copy, "RI");
                // idBuffer becomes actIdRecord after ii2.
                this.setActIdRecord(idBuffer);

                ri2r.setStatusPeig(r3sRequest.getIi2R().getStatusPeig());
                ri2r.setUidPeig(r3sRequest.getIi2R().getUidPeig());
                ri2r.setUipk(r3sRequest.getIi2R().getUipk());
                ri2r.setMgmtPeig(r3sRequest.getIi2R().getMgmtPeig());
                ri2r.setPeigInputType(r3sRequest.getIi2R().getPeigInputType());
                // The authentication vector of ri2r is replaced by the one from ii2's answer, not
                // merged with it.
                ri2r.getAuthenticationVector().clear();
                ri2r.getAuthenticationVector().addAll(r3sRequest.getIi2R().getAuthenticationVector());
                ri2r.setExtObject(r3sRequest.getIi2R().getExtObject());
                ri2r.setSZ(r3sRequest.getIi2R().getSZ());

                r3Request.setRi2R(ri2r);
                return r3Request;
            default:
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /**
     * Method to perform step 3 of identity re-initialization.
     *
     * @param r3Response input DRALENIA response packet
     * @return output DRALENIA request packet or null
     * @throws java.lang.Exception if unsupported feature is requested.
     */
    ADUCIDrequest ri3(ADUCIDresponse r3Response) throws Exception {
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        // SPID check
        if (!PeigCoreMath.isSpidEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRi3().getSpId()))) {
            // ri3 must carry the spid fixed in ri1, and idBuffer's method must equal methodIndex.
            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        if (methodIndex != idBuffer.getSecurityProfile().getMethodIndex()) {
            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        ADUCIDresponse r3copy = new ADUCIDresponse();
        Ii3Type ii3 = new Ii3Type();
        // Return status and external object are copied only for output version 6 and above; the
        // external object is set again below at every version.
        if (getPeigCore().getOutVersion() >= 6) {
            ii3.setReturnStatus(r3Response.getRi3().getReturnStatus());
            ii3.setExtObject(r3Response.getRi3().getExtObject());
        }
        ii3.setStatusSp(r3Response.getRi3().getStatusSp());
        ii3.setSpId(r3Response.getRi3().getSpId());
        ii3.setSY(r3Response.getRi3().getSY());
        ii3.setPeigReturnName(r3Response.getRi3().getPeigReturnName());
        ii3.setExtObject(r3Response.getRi3().getExtObject());
        r3copy.setIi3(ii3);


        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // As in ii3, ii3 and aok run on idBuffer before any memory change.
                this.getAuthMethod4().ii3(nextSecProf, idBuffer, peigCore, r3copy);
                this.getAuthMethod4().aok(idBuffer, peigCore, r3copy);
                this.readAimSwVersionName();
                this.confirmSwUpgrade(idBuffer);
                // The management object is started before the SP status is checked.
                this.extObject0.asyncInitMgmtObject(idBuffer, this, secondaryPeigCore);
                if (getPeigCore().getOutVersion() >= 6) {
                    // From output version 6 the record is already re-initialized here, but only
                    // when the SP status is OK.
                    if (PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getRi3().getStatusSp()) == PeigReturnCode.PEIG_RC_OK) {
                        // From version 6, an OK SP status makes reinitRecord run here with
                        // actIdRecord and idBuffer. It runs again after the replica cleanup
                        // further down.
                        peigCore.getMemory().reinitRecord(actIdRecord, idBuffer);
                    }
                    this.extObject0.prepareSyncAimMap(idBuffer, this);
                    // createReplicaFactor gets true here, where ii3 passes false.
                    getLocalFactorMain().getControl().createReplicaFactor(idBuffer, this, true);
                    // If this spid is the last home AIM, the local replica is reset.
                    if (localFactorMain.getUtils().isLastHomeAim(spid)) {
                        localFactorMain.getUtils().resetLocalReplica();
                    }
                    extObject0.setHomeAim(idBuffer, this);
                    // Maps sync whenever this spid is the home AIM, because ri3 has no home AIM
                    // sync flag.
                    if (localFactorMain.isMyHomeAim(spid)) {
                        extObject0.syncPeigMaps(this);
                    }
                    extObject0.setLfSupport(idBuffer, this);
                    extObject0.setOffLineSupport(idBuffer, this);
                    switch (methodIndex) {
                        case AP_4_UKP:
                        case AP_5_UKP2:
                        case AP_6_UKP3:
                            this.getAuthMethod4().newHwCheckReference(idBuffer);
                            break;
                        default:
                            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }
                }
                // An OK SP status removes the SP from the replica, re-inits the record and makes
                // idBuffer current. Otherwise the status becomes PEIG_RC_CR and idBuffer is
                // deleted.
                if (PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getRi3().getStatusSp()) == PeigReturnCode.PEIG_RC_OK) {
                    localFactorMain.getReplica().removeServiceProvider(actIdRecord);
                    peigCore.getMemory().reinitRecord(actIdRecord, idBuffer);
                    this.setActIdRecord(idBuffer);
                } else {
                    this.setStatusPeig(PeigReturnCode.PEIG_RC_CR);
                    idBuffer.deleteTmpIdRecord(localFactorMain);
                }
                this.setSpid(idBuffer.getSpid());
                boolean isRi3r = false;
                // Only a non-OK status produces an answer; an OK status ends re-init with null.
                if (getStatusPeig() != PeigReturnCode.PEIG_RC_OK) {
                    isRi3r = true;
                }
                if (isRi3r) {
                    switch (methodIndex) {
                        case AP_4_UKP:
                        case AP_5_UKP2:
                        case AP_6_UKP3:
                            // The answer is built by ii3r with the II tag from the copied ii3
                            // part.
                            return this.getAuthMethod4().ii3r(idBuffer, r3copy, "II");
                        default:
                            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }
                }
                return null;
            default:
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");

        }
    }

    /**
     * PEIGcore receives and processes re-change request of users identity proofing
     *
     * @param r3Response packet from server (R3 interface)
     * @return output packet with local identity proofing profile and cryptographic data
     * @throws java.lang.Exception if unsupported feature is requested
     */
    ADUCIDrequest rc1(ADUCIDresponse r3Response) throws Exception {
        this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        // version check
        ADUCIDrequest r3Request = new ADUCIDrequest();
        Rc1RType rc1r = new Rc1RType();
        // As in ic1, the interface version is checked first.
        if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.statusPeig));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        // The first attempt fixes spid and index and asks the user. A refusal returns before
        // firstAttempt is cleared, so the next rc1 repeats this block.
        if (firstAttempt) {
            this.setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRc1().getSpId()));
            if (peigCommunication) {
                index = peigCore.getMemory().getSystemIndex(spid, index); // in case of secondary communication get index of record if exists
            } else {
                index = getPeigCore().getIO().getCurrentUserProfile(spid);
            }
            getPeigCore().getIO().showDisplay(spid, getPeigCore().getGuiControl(), index);

            if (this.isRefused(AOType.AO_RECHANGE)) {
                return this.getRefuseRequest();
            }
            firstAttempt = false;
        } else { // spid check
            if (!Arrays.areEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRc1().getSpId()))) {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        }

        // check the S_par version
        if (!PeigCoreMath.isSParVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getRc1().getSParn().getVersion()))) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        // get new identity proofing profile
        this.setInpSecProf(PeigCoreR5Convertor_ref.doPeigSecurityProfile(r3Response.getRc1().getSParn(), getPeigCore().getOutVersion()));
        // newMethodIndex is the method requested for the next profile.
        APTypeName newMethodIndex = PeigCoreMath.getAuthMethod(this.getInpSecProf());

        // check the new UPR security profile for UPR method
        if (newMethodIndex == APTypeName.AP_UNKNOWN) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UPR);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.statusPeig));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        this.setActIdRecord(peigCore.getMemory().findRecord(spid, index));
        // Only a missing or empty record counts as unknown here; this test does not reject removed
        // records.
        if ((actIdRecord == null) || (actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)) {
            getPeigCore().getIO().displayEmergencyWarning(PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER);
            this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        //identity proofing validity check
        if (PeigCoreMath.isUidInValidityRange(actIdRecord.getSecurityProfile())) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_VI);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(getStatusPeig()));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        // user local profile - control
        this.setOutputSecProf(PeigCoreMath.getSecurityParametersLocalControl(localFactorMain.getLocalSecurityProfile(), newMethodIndex));

        // As in ic1, nextSecProf is built for the requested method while methodIndex comes from
        // the stored record.
        nextSecProf = PeigCoreMath.getFinalSecurityParameters(newMethodIndex, this.getInpSecProf(), this.getOutputSecProf());

        methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                    // authMethod4's ic1 routine builds the answer; without an Ic1R part this
                    // throws.
                    r3Request = this.getAuthMethod4().ic1(actIdRecord, this.getOutputSecProf(), nextSecProf);
                    if (r3Request.getIc1R() == null) {
                        throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }

                    // The ic1 answer is copied field by field into rc1r inside a new request.
                    ADUCIDrequest r3sRequest = new ADUCIDrequest();
                    rc1r.setStatusPeig(r3Request.getIc1R().getStatusPeig());
                    rc1r.setSParn(r3Request.getIc1R().getSParn());
                    rc1r.setUid(r3Request.getIc1R().getUid());
                    rc1r.setRs2(r3Request.getIc1R().getRs2());
                    rc1r.setDhpuk1(r3Request.getIc1R().getDhpuk1());
                    rc1r.setPeigCommit(r3Request.getIc1R().getPeigCommit());
                    rc1r.setNewPeigCommit(r3Request.getIc1R().getNewPeigCommit());
                    // The input type is added only from output version 7.
                    if (getPeigCore().getOutVersion() >= 7) {
                        rc1r.setPeigInputType(r3Request.getIc1R().getPeigInputType());
                    }
                    r3sRequest.setRc1R(rc1r);
                    return r3sRequest;
                default:
                    throw new UnsupportedOperationException("PEIG Core - unsupported feature ");

            }
    }

    ADUCIDrequest ie1(ADUCIDresponse r3Response) throws Exception {
 
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        // Action records and encrypted parameters from earlier steps are cleared in place before
        // the delete starts.
        cleanActionParameters();
        
        ADUCIDrequest r3Request;
        r3Request = new ADUCIDrequest();
        Ie1RType ie1r;
        ie1r = new Ie1RType();

        // check version
        if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
            setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            ie1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setIe1R(ie1r);
            return r3Request;
        }
        // spid and index are fixed on every call; there is no first-attempt block.
        setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIe1().getSpId()));
        
        if(peigCommunication)
            index = peigCore.getMemory().getSystemIndex(spid, index);
        else
            index = getPeigCore().getIO().getCurrentUserProfile(spid);

        getPeigCore().getIO().showDisplay(spid, getPeigCore().getGuiControl(), index);
        
        setActIdRecord(peigCore.getMemory().findRecord(spid, index));

        // A missing, empty, removed or temporarily removed record shows the
        // UNKNOWN_SERVICE_PROVIDER warning and ends with PEIG_RC_USP before the user is asked.
        if (actIdRecord == null
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REMOVED
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED) {
         
            getPeigCore().getIO().displayEmergencyWarning(PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER);
            setStatusPeig(PeigReturnCode.PEIG_RC_USP);
            ie1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setIe1R(ie1r);

            return r3Request;
        }

        // A refusal returns the shared refuse request with an Ie1R part.
        if (isRefused(AOType.AO_DELETE)) {
            return getRefuseRequest();
        }        

        // Statements for specific PEIG Mechanism
        methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // ie2 checks the methodIndex taken from the record again.
                r3Request = getAuthMethod4().ie1(actIdRecord);

                if (null != r3Request.getIe1R())
                {
                    // Only an answer with an Ie1R part removes the SP from the display; otherwise
                    // this throws.
                    getPeigCore().getIO().deleteDisplaySP(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIe1().getSpId()), index);

                    return r3Request;  
                    }

                else // ie1r is null
                {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    ADUCIDrequest ie2(ADUCIDresponse r3Response)  throws Exception {

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        ADUCIDrequest r3Request;
        r3Request = new ADUCIDrequest();
        Ie2RType ie2r;

        ie2r = new Ie2RType();

        // The record is looked up by the ie2 spid and the index fixed by ie1.
        setActIdRecord(peigCore.getMemory().findRecord(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIe2().getSpId()), index));

        // Only a missing or empty record counts as unknown here, so a removed record can still be
        // deleted.
        if (actIdRecord == null
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID) {
            setStatusPeig(PeigReturnCode.PEIG_RC_USP);
            ie2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setIe2R(ie2r);

            return r3Request;
        }

        // SPID must be binding to the peigRecord
        if (!PeigCoreMath.isSpidEqual(spid, this.actIdRecord.getSpid())) {
            // Reached when the record's spid differs from the spid fixed by ie1.
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        // Prepare binding evaluation
        prepareBinding(actIdRecord);

        // Binding items are prepared before this check, and the record's method must still equal
        // the one from ie1.
        if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {//Actual PEIG Mechanism is not binding to the bounded identity paramers
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // ie2check runs before any local factor or replica cleanup.
                getAuthMethod4().ie2check(actIdRecord, r3Response);
                
                readAimSwVersionName();

                // The cleanup below runs only for output version 6 and above.
                if(getPeigCore().getOutVersion()>=6){
   
                    if(localFactorMain.isMyHomeAim(spid)){
                        // When this spid is this PEIG's home AIM and the first input record
                        // carries R_STATUS PEIG_RC_PIR, each POMP_SYNC_PEIG_MAP_TARGET_AIM_ID
                        // becomes a recovery target. Three values are excluded: this spid, the
                        // core's revoke origin AIM, and the primary engine's spid when a primary
                        // core exists.
                        if(null != this.getActionInputRecord() && this.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_R_STATUS) && this.getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_R_STATUS) == PeigReturnCode.PEIG_RC_PIR){
                            List<char[]> list = new ArrayList<>();
                            for(int i=0;i<this.getActionInputRecord().getParameters().size();i++){
                                if(this.getActionInputRecord().getParameters().get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID){
                                    // Each target is cloned, so the list does not share arrays
                                    // with the input parameters.
                                    char[] inSpid = Arrays.clone(this.getActionInputRecord().getParameters().get(i).getCharParameterValue());
                                    if(!Arrays.areEqual(inSpid,spid) && !Arrays.areEqual(inSpid,getPeigCore().getRevokeOrigineAim())){
                                        if(primaryPeigCore == null){
                                        
                                            list.add(inSpid);
                                        }
                                        else{
                                            if(!Arrays.areEqual(inSpid, primaryPeigCore.getEngine().getSpid())){
                                                list.add(inSpid);
                                            }
                                        }
                                    }
                                }
                            }
                            // doRecoverPersonalFactor runs with false and the collected list,
                            // which may be empty.
                            localFactorMain.getUtils().doRecoverPersonalFactor(false,list);
                        }
                    }
                    else if(localFactorMain.isHomeAim()){
                        // When the spid is not the home AIM, revocation is checked with the home
                        // AIM only if there is no primary core, or its engine is not handling its
                        // own revocation, and the AIM is not being removed.
                        if((getPrimaryPeigCore() == null || !getPrimaryPeigCore().getEngine().isMyRevocation) && !extObject0.isAimRemove(this)) {
                            if(null != this.getActionInputRecord() && this.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_SPID_PID)){
                                byte[] pid = null;
                                char[] homeAimSpid =  null;
                                // The loop does not stop at the first match, so the last
                                // POMP_SYNC_PEIG_MAP_TARGET_AIM_SPID_PID parameter supplies the
                                // spid and the pid.
                                for(PeigCoreActionParameter item : this.getActionInputRecord().getParameters()){
                                    if(item.getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_SPID_PID){
                                        homeAimSpid = item.getCharParameterValue();
                                        pid = item.getByteParameterSecondaryValue();
                                    }
                                }
                                // The request goes out only if that spid is this PEIG's home AIM.
                                if(Arrays.areEqual(homeAimSpid,localFactorMain.getMyHomeAimSpid())){
                                    // A single type 0 POM_VERIFY_REVOCATION record carries this
                                    // spid as the target AIM id, together with the pid.
                                    PeigCoreActionRecord reqest = new PeigCoreActionRecord();
                                    reqest.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                                    reqest.setAction(PeigObjectMethod.POM_VERIFY_REVOCATION);
                                    reqest.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID,spid);
                                    reqest.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_PEIG_ID, pid);
                            
                                    List<PeigCoreActionRecord> sync = new ArrayList<>();
                                    sync.add(reqest);
                            
                                    homeAimSpid = localFactorMain.getMyHomeAimSpid();
                                    // A separate PeigCore with this engine's index, environment
                                    // and sender talks to the home AIM; its revoke origin is set
                                    // to this spid before the call.
                                    PeigCore peig = new PeigCore(getIndex(), getPeigCore().getPeigCoreEnv(), getPeigCore().getR5Sender());
                                    peig.setRevokeOrigineAim(spid);
                                    //this revoke origine as spid
                                    try{
                                        peig.secondaryAimCommunication(this, localFactorMain.getMyHomeAimR3Url(), homeAimSpid, sync, 0, false, true, false);
                                    }
                                    catch(Exception e){
                                        // Only the exact secondary-communication message is
                                        // swallowed, so a failed home AIM contact still lets the
                                        // delete finish; other exceptions propagate.
                                        if(!"PEIG Core - secondary communication error ".equals(e.getMessage())){
                                            throw e;
                                        }
                                    }
                        
                                    // If the first input record of the secondary engine reports
                                    // PEIG_RC_PIR, its target AIM ids other than this spid become
                                    // recovery targets, but only when this engine has no primary
                                    // core.
                                    if(peig.getEngine().getActionInputRecord() != null && peig.getEngine().getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_R_STATUS) && peig.getEngine().getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_R_STATUS) == PeigReturnCode.PEIG_RC_PIR){
                                        List<char[]> list = new ArrayList<>();
                                        for(int i=0;i<peig.getEngine().getActionInputRecord().getParameters().size();i++){
                                            if(peig.getEngine().getActionInputRecord().getParameters().get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID){
                                                homeAimSpid = Arrays.clone(peig.getEngine().getActionInputRecord().getParameters().
                                                        get(i).getCharParameterValue());
                                                if(!Arrays.areEqual(homeAimSpid, spid) && primaryPeigCore == null){
                                                    list.add(homeAimSpid);
                                                }
                                            }
                                        }
                                        localFactorMain.getUtils().doRecoverPersonalFactor(false,list);
                                    }
                                }
                            }
                        } 
                    }
                    // An enforced delete clears the archive of the current shared secret.
                    if(isEnforcedDelete){
                        localFactorMain.clearCurrentPeigSharedSecretArchive();
                    }
                    // From version 10, the RF for this spid is removed here unless the delete came
                    // from a replica.
                    if(getPeigCore().getOutVersion()>=10 && !isReplicaDelete){
                        localFactorMain.getUtils().removeRF(actIdRecord.getSpid());
                    }
                    
                    // An empty shared secret gets a dummy. Otherwise updateLf runs with the
                    // record's type 0 POM_VERIFY_LF object and all input action records.
                    if( getActionInputRecord() != null){
                        if(localFactorMain.isCurrentPeigSharedSecretEmpty()){
                            //create archive dummy
                            localFactorMain.setCurrentDummyPeigSharedSecret();
                        }
                        else{
                            int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT,
                                    PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
                            localFactorMain.getUpdate().updateLf(actIdRecord, this, actIdRecord.getExtObjectRecord(xObjectIndex),
                                        getAllActionInputRecords(), null);
                        }
                    }
                    
                    // When this PEIG has no home AIM and its replica AIM is this spid, the
                    // personal factor is recovered with true for this spid and the local replica
                    // is reset.
                    if(!localFactorMain.isHomeAim() && localFactorMain.getReplicaAimSpid() != null 
                            && Arrays.areEqual(localFactorMain.getReplicaAimSpid(),spid)){ 
                        List<char[]> list = new ArrayList<>();
                        list.add(spid);
                        localFactorMain.getUtils().doRecoverPersonalFactor(true,list);
                        localFactorMain.getUtils().resetLocalReplica();
                    }
                    
                    // Below version 10, the SP leaves the replica and its LFs are removed here;
                    // from version 10 this happens after ie2 instead.
                    if(getPeigCore().getOutVersion()<10){
                        localFactorMain.getReplica().removeServiceProvider(actIdRecord);
                        localFactorMain.getUtils().removeTheAimLfs(actIdRecord.getSpid());
                    }
                }
                // Runs at every output version. Deleting the last home AIM resets the replica, the
                // shared secret and its id, the home AIM and the replica AIM spid, and then syncs
                // the store.
                if(localFactorMain.getUtils().isLastHomeAim(spid)){    
                    localFactorMain.getUtils().resetLocalReplica();
                    localFactorMain.setCurrentPeigSharedSecret(null);
                    // Long.MIN_VALUE is the id stored here when the shared secret is cleared.
                    localFactorMain.setCurrentPeigSharedSecretId(Long.MIN_VALUE);
                    localFactorMain.resetMyHomeAim();
                    localFactorMain.clearReplicaAimSpid();
                    localFactorMain.syncStore();
                }

                r3Request = null; // Object initiation
                 
                switch (methodIndex) {// select the action for the selected PEIG Mechanism
                    case AP_4_UKP:
                    case AP_5_UKP2:
                    case AP_6_UKP3:
                        r3Request = getAuthMethod4().ie2(actIdRecord, r3Response);
                        // From version 10, the SP leaves the replica, its LFs are removed, the RF
                        // is removed again unless this is a replica delete, and the store is
                        // synced, all before the answer is checked.
                        if(getPeigCore().getOutVersion()>=10){
                            localFactorMain.getReplica().removeServiceProvider(actIdRecord);
                            localFactorMain.getUtils().removeTheAimLfs(actIdRecord.getSpid());
                            if(!isReplicaDelete){
                                localFactorMain.getUtils().removeRF(actIdRecord.getSpid());
                            }
                            localFactorMain.syncStore();
                        }
                        if (null != r3Request)
                        {
                            
                            // The record is deleted from memory only when ie2 returned an Ie2R
                            // part; a missing answer throws and keeps the record.
                            if (null != r3Request.getIe2R())
                            {
                                // Delete the identity record from the PEIG memory
                                actIdRecord.deleteIdRecord(localFactorMain);

                                return r3Request;
                           }
                            else{
                                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                            }
                        }
                        else {
                            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                        }
                    default: // select the action for the selected PEIG Mechanism
                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

            default: // select the action for the selected PEIG Mechanism
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    ADUCIDrequest xu1(ADUCIDresponse r3Response) throws Exception {

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        ADUCIDrequest r3Request;
        r3Request = new ADUCIDrequest();
        Xu1RType xu1r;

        xu1r = new Xu1RType();

        // spid and index are fixed on every call.
        setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getXu1().getSpId()));
        
        if(peigCommunication)
            index = peigCore.getMemory().getSystemIndex(spid, index);
        else
            index = getPeigCore().getIO().getCurrentUserProfile(spid);
        
        getPeigCore().getIO().showDisplay(spid, getPeigCore().getGuiControl(), index);

        // oMethod and exoName from the request are stored before the user is asked, because
        // isRefused passes oMethod for AO_XUSE and xu2 reads both later.
        oMethod = PeigCoreR5Convertor_ref.doPeigExMethod(r3Response.getXu1().getExMethod());
        exoName = PeigCoreR5Convertor_ref.doPeigExObjectName(r3Response.getXu1().getExtObjectName());

        // The record is looked up with the index just chosen. Missing, empty, removed or
        // temporarily removed records end with PEIG_RC_USP.
        actIdRecord = peigCore.getMemory().findRecord(spid, index);

        if (actIdRecord == null
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REMOVED
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED) {
            setStatusPeig(PeigReturnCode.PEIG_RC_USP);
            xu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setXu1R(xu1r);

            return r3Request;
        }

        // A refusal returns the shared refuse request with an Xu1R part.
        if (isRefused(AOType.AO_XUSE)) {
            return getRefuseRequest();
        }

        // An invalid uid stops xu1 only below output version 6; from version 6 xu1 continues
        // without setting PEIG_RC_UI.
        if (!PeigCoreMath.isUidValid(actIdRecord.getSecurityProfile()) && getPeigCore().getOutVersion() < 6) {
            setStatusPeig(PeigReturnCode.PEIG_RC_UI);
            xu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setXu1R(xu1r);

            return r3Request;
        }

        // Statements for specific PEIG Mechanism 
        methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // authMethod4's iu1 routine builds the base answer; without an Iu1R part this
                // throws.
                r3Request = getAuthMethod4().iu1(actIdRecord);

                if (null != r3Request.getIu1R())
                {
                    // For version 6 and above, map sync is evaluated before the answer is built.
                    if(getPeigCore().getOutVersion()>=6)
                        extObject0.evalSyncPeigMaps(this);
                           ADUCIDrequest r3sRequest;
                          r3sRequest = new ADUCIDrequest();
                            
                            // Only status, uid, rs2 and dhpuk1 are copied for every method.
                            xu1r.setStatusPeig(r3Request.getIu1R().getStatusPeig());
                            xu1r.setUid(r3Request.getIu1R().getUid());
                            xu1r.setRs2(r3Request.getIu1R().getRs2());
                            xu1r.setDhpuk1(r3Request.getIu1R().getDhpuk1());
                            // Add PEIG Commit

                            switch (methodIndex) {
                                // The PEIG commit is copied only for AP_6_UKP3; any method outside
                                // the three listed throws.
                                case AP_4_UKP:
                                case AP_5_UKP2:
                                    break;
                                case AP_6_UKP3:
                                    xu1r.setPeigCommit(r3Request.getIu1R().getPeigCommit());

                                    break;

                                default:
                                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");

                            }
                            
                            // Add PEIG Input Type (PEIG version 7 or higher)
                            if (getPeigCore().getOutVersion() >= 7)
                            {
                                // The input type is added from output version 7.
                                xu1r.setPeigInputType(r3Request.getIu1R().getPeigInputType());
                            }
                            r3sRequest.setXu1R(xu1r);

                            return r3sRequest;

                        
                    } else {
                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }
                

            default: // select the action for the selected PEIG Mechanism
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

    }

	
	
	/** The XU2 routines provide identity verification for the PEIG. 
	 * It searches for the record of the PEIG in the PEIG memory. 
	 */
    ADUCIDrequest xu2(ADUCIDresponse r3Response, boolean isAnticopy) throws Exception 
    {
    	this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);

		ADUCIDrequest r3Request = new ADUCIDrequest();
    	Xu2RType xu2r = new Xu2RType();
    	
    	// Action records and encrypted parameters from earlier steps are cleared in place.
    	cleanActionParameters();
    	
    	// mySpid is the spid in this response. It finds the record and the external object
    	// records, while the spid from xu1 must match the record.
    	char[] mySpid = PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getXu2().getSpId());
    	
	    	setActIdRecord(peigCore.getMemory().findRecord(mySpid, index));
	    	
    		// A missing or empty record gives PEIG_RC_USP, and a record that is not ON gives
    		// AIM_RC_LI.
    		if ((actIdRecord == null) || (actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)) {
    			this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
    			
    			xu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
    			r3Request.setXu2R(xu2r);
    			return r3Request;
    		}
    		
    		if (actIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON) {
    			this.setStatusPeig(PeigReturnCode.AIM_RC_LI);
    		
    			xu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
    			r3Request.setXu2R(xu2r);
    			return r3Request;
    		}
    	
    		
			// The record's spid must equal the spid fixed by xu1, otherwise this throws.
			if (!PeigCoreMath.isSpidEqual(spid, actIdRecord.getSpid())) {
				throw new UnsupportedOperationException("PEIG Core - unsupported feature ");				
			}

    		// now we have an access to the Id Record
    	
    		if (isAnticopy) {
        		// Binding items are added only when anticopy checking is requested.
        		prepareBinding(actIdRecord);
    		}
    	
	    	// methodIndex is the value that xu1 took from the record.
	    	switch (methodIndex) {
	    	case AP_4_UKP:
	    	case AP_5_UKP2:
	    	case AP_6_UKP3:
	    			
	    		getAuthMethod4().xu2check(actIdRecord, r3Response, isAnticopy); // we have to first verify if the response is correct
	    			
	    		// doUpdateAllObjects handles the sync and browser-variable actions before the
	    		// per-record loop below.
	    		doUpdateAllObjects(actIdRecord, null, true, true);
	    		this.readAimSwVersionName();

	    		ADUCIDrequest r3sRequest = new ADUCIDrequest();
	    		
	    		// An LF verification failure ends xu2 early only when the request's method is
	    		// POM_VERIFY_LF and the result is neither OK nor PEIG_RC_ALF. The answer then
	    		// carries that status, and no action record is processed.
	    		PeigReturnCode lfStatus = this.extObject0.doSheduledLfVerification(this.actIdRecord, this);
	    		if ((lfStatus != PeigReturnCode.PEIG_RC_OK) && (lfStatus != PeigReturnCode.PEIG_RC_ALF)
	    				&& (this.oMethod == PeigObjectMethod.POM_VERIFY_LF)) {
	    			this.setStatusPeig(lfStatus);
	    		
	    			switch (methodIndex) {
	    			case AP_4_UKP:
	    			case AP_5_UKP2:
	    			case AP_6_UKP3:
	    			
	    	    		xu2r = getAuthMethod4().xu2(this.actIdRecord, r3Response, this.oMethod);
	        	    	    		
	    				xu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
	    				r3sRequest.setXu2R(xu2r);
	    				return r3sRequest;
	    		
	    			default:
	    				throw new UnsupportedOperationException("PEIG Core - unsupported feature ");				
	    			}	    				    			
	    		}
	    			
	    		// actObjectIdRecord starts as an empty record and keeps the value from the last
	    		// loop pass; the SMS proofing step after the loop reads it.
	    		PeigCoreIdRecord actObjectIdRecord = new PeigCoreIdRecord();
	    			
				// find external objects for the actIdRecord and update them according to the actionInputRecord
				if (this.getActionInputRecord() != null) { // we have action records to perform
					// These locals shadow the oType and oMethod fields for each record; only the
					// first record updates the oType field.
					EOPTypeName oType = EOPTypeName.EOP_TYPE_UNKNOWN;
					PeigObjectMethod oMethod = PeigObjectMethod.POM_UNKNOWN;
					
					// The input action records are handled in list order, one pass each.
					for (int i = 0; i < this.getAllActionInputRecords().size(); i++) {
						if (this.getAllActionInputRecords().get(i).isActionParameter(PeigObjectParameter.PO_PAR_OBJECT_NAME)) {
							// A record that names an object must name the one from xu1; any other
							// name throws.
							if (!PeigCoreMath.isExObjectNameEqual(exoName, this.getAllActionInputRecords().get(i).getObjectName())) {
								throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
							}
						}
						
						// The object type comes from the record when the record carries one. For
						// the first record it is also stored in the oType field.
						if (this.getAllActionInputRecords().get(i).isActionParameter(PeigObjectParameter.PO_PAR_OBJECT_TYPE)) {
							oType = this.getAllActionInputRecords().get(i).getObjectType();	
							if (i == 0) {
								this.oType = oType;
							}
						} else {
							oType = EOPTypeName.EOP_TYPE_UNKNOWN;
						}
						
						// The first record uses the method from xu1, and later records use their
						// own action. Example: with xu1 method POM_READ and two records whose
						// actions are POM_INIT and POM_DELETE, the loop runs POM_READ and then
						// POM_DELETE.
						if (i == 0) {
							oMethod = this.oMethod;
						} else {
							oMethod = this.getAllActionInputRecords().get(i).getAction();
						}
						
						// An owner name finds the owner's record by that spid and the index.
						// Otherwise the record that holds a matching external object is found by
						// name, type, method and mySpid.
						if (this.getAllActionInputRecords().get(i).isActionParameter(PeigObjectParameter.PO_PAR_OBJECT_OWNER_NAME)) {
							char[] objectOwner = this.getAllActionInputRecords().get(i).getObjectOwnerName();
							actObjectIdRecord = peigCore.getMemory().findRecord(objectOwner, index);
						} else {
							actObjectIdRecord = findExtObjectRecord(exoName, oType, oMethod, mySpid);
						}
				
						// The index of the matching external object in that record is kept for
						// canMethodBeExecuted and for the type lookup below.
						setExObjectIndex(PeigCoreMath.findExtObject(exoName, oType, oMethod, actObjectIdRecord));
												
						// With no type given and a record found, an index of Integer.MAX_VALUE
						// means type 0; any other index takes the type from that object's profile.
						if ((oType == EOPTypeName.EOP_TYPE_UNKNOWN) && (actObjectIdRecord != null)) {
							if (getExObjectIndex() == Integer.MAX_VALUE) {
								oType = EOPTypeName.EOP_TYPE_0_PEIG_MGMT;
							} else {
								oType = PeigCoreMath.getExtObjectType(actObjectIdRecord.getExtObjectProfile(getExObjectIndex()));	
							}
							
						}
						
						// The new-object flag is cleared before each record is handled.
						this. setNewExtObject(false);
						boolean isSynchronization = false;
						
						// With no record found, synchronization methods are only flagged, POM_INIT
						// on a known type uses the current record, and other methods set
						// PEIG_RC_NEO. A type outside those listed throws.
						if (actObjectIdRecord == null) {	
							// we have to ensure that PeigCoreEngine can create new version of External Objects 
							// if actObjectIdRecord is null		
							switch (oType) 
							{
							case EOP_TYPE_UNKNOWN:
								switch (oMethod) {
								case POM_SYNCHRONIZE_CHANGED_LF:
								case POM_SYNCHRONIZE_NEW_LF:
								case EOM_SYNCHRONIZE_MERGED_LF:
								case EOM_SYNCHRONIZE_DELETED_LF:
								case EOM_SYNCHRONIZE_DELETED_LF_SP_ITEM:
								case POM_CONFIRM_LF_SYNCHRONIZATION:
								case POM_SYNCHRONIZE_CHANGED_LF_REFERENCE:
								case POM_SYNCHRONIZE_REPLICA_SECRET_REFRESH:
								case POM_SYNCHRONIZE_GET_PEIG_MAP:
								case POM_SYNCHRONIZE_UPDATE_PEIG_MAP:
								case POM_SYNCHRONIZE_AIM_LIST:
								case POM_SYNCHRONIZE_REVOKED_PEIG:
								case POM_SYNCHRONIZE_ACTIVATED_PEIG:
								case POM_SYNCHRONIZE_DEACTIVATED_PEIG:
								case POM_SYNCHRONIZE_MY_REVOCATION:
								case POM_SYNCHRONIZE_REVOKED_LINKED_PEIG:
								case POM_SYNCHRONIZE_ACTIVATED_LINKED_PEIG:
								case POM_SYNCHRONIZE_DEACTIVATED_LINKED_PEIG:
								case POM_SYNCHRONIZE_IDENTITY_LINKED_USER_DATA:
								case POM_SYNCHRONIZE_ONE_TIME_LINKED_USER_DATA:
								case POM_SYNCHRONIZE_REMOTE_AIM_LIST:
								case POM_SYNCHRONIZE_REMOVED_AIM:
								case POM_SYNCHRONIZE_PERSONAL_FACTOR_REVOCATION:
								
								case EOM_SYNCHRONIZE_XOBJECT:	
								case EOM_SYNCHRONIZE_SHADOW_XOBJECT:
								
								case POM_SYNCHRONIZE_PING:
								case POM_SYNCHRONIZE_BROWSER_CONTROL:

									isSynchronization = true;
									break;
					
								default:
									// For an unknown type with a method outside the sync list,
									// only records after the first set PEIG_RC_NEO. The first
									// record is skipped without a status, because no record was
									// found to dispatch to.
									if (i > 0) { // only for records after the first one
										this.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);	
									}
									break;
								}
	
								break;
								
							// These object types count as synchronization whatever the method.
							case IDO_TYPE_LOCAL_FACTOR_SYNCHRO:
							case IDO_TYPE_LOCAL_FACTOR_LINK:
							case IDO_TYPE_XOBJECT_PARAMS:
								isSynchronization = true;
								break;
									
							case EOP_TYPE_0_PEIG_MGMT:            // this object contains commands for PEIG itself
							case EOP_TYPE_1_CRYPTO:               // this object contains cryptography
							case EOP_TYPE_2_TEMPLATE:             // this object contains templates of other objects
							case EOP_TYPE_3_BROWSER_CONTROL:      // this object contains browser control
				
								// The sync list for known types differs from the one for unknown
								// types: it adds POM_SYNCHRONIZE_REVOKED_LF and
								// POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM and lacks
								// EOM_SYNCHRONIZE_DELETED_LF.
								switch (oMethod) {
								// synchronization methods
								case POM_SYNCHRONIZE_CHANGED_LF:
								case POM_SYNCHRONIZE_NEW_LF:
								case EOM_SYNCHRONIZE_MERGED_LF:
								case EOM_SYNCHRONIZE_DELETED_LF_SP_ITEM:
								case POM_CONFIRM_LF_SYNCHRONIZATION:
								case POM_SYNCHRONIZE_CHANGED_LF_REFERENCE:
								case POM_SYNCHRONIZE_REPLICA_SECRET_REFRESH:
											
								case POM_SYNCHRONIZE_GET_PEIG_MAP:
								case POM_SYNCHRONIZE_UPDATE_PEIG_MAP:
								case POM_SYNCHRONIZE_AIM_LIST:
								case POM_SYNCHRONIZE_REVOKED_PEIG:
								case POM_SYNCHRONIZE_ACTIVATED_PEIG:
								case POM_SYNCHRONIZE_DEACTIVATED_PEIG:
								case POM_SYNCHRONIZE_MY_REVOCATION:
								case POM_SYNCHRONIZE_REVOKED_LINKED_PEIG:
								case POM_SYNCHRONIZE_ACTIVATED_LINKED_PEIG:
								case POM_SYNCHRONIZE_DEACTIVATED_LINKED_PEIG:
								case POM_SYNCHRONIZE_IDENTITY_LINKED_USER_DATA:
								case POM_SYNCHRONIZE_ONE_TIME_LINKED_USER_DATA:
								case POM_SYNCHRONIZE_REMOTE_AIM_LIST:
								case POM_SYNCHRONIZE_REMOVED_AIM:
								case POM_SYNCHRONIZE_PERSONAL_FACTOR_REVOCATION:
								
								case EOM_SYNCHRONIZE_XOBJECT:	
								case EOM_SYNCHRONIZE_SHADOW_XOBJECT:
								
								case POM_SYNCHRONIZE_PING:
								case POM_SYNCHRONIZE_BROWSER_CONTROL:
								case POM_SYNCHRONIZE_REVOKED_LF:
								case POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM:
								
									isSynchronization = true;
									break;
									
								// POM_INIT with no record found works on the current identity
								// record.
								case POM_INIT:
									actObjectIdRecord = actIdRecord;
									break;
									
								// Any other method on a known type without a record sets
								// PEIG_RC_NEO. The status is not reset inside the loop, so no
								// later record is dispatched either.
								default:
									this.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
									break;
								}
								
								break;
									
							default:
								throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
								
							}
						}
						
						
						// one of our external objects is present in the PEIG 
						if ((statusPeig != PeigReturnCode.PEIG_RC_NEO) && !isSynchronization && actObjectIdRecord != null) {
							
							// A record is dispatched only when the status is not PEIG_RC_NEO, the
							// action is not a synchronization, a record was found, and
							// canMethodBeExecuted allows the method; otherwise the status becomes
							// PEIG_RC_NER.
							if (PeigCoreMath.canMethodBeExecuted(spid, oMethod, actObjectIdRecord, this.getExObjectIndex())) {
							
								switch (oType) 
								{
								case EOP_TYPE_UNKNOWN:
									break;
									
								case EOP_TYPE_0_PEIG_MGMT:            // this object contains commands for PEIG itself
									
									switch (oMethod) {
									
									case POM_IDENTITY_LINK:
									case POM_IDENTITY_LINK_WITH_INIT:
									case POM_DELETE_IDENTITY_LINK:
										this.extObject0.identityLink(actObjectIdRecord, this);
										break;
										
									case POM_ONE_TIME_LINK:
									case POM_ONE_TIME_LINK_WITH_INIT:
										this.extObject0.identityLink(actObjectIdRecord, this);	
										break;
										
									case POM_REPLICA_IDENTITY_LINK:
										break;
										
									case POM_PEIG_LOCAL_LINK:
										this.extObject0.getLocalLink().primaryLocalLink1(actObjectIdRecord, this, false);
										break;
									
									case POM_SMS_PROOFING:
										// SMS proofing first verifies the local factor and then
										// starts step 1; step 2 runs after authMethod4's xu2
										// further down.
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										this.extObject0.doSmsProofing1(actObjectIdRecord, this);
										break;
										
									case POM_INIT:
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										break;

									case POM_VERIFY_LF:
									case POM_VERIFY_MESSAGE:
										// From output version 8 both verify methods use the
										// with-init variant; older versions call
										// verifyLocalFactor1 with POM_VERIFY_LF for both.
										if (getPeigCore().getOutVersion() >= 8) {       
											this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
											break;	
										}
										this.extObject0.verifyLocalFactor1(actObjectIdRecord, this, PeigObjectMethod.POM_VERIFY_LF); 
										break;	
										
									case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_DAILY:
									case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_WEEKLY:
									case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_BIWEEKLY:
									case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_MONTHLY:
									case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_TEST:
									case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_NONE:
										this.extObject0.setSheduledLfVerification(actObjectIdRecord, this, oMethod); 
										break;	
										
									case POM_LIST:
										this.extObject0.list(actObjectIdRecord, this);
										break;
									
									case POM_READ:
										this.extObject0.read(actObjectIdRecord, this);
										break;
										
									case POM_ENABLE_LOCAL_INPUT:
										this.extObject0.enableLocalInput(actObjectIdRecord, this);
										break;

									case POM_DISABLE_LOCAL_INPUT:
										this.extObject0.disableLocalInput(actObjectIdRecord, this);
										break;
										
									case POM_RECOVER_PERSONAL_FACTOR:
										this.extObject0.recoverLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										break;
										
									case POM_CREATE_MEETING_ROOM_BY_STORY:
										this.extObject0.getLocalLink().createMeetingRoomByStory1(actObjectIdRecord, this);
										break;
										
									case POM_ENTER_MEETING_ROOM_BY_STORY:
										this.extObject0.getLocalLink().enterMeetingRoomByStory1(actObjectIdRecord, this);
										break;
										
									default:		
										throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
									}
									break;
									
								case EOP_TYPE_1_CRYPTO:               // this object contains cryptography
									
									switch (oMethod) {
									
									case POM_INIT:
										this.extObject1.init(actObjectIdRecord, this, false);
											break;	
											
									case POM_READ:
										this.extObject1.read(actObjectIdRecord, this);
											break;	
											
									case POM_DELETE:
										this.extObject1.delete(actObjectIdRecord, this);
											break;	
									
									case POM_REFRESH_ENCRYPTION_KEYS:
										this.extObject1.refreshEncryptionKeys(actObjectIdRecord, this);
											break;	
											
											
									case POM_AUTHENTICATED_ENCRYPT:
										this.extObject1.encrypt(actObjectIdRecord, this);
											break;	
											
									case POM_AUTHENTICATED_DECRYPT:
										this.extObject1.decrypt(actObjectIdRecord, this);
											break;	
											
									case POM_AUTHENTICATED_READ_KEY:
										this.extObject1.readKey(actObjectIdRecord, this);
										break;	

									// Decrypt with read key runs decrypt first and then readKey on
									// the same record.
									case POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY:
										this.extObject1.decrypt(actObjectIdRecord, this);
										this.extObject1.readKey(actObjectIdRecord, this);
										break;	
									
									case POM_AUTHENTICATED_INIT_SSH_KEY:
										this.extObject1.initSshKey(actObjectIdRecord, this);
										break;	
									
									case POM_AUTHENTICATED_READ_SSH_KEY:
										this.extObject1.readSshKey(actObjectIdRecord, this);
										break;	
										
										// methods verifying the local factor first
									case POM_AUTHENTICATED_ENCRYPT_WITH_LF:
										// Each _WITH_LF variant verifies the local factor first
										// and then runs the plain crypto method on the same
										// record.
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										this.extObject1.encrypt(actObjectIdRecord, this);
											break;	
											
									case POM_AUTHENTICATED_DECRYPT_WITH_LF:
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										this.extObject1.decrypt(actObjectIdRecord, this);
											break;	
											
									case POM_AUTHENTICATED_READ_KEY_WITH_LF:
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										this.extObject1.readKey(actObjectIdRecord, this);
										break;	

									case POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY_WITH_LF:
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										this.extObject1.decrypt(actObjectIdRecord, this);
										this.extObject1.readKey(actObjectIdRecord, this);
										break;	
									
									case POM_AUTHENTICATED_INIT_SSH_KEY_WITH_LF:
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										this.extObject1.initSshKey(actObjectIdRecord, this);
										break;	
									
									case POM_AUTHENTICATED_READ_SSH_KEY_WITH_LF:
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										this.extObject1.readSshKey(actObjectIdRecord, this);
										break;	
										
									case POM_AUTHORIZED_ONE_TIME_PASSWORD_IN_URI:
										this.extObject1.getAotp(actObjectIdRecord, this);
										break;	

									case POM_AUTHORIZED_ONE_TIME_PASSWORD_IN_URI_WITH_LF:
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										this.extObject1.getAotp(actObjectIdRecord, this);
										break;	
										
									default:		
										throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
									}
									break;
									
								case EOP_TYPE_2_TEMPLATE:             // this object contains templates of other objects
									
									switch (oMethod) {
									
									case POM_SET_EXECUTE_RIGHT:
										this.extObjectExample.setExecuteRight(actObjectIdRecord, this);	
										break;		
										
									case POM_CLEAR_EXECUTE_RIGHT:
										this.extObjectExample.clearExecuteRight(actObjectIdRecord, this);	
										break;		
										
									case POM_TEMPLATE_A:	
									case POM_TEMPLATE_B:	
										// POM_TEMPLATE_A and POM_TEMPLATE_B both call templateA.
										this.extObjectExample.templateA(actObjectIdRecord, this);	
										break;					
										
									case POM_INIT:
										this.extObjectExample.init1(actObjectIdRecord, this); 
										break;
									
									case POM_READ:
										this.extObjectExample.read(actObjectIdRecord, this);
										break;
										
									case POM_DELETE:
										this.extObjectExample.delete(actObjectIdRecord, this);
										break;
										
									default:		
										throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
									}
										
									break;
										
								case EOP_TYPE_3_BROWSER_CONTROL:      // this object contains browser control
									
									switch (oMethod) {

									case POM_INIT:
										this.extObject3.init(actObjectIdRecord, this, false);
											break;	
											
									case POM_READ:
										this.extObject3.read(actObjectIdRecord, this);
											break;	
											
									case POM_DELETE:
										this.extObject3.delete(actObjectIdRecord, this);
											break;	
									
									case POM_WRITE_BROWSER_VARIABLES:
									case POM_SYNCHRONIZE_BROWSER_VARIABLES:
										// done by doUpdateAllObjects before this loop
											break;
									
										
									default:		
										throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
										
									}
										
									break;
									
								default:
									throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
								}
							} else {
	
								// The dispatch test above checks only for PEIG_RC_NEO, so after
								// PEIG_RC_NER later records are still processed; the status stops
								// xu2 after the loop.
								this.setStatusPeig(PeigReturnCode.PEIG_RC_NER);
							}
						}
					}
				}
				
				// Any non-OK status after the loop ends xu2 with a response that carries only the
				// status, and authMethod4's xu2 is not run.
				if (statusPeig != PeigReturnCode.PEIG_RC_OK) {	
					xu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
					r3sRequest.setXu2R(xu2r);
					return r3sRequest;
				}

	    		// A replica identity link in the first input record is processed after the loop,
	    		// on the current record.
	    		if (!actionInputRecord.isEmpty() && 
	    			(this.getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK)) {
	    			this.extObject0.replicaIdentityLink(actIdRecord, this, false);
	    		}
				
				// An LF confirmation from localFactorMain is appended to the output records;
				// addActionOutputRecord drops it when it is clear-empty.
				PeigCoreActionRecord lfConfirmation = this.localFactorMain.getLfConfirmation();
				if (lfConfirmation != null) {
					this.addActionOutputRecord(lfConfirmation); 
				}

				// For version 6 and above, the output extras are added before the answer is built.
				if (getPeigCore().getOutVersion() >= 6) {
					
					this.prepareLocalCheckResult();
					
					this.preparePushNotificationToken();
					
					this.addPeigSwVersionName();					
				}
				
				switch (methodIndex) {
				case AP_4_UKP:
				case AP_5_UKP2:
				case AP_6_UKP3:

				// authMethod4's xu2 builds the answer with the method from xu1.
				xu2r = getAuthMethod4().xu2(actIdRecord, r3Response, this.oMethod);
				
				// Only type 0 needs a step after the answer: SMS proofing step 2 runs with the SMS
				// binding result from authMethod4. The type comes from the oType field, which the
				// loop sets from the first record when that record carries a type.
				switch (this.oType) { 
				case EOP_TYPE_UNKNOWN:
				case EOP_TYPE_1_CRYPTO:               // this object contains cryptography
				case EOP_TYPE_2_TEMPLATE:             // this object contains templates of other objects
				case EOP_TYPE_3_BROWSER_CONTROL:      // this object contains browser control
					break;
					
				case EOP_TYPE_0_PEIG_MGMT:            // this object contains commands for PEIG itself

					switch (this.oMethod) {
					
					case POM_SMS_PROOFING:
						this.extObject0.doSmsProofing2(actObjectIdRecord, this, this.getAuthMethod4().getAuthVectorResult(AuthVectorType.AUTH_VECTOR_ITEM_SMS_BINDING));
						break;
						
					default:
						break;
					}					
					break;
					
				default:
					throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
				}
				
				// A status that SMS proofing step 2 sets is written into the answer; otherwise the
				// answer goes out unchanged.
				if (statusPeig != PeigReturnCode.PEIG_RC_OK) {
					xu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
					r3sRequest.setXu2R(xu2r);
					return r3sRequest;
				}
				
				r3sRequest.setXu2R(xu2r);
				return r3sRequest;

			default:
				throw new UnsupportedOperationException("PEIG Core - unsupported feature ");

			}
   
	    	default:
			throw new UnsupportedOperationException("PEIG Core - unsupported feature ");

    	}
    }

    ADUCIDrequest xuw(ADUCIDresponse r3Response) throws Exception {

        ADUCIDrequest r3Request = new ADUCIDrequest();
        // xuw relies on the methodIndex and actIdRecord left by the earlier steps.
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                XuwType xuw = getAuthMethod4().xuw(actIdRecord, r3Response);
                // An external object that a handler flagged as new is attached to the xuw part.
                if (isNewExtObject()) {
                    xuw.setExtObject(getExObject());
                }

                // statusPeig is not reset here. PEIG_RC_UNKNOWN becomes OK, and any other value
                // left by earlier steps is sent as is.
                if (statusPeig == PeigReturnCode.PEIG_RC_UNKNOWN) {
                    setStatusPeig(PeigReturnCode.PEIG_RC_OK);
                }

                xuw.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                r3Request.setXuw(xuw);

                // An auth id from the core is required; without it xuw throws.
                if (getPeigCore().getAuthId() != null) {
                    r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(getPeigCore().getAuthId()));
                } else {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }
                return r3Request;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    ADUCIDrequest xuwr(ADUCIDresponse r3Response) throws Exception {

        ADUCIDrequest r3Request = new ADUCIDrequest();
        XuwType xuw = new XuwType();

        // Action records and encrypted parameters are cleared in place, and the input auth vector
        // is replaced by a new list.
        cleanActionParameters();
        inputAuthVector = new ArrayList<>();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // xuwrCheck runs before the waiting control is finished.
                getAuthMethod4().xuwrCheck(actIdRecord, r3Response);

                // With no waiting control nothing is finished, and the status test below runs
                // directly.
                if (getWaitingControl() != null) {
                    switch (getWaitingControl().getPersonalObjectType()) {

                        // A waiting crypto object needs no finishing step.
                        case EOP_TYPE_1_CRYPTO:
                            break;

                        case EOP_TYPE_0_PEIG_MGMT:
                            switch (getWaitingControl().getPersonalObjectMethod()) {
                                case POM_INIT:
                                    // The type 0 method recorded in the waiting control selects
                                    // the finishing routine; an unlisted method throws.
                                    extObject0.finishInitLf(actIdRecord, this, r3Response);
                                    break;
                                case POM_VERIFY_LF:
                                case POM_VERIFY_MESSAGE:
                                    extObject0.finishVerifyLocalFactor(actIdRecord, this, null, r3Response,
                                            PeigObjectParameter.POMP_NONE);
                                    break;
                                case POM_PEIG_LOCAL_LINK:
                                case EOM_PEIG_LOCAL_LINK_2:
                                case POM_PEIG_LOCAL_LINK_WAIT:
                                case POM_CONFIRM_REPLICA:
                                    extObject0.getLocalLink().primaryLocalLinkWait(actIdRecord, this, false);
                                    break;

                                case POM_SMS_PROOFING:
                                    extObject0.finishSmsProofing(actIdRecord, this);
                                    break;

                                default:
                                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                            }
                            break;
                        case EOP_TYPE_2_TEMPLATE:
                            switch (getWaitingControl().getPersonalObjectMethod()) {
                                case POM_INIT:
                                    extObjectExample.finishCommunication(this, r3Response);
                                    break;
                                default:
                                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                            }
                            break;

                        default:
                            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }
                }

                // any status outside this list is reported back in XUW
                if ((statusPeig != PeigReturnCode.PEIG_RC_OK) && (statusPeig != PeigReturnCode.PEIG_RC_AU)
                        && (statusPeig != PeigReturnCode.PEIG_RC_NAU) && (statusPeig != PeigReturnCode.AIM_RC_MET)
                        && (statusPeig != PeigReturnCode.AIM_RC_MCT) && (statusPeig != PeigReturnCode.PEIG_RC_KO)
                        && (statusPeig != PeigReturnCode.PEIG_RC_BLR) && (statusPeig != PeigReturnCode.PEIG_RC_COR)
                        && (statusPeig != PeigReturnCode.PEIG_RC_ULF) && (statusPeig != PeigReturnCode.PEIG_RC_LLF)
                        && (statusPeig != PeigReturnCode.PEIG_RC_DLV) && (statusPeig != PeigReturnCode.PEIG_RC_WFC)
                        && (statusPeig != PeigReturnCode.PEIG_RC_URM) && (statusPeig != PeigReturnCode.PEIG_RC_ICF)
                        && (statusPeig != PeigReturnCode.AIM_RC_ADM) && (statusPeig != PeigReturnCode.AIM_RC_MAD)
                        && (statusPeig != PeigReturnCode.PEIG_RC_UTR) && (statusPeig != PeigReturnCode.PEIG_RC_UNKNOWN)
                        && (statusPeig != PeigReturnCode.PEIG_RC_GRR) && (statusPeig != PeigReturnCode.PEIG_RC_DGR)
                        && (statusPeig != PeigReturnCode.PEIG_RC_FLS) && (statusPeig != PeigReturnCode.PEIG_RC_DSV)
                        && (statusPeig != PeigReturnCode.PEIG_RC_RHE) && (statusPeig != PeigReturnCode.PEIG_RC_ERR)) {
                    xuw.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    r3Request.setXuw(xuw);
                    return r3Request;
                }

                // Every status in the list above ends here. The upgrade is confirmed on the record, and
                // the caller receives null instead of a request.
                confirmSwUpgrade(actIdRecord);
                return null;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** SX1R ***************
    ADUCIDrequest sx1r(ADUCIDresponse r3Response) throws Exception {

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        // An unsupported interface version returns the converter's error message with PEIG_RC_UV.
        if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
            setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            return PeigCoreR5Convertor_ref.doErrorMessage(statusPeig);
        }

        // secSpid is fixed on every sx1r call, and sx2r checks it again.
        this.secSpid = PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getSx1R().getSpId());

        if (peigCommunication) {
        }

        // The secondary record is looked up with the engine's current index. When it is absent and
        // an RF init holds an id buffer, that buffer is used as the secondary record.
        actSecIdRecord = peigCore.getMemory().findRecord(secSpid, this.index);
        if (actSecIdRecord == null) {
            // Otherwise sx1r answers with an sx2 part carrying PEIG_RC_USSP.
            if (!localFactorMain.getUtils().isRfInit() || localFactorMain.getUtils().getIdBuffer() == null) {
                setStatusPeig(PeigReturnCode.PEIG_RC_USSP);
                ADUCIDrequest r3Request = new ADUCIDrequest();
                Sx2Type sx2 = new Sx2Type();
                sx2.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                r3Request.setSx2(sx2);
                return r3Request;
            } else {
                actSecIdRecord = localFactorMain.getUtils().getIdBuffer();
            }
        }

        // An invalid uid stops sx1r when the output version is below 6 or the secondary output
        // version is 6 or above.
        if (!PeigCoreMath.isUidValid(actSecIdRecord.getSecurityProfile()) && (getPeigCore().getOutVersion() < 6 || getPeigCore().getSecondaryOutVersion() >= 6)) {
            setStatusPeig(PeigReturnCode.PEIG_RC_UI);
            return PeigCoreR5Convertor_ref.doErrorMessage(statusPeig);
        }

        // methodIndex is overwritten with the secondary record's method, and later steps on this
        // engine read this value.
        methodIndex = actSecIdRecord.getSecurityProfile().getMethodIndex();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // The answer must carry an sx2 part; otherwise this throws.
                ADUCIDrequest r3Request = getAuthMethod4().sx1r(actSecIdRecord);
                if (r3Request.getSx2() != null) {
                    return (r3Request);
                } else {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** SX2R ****************
    ADUCIDrequest sx2r(ADUCIDresponse r3Response, boolean isAnticopy) throws Exception {

        // sx2r must carry the spid fixed in sx1r.
        if (!PeigCoreMath.isSpidEqual(this.secSpid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getSx2R().getSpId()))) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        // A secondary record that is not ON ends the step with an sx3 part carrying PEIG_RC_USSP,
        // before the status is reset to OK.
        if (actSecIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON) {
            setStatusPeig(PeigReturnCode.PEIG_RC_USSP);
            ADUCIDrequest r3Request = new ADUCIDrequest();
            Sx3Type sx3 = new Sx3Type();
            sx3.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setSx3(sx3);
            return r3Request;
        }

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        // The input auth vector is cleared in place before the check.
        this.getInputAuthVector().clear();
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:

                // sx2rCheck runs on the secondary record before any update.
                getAuthMethod4().sx2rCheck(actSecIdRecord, r3Response, "SX");

                // The update runs as non-primary: the input action records are duplicated into
                // secActionInputRecord, and isSecondaryUpdate decides whether the routing to the
                // external objects runs.
                doUpdateAllObjects(actSecIdRecord, null, false, isSecondaryUpdate);

                // The oType and oMethod fields left by earlier steps pick the secondary link mode.
                // A replica link passes false, and identity and one-time links pass true.
                switch (oType) {
                    case EOP_TYPE_0_PEIG_MGMT:
                        switch (oMethod) {
                            case POM_IDENTITY_LINK:
                                extObject0.secondaryLink(this, true);
                                break;
                            case POM_ONE_TIME_LINK:
                                extObject0.secondaryLink(this, true);
                                break;
                            case POM_REPLICA_IDENTITY_LINK:
                                extObject0.secondaryLink(this, false);
                                break;
                        }
                        break;
                }

                // confirm in AIM if local check is successful
                if (getPeigCore().getSecondaryOutVersion() >= 6) {
                    // Here the output extras depend on the secondary output version, not the
                    // primary one.
                    prepareLocalCheckResult();
                    preparePushNotificationToken();
                    addPeigSwVersionName();
                }

                // A replica identity link request runs on the secondary record.
                if (!actionInputRecord.isEmpty() && getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK) {
                    extObject0.replicaIdentityLink(actSecIdRecord, this, false);
                }

                switch (methodIndex) {
                    case AP_4_UKP:
                    case AP_5_UKP2:
                    case AP_6_UKP3:
                        ADUCIDrequest r3Request = getAuthMethod4().sx2r(actSecIdRecord, r3Response, "SX", isAnticopy);
                        // The first input record may report PEIG_RC_REP together with an OK LF
                        // sync status. In that case a waiting message is added, local factor
                        // verification with init starts on the primary record, the central replica
                        // flag is set, and type 0 POM_INIT is postponed so that sx3r or aok
                        // finishes it.
                        if (getActionInputRecord() != null
                                && !getActionInputRecord().isClearEmpty()
                                && getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_R_STATUS)
                                && getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_R_STATUS) == PeigReturnCode.PEIG_RC_REP
                                && getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_STATUS)
                                && getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_SYNC_LF_STATUS) == PeigReturnCode.PEIG_RC_OK) {

                            getActionInputRecord().addActionParameter(PeigObjectParameter.PO_PAR_WAITING_MESSAGE, WaitMessage.WAIT_MESSAGE_XW.getValue());

                            getExtObject0().verifyLocalFactorWithInit1(actIdRecord, this, false);
                            extObject0.setCentralReplica(true);
                            this.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT);

                        }
                        return r3Request;
                    default:
                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //************************************** SX3R  *****************
    void sx3r(ADUCIDresponse r3Response) throws Exception {

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        // Action records and encrypted parameters are cleared in place, and the input auth vector
        // is replaced.
        cleanActionParameters();
        inputAuthVector = new ArrayList<>();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // sx3r runs on the secondary record fixed in sx1r.
                getAuthMethod4().sx3r(actSecIdRecord, peigCore, r3Response);

                readAimSwVersionName();
                // The upgrade confirmation is applied to the secondary record.
                this.confirmSwUpgrade(actSecIdRecord);

                // The secondary PEIG return name from the input records is passed to the core.
                readSecondaryPeigReturnName();

                // A postponed object, such as the POM_INIT that sx2r postpones, finishes local
                // factor verification on the primary record.
                if (aokPosponedExtObject) {
                    extObject0.verifyLocalFactorWithInit2(actIdRecord, this);
                }
                // try to clear all externalObject TemporaryFlags
                clearExObjectTemporaryFlags();
                break;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** SXW *****************
    ADUCIDrequest sxw(ADUCIDresponse r3Response) throws Exception {

        // A null response returns the converter's error message with PEIG_RC_ERR.
        if (r3Response == null) {
            return PeigCoreR5Convertor_ref.doErrorMessage(PeigReturnCode.PEIG_RC_ERR);
        }

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                ADUCIDrequest r3Request = getAuthMethod4().sxw(actSecIdRecord, r3Response);
                // The core's secondary auth id is set on the answer.
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(getPeigCore().getAuthId2()));
                return r3Request;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** SXWR *****************
    void sxwr(ADUCIDresponse r3Response) throws Exception {

        // Action records and encrypted parameters are cleared in place, and the input auth vector
        // is replaced before the check.
        cleanActionParameters();
        inputAuthVector = new ArrayList<>();

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                getAuthMethod4().sxwrCheck(actSecIdRecord, r3Response);

                // The secondary PEIG return name from the input records is passed to the core.
                this.readSecondaryPeigReturnName();
                break;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** AOK *****************
    void aok(ADUCIDresponse r3Response) throws Exception {

        int status;
        // Action records and encrypted parameters are cleared in place before aok.
        cleanActionParameters();
        // methodIndex must equal the method of actIdRecord.
        if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                status = getAuthMethod4().aok(actIdRecord, peigCore, r3Response);

                // The record takes the core's current AIM URL whatever aok returned.
                actIdRecord.updateAimUrl(getPeigCore().getAimUrl());
                // A status of 1 from authMethod4's aok increments the record's validity count and
                // replaces the input auth vector.
                if (status == 1) {
                    peigCore.getMemory().incrementValidityCount(actIdRecord);
                    inputAuthVector = new ArrayList<>();
                }

                // The RF change is confirmed, spid is reset from the record, and then the input
                // actions are applied, in that order.
                localFactorMain.getUtils().confirmRfChangeSuccess(actIdRecord, this);

                setSpid(actIdRecord.getSpid());

                doUpdateAllObjects(actIdRecord, null, true, true);

                // The AIM software version is read before the upgrade confirmation that uses it.
                readAimSwVersionName();
                this.confirmSwUpgrade(actIdRecord);

                if (this.aokPosponedExtObject) {
                    // finish every external object action postponed until AOK
                    for (int i = 0; i < this.aokPosponedExtObjectType.size(); i++) {

                        // Pairs are taken by index from the two parallel lists; aok runs them but
                        // does not remove them.
                        switch (this.aokPosponedExtObjectType.get(i)) {

                            case EOP_TYPE_1_CRYPTO:
                                switch (this.aokPosponedExtObjectMethod.get(i)) {
                                    case POM_AUTHENTICATED_ENCRYPT_WITH_LF:
                                    case POM_AUTHENTICATED_DECRYPT_WITH_LF:
                                    case POM_AUTHENTICATED_READ_KEY_WITH_LF:
                                    case POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY_WITH_LF:
                                        this.extObject0.verifyLocalFactorWithInit2(actIdRecord, this);
                                        break;
                                    default:
                                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                                }
                                break;
                            case EOP_TYPE_0_PEIG_MGMT:
                                switch (this.aokPosponedExtObjectMethod.get(i)) {
                                    case POM_INIT:
                                    case POM_IDENTITY_LINK_WITH_INIT:
                                    case POM_ONE_TIME_LINK_WITH_INIT:
                                        this.extObject0.verifyLocalFactorWithInit2(actIdRecord, this);
                                        break;

                                    case POM_CREATE_MEETING_ROOM_BY_STORY:
                                        this.extObject0.getLocalLink().createMeetingRoomByStory2(this);
                                        break;

                                    case POM_ENTER_MEETING_ROOM_BY_STORY:
                                        this.extObject0.getLocalLink().enterMeetingRoomByStory2(this);
                                        break;

                                    case POM_VERIFY_LF:
                                    case POM_VERIFY_MESSAGE:
                                    case POM_SMS_PROOFING:
                                        // As in xu2, type 0 verify and SMS proofing use the
                                        // with-init variant from output version 8.
                                        if (this.getPeigCore().getOutVersion() >= 8) {
                                            this.extObject0.verifyLocalFactorWithInit2(actIdRecord, this);
                                        } else {
                                            this.extObject0.verifyLocalFactor2(actIdRecord, this);
                                        }
                                        break;

                                    case POM_PEIG_LOCAL_LINK:
                                        this.extObject0.getLocalLink().primaryLocalLink2(actIdRecord, this, false);
                                        break;

                                    case POM_PEIG_IDENTITY_LINK_END:
                                        this.extObject0.identityLinkEnd(actIdRecord, this, r3Response);
                                        break;
                                    default:
                                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                                }
                                break;

                            case EOP_TYPE_2_TEMPLATE:
                                switch (this.aokPosponedExtObjectMethod.get(i)) {
                                    case POM_INIT:
                                        this.extObjectExample.init2(actIdRecord, this);
                                        break;
                                    default:
                                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                                }
                                break;
                            default:
                                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                        }
                    }
                }
                // try to clear all externalObject TemporaryFlags
                clearExObjectTemporaryFlags();
                break;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

  
 
    /**
     * Checks whether the operation is refused.
     *
     * @param operation the action
     * @return true, if the operation is refused
     * @throws Exception the exception
     */
    private boolean isRefused(AOType operation) throws Exception {
        // Returns true when the operation is refused, and in that case fills the shared refuse
        // request for it.
        boolean rc = false;
        int status = 0;

        // An earlier answer is reused: once asked, the stored status stands in for a new question.
        if (asked) {
            status = oldStatus;
        }

   
        // Standby mode refuses without asking the user.
        if (peigCore.getStore().isStandbyMode()) {
            rc = true;
        } else {
            // The user is asked only until asked is set. resetAsked makes the next call ask again,
            // and setAsked stores 1, which lets the next operation through.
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
                    status = getPeigCore().getIO().verifyAction(operation, oMethod, spid, index);
                    break;

                case AO_REINIT:
                   // For AO_REINIT, the POSSIBLY_FAKED_SERVICE_PROVIDER warning is shown before
                   // the user is asked.
                   getPeigCore().getIO().displayEmergencyWarning(PeigCoreMessageCode.POSSIBLY_FAKED_SERVICE_PROVIDER);
                   
                   status = getPeigCore().getIO().verifyAction(operation, PeigObjectMethod.POM_UNKNOWN, spid, index);
                    break;

                default:
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }

            // asked and oldStatus are set even when the user refused, so a later call refuses
            // again without asking.
            asked = true;
            oldStatus = status;
            }
        }

        // Example: verifyAction returning 1 outside standby gives false and leaves statusPeig
        // unchanged, while returning 0 sets PEIG_RC_NAU and gives true.
        if ((peigCore.getStore().isStandbyMode()) || (status != 1)) {
            rc = true;
            setStatusPeig(PeigReturnCode.PEIG_RC_NAU);
            switch (operation) {
                case AO_INIT:
                    Ii1RType ii1r = new Ii1RType();
                    ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    if (getPeigCore().getOutVersion() >= 7) {
                        ii1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(getPeigCore().getInputType()));
                    }
                    // Each case fills one part of the shared r3RefuseRequest and adds the input
                    // type from output version 7; getRefuseRequest returns that same object.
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
        // Binding items apply from output version 3 and go into the input auth vector.
        if (getPeigCore().getOutVersion() >= 3) {
            if (getPeigCore().getBindingKey() != null) {
                PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
                inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_BINDING);
                inputAuthItem.setAuthValue(getPeigCore().getBindingKey());
                addInputAuthVector(inputAuthItem);

                inputAuthItem = new PeigCoreAuthVector();
                // The attack check value is the binding key followed by the record's uid public
                // key and SP public key, in that order.
                inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_ATTACK_CHECK);
                inputAuthItem.setAuthValue(PeigCoreMath.concatOf(getPeigCore().getBindingKey(),
                        actIdRecord.getUidEnPublicKey(), actIdRecord.getSpEnPublicKey()));
                addInputAuthVector(inputAuthItem);
            }
            // From output version 10, the TLS binding certificate and the R3 TLS certificate are
            // added when present.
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
        // The anticopy buffer keeps up to acLenght plus one values, with the newest at index 0.
        int acLenght = actIdRecord.getSecurityProfile().getAnticopyVectorLength();
        // Anticopy applies from output version 4 or secondary output version 5. With a length of 0
        // only the HW check and the store sync run.
        if ((getPeigCore().getOutVersion() >= 4) || (getPeigCore().getSecondaryOutVersion() >= 5)) {
            if (acLenght > 0) {
                byte[] newValue = null;

                // Below version 6 on both sides the raw value is stored; otherwise its hash under
                // the record's hash algorithm is stored.
                if ((getPeigCore().getOutVersion() < 6)
                        && (getPeigCore().getSecondaryOutVersion() < 6)) {
                    newValue = Arrays.clone(value);
                } else {
                    newValue = Arrays.clone(PeigCoreMath.getHash(value,
                            actIdRecord.getSecurityProfile().getHashAlgorithm()));
                }


                // While the buffer has at most acLenght entries, the new value is inserted at the
                // front. Once the buffer is full, every entry shifts one place back and the oldest
                // is overwritten. Example: with length 2 the sizes go 1, 2, 3 and then stay at 3.
                if (actIdRecord.getAnticopyBuffer().size() <= acLenght) {
                    PeigCoreAuthVector newElement = new PeigCoreAuthVector();
                    newElement.setAuthValue(newValue);
                    newElement.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_ANTICOPY);
                    actIdRecord.getAnticopyBuffer().add(0, newElement);
                } else {
                    // copy around
                    for (int i = acLenght; i > 0; i--) {
                        // The shift runs from the back to the front, so each entry is copied
                        // before it is overwritten.
                        actIdRecord.getAnticopyBuffer().get(i).setAuthValue(actIdRecord.getAnticopyBuffer().get(i - 1).getAuthValue());
                        actIdRecord.getAnticopyBuffer().get(i).setType(actIdRecord.getAnticopyBuffer().get(i - 1).getType());
                    }
                    actIdRecord.getAnticopyBuffer().get(0).setAuthValue(newValue);
                    actIdRecord.getAnticopyBuffer().get(0).setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_ANTICOPY);
                }

                // All entries except the newest are sent as input auth items, each with
                // secondaryIndex equal to its position.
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
            // On these versions, the HW check vector and the store sync run at the end of every
            // anticopy pass.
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
        // The spid is recorded both in this engine's list and in the core's list.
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
            // One input auth item is made for each entry of the record's HW check buffer; it uses
            // secondaryIndex i and the HW identification for slot i as key material.
            for (int i = 0; i < actIdRecord.getHwCheckBuffer().size(); i++) {
                byte[] in = getPeigCore().getIO().getHwIdentification(i);
                byte[] decryptMess = null;

                // Below version 6 on both sides, the local security profile supplies the
                // algorithms; otherwise the off-line parameters of the record's type 0 POM_INIT
                // object do.
                if ((getPeigCore().getOutVersion() < 6)
                        && (getPeigCore().getSecondaryOutVersion() < 6)) {

                    // If decryption throws, a spare value of key length / 8 bytes replaces the
                    // result; a key length of 256 gives 32 bytes, so an item is still sent.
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
                    // The type 0 POM_INIT object supplies the algorithms here and, through
                    // xObjectIndex, the reference upgrade below.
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
                        // When the record's software version differs from the current one, a new
                        // HW reference is prepared for slot i.
                        prepareHwCheckReferenceUpgrade(actIdRecord, in, xObjectIndex, i);
                    }
                }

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
        // Only the record's software version is compared; decryptMess does not affect the result.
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
        // Example: aimSwVersion 3 with a current version above 3 stores 3, while 0 or any value at
        // or above the current version stores the current version.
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
            // The new reference is encrypted with the slot's HW identification and HWCHECK_INIT,
            // under the off-line parameters of the type 0 object.
            byte[] newReference = getAuthMethod4().getNewHwLocalReference(actIdRecord);
            PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);
            byte[] cryptMess = PeigCoreMath.getLocalEncryptMessage(newReference, in,
                    exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                    exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                    exObjectProfile.getOffLineReferenceCodingName(), HWCHECK_INIT);
            // Only the encrypted form is kept on the engine; confirmSwUpgrade writes it into HW
            // check buffer entry 0 once the AIM confirms.
            newEncryptedHwCheckReference = cryptMess;
            PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
            inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_HW_CHECK_UPGRADE);
            inputAuthItem.setSecondaryIndex(i);
            // The plain new reference goes out as an upgrade item with the slot index.
            inputAuthItem.setAuthValue(newReference);
            addInputAuthVector(inputAuthItem);
        } catch (Exception ex) {
            // Any failure becomes an UnsupportedOperationException without the cause.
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
        // Applies from output version 4; a null record or a null secret throws.
        if (outVersion >= 4) {
            if (actIdRecord == null) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
            PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
            inputAuthItem.setType(vectorItem);

            if (secret == null) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            } else {
                // The reference value is the secret, then the uid public key, then the SP public
                // key, and it goes into the reference auth vector.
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

                // Here the order is the secret, then the SP public key, then the uid public key,
                // and the item goes into the input auth vector.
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
        // Applies when either the output version or the secondary output version is 6 or above.
        if ((getPeigCore().getOutVersion() >= 6) || (getPeigCore().getSecondaryOutVersion() >= 6)) {
            List<PeigCoreLocalCheckResult> result = getPeigCore().getIO().doLocalCheck();
            // A null or empty result leaves the output records untouched, so no empty record is
            // created.
            if (result == null) {
                return;
            }
            if (result.isEmpty()) {
                return;
            }
            for (PeigCoreLocalCheckResult item : result) {
                getActionOutputRecord().addLocalCheckResult(item);
            }
            // The type is set to type 0 only when record 0 has none yet.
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
            // A null token adds nothing. Otherwise record 0 gets the token and, if it has no type
            // yet, type 0.
            String token = getPeigCore().getIO().getPushToken();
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
        List<PeigCoreAuthVector> newReferenceAuthVector = null;

        if (outVersion >= 4) {
            // referenceAuthVector is final, so it is rebuilt in place: the items to keep are
            // copied out, the list is cleared, and the kept items are added back.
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
        // A null input returns null before the method test.
        if (in == null) {
            return null;
        }
        byte[] rc = null;

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // Uses the security profile of the secondary record.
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
        // Primary direction; the sec variants pass true and use authMethod4's secondary routines
        // instead.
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

    private List<PeigCoreExObjectEncryptedMethodParameter> uniMultiEncryptActionParameters(List<PeigCoreActionRecord> in, PeigCoreIdRecord actIdRecord, boolean isSecondary) throws Exception
    {
        // Returns null for a null list, record or profile; an empty list gives an empty result.
        if (in == null) return null;
        List<PeigCoreExObjectEncryptedMethodParameter> out = new ArrayList<>();
        if (actIdRecord == null) return null;
        if (actIdRecord.getSecurityProfile() == null) return null;
        // The signature coding name of the record's profile is the charset for every string
        // converted to bytes.
        String coding = actIdRecord.getSecurityProfile().getSignatureCodingName();

        if (!in.isEmpty())
            for (int i = 0; i < in.size(); i++) {
                if (!in.get(i).getParameters().isEmpty())
                    for (int j = 0; j < in.get(i).getParameters().size(); j++) {
                        PeigCoreExObjectEncryptedMethodParameter item = new PeigCoreExObjectEncryptedMethodParameter();
                        // Names carry a record index only when there is more than one record.
                        // Example: with two records, parameter X of record 1 is sent as X@@@1,
                        // while a single record sends plain X. uniMultiDecryptActionParameters
                        // splits on that suffix.
                        if (in.size() == 1)
                            item.setParameterName(encryptMessage(in.get(i).getParameters().get(j).getParameterName().getValue().getBytes(coding), actIdRecord, isSecondary));
                        else
                            item.setParameterName(encryptMessage((in.get(i).getParameters().get(j).getParameterName().getValue() + "@@@" + String.valueOf(i)).getBytes(coding), actIdRecord, isSecondary));
                        // A byte value takes precedence over a char value; with neither, no value
                        // is set.
                        if (in.get(i).getParameters().get(j).getByteParameterValue() != null)
                            item.setParameterValue(encryptMessage(in.get(i).getParameters().get(j).getByteParameterValue(), actIdRecord, isSecondary));
                        else if (in.get(i).getParameters().get(j).getCharParameterValue() != null)
                            item.setParameterValue(encryptMessage(new String(in.get(i).getParameters().get(j).getCharParameterValue()).getBytes(coding), actIdRecord, isSecondary));
                        // The secondary value follows the same rule.
                        if (in.get(i).getParameters().get(j).getByteParameterSecondaryValue() != null)
                            item.setParameterSecondaryValue(encryptMessage(in.get(i).getParameters().get(j).getByteParameterSecondaryValue(), actIdRecord, isSecondary));
                        else if(in.get(i).getParameters().get(j).getCharParameterSecondaryValue() != null)
                            item.setParameterSecondaryValue(encryptMessage(new String(in.get(i).getParameters().get(j).getCharParameterSecondaryValue()).getBytes(coding), actIdRecord, isSecondary));

                        // One encrypted item is made per parameter, so a record with no parameters
                        // adds nothing.
                        out.add(item);
                    }
            }
        return out;
    }

    private List<PeigCoreActionRecord> uniMultiDecryptActionParameters(List<PeigCoreExObjectEncryptedMethodParameter> in, PeigCoreIdRecord actIdRecord, boolean isSecondary) throws Exception
    {
        List<PeigCoreActionRecord> out = new ArrayList<>();

        // The output starts with one open record, which collects parameters until a higher record
        // index arrives.
        String coding = actIdRecord.getSecurityProfile().getSignatureCodingName();
        PeigCoreActionRecord item = new PeigCoreActionRecord();
        // secondaryIndex keeps its last value from one item to the next and stays -1 until a
        // suffixed name is seen.
        int secondaryIndex = -1;

        if (!in.isEmpty()) {
            for (int i = 0; i < in.size(); i++) {
                PeigObjectParameter parIndex = PeigObjectParameter.POMP_UNKNOWN;
                byte[] value = null,secondaryValue = null;


                if (in.get(i).getParameterName() != null) {
                    // The decrypted name is split on the suffix, and an unknown name throws.
                    String paramName  = new String(decryptMessage(in.get(i).getParameterName(), actIdRecord, isSecondary), coding);
                    String[] part = StringUtils.split(paramName,"@@@");
                    if(part.length > 1) {
                        secondaryIndex = Integer.valueOf(part[1]);
                    }
                    paramName = part[0];
                    parIndex = PeigObjectParameter.create(paramName);
                    if(parIndex == PeigObjectParameter.POMP_UNKNOWN){
                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }

                    // a higher record index starts the next action record
                    if(secondaryIndex > out.size()){
                        // Example: for names A@@@0, B@@@0 and C@@@1, A and B fill the open record.
                        // C's index 1 is above the output size 0, so the open record is stored and
                        // C starts a new one. A record that sent no parameters has no items, so
                        // later records move down one position.
                        out.add(item);
                        item = new PeigCoreActionRecord();
                    }
                }


                // The value is decrypted and copied when present.
                if (in.get(i).getParameterValue() != null)
                    value = Arrays.clone(decryptMessage(in.get(i).getParameterValue(), actIdRecord, isSecondary));

                if (in.get(i).getParameterSecondaryValue() != null){
                    secondaryValue  = Arrays.clone(decryptMessage(in.get(i).getParameterSecondaryValue(), actIdRecord, isSecondary));
                    // With a secondary value, the parameter name decides which parts stay bytes
                    // and which become chars under the coding. Unlisted names keep the value as
                    // chars and the secondary value as bytes.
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
                            item.addActionParameter(parIndex, new String(value, coding).toCharArray(), secondaryValue);
                            break;
                    }

                } else {

                    // Without a value only the name is added. Otherwise the listed key and id
                    // parameters stay bytes and all other parameters become strings.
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
                                item.addActionParameter(parIndex, value);
                                break;
                            default:
                                item.addActionParameter(parIndex, new String(value, coding));
                                break;
                        }
                    }
                }
            }
            // The open record is added at the end, so a non-empty input yields at least one
            // record.
            out.add(item);
        }
        return out;
    }

    private byte[] encryptMessage(byte[] message, PeigCoreIdRecord actIdRecord, boolean isSecondary) throws Exception
    {
        byte[] result = null;

        // A supported methodIndex is needed; isSecondary selects authMethod4's secondary routine.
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

    private byte[] decryptMessage(byte[] message, PeigCoreIdRecord actIdRecord, boolean isSecondary) throws Exception
    {    byte[] result = null;
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // Decryption mirrors encryptMessage: the same method test, and isSecondary picks
                // the secondary routine.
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
        // LF sync data is prepared first; then each external object profile of the record is
        // synchronized according to its type.
        this.localFactorMain.getSynchro().prepareSyncLfData(this, localLink);

        // getLastExtObjectIndex is inclusive, and a negative value skips the loop.
        if (actIdRecord.getLastExtObjectIndex() >= 0) {
            for (int i = 0; i <= actIdRecord.getLastExtObjectIndex(); i++) {
                switch (actIdRecord.getExtObjectProfile(i).getExtObjectType()) {
                    case EOP_TYPE_0_PEIG_MGMT:
                        extObject0.doSynchronize(actIdRecord, this, i);
                        break;
                    // Crypto objects are skipped in the loop because extObject1 is synchronized
                    // once at the end, without a record or index.
                    case EOP_TYPE_1_CRYPTO:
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

    void doUpdateAllObjects(PeigCoreIdRecord actIdRecord,PeigCoreExObject0LocalLink localLink, boolean isPrimary, boolean isRealUpdate) throws Exception
    {
        List<PeigCoreActionRecord> actionInputRecordObject0 = new ArrayList<>();
        List<PeigCoreActionRecord> actionInputRecordObject1 = new ArrayList<>();
        List<PeigCoreActionRecord> actionInputRecordObject2 = new ArrayList<>();
        List<PeigCoreActionRecord> actionInputRecordObject3 = new ArrayList<>();

        // Local factor recovery runs first in both modes, with isPrimary passed as its flag.
        if (isPrimary) {
            extObject0.recoverLocalFactorWithInit2(actIdRecord, this, true);
        }else{
            extObject0.recoverLocalFactorWithInit2(actIdRecord, this, false);
            // A secondary update also appends a duplicate of each input record to
            // secActionInputRecord.
            for(int i = 0; i < getAllActionInputRecords().size(); i++){
                this.secActionInputRecord.add(getAllActionInputRecords().get(i).duplicate());
            }
        }

        // With isRealUpdate false the method stops after the recovery and the duplicates.
        if(!isRealUpdate)
            return;

        // Each input record is routed by its action and its sync object type into one of four
        // lists of duplicates; actions not listed here are not routed.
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
                    // A replica secret refresh reaches extObject0 only for type 0.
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
                    // Removed-AIM sync and X object sync go to the handler of their own type; X
                    // object sync with the LF synchro type also goes to extObject0.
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
                    // Browser control and browser variable actions go only to extObject3.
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


        // extObject0 runs first, and a non-OK status stops the update before the other handlers.
        if (!actionInputRecordObject0.isEmpty()) {
            extObject0.doUpdate(actIdRecord, this, actionInputRecordObject0, localLink);
        }
        if (statusPeig != PeigReturnCode.PEIG_RC_OK)
            return;
        // The remaining handlers run in the order 1, 3, 2, and a non-OK status after them skips
        // the final step.
        if (!actionInputRecordObject1.isEmpty()) {
            extObject1.doUpdate(this, actionInputRecordObject1);
        }
        if (!actionInputRecordObject3.isEmpty()) {
            extObject3.doUpdate(actIdRecord, this, actionInputRecordObject3);
        }
        if (!actionInputRecordObject2.isEmpty()) {
            extObjectExample.doUpdate(actIdRecord, this, actionInputRecordObject2, localLink);
        }
        if (statusPeig != PeigReturnCode.PEIG_RC_OK)
            return;


        // Only a fully successful update records the record's spid as the updated LF spid on the
        // core.
        getPeigCore().setUpdatedLfSpid(actIdRecord.getSpid());
    }

    PeigCoreIdRecord findExtObjectRecord(char[] oName, EOPTypeName oType, PeigObjectMethod oMethod, char[] spid){
        // The lookup uses the engine's current index.
        return this.peigCore.getMemory().findExtObjectRecord(oName, oType, oMethod, spid, this.index);
    }

    public int getIndex() {
        return index;
    }

    private ADUCIDrequest getRefuseRequest() {
        // Returns the single request object that isRefused fills.
        return r3RefuseRequest;
    }

    private void clearExObjectTemporaryFlags() throws Exception {
        // Returns at once when there is no current record.
        if(actIdRecord == null)
            return;
        EOPTypeName        eoTypeIndex;

        // Each profile type is checked: the four known types pass and any other type throws.
        if (this.actIdRecord.getLastExtObjectIndex() >= 0) {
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

    
    void setFinalGuiSignals(PeigReturnCode status){
        // The message comes from statusPeig through getPeigMessage, not from the status argument,
        // which only picks the branch.
        PeigCoreMessageCode peigMessage = getPeigMessage();
        char [] mySpid = null;
        boolean isOrange = false;
        // spid is used when set, otherwise secSpid.
        if(spid != null){  //todo: osetrit  SecSpid
            mySpid = spid;
        }
        if(mySpid == null){
            mySpid = getSecSpid();
        }

        // For an OK status, the orange flag comes from idBuffer when it has a spid, else from
        // actIdRecord, else from the secondary record.
        if(status == PeigReturnCode.PEIG_RC_OK){
            //OK or Anoucement
            if(idBuffer.getSpid() != null){
                isOrange = PeigCoreMath.isUidOrange(idBuffer.getSecurityProfile());
            }
            else {
                if (actIdRecord != null){
                    isOrange = PeigCoreMath.isUidOrange(actIdRecord.getSecurityProfile());  //todo: null??
                }
                else {
                    isOrange = PeigCoreMath.isUidOrange(getActSecIdRecord().getSecurityProfile());
                }
            }
            //call w - siganl tvpt
            if(getPeigCore().getInputType() != PeigInputType.PEIG_INP_TYPE_INTERNAL_BROWSER){  //todo: external, rcs
                // The GUI is signalled only when the input type is not the internal browser.
                getPeigCore().getIO().finishAuthnectication(
                        peigMessage, 
                        isOrange,
                        mySpid,  //spid
                        getPeigCore().getGuiControl(),  //todo: gui control
                        index
                );
            }
        }
        else{
            if(getPeigCore().getInputType() != PeigInputType.PEIG_INP_TYPE_INTERNAL_BROWSER){  //todo: external, rcs
                // For a non-OK status the orange flag is false.
                getPeigCore().getIO().finishAuthnectication(
                        peigMessage, 
                        false,    //todo isOrange must be set
                        mySpid,  //spid
                        getPeigCore().getGuiControl(),  //todo: gui control
                        index
                );
            }
       }
    }

    
    /** this is used in wation loop and answer from user has been asked.
     *  
     */
    public void resetAsked(){
        // The next isRefused asks the user again.
        this.asked = false;
        this.oldStatus = 0;
    }

    
    public void setAsked(){
        // oldStatus 1 makes the next isRefused accept without asking, unless the store is in
        // standby mode.
        this.asked = true;
        this.oldStatus = 1;
    }

    
    public boolean isAsked(){
        return asked;
    }

    public PeigCore getPeigCore() {
        return peigCore;
    }  

    public void setStatusPeig(PeigReturnCode statusPeig) {
        this.statusPeig = statusPeig;
    }

    public PeigReturnCode getStatusPeig() {
        if(statusPeig == null){
            return PeigReturnCode.PEIG_RC_UNKNOWN;
        }
        return statusPeig;
    }

    public PeigCoreMessageCode getPeigMessage() {
        PeigCoreMessageCode status = convertPeigMessage(statusPeig);
        if(status == null){   //todo:
            return PeigCoreMessageCode.KO;
        }
        return status;
    }

    
    /** this is fuction to map return code to message code for tvpt.
     * @param status return code from sinature or from PEIG
     * @return null for null status, otherwise the message code
     */ 
    public static PeigCoreMessageCode convertPeigMessage(PeigReturnCode status){
        
        // A null status maps to null, which getPeigMessage turns into KO.
        if(status == null){
            return null;
        }
        
        // Only the cases above the long KO group return other codes; every other status, listed or
        // not, returns KO. Example: PEIG_RC_SCE gives SECONDARY_COMMUNICATION_ERROR, while
        // PEIG_RC_FAD gives KO.
        switch(status){
            case PEIG_RC_OK:{
                return PeigCoreMessageCode.OK;
            }
            case PEIG_RC_ERR:   //general error
            case PEIG_RC_KO:{    //KO
                return PeigCoreMessageCode.KO;
            }
            case PEIG_RC_USP:{
                return PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER;
            }
            case PEIG_RC_NAU:{ //neaccepted by user
                return PeigCoreMessageCode.NOT_ACCPTED_BY_USER;
            }    
            case PEIG_RC_UI:{  //unknown id (user or service), in case ID workflow
                return PeigCoreMessageCode.UNVALID_ID;
            }
            case AIM_RC_LI:{  //locked id
                return PeigCoreMessageCode.LOCKED_ID;
            }    
            case AIM_RC_PTO:{   //proces timeout
                return PeigCoreMessageCode.PROCESS_TIMEOUT;
            }
            case PEIG_RC_NTE:{  //in PRS PI send it to secondary PEIG message delivery
                return PeigCoreMessageCode.NETWORK_ERROR;
            }    
            
            case PEIG_RC_SUV:   //secondary unknown verificator:
            case PEIG_RC_SPE:{   //secondary peig communication erro
                return PeigCoreMessageCode.SECONDARY_PEIG_ERROR;
            }    

            case PEIG_RC_DR:{   //duplicit replica
                return PeigCoreMessageCode.DUPLICATE_REPLICA;
            }
            
            // PEIG_RC_EOP and PEIG_RC_URM share one message.
            case PEIG_RC_EOP:    //not aok on server (prs) because of homeaim norwork
            case PEIG_RC_URM:{    //in PRS PI send it to secondary PEIG according to communication replica
                //example 1. user decided to use global replica and 
                // PRS returns not aok because of homeaim is in local mode 
                // 2. user and srs js in local replica mode and PRS returns 
                // secondary communication required 
                return PeigCoreMessageCode.UNSUPPORTED_REPLICA_MODE;
            }    
            case PEIG_RC_RHE: {  //replica home aim error
                return PeigCoreMessageCode.REPLICA_HOMEAIM_ERROR;
            }    
            case PEIG_RC_GRR:{   //global replica required
                return PeigCoreMessageCode.GLOBAL_REPLICA_REQUIRED;
            }    
            case PEIG_RC_DGR:{     //duplicit identity global replica required
                return PeigCoreMessageCode.DUPLICIT_IDENTITY_GLOBAL_REPLICA_REQUIRED;
            }
            
            case PEIG_RC_UTR:{   //untrsuted replica in actico profile
                return PeigCoreMessageCode.UNTRUSTED_REPLICA;
            }    
            case PEIG_RC_REV:{     // revocation verification issue
                return PeigCoreMessageCode.REPLICA_VERIFICATION;
            }    

            case AIM_RC_MET:{    //enter meetingroom timeout
                return PeigCoreMessageCode.MEETING_ROOM_ENTER_TIMEOUT;
            }    
            case AIM_RC_MCT:{
                return PeigCoreMessageCode.MEETING_ROOM_CONFIRM_TIMEOUT;
            }    
            
            case PEIG_RC_USSP:{  //Unknown Secondary Service Provi
                return PeigCoreMessageCode.UNKNOWN_SECONDARY_SERVICE_PROVIDER;
            }                
            case PEIG_RC_SCE: {  // secondary communication error
                return PeigCoreMessageCode.SECONDARY_COMMUNICATION_ERROR;
            }    
            case AIM_RC_UMR: {  //unknown Meeting Room
                return PeigCoreMessageCode.UNKNOWN_MEETING_ROOM;
            }
            case AIM_RC_CMR: {  //closed meeting room
                return PeigCoreMessageCode.CLOSED_MEETING_ROOM;
            }
            case AIM_RC_DMR:{  //duplicit meeting room      
                return PeigCoreMessageCode.DUPLICIT_MEETING_ROOM;
            }                  
            
            case   AIM_RC_CTO: {
                return PeigCoreMessageCode.COMMUNICATION_TIME_OUT;
            }                  
            
            case PEIG_RC_DI: {   //duplicitIndentiy
                return PeigCoreMessageCode.DUPLICIT_IDENTITY;
            }
            case AIM_RC_UU:{     //unknown duser
                return PeigCoreMessageCode.UNKNOWN_USER;
            }    
            case PEIG_RC_MI:{   // user identity is missing
                return PeigCoreMessageCode.MISSING_IDENTITY;
            }
            // This group and the default both return KO, so moving a code between them changes
            // nothing.
            case PEIG_RC_UV:  //unknown Verificator, 
            case PEIG_RC_UPR: //unknown PRS
            case PEIG_RC_CR:  //certificate revocation
            case PEIG_RC_VI:  //verification issue = sol cant be determined          
            case PEIG_RC_NEO: //not enough oxygen
            case PEIG_RC_UOP://unknown operation
            case PEIG_RC_NER:   //not enough result
                           
            case PEIG_RC_NU:   // unknown (sxSpid), can not be UserId becaouse of spid is not used
            case PEIG_RC_NTD:
            case PEIG_RC_LFM:    
            case PEIG_RC_BLR:  //bolck retrun from cmd6
            case PEIG_RC_COR:    
            case PEIG_RC_WFC:    
            case PEIG_RC_DLV:  
            case PEIG_RC_NAP:  
            case PEIG_RC_CNS:          
            case AIM_RC_UUS: 
            case AIM_RC_UTL:     
            case AIM_RC_DLN:     
            case AIM_RC_UCC:   
            case AIM_RC_NOP:  
            case AIM_RC_STO:   
            case AIM_RC_UIL:
            case AIM_RC_ILM:   
            case AIM_RC_ISE:     
            case AIM_RC_NSA:   
            case AIM_RC_PNP:  
            case AIM_RC_NS:
            case AIM_RC_MRC:   
            case PEIG_RC_AU:           
            case AIM_RC_MRR:    
            case AIM_RC_SLP:     
            case AIM_RC_DLQ:   
            case AIM_RC_PIS:   
            case AIM_RC_BKA:
            case AIM_RC_SLP_TLS:   
            case AIM_RC_DLQ_TLS:    
            case AIM_RC_WAIT_FOR_BINDING_KEY_TLS:
            case AIM_RC_BIM:    
            case AIM_RC_BEE:    
            case AIM_RC_UBM:   
            case AIM_RC_MAD:  
            case AIM_RC_BTO:  
            case AIM_RC_PCD:  
            case AIM_RC_ADM:  
            case AIM_RC_AAF:  
            case AIM_RC_PAF:  
            case AIM_RC_ACI:  
            case PEIG_RC_LLF:    
            case PEIG_RC_ULF:
            case PEIG_RC_SLS:    
            case PEIG_RC_ALF:   
            case PEIG_RC_ULT: 
            case PEIG_RC_DLI:    
            case PEIG_RC_NLF:    
            case PEIG_RC_ICF:  
            case AIM_RC_HCM:    
            case AIM_RC_HCD:  
            case PEIG_RC_OPV:    
            case PEIG_RC_USF:      
            case PEIG_RC_BLS:   //(CWA profile HCD contains revocation so user id is locked)  
            case PEIG_RC_LRD:  
            case PEIG_RC_WLF:
            case PEIG_RC_DBI:    //DUPLIT Billing ID
            case PEIG_RC_DAI:
            case PEIG_RC_UFO:
            case AIM_RC_ASE:  
            case AIM_RC_RSE:    
            case PEIG_RC_REP:    
            case PEIG_RC_IDP:    
            case PEIG_RC_NIL:      
            case PEIG_RC_LCI:
            case PEIG_RC_FAD:
            case AIM_RC_HAR:
            case PEIG_RC_PIR:
            case PEIG_CC_CLOSE_PEIG:
            case PEIG_CC_SEND_VIA_CMD:
            case PEIG_CC_OPEN_URL:
            case PEIG_CC_BACK_TO_QR:
            case PEIG_CC_BACK_TO_CALLER:
            case PEIG_CC_CALL_PEIG_GUI:
            case PEIG_CC_OPEN_INTERNAL_BROWSER:
            case PEIG_CC_OPEN_INTERNAL_SECURED_BROWSER:
            case AIM_RC_ORM:
            case AIM_RC_ORE:
            case AIM_RC_PNE:
            case AIM_RC_PNM:
            case AIM_RC_PNR:
            case AIM_RC_IFF:
            case PEIG_RC_DSV:
            case PEIG_RC_FLS:  
            case PEIG_RC_NOL:  
            case AIM_RC_RIM:   
            case AIM_RC_RBE:
            case PEIG_RC_NBR:
            case AIM_RC_DLQ_CERT:   //we can sent undelt marker (i dont now the destination id)         
            case AIM_RC_DLQ_CERT0:    
            case AIM_RC_DLQ_CERT2:    
            case AIM_RC_DLQ_CERT3:    
            case PEIG_RC_PNA:    
                
            case PEIG_RC_RHM:   //replica homeaim error
            case AIM_RC_NFM:
            case AIM_RC_SPM:            
            case PEIG_RC_RLI:   //revocation list empty tvpt, revocation erro - app    
            case PEIG_RC_RSF:{ //revoaction signature failed in app
                return PeigCoreMessageCode.KO;
            }                
            default:{   //KO, automapping
                return PeigCoreMessageCode.KO;
            }
        }
    }

    
    PeigCoreAuthMethod4 getAuthMethod4(){
        return authMethod4;
    }

    
    public PeigCoreExObject0 getExtObject0(){
        return extObject0;
    }

    
    PeigCoreExObject1 getExtObject1(){
        return extObject1;
    }   

    
    byte[] getrKey2(){
        return rKey2;
    }

    void setExObjectIndex(int exObjectIndex) {  //todo: debug
        this.exObjectIndex = exObjectIndex;
    }    

    int getExObjectIndex() {  //todo: temporary, pokud se neklade na foru - pouze pokud je zapoceno zpracovani - tak se da
        return exObjectIndex;
    } 

    ExtObjectType getExObject() {
        return exObject;
    }

    void setNewExtObject(boolean isNewExtObject) {
        this.isNewExtObject = isNewExtObject;
    }

    boolean isNewExtObject() {
        return isNewExtObject;
    }

    void setoMethod(PeigObjectMethod oMethod) {
        this.oMethod = oMethod;
    }

    
    PeigObjectMethod getoMethod() {
        return oMethod;
    }

    
    void setoType(EOPTypeName oType) {
        this.oType = oType;
    }

    
    EOPTypeName getoType() {
        return oType;
    }

    public void setActIdRecord(PeigCoreIdRecord actIdRecord) {
        this.actIdRecord = actIdRecord;
    }

    public PeigCoreIdRecord getActIdRecord() {
        return actIdRecord;
    }

    public PeigCoreIdRecord getActSecIdRecord() {
        return actSecIdRecord;
    }

    public PeigCoreIdRecord getIdBuffer() {
        return idBuffer;
    }

    private void setInpSecProf(PeigCoreSecurityProfile insp) {
        inputSecProf = insp;
    }

    PeigCoreSecurityProfile getInpSecProf() {
        return inputSecProf;
    }

    
    private void setOutputSecProf(
            PeigCoreSecurityProfile outputSecProf
    ) {
        this.outputSecProf = outputSecProf;
    }

    
    PeigCoreSecurityProfile getOutputSecProf(){
        return outputSecProf;
    }

    
    void setSpid(char[] spid) {
        // A copy is stored, so later changes to the caller's array do not change spid; getSpid
        // returns the stored array itself.
        this.spid = Arrays.clone(spid);
    }

    public char[] getSpid() {
        return spid;
    }    

    public char[] getSpidLf() {
        // spid takes precedence over secSpid, and the result is null when neither is set.
        if(spid != null){
            return spid;
        }
        if(secSpid != null){
            return secSpid;
        } 
        return null;
    }    

    public char[] getSecSpid() {
        return secSpid;
    }

    void setWaitingControl(
            PeigCoreWaitControlRecord waitingControl
    ) {
        this.waitingControl = waitingControl;
    }

    PeigCoreWaitControlRecord getWaitingControl() {
        return waitingControl;
    }    

    void setAokPosponedExtObject(
            EOPTypeName oType,
            PeigObjectMethod oMethod
            
    ){
        // The flag is set even when the pair is already present.
        aokPosponedExtObject = true;
        
        // A pair already in the lists is not added again; the same type with another method counts
        // as a new pair.
        if(aokPosponedExtObjectType.size() > 0){
            for(int i = 0; i< aokPosponedExtObjectType.size(); i++){
                if(aokPosponedExtObjectType.get(i) == oType){
                    if(aokPosponedExtObjectMethod.get(i) == oMethod){
                        //tahle dvojice uz je
                        return;
                    }
                }
            }
        }
        // Both lists grow together, keeping entry i of each as one pair.
        aokPosponedExtObjectType.add(oType);
        aokPosponedExtObjectMethod.add(oMethod);        
    }

    
    void resetAokPosponedExtObject(
            EOPTypeName oType,
            PeigObjectMethod oMethod
            
    ){        
        if(aokPosponedExtObjectType.size() > 0){
            // Scans from the end so that removing an entry does not shift the entries still to
            // check; every matching pair is removed from both lists at the same index.
            for(int i= aokPosponedExtObjectType.size()-1; i>=0; i--){
                if(aokPosponedExtObjectType.get(i) == oType){
                    if(aokPosponedExtObjectMethod.get(i) == oMethod){
                        //tahle dvojice je resetovana
                        aokPosponedExtObjectType.remove(i);
                        aokPosponedExtObjectMethod.remove(i);
                    }
                }
            }
        }   
        // The flag is cleared only when no pair remains.
        if(aokPosponedExtObjectType.size() <= 0){
            aokPosponedExtObject = false;
        }
    }         

    
    public void addInputAuthVector(PeigCoreAuthVector vector){
        // Null items are ignored.
        if(vector != null){
            inputAuthVector.add(vector);
        }
    }

    
    public void cleanInputAuthVector(){
        // A new list replaces the old one, so a list obtained earlier from getInputAuthVector
        // keeps its items.
        inputAuthVector =  new ArrayList();
    }

    List<PeigCoreAuthVector> getInputAuthVector() {
        return inputAuthVector;
    }

    
    void setPrimarySessionKey(byte[] primarySessionKey){
        // Stores a copy; the off-line reference methods derive their secret from the stored key.
        this.primarySessionKey = Arrays.clone(primarySessionKey);
    }

    public byte[] getPrimarySessionKey(){
        return this.primarySessionKey;
    }

    public void setPeigCommunication(boolean peigCommunication) {
        this.peigCommunication = peigCommunication;
    }    

    
    List<PeigCoreAuthVector> getReferenceAuthVector(){
        return this.referenceAuthVector;
    }

    void addReferenceAuthVector(PeigCoreAuthVector vector){
        if(vector != null){
            referenceAuthVector.add(vector);
        }
    }

    void setAuthVectorResult(List<PeigCoreAuthVectorResult> vector){
        if(vector != null){
            authVectorResult = vector;
        }
    }

    PeigCoreAuthVectorResult getAuthVectorResultItem(AuthVectorType index){
        int j=-1;
        // Returns the first result whose index equals the requested type, or null when none does.
        for(int i=0; i< authVectorResult.size(); i++){
            if(authVectorResult.get(i).getIndex() == index){
                j= i;
                break;
            }
        }
        if(j<0){
            return null;
        }
        return authVectorResult.get(j);
    }

    
    public void setActionOutputRecord(PeigCoreActionRecord actionRecord){
        // Clears the list in place and leaves only the given record.
        actionOutputRecord.clear();
        this.actionOutputRecord.add(actionRecord);
    }

    
    public void setAllActionOutputRecords(List<PeigCoreActionRecord> actionRecord){
            // Stores the caller's list itself, so the clear methods later empty that same list.
            this.actionOutputRecord = actionRecord;
    }

    
    public void addActionOutputRecord(PeigCoreActionRecord actionRecord){
        // A clear-empty record is not added.
        if(!actionRecord.isClearEmpty()){
            this.actionOutputRecord.add(actionRecord);
        }
    }

    public PeigCoreActionRecord getActionOutputRecord(){
        // An empty list gets a new record stored at index 0, so writes to the returned record
        // reach the output list.
        if(actionOutputRecord.isEmpty()){
            PeigCoreActionRecord item = new PeigCoreActionRecord();
            actionOutputRecord.add(item);
            return item;
        }
        return actionOutputRecord.get(0);
    }

    
    public List<PeigCoreActionRecord> getAllActionOutputRecords(){
        return this.actionOutputRecord;
    }

    
    public void setActionInputRecord(PeigCoreActionRecord actionRecord){
        // Clears the input list in place and leaves only the given record.
        actionInputRecord.clear();
        actionInputRecord.add(actionRecord);
    }    

        
    public void setAllActionInputRecords(List<PeigCoreActionRecord> actionRecord){
        this.actionInputRecord = actionRecord;
    }    

    
    public PeigCoreActionRecord getActionInputRecord(){
        // An empty list returns a new record that is not stored, so writes to it are lost, but the
        // result is never null.
        if(this.actionInputRecord.isEmpty()){
            return new PeigCoreActionRecord();
        }
        return actionInputRecord.get(0);
    }    

    public List<PeigCoreActionRecord> getAllActionInputRecords(){
        return this.actionInputRecord;
    }    

    
    public List<PeigCoreActionRecord> getAllSecActionInputRecords(){
        return this.secActionInputRecord;
    }    

    
    public void setOutputEncryptedParameters(List<PeigCoreExObjectEncryptedMethodParameter> encryptedParameters){
        // Stores the caller's list itself.
        this.actionOutputEncryptedParameters = encryptedParameters;
    }

    List<PeigCoreExObjectEncryptedMethodParameter> getOutputEncryptedParameters(){
        return this.actionOutputEncryptedParameters;
    }

    public boolean isOutputEncryptedEmpty(){
        return actionOutputEncryptedParameters.isEmpty();
    }

    
    List<PeigCoreExObjectEncryptedMethodParameter> getInputEncryptedParameters(){
        return this.actionInputEncryptedParameters;       
    }

    
    public boolean isInputEncryptedEmpty(){
        if(actionInputEncryptedParameters.isEmpty()){
            return true;
        }
        if(actionInputEncryptedParameters.size() == 0){
            return true;
        }
        
        return false;
    }

    
    public void setInputEncryptedParameters(List<PeigCoreExObjectEncryptedMethodParameter> encryptedParameters){
        this.actionInputEncryptedParameters = encryptedParameters;
    }

      
    void cleanActionParameters(){
        // Clears the four lists in place rather than replacing them, so callers that hold these
        // lists see them emptied. secActionInputRecord and the input auth vector are left as they
        // are.
        if(this.actionOutputRecord != null){
            this.actionOutputRecord.clear();
        }
        if(this.actionInputRecord != null){
            this.actionInputRecord.clear();
        }
        if(this.actionInputEncryptedParameters != null){
            this.actionInputEncryptedParameters.clear();
        }
        if(this.actionOutputEncryptedParameters != null){
            this.actionOutputEncryptedParameters.clear();
        }
    }

    
    void cleanOutputActionRecord(){
        // Same effect as cleanInitActionOutputRecords: it empties the output records in place.
        if(this.actionOutputRecord != null){
            this.actionOutputRecord.clear();
        }
    }

    void cleanInitActionOutputRecords(){
        if(this.actionOutputRecord != null){
            this.actionOutputRecord.clear();
        }
    }

    
    public List<char[]> getSxSpid(){
        return sxSpid;
    }

    
    public void addSxSpid(char[] sxSpid){
        // The array is stored without a copy.
        this.sxSpid.add(sxSpid);
    }

    
    public PeigCore getSecondaryPeigCore(){
        return secondaryPeigCore;
    }

    
    void setSecondaryPeigCore(PeigCore peig){
        secondaryPeigCore = peig;
    }

    
    public PeigCore getPrimaryPeigCore(){
        return primaryPeigCore;
    }

    
    void setPrimaryPeigCore(PeigCore primaryPeigCore){
        this.primaryPeigCore = primaryPeigCore;
    }

    
    public void setMyRevocation(boolean isMyRevocation){
        this.isMyRevocation = isMyRevocation;
    }

    /**
     *
     *
     * Off line
     *
     **/
    public void newOffLineAuthReference (PeigCoreIdRecord actIdRecord, byte[] in) throws Exception{

        // Does nothing below output version 6.
        if (getPeigCore().getOutVersion() < 6){
            return;
        }

        // The off-line parameters come from the record's type 0 POM_INIT object.
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
        PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);
        // Exactly one reference is built.
        int offLineCheckVectorSize = 1;

        // The buffer is cleared first, so the new reference replaces any earlier one.
        actIdRecord.getOffLineBuffer().clear();

        for (int i = 0; i < offLineCheckVectorSize; i++) {


            // The secret derived from primarySessionKey is encrypted with the input key material
            // and OFFLINE_INIT.
            byte[] cryptMess = PeigCoreMath.getLocalEncryptMessage(PeigCoreMath.doOffLineInitSecret(primarySessionKey, exObjectProfile),
                    in,
                    exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                    exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                    exObjectProfile.getOffLineReferenceCodingName(),
                    OFFLINE_INIT);

            PeigCoreAuthVector item = new PeigCoreAuthVector();
            item.setAuthValue(cryptMess);
            item.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH);
            item.setSecondaryIndex(i);
            actIdRecord.getOffLineBuffer().add(item);
        }

        // Output record 0 is flagged so that the new reference is announced.
        getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_SET_NEW_OFF_LINE_REFERENCE);
    }

    public void prepareOffLineAuthReference (PeigCoreIdRecord actIdRecord, byte[] in) throws Exception{

        if (getPeigCore().getOutVersion() < 6){
            return;
        }

        byte[] enRef;
        byte[] decryptMess;
        // The type 0 POM_INIT object supplies the off-line parameters.
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
        PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);

        //existuje OffLine reference
        if (!actIdRecord.getOffLineBuffer().isEmpty()) {

            enRef = null;
            // The first entry of type OFF_LINE_AUTH is used; an entry of the NEW type is passed
            // over.
            for (PeigCoreAuthVector item : actIdRecord.getOffLineBuffer()) {
                if (item.getType() == AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH) {
                    enRef = Arrays.clone(item.getAuthValue());
                    break;
                }
            }

            try {
                decryptMess = PeigCoreMath.getLocalDecryptMessage(
                        enRef, in,
                        exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                        exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                        exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                        exObjectProfile.getOffLineReferenceCodingName(),
                        OFFLINE_INIT);
            } catch (Exception e) {
                // A failed decryption yields a spare value of key length / 8 bytes in place of the
                // reference.
                decryptMess = PeigCoreMath.getSpareLocalDecryptMessage(exObjectProfile.getOffLineLocalEncryptionKeyLength() / 8);
            }

            PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
            inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH);
            inputAuthItem.setAuthValue(decryptMess);
            // The decrypted or spare value goes into the input auth vector with index 0.
            inputAuthItem.setSecondaryIndex(0);

            addInputAuthVector(inputAuthItem);

        } else {
            //zkontrolujeme, jestli uzivatel disponuje OffLIne parametry

            if (xObjectIndex < 0) {
                //Uzivatel nedisponuje parametry pro OffLine kompetence
                return;
            }

            // Without an off-line HMAC algorithm on the object there is nothing to build.
            if (actIdRecord.getExtObjectProfile(xObjectIndex).getOffLineReferenceHmacAlgorithmName() == null) {
                //Uzivatel nedisponuje parametry pro OffLine kompetence
                return;
            }

            int offLineCheckVectorSize = 1;

            actIdRecord.getOffLineBuffer().clear();

            for (int i = 0; i < offLineCheckVectorSize; i++) {


                byte[] cryptMess = PeigCoreMath.getLocalEncryptMessage(PeigCoreMath.doOffLineInitSecret(primarySessionKey, exObjectProfile),
                        in,
                        exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                        exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                        exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                        exObjectProfile.getOffLineReferenceCodingName(),
                        OFFLINE_INIT);

                PeigCoreAuthVector item = new PeigCoreAuthVector();
                item.setAuthValue(cryptMess);
                // The new reference is marked NEW until confirmOffLineAuthReference turns it into
                // OFF_LINE_AUTH or confirmOffLineAuthReferenceFailure removes it.
                item.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_NEW_OFF_LINE_AUTH);
                item.setSecondaryIndex(i);
                actIdRecord.getOffLineBuffer().add(item);
            }

            // Output record 0 is flagged as carrying a new off-line reference.
            getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_SET_NEW_OFF_LINE_REFERENCE);
        }
    }

    public void confirmOffLineAuthReference (PeigCoreIdRecord actIdRecord) throws Exception{

        if (getPeigCore().getOutVersion() < 6){
            return;
        }

        // Every NEW entry becomes a regular off-line entry.
        for (PeigCoreAuthVector item : actIdRecord.getOffLineBuffer()) {
            if (item.getType() == AuthVectorType.AUTH_VECTOR_ITEM_CORE_NEW_OFF_LINE_AUTH) {
                item.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH);
            }
        }
    }

    public void confirmOffLineAuthReferenceFailure (PeigCoreIdRecord actIdRecord) throws Exception{

        if (getPeigCore().getOutVersion() < 6){
            return;
        }

        // Only the first NEW entry is removed, and the method returns right after.
        for (int i = 0; i < actIdRecord.getOffLineBuffer().size(); i++) {
            if (actIdRecord.getOffLineBuffer().get(i).getType() == AuthVectorType.AUTH_VECTOR_ITEM_CORE_NEW_OFF_LINE_AUTH){
                actIdRecord.getOffLineBuffer().remove(i);
                return;
            }
        }
    }

    /**
     *
     *
     * Replica factor
     *
     **/
    private boolean isReplicaDuplicity() throws Exception {

        // The checks run in order. Without PEIG encryption, or with a home AIM, there is no
        // duplicity. A local secondary PEIG replica returns true. Otherwise the result is whether
        // this spid is a personal factor.
        if (!localFactorMain.isPeigEncryption()) {
            return false;
        }

        if (localFactorMain.isHomeAim()) {
            return false;
        }

        if (localFactorMain.getReplicaType() == ReplicaType.REPLICA_TYPE_LOCAL_SECONDARY_PEIG) {
            return true;
        }

        return localFactorMain.isPersonalFactor(spid);

    }

    public PeigReturnCode getLfReferenceStatus() {
        return lfReferenceStatus;
    }

    public void setLfReferenceStatus(PeigReturnCode lfReferenceStatus) {
        this.lfReferenceStatus = lfReferenceStatus;
    }

    private void addPeigSwVersionName (){
        // Adds the current PEIG version to output record 0, creating that record if needed.
        getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_PEIG_SW_VERSION, PeigCoreConstants.PEIG_CURRENT_VERSION);
    }

    private void readAimSwVersionName (){

        // The first input record with POMP_AIM_SW_VERSION sets the value. Without one,
        // aimSwVersion keeps its previous value, which is 0 at the start.
        for (PeigCoreActionRecord item : getAllActionInputRecords()) {
            if (item != null) {
                if (item.isActionParameter(PeigObjectParameter.POMP_AIM_SW_VERSION)) {
                    aimSwVersion = item.getIntegerActionParameter(PeigObjectParameter.POMP_AIM_SW_VERSION);
                    return;
                }
            }
        }
    }

    private void readSecondaryPeigReturnName (){

        // The first record that carries the name sets it on the core.
        for (PeigCoreActionRecord item : getAllActionInputRecords()) {
            if (item != null ){
                if (item.isActionParameter(PeigObjectParameter.POMP_SECONDARY_PEIG_RETURN_NAME)){
                    getPeigCore().setSecondaryPeigReturnName(item.getCharActionParameter(PeigObjectParameter.POMP_SECONDARY_PEIG_RETURN_NAME));
                    return;
                }
            }
        }
    }

    private void confirmSwUpgrade (PeigCoreIdRecord actIdRecord){

        boolean isHwCheckUpgrade = false;
        int upgradedVersion = 0;

        // All input records are scanned. For the version, the last record that carries it wins;
        // any record with the HW confirmation sets the flag.
        for (PeigCoreActionRecord item : getAllActionInputRecords()) {

            if (item != null) {
                if (item.isActionParameter(PeigObjectParameter.POMP_AIM_SW_VERSION_UPGRADE_CONFIRMATION)) {
                    upgradedVersion = item.getIntegerActionParameter(PeigObjectParameter.POMP_AIM_SW_VERSION_UPGRADE_CONFIRMATION);
                }

                if (item.isActionParameter(PeigObjectParameter.POMP_AIM_HW_CHECK_REFERENCE_UPGRADE_CONFIRMATION)) {
                    isHwCheckUpgrade = true;
                }
            }
        }

        // isSwUpgradeAcceptable decides from the record's version, the confirmed version (0 when
        // none) and aimSwVersion.
        if (PeigCoreMath.isSwUpgradeAcceptable(actIdRecord.getSwVersion(), upgradedVersion, aimSwVersion)) {

            actIdRecord.setSwVersion(upgradedVersion);

            // HW check buffer entry 0 takes the encrypted reference prepared in
            // prepareHwCheckReferenceUpgrade, but only with the HW confirmation and a non-empty
            // buffer.
            if (isHwCheckUpgrade && !actIdRecord.getHwCheckBuffer().isEmpty()) {
                actIdRecord.getHwCheckBuffer().get(0).setAuthValue(newEncryptedHwCheckReference);
            }
        }
    }

    void prepareRfVerification(PeigCoreIdRecord actIdRecord) throws Exception {

        // Integer.MIN_VALUE marks a missing value at each lookup. Without a replica factor, or
        // without a provider entry for this spid, nothing is prepared.
        int replicaFactor = localFactorMain.getReplicaFactorIndex();

        if (replicaFactor == Integer.MIN_VALUE) {
            //neexistuje Replica factor
            return;
        }

        int provider = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecordIndexBySpid(actIdRecord.getSpid(),
                AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR);

        if (provider == Integer.MIN_VALUE) {
            //isme Providerem Replica faktoru?
            return;
        }

        int referenceId = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecord(provider).getReferenceId();
        int revokedId = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecord(provider).getRevokedRfId();
        byte[] replicaFactorValue = Arrays.clone(localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecord(provider).getReferenceAuthValue());

        // A current reference id with a value is verified against and then changes the RF
        // reference. Without a current id but with a revoked id, the revoked factor is verified
        // with the same value. Any other combination throws.
        if (referenceId != Integer.MIN_VALUE && replicaFactorValue != null) {
            localFactorMain.prepareLfVerification(this, AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR, replicaFactorValue, referenceId);
            localFactorMain.getUtils().doRfReferenceChange(actIdRecord, this);
        } else if (referenceId == Integer.MIN_VALUE && revokedId != Integer.MIN_VALUE) {
            localFactorMain.prepareLfVerification(this, AuthVectorType.AUTH_VECTOR_ITEM_REVOKED_REPLICA_FACTOR, replicaFactorValue, revokedId);
        } else {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    void prepareRfInit() {

        // Adds the revoked RF id for this spid to output record 0 when the replica factor, a
        // provider entry and a revoked id all exist; a MIN_VALUE at any step ends the method
        // without change.
        int replicaFactor = localFactorMain.getReplicaFactorIndex();

        if (replicaFactor == Integer.MIN_VALUE) {
            //neexistuje Replica factor
            return;
        }

        int provider = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecordIndexBySpid(spid,
                AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR);

        if (provider == Integer.MIN_VALUE) {
            //isme Providerem Replica faktoru?
            return;
        }

        int revokedId = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecord(provider).getRevokedRfId();

        if (revokedId == Integer.MIN_VALUE) {
            return;
        }

        getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_SYNC_RF_REVOKED_REFERENCE_ID, revokedId);
    }

    /**
     *
     *
     * Secret values K and Pk
     *
     **/
    byte[] getValueK() {
        return valueK;
    }

    void setValueK(byte[] valueK) {
        this.valueK = Arrays.clone(valueK);
    }

    byte[] getValuePK() {
        return valuePK;
    }

    void setValuePK(byte[] valuePK) {
        this.valuePK = Arrays.clone(valuePK);
    }

    /**
     *
     *
     * Aim
     *
     **/
    public boolean isEnforcedDelete (){
        return isEnforcedDelete;
    }

    public void setEnforcedDelete(boolean isEnforcedDelete) {
        this.isEnforcedDelete = isEnforcedDelete;
    }

    public boolean isClearingUpdate() {
        return isClearingUpdate;
    }

    public PeigCoreExObject3 getExtObject3 (){
        return extObject3;
    }

    public PeigLocalFactorMain getLocalFactorMain() {
        return localFactorMain;
    }

    boolean isSecondaryUpdate() {
        return isSecondaryUpdate;
    }

    void setSecondaryUpdate(boolean isSecondaryUpdate) {
        this.isSecondaryUpdate = isSecondaryUpdate;
    }

    public String getHomeAimGuiUrl() {
        // The GUI URL is held by localFactorMain, not by this engine.
        return localFactorMain.getMyHomeAimGuiUrl();
    }

    void setHomeAimGuiUrl(String url) {
        localFactorMain.setMyHomeAimGuiUrl(url);
    }

    void setNewHomeAimGuiUrl(String url){
        // Stores the URL as the new home AIM GUI URL, apart from the current one that
        // setHomeAimGuiUrl sets.
        localFactorMain.setNewMyHomeAimGuiUrl(url);
    }

    public boolean isPrimaryErrorTransfer() {
        return isPrimaryErrorTransfer;
    }

    public void setPrimaryErrorTransfer(boolean isPrimaryErrorTransfer) {
        this.isPrimaryErrorTransfer = isPrimaryErrorTransfer;
    }

    void setReplicaIdentityLinkInit(boolean replicaIdentityLinkInit) {
        this.replicaIdentityLinkInit = replicaIdentityLinkInit;
    }

    boolean isRevokedRf (){
        return revokedRf;
    }

    public void setRevokedRf (boolean revokedRf){
        this.revokedRf = revokedRf;
    }

    void setReplicaDelete(boolean isReplicaDelete) {
        this.isReplicaDelete = isReplicaDelete;
    }

    public boolean isReplicaRfSync() {
        return isReplicaRfSync;
    }

    public void setReplicaRfSync(boolean isReplicaRfSync) {
        this.isReplicaRfSync = isReplicaRfSync;
    }

    APTypeName getMethodIndex() {
        return methodIndex;
    }

    /**
     *
     *
     * Home AIM
     *
     **/
    public char[] getHomeAimSpid() {
        return homeAimSpid;
    }

    public void setHomeAimSpid(char[] homeAimSpid) {
        this.homeAimSpid = Arrays.clone(homeAimSpid);
    }

    public String getHomeAimUrl() {
        return homeAimUrl;
    }

    public void setHomeAimUrl(String homeAimUrl) {
        this.homeAimUrl = homeAimUrl;
    }
}
