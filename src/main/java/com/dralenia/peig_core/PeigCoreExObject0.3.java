package com.dralenia.peig_core;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorIndex;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

public class PeigCoreExObject0 {

    protected boolean isPersonalFactor = false;

    protected boolean isComfortFactor = false;

    private boolean isIlinkInitLF = false;

    private PeigReturnCode secondaryLfStatus = PeigReturnCode.PEIG_RC_UNKNOWN;

    protected PeigCoreExObject0LocalLink localLink;

    private PeigCoreIdRecord remoteIdRecord;
    /**
     * Replicates the identity link of actIdRecord to every remote aim given in
     * POMP_REPLICA_REMOTE_AIM parameters, using a fresh PeigCore that becomes the secondary core
     * on success. It returns false, without throwing, when either core is already in secondary aim
     * communication, on a secondary communication error (status PEIG_RC_SCE), or when an exchange
     * ends with a non-OK status. It throws when no remote aim is given.
     */
    boolean replicaIdentityLink(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isClean) throws Exception {
        // replication control
        boolean isSecAimComm = false;
        if (engine.getPeigCore() != null) {
            isSecAimComm = engine.getPeigCore().isSecondaryAimCommunication();
        }
        // A core already talking to a secondary aim must not start another replication, so nesting
        // is refused before any engine state is touched.
        if (isSecAimComm == true) {
            return false;
        }
        isSecAimComm = false;
        if (engine.getSecondaryPeigCore() != null) {
            isSecAimComm = engine.getSecondaryPeigCore().isSecondaryAimCommunication();
        }
        if (isSecAimComm == true) {
            return false;
        }
        // initialize some variables
        if (isClean == true) {
            engine.cleanInputAuthVector();
            engine.cleanOutputActionRecord();
        }
        List<PeigCoreAimIdRecord> remoteAims = new ArrayList<>();
        if ((engine.getActionInputRecord() != null) && (engine.getActionInputRecord().isClearEmpty() == false)
                && (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM) == true)) {
            List<PeigCoreActionParameter> replicaAimsParam = engine.getActionInputRecord().getParameters(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM);
            for (PeigCoreActionParameter item : replicaAimsParam) {
                PeigCoreAimIdRecord remoteAim = new PeigCoreAimIdRecord();
                remoteAim.setSpid(item.getCharParameterValue());
                // An aim known in memory for this index is linked by SPID alone. An unknown aim
                // also needs its URL, taken from the secondary char value of each parameter with
                // the same SPID.
                if (engine.getPeigCore().getMemory().findRecord(remoteAim.getSpid(), engine.getIndex()) != null) {
                    // the aim is actual
                    remoteAims.add(remoteAim);
                } else {
                    // only aim URL identification is available and no Home Aim is yet inititated
                    for (PeigCoreActionParameter rItem : replicaAimsParam) {
                        PeigCoreAimIdRecord replicaAim = new PeigCoreAimIdRecord();
                        replicaAim.setSpid(rItem.getCharParameterValue());
                        replicaAim.setAimUrl(new String(rItem.getCharParameterSecondaryValue()));
                        if (Arrays.areEqual(remoteAim.getSpid(), replicaAim.getSpid()) == true) {
                            remoteAims.add(replicaAim);
                        }
                    }
                }
            }
        }
        // Covers both a missing parameter and an absent or empty input record.
        if (remoteAims.isEmpty()) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        PeigCore peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(), engine.getPeigCore().getR5Sender());
        PeigCoreActionRecord returnParam = new PeigCoreActionRecord();
        returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        returnParam.setAction(PeigObjectMethod.POM_REPLICA_IDENTITY_LINK);
        // The target aim SPID is always the first record of the sync list, and home PEIG maps
        // fetched for foreign links are appended after it.
        returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, actIdRecord.getSpid());
        List<PeigCoreActionRecord> sync = new ArrayList<>();
        sync.add(returnParam);
        peig.getEngine().setoType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        peig.getEngine().setoMethod(PeigObjectMethod.POM_REPLICA_IDENTITY_LINK);
        for (PeigCoreAimIdRecord theAim : remoteAims) {
            remoteIdRecord = engine.getPeigCore().getMemory().findRecord(theAim.getSpid(), engine.getIndex());
            // Secondary SPIDs collected so far are copied into the new engine before each
            // exchange. The SPID it ends with is added back to the caller's engine afterwards.
            for (char[] item : engine.getSxSpid()) {
                peig.getEngine().addSxSpid(item);
            }
            try {
                // No memory record means a foreign link. The home PEIG map must then be fetched
                // and sent with mode 2 and replica init set, while a known aim is contacted with
                // mode 0 at its stored URL.
                if (remoteIdRecord == null) {
                    // foreign link
                    List<PeigCoreActionRecord> peigMaps = new ArrayList<>();
                    try {
                        peigMaps = getHomePeigMap(theAim.getSpid(), theAim.getAimUrl(), actIdRecord, engine);
                        // This checks the caller's engine status as left by getHomePeigMap.
                        if (engine.getStatusPeig() != PeigReturnCode.PEIG_RC_OK) {
                            engine.setStatusPeig(peig.getEngine().getStatusPeig());
                            return false;
                        }
                    } catch (Exception e) {
                        // The secondary communication error is recognised only by its exact
                        // message text, trailing space included, and any other exception
                        // propagates.
                        if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
                            engine.setStatusPeig(PeigReturnCode.PEIG_RC_SCE);
                            return false;
                        } else {
                            throw e;
                        }
                    }
                    for (PeigCoreActionRecord peigMap : peigMaps) {
                        sync.add(peigMap);
                    }
                    // put replica identity linkd init to new aim
                    peig.getEngine().setReplicaIdentityLinkInit(true);
                    // exchange Peig Maps
                    peig.secondaryAimCommunication(peig.getEngine(), theAim.getAimUrl(), theAim.getSpid(), sync, 2, true, false, false);
                } else {
                    peig.secondaryAimCommunication(peig.getEngine(), remoteIdRecord.getAimUrl(), remoteIdRecord.getSpid(), sync, 0, true, false, false);
                }
            } catch (Exception e) {
                if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
                    engine.setStatusPeig(PeigReturnCode.PEIG_RC_SCE);
                    return false;
                } else {
                    throw e;
                }
            }
            // This runs before the status check, so the secondary SPID is kept even when the
            // exchange failed.
            engine.addSxSpid(peig.getEngine().getSecSpid());
            if (peig.getEngine().getStatusPeig() != PeigReturnCode.PEIG_RC_OK) {
                engine.setStatusPeig(peig.getEngine().getStatusPeig());
                return false;
            }
            /*
             * fill the action output (return of synchronizeMaps)
             * save remote Aim Data
             */
            PeigCoreActionRecord remoteAimRecords = new PeigCoreActionRecord();
            // Only four parameter kinds of each POM_SYNCHRONIZE_UPDATE_PEIG_MAP record are copied
            // into new parameters, giving one output record per aim. If no such record arrives, an
            // output record with neither action nor parameters is still added.
            for (PeigCoreActionRecord record : peig.getEngine().getAllActionInputRecords()) {
                if (record.getAction() == PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP) {
                    /*
                     * synchronized remote aim data
                     */
                    remoteAimRecords.setAction(PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP);
                    List<PeigCoreActionParameter> parameters = record.getParameters();
                    for (int i = 0; i < parameters.size(); i++) {
                        if ((parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_REFERENCE_AIM_SPID)
                                || (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_IL_PID)
                                || (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_USER_REFERENCE_ID)
                                || (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_SIGNATURE)) {
                            PeigCoreActionParameter parameter = new PeigCoreActionParameter();
                            parameter.setParameterName(parameters.get(i).getParameterName());
                            parameter.setByteParameterValue(parameters.get(i).getByteParameterValue());
                            parameter.setByteParameterSecondaryValue(parameters.get(i).getByteParameterSecondaryValue());
                            parameter.setCharParameterValue(parameters.get(i).getCharParameterValue());
                            parameter.setCharParameterSecondaryValue(parameters.get(i).getCharParameterSecondaryValue());
                            remoteAimRecords.addParameter(parameter);
                        }
                    }
                }
            }
            // return action output paremters
            engine.addActionOutputRecord(remoteAimRecords);
        }
        // The new core is registered only after all aims succeed. Any early false return leaves
        // the previous secondary core in place.
        engine.setSecondaryPeigCore(peig);
        return true;
    }
    /**
     * Secondary Identity Link to remote aim
     * @param engine
     * @param isVerifyLf
     * @throws Exception 
     */
    void secondaryLink(PeigCoreEngine engine, boolean isVerifyLf) throws Exception {
        // search for POM_INIT
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, engine.getActSecIdRecord());
        // findExtObject returns Integer.MAX_VALUE when nothing matches. A PEIG management object
        // is then added and the lookup repeated.
        if (xObjectIndex == Integer.MAX_VALUE) {
            // no POM_INIT yet, add this EOP
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            engine.getActSecIdRecord().addExObjectRecord(extData, extProf);
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, engine.getActSecIdRecord());
        }
        engine.getLocalFactorMain().getUpdate().updateLf(engine.getActSecIdRecord(), engine, engine.getActSecIdRecord().getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
        // The multiuse buffer is cleared first, then each enabled factor is verified and its index
        // marked for multiuse. When both flags are set, secondaryLfStatus keeps the comfort factor
        // result.
        if (isVerifyLf == true) {
            // remove from local factor buffer values regarding previous use
            engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();
            // verify local factor
            secondaryLfStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
            if (isPersonalFactor == true) {
                secondaryLfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(engine.getActSecIdRecord(), engine, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, true, false);
                PeigLocalFactorIndex lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getActSecIdRecord().getSpid());
                // Integer.MIN_VALUE means no local factor index exists. The buffer is then left
                // alone, but the factor parameter is still added to the output.
                if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                    engine.getLocalFactorMain().setLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                }
                engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR);
            }
            if (isComfortFactor == true) {
                secondaryLfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(engine.getActSecIdRecord(), engine, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, true, false);
                PeigLocalFactorIndex lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_COMFORT_FACTOR, engine.getActSecIdRecord().getSpid());
                if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                    // if comfort factor substitutes Personal factor, push it to the same place in local factor buffer else push it to the Comfort factor index in the local factor buffer
                    if (engine.getLocalFactorMain().getUtils().isPersonalFactorSubstitutesComfortFactor() == true) {
                        engine.getLocalFactorMain().setLocalFactorBufferMultiuse(engine.getLocalFactorMain().getPersonalFactorIndex());
                    } else {
                        engine.getLocalFactorMain().setLocalFactorBufferMultiuse(engine.getLocalFactorMain().getComfortFactorIndex());
                    }
                }
                engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_USE_COMFORT_FACTOR);
            }
        }
    }
    /**
     * Ends the Identity link process
     * @param actIdRecord
     * @param engine
     * @param r3Response
     * @throws Exception 
     */
    void identityLinkEnd(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, ADUCIDresponse r3Response) throws Exception {
        // Final verification uses the remote record found by the last replication, which is null
        // after a foreign link.
        finishVerifyLocalFactor(actIdRecord, engine, remoteIdRecord, null, PeigObjectParameter.POMP_NONE);
        // Only a response carrying AOK stops waiting and sets status OK; otherwise the status is
        // left unchanged.
        if (r3Response.getAok() != null) {
            // put PEIG in final status
            if (engine.getWaitingControl() != null) {
                engine.getWaitingControl().setWaitingRequest(false);
            }
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        }
    }
    /**
     * Does nothing once the identity link local factor init flag is set, and throws when the
     * active record has no POM_VERIFY_LF object. On a secondary error no factor is verified and
     * the local factor status is reported as PEIG_RC_NTD.
     */
    private void verifyIdentityLinkLocalFactor(PeigCoreEngine engine, boolean isSecondaryError) throws Exception {
        if (isIlinkInitLF() == true) {
            // already initialized
            return;
        }
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, engine.getActIdRecord());
        if (xObjectIndex == Integer.MAX_VALUE) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        } else {
            if (isSecondaryError == false) {
                PeigReturnCode status = PeigReturnCode.PEIG_RC_UNKNOWN;
                if (isPersonalFactor == true) {
                    status = engine.getLocalFactorMain().getControl().verifyLocalFactor(engine.getActIdRecord(), engine, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, true, false);
                }
                if (isComfortFactor == true) {
                    status = engine.getLocalFactorMain().getControl().verifyLocalFactor(engine.getActIdRecord(), engine, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, true, false);
                }
                // PEIG_RC_UNKNOWN remains only when neither factor is enabled, and then no status
                // parameter is written.
                if (status != PeigReturnCode.PEIG_RC_UNKNOWN) {
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, status);
                }
                engine.setoType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                engine.setoMethod(PeigObjectMethod.POM_PEIG_IDENTITY_LINK_END);
                // AOK is postponed to POM_PEIG_IDENTITY_LINK_END so that identityLinkEnd completes
                // the exchange.
                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_PEIG_IDENTITY_LINK_END);
                // Success is confirmed on the secondary core only when secondaryLink verified the
                // factors there with OK. This requires the secondary core to be set.
                if (secondaryLfStatus == PeigReturnCode.PEIG_RC_OK) {
                    if (isPersonalFactor == true) {
                        engine.getSecondaryPeigCore().getEngine().getLocalFactorMain().getUtils().confirmPersonalFactorSuccess(
                                engine.getSecondaryPeigCore().getEngine().getActSecIdRecord(),
                                engine.getSecondaryPeigCore().getEngine(),
                                engine.getSecondaryPeigCore().getEngine().getLocalFactorMain().getLocalFactorIndexByMethod(
                                        PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getSecondaryPeigCore().getEngine().getActSecIdRecord().getSpid()),
                                PeigObjectParameter.POMP_NONE
                        );
                    }
                    if (isComfortFactor == true) {
                        engine.getSecondaryPeigCore().getEngine().getLocalFactorMain().getUtils().confirmComfortFactorSuccess(
                                engine.getSecondaryPeigCore().getEngine().getActSecIdRecord(),
                                engine.getSecondaryPeigCore().getEngine(),
                                PeigObjectParameter.POMP_NONE
                        );
                    }
                }
            } else {
                engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, PeigReturnCode.PEIG_RC_NTD);
            }
            // remove from local factor buffer values regarding this use in Identity Link
            if (isPersonalFactor == true) {
                // The factor index is looked up under the active record SPID first, then under the
                // secondary core's active SPID. The fallback needs the secondary core to be set.
                PeigLocalFactorIndex lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getActIdRecord().getSpid());
                if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                    engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                } else {
                    // otherwise look the personal factor up in the secondary aim
                    lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getSecondaryPeigCore().getEngine().getActSecIdRecord().getSpid());
                    if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                        engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                    }
                }
            }
            if (isComfortFactor == true) {
                PeigLocalFactorIndex lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_COMFORT_FACTOR, engine.getActIdRecord().getSpid());
                if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                    engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                    // The comfort index slot is reset as well, because secondaryLink may have
                    // stored the comfort value there instead of at the factor's own index.
                    engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(engine.getLocalFactorMain().getComfortFactorIndex());
                } else {
                    // otherwise look the comfort factor up in the secondary aim
                    lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_COMFORT_FACTOR, engine.getSecondaryPeigCore().getEngine().getActSecIdRecord().getSpid());
                    if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                        engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                        engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(engine.getLocalFactorMain().getComfortFactorIndex());
                    }
                }
            }
        }
    }
    /**
     * Returns data of the object
     * @param actIdRecord
     * @param engine
     * @throws Exception 
     */
    void read(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
        // Reports the object name, the PEIG management type and the execute rights of the object
        // found for POM_READ on actIdRecord.
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_READ, actIdRecord);
        if (xObjectIndex == Integer.MAX_VALUE) {
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            actIdRecord.addExObjectRecord(extData, extProf);
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_ENTER_MEETING_ROOM_BY_STORY, actIdRecord);
        }
        engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
        if (xObjectIndex != Integer.MAX_VALUE) {
            // fillAction Output 
            if (actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName() != null) {
                engine.getActionOutputRecord().setObjectName(actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName());
            }
            engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            // Execute rights form a null-terminated list. If entry 0 is null none are added;
            // otherwise entries are added until the first null SPID.
            if (actIdRecord.getExtObjectProfile(xObjectIndex).getSpidOfObjectExecuteRight(0) != null) {
                int i = 0;
                do {
                    engine.getActionOutputRecord().addObjectAccessRight(actIdRecord.getExtObjectProfile(xObjectIndex).getSpidOfObjectExecuteRight(i),
                            actIdRecord.getExtObjectProfile(xObjectIndex).getMethodOfObjectExecuteRight(i)
                    );
                    i++;
                } while (actIdRecord.getExtObjectProfile(xObjectIndex).getSpidOfObjectExecuteRight(i) != null);
            }
        } else {
            // Sets PEIG_RC_NTD when no object index was found, even after the object was added.
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
        }
    }
    /**
     * Lists the names of the external objects of the active Aimid Record
     * @param actIdRecord
     * @param engine
     * @throws Exception 
     */
    void list(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
        // Lists one object name per external object, after the same add-if-missing step used by
        // read.
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_LIST, actIdRecord);
        if (xObjectIndex == Integer.MAX_VALUE) {
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            actIdRecord.addExObjectRecord(extData, extProf);
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
        }
        engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
        // This iterates over the engine's active record, not the actIdRecord argument, and the
        // upper bound getLastExtObjectIndex is inclusive.
        for (int i = 0; i <= engine.getActIdRecord().getLastExtObjectIndex(); i++) {
            EOPTypeName objectType = engine.getActIdRecord().getExtObjectProfile(i).getExtObjectType();
            // fill Action Output
            if (PeigCoreMath.isStaticType(objectType)) {
                engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_PAR_OBJECT_NAME, objectType.getValue().toCharArray());
            } else {
                engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_PAR_OBJECT_NAME, engine.getActIdRecord().getExtObjectRecord(i).getObjectName());
            }
        }
    }
}
