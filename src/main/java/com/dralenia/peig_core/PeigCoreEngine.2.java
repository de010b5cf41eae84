package com.dralenia.peig_core;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.Ic1RType;
import com.dralenia.iface.Ic2RType;
import com.dralenia.iface.Iu1RType;
import com.dralenia.iface.Iu2RType;
import com.dralenia.peig_core.enums.AOType;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.HomeAimMode;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the AIM-PEIG Interface Layer
 */

public class PeigCoreEngine {

	/**
	 * Holds the new identity record built in ic2 until ic3 saves or deletes it.
	 */
	private PeigCoreIdRecord idBuffer = new PeigCoreIdRecord();
	private PeigReturnCode statusPeig;
	/**
	 * Set in iu1 and the first ic1. Later steps reuse it for record lookups.
	 */
	private int index;

	private final PeigCore peigCore;

	/**
	 * Computed in ic1 and passed to the authentication method in ic2.
	 */
	private PeigCoreSecurityProfile nextSecProf;

	PeigLocalFactorMain localFactorMain;

	private PeigCoreIdRecord actIdRecord = new PeigCoreIdRecord();

	// if there is peig communication index represents System index
	private boolean peigCommunication = false; 

	private final PeigCoreExObject0 extObject0;

	/**
	 * Taken from the stored record in iu1 or ic1. Later steps compare it against the stored record
	 * again.
	 */
	private APTypeName methodIndex = APTypeName.AP_UNKNOWN;

	private boolean firstAttempt = true;

	private List<PeigCoreActionRecord> actionOutputRecord = new ArrayList<PeigCoreActionRecord>();

	/**
	 * The spid fixed in iu1 or the first ic1. Later steps require matching records to carry it.
	 */
	private char[] spid;

	private List<PeigCoreActionRecord> actionInputRecord = new ArrayList<PeigCoreActionRecord>();

