package com.dralenia.peig_core;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.exception.UnsupportedOperationException;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.Xu2RType;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;

import java.util.ArrayList;
import java.util.List;

/** Wraps access to the PEIG memory to find the required objects 
 * and calls methods on the appropriate objects. 
 * 
 */
public class PeigCoreEngine {
	
	/**
	 * Passed to every verifyLocalFactorWithInit1 and recoverLocalFactorWithInit1 call in xu2.
	 */
	boolean resetMultiUse = true;
	
    private PeigCoreIdRecord 	actIdRecord = new PeigCoreIdRecord();
	/**
	 * Used as the second argument of every findRecord lookup in xu2.
	 */
	private 	int 							index;
	private 	char[] 							spid;
	private 	char[] 							exoName;
	private 	PeigReturnCode 					statusPeig;
	
	private final	PeigCore				 	peigCore;
	private final	PeigCoreExObject0 			extObject0;
	private final	PeigCoreExObject1 			extObject1;
	private final	PeigCoreExObject2Example 	extObjectExample;
	private final	PeigCoreExObject3 			extObject3;
	
	private PeigObjectMethod			oMethod	= PeigObjectMethod.POM_UNKNOWN;   
	private EOPTypeName					oType 	= EOPTypeName.EOP_TYPE_UNKNOWN;   
	private APTypeName					methodIndex 	= APTypeName.AP_UNKNOWN;   
	private List<PeigCoreActionRecord> 	actionInputRecord = new ArrayList<PeigCoreActionRecord>();	
	
	PeigLocalFactorMain localFactorMain;		
	
	
	/** The XU2 routines provide identity verification for the PEIG. 
	 * It searches for the record of the PEIG in the PEIG memory. 
	 */
    ADUCIDrequest xu2(ADUCIDresponse r3Response, boolean isAnticopy) throws Exception 
    {
    	// Status starts as OK on every call because later steps only compare against OK or NEO. A
    	// value left from an earlier call would end this one early.
    	this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);

		ADUCIDrequest r3Request = new ADUCIDrequest();
    	Xu2RType xu2r = new Xu2RType();
    	
    	cleanActionParameters();
    	
