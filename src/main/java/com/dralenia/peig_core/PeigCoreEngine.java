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

import java.util.ArrayList;
import java.util.List;

public class PeigCoreEngine {

	static final byte[] HWCHECK_INIT = "hahah".getBytes();
	static final byte[] OFFLINE_INIT = "offLine".getBytes();
	private PeigCoreSecurityProfile inputSecProf;
	private PeigCoreSecurityProfile nextSecProf;
	private PeigCoreSecurityProfile outputSecProf;
	private PeigCoreIdRecord idBuffer = new PeigCoreIdRecord();
	private PeigCoreIdRecord actIdRecord = new PeigCoreIdRecord();
	private PeigCoreIdRecord actSecIdRecord = new PeigCoreIdRecord();
	private char[] spid;
	private char[] secSpid;
	private PeigReturnCode statusPeig;
	private char[] exoName;
	private final ADUCIDrequest r3RefuseRequest = new ADUCIDrequest();
	private int index;
	private boolean peigCommunication = false;
	private final PeigCore peigCore;
	private PeigCore secondaryPeigCore;
	private PeigCore primaryPeigCore = null;
	/* auth. methods protocols */
	private final PeigCoreAuthMethod4 authMethod4;
	/*
	 * external objects
	 */
	private final PeigCoreExObject0 extObject0;
	private final PeigCoreExObject1 extObject1;
	private final PeigCoreExObject2Example extObjectExample;
	private final PeigCoreExObject3 extObject3;
	private byte[] rKey2;
	private int exObjectIndex = -1;
	private boolean asked = false;
	private int oldStatus;
	private PeigObjectMethod oMethod = PeigObjectMethod.POM_UNKNOWN;
	private EOPTypeName oType = EOPTypeName.EOP_TYPE_UNKNOWN;
	private final ExtObjectType exObject = new ExtObjectType();
	private boolean isNewExtObject = false;
	private boolean aokPosponedExtObject = false;
	private List<EOPTypeName> aokPosponedExtObjectType = new ArrayList<>();
	private List<PeigObjectMethod> aokPosponedExtObjectMethod = new ArrayList<>();
	private APTypeName methodIndex = APTypeName.AP_UNKNOWN;
	private PeigCoreWaitControlRecord waitingControl;
	private boolean firstAttempt = true;
	private final List<PeigCoreAuthVector> referenceAuthVector = new ArrayList<>();
	private List<PeigCoreAuthVectorResult> authVectorResult = new ArrayList<>();
	private List<PeigCoreAuthVector> inputAuthVector = new ArrayList<>();
	private byte[] primarySessionKey = null;
	/* main action value */
	private List<PeigCoreActionRecord> actionOutputRecord = new ArrayList<>();
	private List<PeigCoreActionRecord> actionInputRecord = new ArrayList<>();
	private List<PeigCoreActionRecord> secActionInputRecord = new ArrayList<>();
	private List<PeigCoreExObjectEncryptedMethodParameter> actionInputEncryptedParameters = new ArrayList<>();
	private List<PeigCoreExObjectEncryptedMethodParameter> actionOutputEncryptedParameters = new ArrayList<>();
	/* PEIG local factor */
	PeigLocalFactorMain localFactorMain;
	/* SX identifier */
	private List<char[]> sxSpid = new ArrayList<>();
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
	private int aimSwVersion = 0;
	/*
	 * replication
	 */
	private byte[] newEncryptedHwCheckReference = null;

	private byte[] valueK = null;
	private byte[] valuePK = null;
	private boolean isEnforcedDelete = false;
	private boolean isClearingUpdate = false;
	private boolean isSecondaryUpdate = true;
	private boolean isPrimaryErrorTransfer = true;
	private boolean replicaIdentityLinkInit = false; // true - init from replica (Link Init)
	private boolean revokedRf = false;
	private boolean isReplicaDelete = false; // true - init from replica (Delete)
	private boolean isReplicaRfSync = false; // true - init from replica (Sync RF)
	boolean resetMultiUse = true;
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
		// The active record starts empty until II2 or II3 sets it.
		setActIdRecord(null);
		authMethod4 = new PeigCoreAuthMethod4(this);
		extObject0 = new PeigCoreExObject0();
		extObject1 = new PeigCoreExObject1();
		extObjectExample = new PeigCoreExObject2Example();
		extObject3 = new PeigCoreExObject3();
		peigCore = peig;
		index = i;
		asked = false;
		oldStatus = 0;
		peigCommunication = false;
		// The local factor user is found from the profile index given here.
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

		// Runs before any check or early return, so even a refused or rejected II1 leaves the PEIG
		// shared secret reset.
		this.getLocalFactorMain().resetPeigSharedSecret();