	/**
	 * First step of the IU exchange. It fixes spid and index and dispatches to the authentication
	 * method.
	 */
	ADUCIDrequest iu1(ADUCIDresponse r3Response) throws Exception {
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		Iu1RType iu1r = new Iu1RType();
		this.setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIu1().getSpId()));

		if (peigCommunication) {
			// With PEIG communication the index is a system index derived from spid and the
			// current index. Otherwise it is the current user profile for spid.
			this.index = this.peigCore.getMemory().getSystemIndex(spid, index);
		} else {
			this.index = this.getPeigCore().getIO().getCurrentUserProfile(spid);
		}
		this.actIdRecord = this.peigCore.getMemory().findRecord(spid, index);
		// An empty, removed or temporarily removed record is reported as an unknown service
		// provider, the same as a missing one.
		if (actIdRecord == null || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID
				|| actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REMOVED
				|| actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
			iu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.statusPeig));
			r3Request.setIu1R(iu1r);
			return r3Request;
		}
		this.getPeigCore().getIO().showDisplay(spid, this.getPeigCore().getGuiControl(), index);

		// Refusal is checked after the display is shown and before the UID is validated.
		if (isRefused(AOType.AO_OPEN)) {

			return getRefuseRequest();
		}
		if (!PeigCoreMath.isUidValid(actIdRecord.getSecurityProfile())) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_UI);
			// Before output version 6 an invalid UID ends iu1 with PEIG_RC_UI. From version 6 on,
			// the status stays PEIG_RC_UI but processing goes on to the authentication method.
			if (this.getPeigCore().getOutVersion() < 6) {
				iu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.statusPeig));
				r3Request.setIu1R(iu1r);
				return r3Request;
			}
		}
		methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();
		switch (methodIndex) {
		case AP_4_UKP:
		case AP_5_UKP2:
		case AP_6_UKP3:
			r3Request = this.getAuthMethod4().iu1(actIdRecord);
			// A result without Iu1R falls through to default and ends in the exception.
			if (r3Request.getIu1R() != null)
				break;
		default:
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		return r3Request;
	}

	/**
	 * Completes the IU exchange for the record that iu1 selected.
	 */
	ADUCIDrequest iu2(ADUCIDresponse r3Response) throws Exception {
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		Iu2RType iu2r = new Iu2RType();
		// The record is looked up by the response's spid but with the index kept from iu1. The
		// spid test below then requires that spid to equal the one iu1 stored.
		this.setActIdRecord(this.peigCore.getMemory().findRecord(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIu2().getSpId()), index));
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
					if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {
						// - The selected authentication method is different from
						// the previously used
						throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
					} else {
						// r3Request is cleared so that only the authentication method's response
						// can be returned.
						r3Request = null;
						if (this.getPeigCore().getOutVersion() >= 6) {
							this.prepareLocalCheckResult();
							this.preparePushNotificationToken();
							this.addPeigSwVersionName();
						}
						switch (methodIndex) {
						case AP_4_UKP:
						case AP_5_UKP2:
						case AP_6_UKP3:

							this.getAuthMethod4().iu2check(actIdRecord, r3Response, "IU");

							this.doUpdateAllObjects(actIdRecord, null, true, true);

							// read the AIM SW version
							this.readAimSwVersionName();
							// Only the action returned by getActionInputRecord is tested for a
							// replica identity link.
							if (!actionInputRecord.isEmpty()) {
								if (this.getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK) {
									this.extObject0.replicaIdentityLink(actIdRecord, this, false);
								}
							}

							// - scheduled local factor verification
							PeigReturnCode lfStatus = this.extObject0.doSheduledLfVerification(actIdRecord, this);
							// A failed scheduled local factor check only sets the status. iu2
							// still builds and returns the response.
							if (lfStatus != PeigReturnCode.PEIG_RC_OK) {
								this.setStatusPeig(lfStatus);
							}

							switch (methodIndex) {
							case AP_4_UKP:
							case AP_5_UKP2:
							case AP_6_UKP3:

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

	/**
	 * Validates the interface and security parameter versions, then selects the method and
	 * prepares the next security profile.
	 */
	ADUCIDrequest ic1(ADUCIDresponse r3Response) throws Exception {
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		Ic1RType ic1r = new Ic1RType();
		if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_UV);
			ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIc1R(ic1r);
			return r3Request;
		}
		// Only the first ic1 call fixes spid and index and shows the display. Later calls must
		// carry the same spid or end in the exception. The shown code never sets firstAttempt back
		// to true.
		if (firstAttempt) {
			this.setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc1().getSpId()));

			if (peigCommunication) {
				this.index = this.peigCore.getMemory().getSystemIndex(spid, index);
			} else {
				this.index = this.getPeigCore().getIO().getCurrentUserProfile(spid);
			}
			this.getPeigCore().getIO().showDisplay(spid, this.getPeigCore().getGuiControl(), index);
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
			this.setInpSecProf(PeigCoreR5Convertor_ref.doPeigSecurityProfile(r3Response.getIc1().getSParn(), this.getPeigCore().getOutVersion()));
		}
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
			this.getPeigCore().getIO().displayEmergencyWarning(PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER);
			this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
			ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIc1R(ic1r);
			return r3Request;
		}

		if (isRefused(AOType.AO_CHANGE)) {

			return getRefuseRequest();
		}
		if (!PeigCoreMath.isUidValid(actIdRecord.getSecurityProfile())) {
			this.setStatusPeig(PeigReturnCode.PEIG_RC_UI);
			ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
			r3Request.setIc1R(ic1r);
			return r3Request;
		}
		// The output profile comes from the local security profile limited to the newly selected
		// method. nextSecProf combines it with the incoming profile and is kept for ic2.
		this.setOutputSecProf(PeigCoreMath.getSecurityParametersLocalControl(localFactorMain.getLocalSecurityProfile(), newMethodIndex));
		this.nextSecProf = PeigCoreMath.getFinalSecurityParameters(newMethodIndex, this.getInpSecProf(), this.getOutputSecProf());

		// methodIndex follows the stored record's profile, not newMethodIndex. ic2 and ic3 require
		// the stored profile to still report this same method.
		this.methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();
		switch (methodIndex) {
		case AP_4_UKP:
		case AP_5_UKP2:
		case AP_6_UKP3:
			r3Request = this.getAuthMethod4().ic1(actIdRecord, this.getOutputSecProf(), this.nextSecProf);
			// A result without Ic1R falls through to default and ends in the exception.
			if (r3Request.getIc1R() != null)
				break;
		default:
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
		return r3Request;
	}

	/**
	 * Verifies the change through ic2check and builds the new record in idBuffer.
	 */
	ADUCIDrequest ic2(ADUCIDresponse r3Response) throws Exception {
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		Ic2RType ic2r = new Ic2RType();
		this.setActIdRecord(this.peigCore.getMemory().findRecord(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc2().getSpId()), index));
		if ((actIdRecord != null) && (actIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)) {

			if (actIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON) {
				this.setStatusPeig(PeigReturnCode.AIM_RC_LI);
				ic2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
				r3Request.setIc2R(ic2r);
				return r3Request;

			} else {

				// - change the displayed service provider
				if (PeigCoreMath.isSpidEqual(spid, actIdRecord.getSpid())) {
					this.getPeigCore()
							.getIO()
							.changeDisplaySP(
									PeigCoreR5Convertor_ref.doPeigSpDisplayIcon(r3Response.getIc2().getDisplayIconSp()),
									PeigCoreR5Convertor_ref.doPeigSpDisplayName(r3Response.getIc2().getDisplayNameSp()),
									PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc2().getSpId()),
									PeigCoreR5Convertor_ref.doPeigUriName(r3Response.getIc2().getHomeUrl()), this.index);

					// A fresh record replaces idBuffer for every ic2. ic2check and ic2 fill it,
					// and ic3 either saves it over actIdRecord or deletes it.
					this.idBuffer = this.idBuffer.newIdRecord();
					if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {
						// - The selected authentication method is different from
						// the previously used
						throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
					} else {
						// PEIG_RC_ERR stays the status only if no case below assigns the ic2check
						// result.
						this.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
						switch (methodIndex) {
						case AP_4_UKP:
						case AP_5_UKP2:
						case AP_6_UKP3:
							this.setStatusPeig(this.getAuthMethod4().ic2check(actIdRecord, idBuffer, this.nextSecProf, r3Response,
									"IC"));
							// Any result of ic2check other than OK ends ic2 in the exception,
							// before any objects are updated.
							if (this.statusPeig != PeigReturnCode.PEIG_RC_OK) {
								throw new com.dralenia.exception.UnsupportedOperationException(
										"PEIG Core - unsupported feature ");
							}
							this.doUpdateAllObjects(actIdRecord, null, true, true);

							if (this.getPeigCore().getOutVersion() >= 6) {
								// Home AIM requested by the AIM: read the PEIG map from the own Home AIM

								if (r3Response.getIc2().getStatusSp() != null) {
									// The own Home AIM map is read only when the AIM returned
									// AIM_RC_HAR, this PEIG has a Home AIM, and that Home AIM is
									// not this spid.
									if ((PeigCoreR5Convertor_ref.doPeigStatusPEIG(r3Response.getIc2().getStatusSp()) == PeigReturnCode.AIM_RC_HAR)
											&& localFactorMain.isHomeAim() && !localFactorMain.isMyHomeAim(spid)) {

										List<PeigCoreActionRecord> peigMaps = new ArrayList<PeigCoreActionRecord>();
										
										try {
											peigMaps = this.extObject0.getHomePeigMap(spid, peigCore.getAimUrl(),
													actIdRecord, this);
											// statusPeig was OK after the ic2check test, and only
											// getHomePeigMap runs in between, with this engine
											// passed in. A status other than OK here therefore
											// ends ic2 with that status and returns no PEIG map.
											if (statusPeig != PeigReturnCode.PEIG_RC_OK) {

												ic2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
												r3Request.setIc2R(ic2r);
												return r3Request;
											}

										} catch (Exception e) {
											// The exception is matched by its exact message text,
											// including the trailing space, and only that one
											// becomes PEIG_RC_SCE in the response. Any other
											// exception is rethrown unchanged.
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

										// A null or empty map list adds nothing to
										// actionOutputRecord.
										if (peigMaps != null && !peigMaps.isEmpty()) {

											for (PeigCoreActionRecord peigMap : peigMaps) {
												actionOutputRecord.add(peigMap);
											}

										}
									}
								}
								this.addPeigSwVersionName();
							}

							if (!actionInputRecord.isEmpty()) {
								if (this.getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK) {
									this.extObject0.replicaIdentityLink(actIdRecord, this, false);
								}
							}

							this.prepareBinding(actIdRecord);

							r3Request = null;

							switch (methodIndex) {
							case AP_4_UKP:
							case AP_5_UKP2:
							case AP_6_UKP3:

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


	/**
	 * Saves idBuffer over the current record only when the SP status is OK. Otherwise it returns
	 * PEIG_RC_CR and deletes the temporary record.
	 */
	ADUCIDrequest ic3(ADUCIDresponse r3Response) throws Exception {
		this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		ADUCIDrequest r3Request = null;

		this.setActIdRecord(this.peigCore.getMemory().findRecord(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIc3().getSpId()), index));
		// The mismatch checks delete the temporary record in idBuffer before throwing, so no
		// unsaved temporary record is left behind.
		if (actIdRecord == null) {
			// delete the temporary identity record
			this.idBuffer.deleteTmpIdRecord(localFactorMain);
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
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
		this.prepareLocalCheckResult();
		this.preparePushNotificationToken();
		if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {
			// - The selected authentication method is different from the
			// previously used
			throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");

		} else {
			switch (methodIndex) {
			case AP_4_UKP:
			case AP_5_UKP2:
			case AP_6_UKP3:
				r3Request = this.getAuthMethod4().ic3(actIdRecord, this.statusPeig, r3Response);
				// read the AIM SW version
				this.readAimSwVersionName();
				this.confirmSwUpgrade(actIdRecord);

				// Local factor, offline support and the HW check reference are written into
				// idBuffer before it may be saved below.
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
				// Home AIM mode handling applies only from output version 10. Older versions keep
				// the enforced flag unchanged.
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

}