    	char[] mySpid = PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getXu2().getSpId());
    	
	    	setActIdRecord(peigCore.getMemory().findRecord(mySpid, index));
	    	
    		// A missing record and a record with an empty CYID are both reported as PEIG_RC_USP,
    		// with only the status in the reply.
    		if ((actIdRecord == null) || (actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)) {
    			this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
    			
    			xu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
    			r3Request.setXu2R(xu2r);
    			return r3Request;
    		}
    		
    		// A record that exists but is not ON is reported as AIM_RC_LI, again with only the
    		// status.
    		if (actIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON) {
    			this.setStatusPeig(PeigReturnCode.AIM_RC_LI);
    		
    			xu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
    			r3Request.setXu2R(xu2r);
    			return r3Request;
    		}
    	
    		
			// Compares the engine's spid field with the record found by the SP id taken from the
			// response.
			if (!PeigCoreMath.isSpidEqual(spid, actIdRecord.getSpid())) {
				throw new UnsupportedOperationException("PEIG Core - unsupported feature ");				
			}

    		// now we have an access to the Id Record
    	
    		if (isAnticopy) {
        		// Binding is prepared before xu2check and before the auth method is chosen, so it
        		// also happens when an unsupported method index throws later.
        		prepareBinding(actIdRecord);
    		}
    	
	    	// Only the AP_4_UKP, AP_5_UKP2 and AP_6_UKP3 methods are handled; any other index
	    	// throws after the record checks.
	    	switch (methodIndex) {
	    	case AP_4_UKP:
	    	case AP_5_UKP2:
	    	case AP_6_UKP3:
	    			
	    		getAuthMethod4().xu2check(actIdRecord, r3Response, isAnticopy); // we have to first verify if the response is correct
	    			
	    		// Objects are updated only once xu2check has returned without an exception.
	    		doUpdateAllObjects(actIdRecord, null, true, true);
	    		this.readAimSwVersionName();

	    		ADUCIDrequest r3sRequest = new ADUCIDrequest();
	    		
	    		PeigReturnCode lfStatus = this.extObject0.doSheduledLfVerification(this.actIdRecord, this);
	    		// A failed scheduled local factor check ends the call only when the current method
	    		// is POM_VERIFY_LF; PEIG_RC_ALF counts as success. In that case the auth method's
	    		// reply is returned with the failure status and no action record is processed.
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
	    			
	    		// Starts non-null so the SMS proofing step after the loop has a record even when
	    		// no action record ran. Otherwise it holds the last record the loop looked up.
	    		PeigCoreIdRecord actObjectIdRecord = new PeigCoreIdRecord();
	    			
				// find external objects for the actIdRecord and update them according to the actionInputRecord
				if (this.getActionInputRecord() != null) { // we have action records to perform
					// These locals shadow the oType and oMethod fields. The field oType is set
					// only from record 0, and the switch after the loop reads the field, not the
					// last record's type.
					EOPTypeName oType = EOPTypeName.EOP_TYPE_UNKNOWN;
					PeigObjectMethod oMethod = PeigObjectMethod.POM_UNKNOWN;
					
					for (int i = 0; i < this.getAllActionInputRecords().size(); i++) {
						if (this.getAllActionInputRecords().get(i).isActionParameter(PeigObjectParameter.PO_PAR_OBJECT_NAME)) {
							// Every record that names an object must name exoName, or the whole
							// call fails.
							if (!PeigCoreMath.isExObjectNameEqual(exoName, this.getAllActionInputRecords().get(i).getObjectName())) {
								throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
							}
						}
						
						if (this.getAllActionInputRecords().get(i).isActionParameter(PeigObjectParameter.PO_PAR_OBJECT_TYPE)) {
							oType = this.getAllActionInputRecords().get(i).getObjectType();	
							if (i == 0) {
								this.oType = oType;
							}
						} else {
							// Type goes back to unknown for each record without a type parameter,
							// so one record's type never carries into the next.
							oType = EOPTypeName.EOP_TYPE_UNKNOWN;
						}
						
						// Record 0 runs the method already held in this.oMethod and never the
						// action stored in that record; later records use their own action.
						if (i == 0) {
							oMethod = this.oMethod;
						} else {
							oMethod = this.getAllActionInputRecords().get(i).getAction();
						}
						
						if (this.getAllActionInputRecords().get(i).isActionParameter(PeigObjectParameter.PO_PAR_OBJECT_OWNER_NAME)) {
							char[] objectOwner = this.getAllActionInputRecords().get(i).getObjectOwnerName();
							// An owner name looks the record up by that owner; otherwise the
							// search uses exoName, type and method under the SP id from the
							// response.
							actObjectIdRecord = peigCore.getMemory().findRecord(objectOwner, index);
						} else {
							actObjectIdRecord = findExtObjectRecord(exoName, oType, oMethod, mySpid);
						}
				
						// The stored index is used both to find the type and by
						// canMethodBeExecuted.
						setExObjectIndex(PeigCoreMath.findExtObject(exoName, oType, oMethod, actObjectIdRecord));
												
						if ((oType == EOPTypeName.EOP_TYPE_UNKNOWN) && (actObjectIdRecord != null)) {
							// findExtObject returning Integer.MAX_VALUE is mapped to
							// EOP_TYPE_0_PEIG_MGMT instead of being used as a profile index, so
							// getExtObjectProfile is never called with that value.
							if (getExObjectIndex() == Integer.MAX_VALUE) {
								oType = EOPTypeName.EOP_TYPE_0_PEIG_MGMT;
							} else {
								oType = PeigCoreMath.getExtObjectType(actObjectIdRecord.getExtObjectProfile(getExObjectIndex()));	
							}
							
						}
						
						// The new-object flag is cleared for each record before dispatch.
						this. setNewExtObject(false);
						boolean isSynchronization = false;
						
						// With no object record, synchronization methods are only flagged and
						// never dispatched here. POM_INIT on a known type falls back to the
						// identity record itself. Anything else sets NEO. The two synchronization
						// lists differ: only the typed list has POM_SYNCHRONIZE_REVOKED_LF and
						// POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM, and only the unknown-type list
						// has EOM_SYNCHRONIZE_DELETED_LF.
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
									if (i > 0) { // only for records after the first one
										this.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);	
									}
									break;
								}
	
								break;
								
							case IDO_TYPE_LOCAL_FACTOR_SYNCHRO:
							case IDO_TYPE_LOCAL_FACTOR_LINK:
							case IDO_TYPE_XOBJECT_PARAMS:
								isSynchronization = true;
								break;
									
							case EOP_TYPE_0_PEIG_MGMT:            // this object contains commands for PEIG itself
							case EOP_TYPE_1_CRYPTO:               // this object contains cryptography
							case EOP_TYPE_2_TEMPLATE:             // this object contains templates of other objects
							case EOP_TYPE_3_BROWSER_CONTROL:      // this object contains browser control
				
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
									
								case POM_INIT:
									actObjectIdRecord = actIdRecord;
									break;
									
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
							
							// Dispatch needs a status other than PEIG_RC_NEO, no synchronization
							// flag and a found record. statusPeig is not reset between records, so
							// once NEO is set every later record is skipped. PEIG_RC_NER does not
							// stop later records.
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
										
									// Nothing is done in the loop; the replica link runs after the
									// loop on the identity record.
									case POM_REPLICA_IDENTITY_LINK:
										break;
										
									case POM_PEIG_LOCAL_LINK:
										this.extObject0.getLocalLink().primaryLocalLink1(actObjectIdRecord, this, false);
										break;
									
									case POM_SMS_PROOFING:
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										this.extObject0.doSmsProofing1(actObjectIdRecord, this);
										break;
										
									case POM_INIT:
										this.extObject0.verifyLocalFactorWithInit1(actObjectIdRecord, this, resetMultiUse); 
										break;

									case POM_VERIFY_LF:
									case POM_VERIFY_MESSAGE:
										// From output version 8 both methods verify with init and
										// resetMultiUse. Older versions verify as POM_VERIFY_LF
										// even for POM_VERIFY_MESSAGE.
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
										this.extObject0.enableLocalInput(actObjectIdRecord, this);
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
									
										
									default:		
										throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
										
									}
										
									break;
									
								default:
									throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
								}
							} else {
	
								// The loop goes on after a refusal; the NER status makes xu2
								// return early once the loop ends.
								this.setStatusPeig(PeigReturnCode.PEIG_RC_NER);
							}
						}
					}
				}
				
				// An error found in the loop returns a fresh Xu2RType carrying only the status,
				// without calling the auth method's xu2.
				if (statusPeig != PeigReturnCode.PEIG_RC_OK) {	
					xu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
					r3sRequest.setXu2R(xu2r);
					return r3sRequest;
				}

	    		// The action checked here comes from getActionInputRecord(), not from the loop.
	    		if (!actionInputRecord.isEmpty() && 
	    			(this.getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK)) {
	    			this.extObject0.replicaIdentityLink(actIdRecord, this, false);
	    		}
				
				// A local factor confirmation, if there is one, is added as an output record
				// before the version-dependent outputs.
				PeigCoreActionRecord lfConfirmation = this.localFactorMain.getLfConfirmation();
				if (lfConfirmation != null) {
					this.addActionOutputRecord(lfConfirmation); 
				}

				// Output version 6 and later also carry the local check result, the push
				// notification token and the PEIG software version name.
				if (getPeigCore().getOutVersion() >= 6) {
					
					this.prepareLocalCheckResult();
					
					this.preparePushNotificationToken();
					
					this.addPeigSwVersionName();					
				}
				
				switch (methodIndex) {
				case AP_4_UKP:
				case AP_5_UKP2:
				case AP_6_UKP3:

				xu2r = getAuthMethod4().xu2(actIdRecord, r3Response, this.oMethod);
				
				// Switches on the field set from record 0, so SMS proofing step 2 runs only when
				// the first record asked for it.
				switch (this.oType) { 
				case EOP_TYPE_UNKNOWN:
				case EOP_TYPE_1_CRYPTO:               // this object contains cryptography
				case EOP_TYPE_2_TEMPLATE:             // this object contains templates of other objects
				case EOP_TYPE_3_BROWSER_CONTROL:      // this object contains browser control
					break;
					
				case EOP_TYPE_0_PEIG_MGMT:            // this object contains commands for PEIG itself

					switch (this.oMethod) {
					
					case POM_SMS_PROOFING:
						// Runs only after the auth method's xu2 above, and uses the SMS binding
						// result from the auth vector.
						this.extObject0.doSmsProofing2(actObjectIdRecord, this, this.getAuthMethod4().getAuthVectorResult(AuthVectorType.AUTH_VECTOR_ITEM_SMS_BINDING));
						break;
						
					default:
						break;
					}					
					break;
					
				default:
					throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
				}
				
				// Checked again after SMS proofing step 2; the reply then keeps the auth method's
				// xu2r with the status overwritten.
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

}