		// check input parameters
		if (firstAttempt) {
			setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIi1().getSpId()));
			// During PEIG-to-PEIG communication the profile index given at construction is kept.
			if (!peigCommunication) {
				index = this.getPeigCore().getIO().getCurrentUserProfile(spid);
			}

			this.getPeigCore().getIO().newDisplaySP(
					PeigCoreR5Convertor_ref.doPeigSpDisplayIcon(r3Response.getIi1().getDisplayIconSp()),
					PeigCoreR5Convertor_ref.doPeigSpDisplayName(r3Response.getIi1().getDisplayNameSp()), getSpid(),
					PeigCoreR5Convertor_ref.doPeigUriName(r3Response.getIi1().getHomeUrl()), index);
			this.getPeigCore().getIO().showDisplay(spid, this.getPeigCore().getGuiControl(), index);

			// A user refusal is answered with the prepared refuse request before any version
			// check.
			if (isRefused(AOType.AO_INIT)) {
				r3Request = getRefuseRequest();
				return r3Request;
			}

			if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
				setStatusPeig(PeigReturnCode.PEIG_RC_UV);
				ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
				r3Request.setIi1R(ii1r);
				return r3Request;
			}

			// check identity duplicity
			if (isDuplicityCheck) {
				if (!peigCore.getMemory().isSpidUnique(spid, index)) {
					PeigCoreIdRecord idRecord = peigCore.getMemory().findRecord(spid, index);
					// With revocation checking, an existing record always ends II1: PIR if it is
					// revoked, DI otherwise. The record's uid goes to the SP.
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
							|| (actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REMOVED)
							|| (actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED)) {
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

				// Runs only after the local SP id uniqueness check has passed. It reports DGR
				// without a uid.
				if (isReplicaDuplicity()) {
					setStatusPeig(PeigReturnCode.PEIG_RC_DGR);
					ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
					r3Request.setIi1R(ii1r);
					return r3Request;
				}

				// Cleared only when the duplicity checks ran and passed. Without a duplicity
				// check, every II1 repeats the first-attempt block and re-reads the SP id.
				firstAttempt = false;
			}
		} else {
			// Later attempts must carry the same SP id taken on the first attempt. A different id
			// aborts the exchange.
			if (Arrays.areEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIi1().getSpId()))) {
				// all right
			} else {
				throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
			}
		}

		// The SPar version is checked on every attempt, not only the first.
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

		// Starts a fresh record but carries over the external object records of an existing
		// identity for the same SP and profile.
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
			// The method must fill Ii1R. An empty reply aborts the exchange.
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
		// II2 must carry the SP id fixed in II1.
		if (PeigCoreMath.isSpidEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIi2().getSpId()))) {
			// all right
		} else {
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}

		switch (methodIndex) {
		case AP_4_UKP:
		case AP_5_UKP2:
		case AP_6_UKP3:
			// The incoming II2 is checked before any home AIM map or async object is prepared.
			getAuthMethod4().ii2check(nextSecProf, idBuffer, r3Response, "II");
			if (this.getPeigCore().getOutVersion() >= 6) {
				if (localFactorMain.isHomeAim()) {
					if (!localFactorMain.isMyHomeAim(spid)) {
						List<PeigCoreActionRecord> peigMaps = new ArrayList<>();
						// In PEIG-to-PEIG communication no home maps are fetched and the primary
						// core becomes the secondary one.
						if (peigCommunication || replicaIdentityLinkInit) {
							if (peigCommunication) {
								peigMaps = null;
								this.setSecondaryPeigCore(primaryPeigCore);
							}

							if (replicaIdentityLinkInit) {

							}
						} else {
							try {
								peigMaps = extObject0.getHomePeigMap(spid, peigCore.getAimUrl(), idBuffer, this);
								// getHomePeigMap reports soft failures through statusPeig. A
								// non-OK value ends II2 with a status-only II2R.
								if (statusPeig != PeigReturnCode.PEIG_RC_OK) {
									Ii2RType ii2r = new Ii2RType();
									ii2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
									ADUCIDrequest r3Request = new ADUCIDrequest();
									r3Request.setIi2R(ii2r);
									return r3Request;
								}
							} catch (Exception e) {
								// The exact message, including its trailing space, is what maps a
								// secondary-link failure to PEIG_RC_RSF. Changing the text on
								// either side turns it into a rethrown exception.
								if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
									statusPeig = PeigReturnCode.PEIG_RC_RSF;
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

						// Null or empty maps add nothing to the output actions.
						if ((peigMaps == null) || (peigMaps.isEmpty())) {

						} else {
							for (PeigCoreActionRecord peigMap : peigMaps) {
								actionOutputRecord.add(peigMap);
							}
						}
					}
				} else {
					// A PEIG without a home AIM writes the AIM map only when sync is requested.
					if (isHomeAimSync) {
						extObject0.writeAimMap(idBuffer, this);
					}
				}

				// 1. ASYNC
				extObject0.asyncInitMgmtObject(idBuffer, this, this.secondaryPeigCore);
				this.prepareLocalCheckResult();
				this.preparePushNotificationToken();
				this.prepareRfInit();
				this.addPeigSwVersionName();
			}
			switch (methodIndex) {
			case AP_4_UKP:
			case AP_5_UKP2:
			case AP_6_UKP3:
				ADUCIDrequest r3Request = getAuthMethod4().ii2(nextSecProf, idBuffer, r3Response, "II");
				// The active record switches to the buffer only after the II2 request is built.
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
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		// The method chosen in II1 must match the method stored in the buffered record's profile.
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
			// Key agreement must finish before aok confirms the identity.
			getAuthMethod4().ii3(nextSecProf, idBuffer, peigCore, r3Response);
			getAuthMethod4().aok(idBuffer, peigCore, r3Response);
			this.readAimSwVersionName();

			this.doInitHwReferenceUpgrade(idBuffer);

			// Replica factor and home AIM mode handling apply only from output version 10.
			if (this.getPeigCore().getOutVersion() >= 10) {
				extObject0.prepareSyncAimMap(idBuffer, this);
				this.getLocalFactorMain().getControl().createReplicaFactor(idBuffer, this, false);

				// HA activation from master part
				if (idBuffer.getSecurityProfile().getHomeAimMode() == HomeAimMode.HOME_AIM_MODE_ACTIVE) {
					// AIM GUI URL
					this.setNewHomeAimGuiUrl((idBuffer.getSecurityProfile().getHomeAimGuiUrl()));
					// activation HA
					if (!this.localFactorMain.isHomeAim()) {
						// Active mode enforces a home AIM only when none exists yet. It also flags
						// the new record so its init is marked as enforced.
						peigCore.setEnforcedHomeAim(true);
						idBuffer.setEnforcedHomeAimInitFlag(true);
					} else {
						peigCore.setEnforcedHomeAim(false);
					}
				}

				// HA deactivation from master part
				if (idBuffer.getSecurityProfile().getHomeAimMode() == HomeAimMode.HOME_AIM_MODE_PASSIVE) {
					this.setNewHomeAimGuiUrl((idBuffer.getSecurityProfile().getHomeAimGuiUrl()));
					// Passive mode always clears the enforcement.
					peigCore.setEnforcedHomeAim(false);
				}
			}

			// 1. ASYNC
			extObject0.asyncInitMgmtObject(idBuffer, this, this.secondaryPeigCore);
			if (this.getPeigCore().getOutVersion() >= 6) {
				// 2. SYNC
				extObject0.setHomeAim(idBuffer, this);
				// Maps are synced only when this SP is the home AIM and sync was requested.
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
			this.confirmSwUpgrade(idBuffer);

			if (PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getIi3().getStatusSp()) == PeigReturnCode.PEIG_RC_OK) {
				// check if the identity record already exists in PEIG Core
				PeigCoreIdRecord oldIdRecord = peigCore.getMemory().findRecord(idBuffer.getSpid(), index);
				if (oldIdRecord != null) {
					// An existing record for this SP may only be replaced when it is revoked,
					// removed, temporarily removed or EMPTY_CYID, or when revokedRf is set.
					// Otherwise adding a second live record is refused.
					if ((oldIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REVOKED)
							&& (oldIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REMOVED)
							&& (oldIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED)
							&& (oldIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)
							&& !this.isRevokedRf()) {
						throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
					} else {
						// Only the revokedRf path deletes the old record here. In the other
						// allowed states the old record stays in memory.
						if (this.isRevokedRf()) {
							oldIdRecord.deleteIdRecordOnly(localFactorMain);
						}
					}
				}

				// The record is stored only while the status is still OK, but it becomes the
				// active record either way.
				if (getStatusPeig() == PeigReturnCode.PEIG_RC_OK) {
					peigCore.getMemory().addRecord(idBuffer);
				}
				setActIdRecord(idBuffer);
			} else {
				// A failed SP status drops the temporary record, yet processing continues so
				// implicit objects and the status can still be answered.
				idBuffer.deleteTmpIdRecord(localFactorMain);
			}

			setSpid(idBuffer.getSpid());
			boolean isIi3r;
			isIi3r = false;

			// implicit objects in Init
			if (!actionInputRecord.isEmpty()) {

				// The replica identity link is handled only when the first input action asks for
				// it.
				if (this.getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK) {
					if (extObject0.replicaIdentityLink(idBuffer, this, true)) {
						isIi3r = true;
					}
				}

				// Both implicit initialisers always run. Either one can require an II3R.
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
					ADUCIDrequest r3Request = getAuthMethod4().ii3r(idBuffer, r3Response, "II");
					return r3Request;
				default:
					throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
				}
			} else {
				// A null return means no II3R is sent.
				return null;
			}
		default:
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
	}
}
