package com.dralenia.peig_core;

import com.dralenia.exception.NetworkOperationException;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * This holds per-engine synchronisation state for PEIG management object 0, namely the central
 * replica flags, the remote AIM request flag and the collected redundant home AIMs.
 */
public class PeigCoreExObject0 {// NOSONAR
    /**
     * Value assigned to central replica, redundant home AIM after init LR-F-
     */
    private boolean isCentralReplica = false;

    /**
     * Centrl replica, redundant home AIM is waiting for init LR-F-
     */
    private boolean isIlinkInitLF = false;

    /**
     * This is set by getRemoteAimList when a REMOTE_AIM parameter is present.
     */
    private boolean isAimRequest = false;

    protected PeigCoreExObject0LocalLink localLink;

    /**
     * doRedundantHomeAimListUpdate appends to this list, and doRedundantHomeAimRefresh reads it as
     * its source of new targets.
     */
    List<PeigCoreAimIdRecord> syncRedundatntHomeAimList = new ArrayList<>();

    /**
     * PEIG clean-up home AIM signature list
     *
     * @param spid   AIM ID of target aim
     * @param aimUrl reference for target AIM
     * @param engine
     * @return
     * @throws Exception
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    public PeigReturnCode cleanupHomePeigMap(char[] spid, String aimUrl, PeigCoreIdRecord actIdRecord,
            PeigCoreEngine engine) throws Exception {
        // Only a home AIM performs the clean-up, and a target that is its own home AIM is skipped.
        // Both cases return PEIG_RC_NTD rather than an error.
        if (!engine.getLocalFactorMain().isHomeAim()) {
            return PeigReturnCode.PEIG_RC_NTD;
        }
        if (engine.getLocalFactorMain().isMyHomeAim(spid)) {
            return PeigReturnCode.PEIG_RC_NTD;
        }

        // A separate PeigCore with its own engine carries the request to the home AIM, so the
        // caller's input records and status are not overwritten. Only the SPID sets and the
        // selected statuses below are copied back.
        PeigCore peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(),
                engine.getPeigCore().getR5Sender());
        PeigCoreActionRecord returnParam = new PeigCoreActionRecord();

        // clean-up PEIG map request
        returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        returnParam.setAction(PeigObjectMethod.POM_SYNCHRONIZE_CLEANUP_PEIG_MAP);
        // The target AIM ID and URL travel as the primary and secondary values, so aimUrl must not
        // be null.
        returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, spid, aimUrl.toCharArray());

        //  K values
        byte[] valueK = null;
        byte[] valueNK = null;
        String valueKHashAlgorithm = null;

        // The PSA secret is forwarded only when the input record carries it. In that case the hash
        // algorithm is mandatory, and its absence aborts the request instead of sending it without
        // a successor K.
        if (engine.getActionInputRecord() != null
                && engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID)) {
            returnParam.addActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID,
                    engine.getActionInputRecord().getCharActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID));

            // read K records of PSA
            valueK = engine.getActionInputRecord().getByteActionParameter(PeigObjectParameter.POMP_PSA_VALUE_K);

            valueKHashAlgorithm = engine.getActionInputRecord()
                    .getStringActionParameter(PeigObjectParameter.POMP_PSA_HASH_ALGORITHM);
            if (valueKHashAlgorithm == null) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }

            // The successor K is derived from the current K with the named algorithm and sent as a
            // parameter. The current K itself is kept on the secondary engine.
            valueNK = PeigCoreMath.getValueK(valueK, valueKHashAlgorithm);

            returnParam.addActionParameter(PeigObjectParameter.POMP_PSA_SUCCESSOR_K, valueNK);

            peig.getEngine().setValueK(valueK);
        }

        List<PeigCoreActionRecord> sync = new ArrayList<>();
        sync.add(returnParam);

        // The caller's SxSpid set is copied into the secondary engine before the call. The
        // secondary SecSpid is merged back afterwards, so identifiers collected across chained
        // secondary calls are kept.
        for (char[] item : engine.getSxSpid()) {
            peig.getEngine().addSxSpid(item);
        }

        peig.secondaryAimCommunication(peig.getEngine(), engine.getLocalFactorMain().getMyHomeAimR3Url(),
                engine.getLocalFactorMain().getMyHomeAimSpid(), sync, 1, true, false, false);

        engine.addSxSpid(peig.getEngine().getSecSpid());
        // AIM_RC_UU is returned without touching the caller's status, while PEIG_RC_UI is also
        // written to the caller's engine. Every other status counts as success.
        if (peig.getEngine().getStatusPeig() == PeigReturnCode.AIM_RC_UU) {
            return peig.getEngine().getStatusPeig();
        }
        if (peig.getEngine().getStatusPeig() == PeigReturnCode.PEIG_RC_UI) {
            engine.setStatusPeig(peig.getEngine().getStatusPeig());
            return peig.getEngine().getStatusPeig();
        }

        return PeigReturnCode.PEIG_RC_OK;
    }

    /**
     * Write AIM map for SYNC
     *
     * @param actIdRecord
     * @param engine
     * @throws Exception
     */
    void writeAimMap(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception { // NOSONAR
        // Every known AIM except the active record's own SPID is listed. Entries lacking a SPID or
        // a URL are dropped.
        List<PeigCoreAimIdRecord> aimIds = engine.getPeigCore().getMemory().findSpids(engine.getIndex());

        PeigCoreActionRecord record = new PeigCoreActionRecord();

        // A null list and an empty list both mean that no output record is produced.
        if (aimIds == null) {
            return;
        }
        if (aimIds.isEmpty()) {
            return;
        }

        for (PeigCoreAimIdRecord item : aimIds) {
            if (!Arrays.areEqual(item.getSpid(), actIdRecord.getSpid())) {
                if (item.getSpid() != null && item.getAimUrl() != null) {
                    record.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, item.getSpid(),
                            item.getAimUrl().toCharArray());
                }
            }
        }

        // Only a non-empty record is queued, so the peer never receives an empty AIM list.
        if (!record.isClearEmpty()) {
            record.setAction(PeigObjectMethod.POM_SYNCHRONIZE_AIM_LIST);
            record.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);

            engine.addActionOutputRecord(record);
        }
    }

    /**
     * Update AIM maps for SYNC
     *
     * @param actIdRecord
     * @param engine
     * @throws Exception
     */
    void prepareSyncAimMap(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception { // NOSONAR
        // The active AIM is always placed first, and further entries are compared by SPID. The
        // result is stored as the utils AIM list, which prepareRedundatHomeAimSynchronization
        // later sends.
        List<PeigCoreAimIdRecord> newList = new ArrayList<>();
        List<PeigCoreAimIdRecord> aimIds = engine.getPeigCore().getMemory().findSpids(engine.getIndex());
        PeigCoreAimIdRecord rec = new PeigCoreAimIdRecord();

        rec.setSpid(actIdRecord.getSpid());
        rec.setAimUrl(actIdRecord.getAimUrl());

        newList.add(rec);

        if (aimIds != null) {
            for (PeigCoreAimIdRecord item : aimIds) {
                boolean isNew = true;
                for (PeigCoreAimIdRecord item2 : aimIds) {
                    if (Arrays.areEqual(item.getSpid(), item2.getSpid())) {
                        isNew = false;
                    }
                }
                for (PeigCoreAimIdRecord item2 : newList) {
                    if (Arrays.areEqual(item.getSpid(), item2.getSpid())) {
                        isNew = false;
                    }
                }

                if (isNew) {
                    PeigCoreAimIdRecord newRec = new PeigCoreAimIdRecord();
                    newRec.setSpid(Arrays.clone(item.getSpid()));
                    newRec.setAimUrl(item.getAimUrl());
                    newList.add(newRec);
                }
            }
        }

        if (newList.isEmpty()) {
            return;
        }

        PeigCoreActionRecord record = new PeigCoreActionRecord();

        for (PeigCoreAimIdRecord item : newList) {
            // If the active record lacks a SPID or a URL, the record can stay empty and the stored
            // AIM list is then left unchanged.
            if (item.getSpid() != null && item.getAimUrl() != null) {
                record.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, item.getSpid(),
                        item.getAimUrl().toCharArray());
            }
        }

        if (!record.isClearEmpty()) {
            record.setAction(PeigObjectMethod.POM_SYNCHRONIZE_AIM_LIST);
            record.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);

            engine.getLocalFactorMain().getUtils().setAimList(record);
        }
    }

    /**
     * Asynchronous PEIG management object initiation handler.
     *
     * @param actIdRecord
     * @param engine
     * @param secondaryPeig
     * @throws Exception
     */
    void asyncInitMgmtObject(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, // NOSONAR
            PeigCore secondaryPeig) throws Exception { // NOSONAR

        // The results of the secondary PEIG are applied first, then the local management object is
        // initiated. The sync AIM LF reference is updated once from each engine, with the local
        // engine last, so its values are the ones finally set.
        if (secondaryPeig != null) {
            // LF-S and PEIG maps
            doUpdate(actIdRecord, secondaryPeig.getEngine(), secondaryPeig.getEngine().getAllActionInputRecords(), //NOSONAR
                    localLink);

            // update sync AIM LF reference
            engine.getLocalFactorMain().getControl().doUpdateSyncAimLfReference(secondaryPeig.getEngine());
        }

        // async initiate LF
        initMgmtObject(actIdRecord, engine); // NOSONAR

        // update sync AIM LF reference
        engine.getLocalFactorMain().getControl().doUpdateSyncAimLfReference(engine);
    }

    /**
     * Synchronizes centaral replica PEIG Map with other replicas
     *
     * @param engine
     * @throws Exception
     */
    void syncPeigMaps(PeigCoreEngine engine) throws Exception { // NOSONAR
        String aimUrl;
        char[] spid;
        PeigCoreIdRecord idRecord;
        List<PeigCoreActionRecord> sync;
        PeigCore peig;
        PeigCoreActionRecord returnParam;
        // Each UPDATE_PEIG_MAP input record with a target AIM ID forwards that SPID's map entries
        // to that AIM. A known SPID uses the stored URL, and an unknown one uses the secondary
        // value of the parameter.
        for (PeigCoreActionRecord record : engine.getAllActionInputRecords()) {
            if (record.getAction() == PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP
                    && record.isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID)) {
                spid = Arrays.clone(
                        record.getCharActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID));

                // first find if SPID is existing
                idRecord = engine.getPeigCore().getMemory().findRecord(spid, engine.getIndex());

                if (idRecord == null) {
                    aimUrl = record.getStringSecondaryActionParameter(
                            PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID);
                } else {
                    aimUrl = idRecord.getAimUrl();
                }

                sync = new ArrayList<>();
                returnParam = readPeigMap(engine, spid);
                // Targets without map entries are skipped, so no empty update is sent.
                if (!returnParam.isClearEmpty()) {
                    sync.add(readPeigMap(engine, spid));

                    peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(),
                            engine.getPeigCore().getR5Sender());
                    try {
                        // A secondary communication error is matched by its exact message text,
                        // including the trailing space. It skips only this target, and the loop
                        // continues with the next one. Any other exception stops the whole
                        // synchronisation.
                        peig.secondaryAimCommunication(engine, aimUrl, spid, sync, 0, false, true, false);
                    } catch (Exception e) { //NOSONAR
                        if ("PEIG Core - secondary communication error ".equals(e.getMessage())) { //NOSONAR
                            continue;
                        } else {
                            throw e;
                        }
                    }
                }
            }
        }

    }

    /**
     * Evaluates synchro response
     *
     * @param engine
     * @throws Exception
     */
    void evalSyncPeigMaps(PeigCoreEngine engine) throws Exception { // NOSONAR
        // A null or empty input means there is nothing to evaluate, and the central replica flag
        // stays unchanged.
        if (engine.getAllActionInputRecords() == null) {
            return;
        }
        if (engine.getAllActionInputRecords().isEmpty()) {
            return;
        }

        PeigReturnCode syncStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
        for (PeigCoreActionRecord record : engine.getAllActionInputRecords()) {
            if (record.isActionParameter(PeigObjectParameter.POMP_R_STATUS)) {
                if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_R_STATUS)) {
                    syncStatus = engine.getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_R_STATUS);
                }
            }
        }

        // Only PEIG_RC_REP sets the flag. It is never cleared here, and setCentralReplica is the
        // way to reset it.
        if (syncStatus == PeigReturnCode.PEIG_RC_REP) {
            isCentralReplica = true;
        }
    }

    /**
     * Reads the PEIG map entries of the given target AIM from the input records
     *
     * @param engine
     * @param spid
     * @return
     * @throws Exception
     */
    public PeigCoreActionRecord readPeigMap(PeigCoreEngine engine, char[] spid) // NOSONAR
            throws Exception {
        // Only the PEIG ID, replica PID, home AIM SPID and signature parameters are copied, and
        // only from input records whose target AIM ID equals spid. The target AIM ID is appended
        // after each matching record's copies.
        PeigCoreActionRecord returnParam = new PeigCoreActionRecord();
        for (PeigCoreActionRecord record : engine.getAllActionInputRecords()) {
            // Type and action are set inside the loop, so with an empty input list neither is set.
            returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            returnParam.setAction(PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP);
            if (record.isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID)) {
                if (Arrays.areEqual(record.getCharActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID), spid)) {
                    List<PeigCoreActionParameter> parameters = record.getParameters();

                    // find requested parameters
                    for (int i = 0; i < parameters.size(); i++) {
                        if (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_PEIG_ID
                                || parameters.get(i)
                                .getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_REPLICA_PID
                                || parameters.get(i)
                                .getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID
                                || parameters.get(i)
                                .getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_SIGNATURE) {
                            // A new parameter object is created for each match, so the result does
                            // not share parameter objects with the input record.
                            PeigCoreActionParameter parameter = new PeigCoreActionParameter();

                            parameter.setParameterName(parameters.get(i).getParameterName());
                            parameter.setByteParameterValue(parameters.get(i).getByteParameterValue());
                            parameter.setByteParameterSecondaryValue(
                                    parameters.get(i).getByteParameterSecondaryValue());
                            parameter.setCharParameterValue(parameters.get(i).getCharParameterValue());
                            parameter.setCharParameterSecondaryValue(
                                    parameters.get(i).getCharParameterSecondaryValue());

                            returnParam.addParameter(parameter);
                        }
                    }
                    returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, spid);
                }
            }
        }

        return returnParam;
    }

    /**
     * Returns Remote aim list - error/logic/for Add
     *
     * @param actIdRecord
     * @param engine
     * @return
     */
    private List<PeigCoreAimIdRecord> getRemoteAimList( // NOSONAR // NOPMD
            PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) {

        // This returns an empty list when there is no input record or no REMOTE_AIM parameter. It
        // returns null, with status PEIG_RC_SCE, when the home AIM cannot be reached. Callers must
        // tell null apart from empty.
        List<PeigCoreAimIdRecord> remoteAims = new ArrayList<>();

        if (engine.getActionInputRecord() != null) { // NOSONAR
            if (!engine.getActionInputRecord().isClearEmpty()) {
                if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_REMOTE_AIM)) {
                    // The flag is set as soon as REMOTE_AIM is present, even if the lookup later
                    // fails.
                    isAimRequest = true;
                    List<PeigCoreActionParameter> remoteAimsParam = engine.getActionInputRecord()
                            .getParameters(PeigObjectParameter.POMP_REMOTE_AIM);

                    List<PeigCoreActionParameter> homeAimListParam;
                    // When the active record is the own home AIM, the replica list comes from the
                    // request itself. Otherwise it is requested from the home AIM.
                    if (engine.getLocalFactorMain().isMyHomeAim(actIdRecord.getSpid())) {
                        homeAimListParam = engine.getActionInputRecord()
                                .getParameters(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM);

                    } else {
                        try {
                            homeAimListParam = readReplicaRemoteAimList(actIdRecord.getSpid(), engine,
                                    remoteAimsParam);
                        } catch (Exception e) { //NOSONAR
                            if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
                                engine.setStatusPeig(PeigReturnCode.PEIG_RC_SCE);
                                return null;
                            } else {
                                // Every failure other than the communication error is rethrown
                                // wrapped.
                                throw new com.dralenia.exception.UnsupportedOperationException(e);
                            }
                        }
                    }

                    for (PeigCoreActionParameter item : remoteAimsParam) {
                        PeigCoreAimIdRecord remoteAim = new PeigCoreAimIdRecord();

                        remoteAim.setSpid(item.getCharParameterValue());

                        // A locally known SPID is added without a URL. An unknown SPID is added
                        // once for every matching replica entry, with the URL taken from that
                        // entry's secondary value. An unknown SPID with no match is dropped.
                        if (engine.getPeigCore().getMemory().findRecord(remoteAim.getSpid(),
                                engine.getIndex()) != null) {
                            // local records
                            remoteAims.add(remoteAim);
                        } else {
                            // remote records
                            if (homeAimListParam != null) {
                                for (PeigCoreActionParameter rItem : homeAimListParam) {
                                    PeigCoreAimIdRecord replicaAim = new PeigCoreAimIdRecord();
                                    replicaAim.setSpid(rItem.getCharParameterValue());

                                    replicaAim.setAimUrl(new String(rItem.getCharParameterSecondaryValue()));

                                    if (Arrays.areEqual(remoteAim.getSpid(), replicaAim.getSpid())) {
                                        remoteAims.add(replicaAim);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return remoteAims;
    }

    /**
     * Reads replica remote AIM list from central replica
     *
     * @param spid
     * @param engine
     * @param remoteAimsParam
     * @return
     * @throws NetworkOperationException
     */
    private List<PeigCoreActionParameter> readReplicaRemoteAimList(char[] spid, PeigCoreEngine engine,
            List<PeigCoreActionParameter> remoteAimsParam) throws NetworkOperationException {

        // A non-home AIM returns null without any network call, and the caller then finds no
        // remote records.
        if (!engine.getLocalFactorMain().isHomeAim()) {
            return null;
        }
        PeigCore peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(),
                engine.getPeigCore().getR5Sender());
        PeigCoreActionRecord returnParam = new PeigCoreActionRecord();

        // remote AIM list request
        returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        returnParam.setAction(PeigObjectMethod.POM_SYNCHRONIZE_REMOTE_AIM_LIST);

        for (PeigCoreActionParameter item : remoteAimsParam) {
            returnParam.addActionParameter(PeigObjectParameter.POMP_REMOTE_AIM, item.getCharParameterValue());
        }

        List<PeigCoreActionRecord> sync = new ArrayList<>();
        sync.add(returnParam);

        for (char[] item : engine.getSxSpid()) {
            peig.getEngine().addSxSpid(item);
        }

        // ask home AIM
        peig.secondaryAimCommunication(peig.getEngine(), engine.getLocalFactorMain().getMyHomeAimR3Url(),
                engine.getLocalFactorMain().getMyHomeAimSpid(), sync, 1, true, false, false);

        engine.addSxSpid(peig.getEngine().getSecSpid());

        List<PeigCoreActionParameter> outRecord = new ArrayList<>();
        PeigReturnCode result = PeigReturnCode.PEIG_RC_UNKNOWN;
        // REPLICA_REMOTE_AIM parameters are gathered from all response records. The last
        // POMP_R_STATUS seen decides the result. The list is returned only for PEIG_RC_OK, and
        // null is returned otherwise, including when no status is present at all.
        for (PeigCoreActionRecord record : peig.getEngine().getAllActionInputRecords()) {
            if (record.isActionParameter(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM)) {
                List<PeigCoreActionParameter> parameters = record.getParameters();

                // find requested parameters
                for (int i = 0; i < parameters.size(); i++) {
                    if (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_REPLICA_REMOTE_AIM) {
                        outRecord.add(parameters.get(i));
                    }
                }
            }

            // R status
            if (record.isActionParameter(PeigObjectParameter.POMP_R_STATUS)) {
                result = record.getExObjectStatus(PeigObjectParameter.POMP_R_STATUS);
            }
        }

        if (result == PeigReturnCode.PEIG_RC_OK) {
            return outRecord;
        }

        return null;
    }

    /**
     * Reads redundant home AIM list and confirms the sync event
     *
     * @param actIdRecord
     * @param engine
     * @param actionInputRecord
     * @throws Exception
     */
    public void doRedundantHomeAimListUpdate(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, // NOSOANR
            PeigCoreActionRecord actionInputRecord) throws Exception {
        // An incoming confirmation ends processing: nothing is recorded and no ACK is sent.
        if (actionInputRecord.isActionParameter(PeigObjectParameter.POMP_SYNC_COMFIRMATION)) { // NOPMD
            return;
        }

        char[] eventId = actionInputRecord.getCharActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID);
        long timeStamp = actionInputRecord.getAimTimeStamp();

        int count = 0;
        // The indexed REDUNDANT_HOMEAIM_SPID entries are read as 0, 1, 2 and so on, up to the
        // first null. Each entry is appended to syncRedundatntHomeAimList before the event check.
        // Entries from rejected or repeated events are therefore kept as well.
        if (actionInputRecord.isActionParameter(PeigObjectParameter.POMP_SYNC_REDUNDANT_HOMEAIM_SPID)) {
            boolean next = true;
            do {
                char[] param = actionInputRecord.getCharActionParameter(
                        PeigObjectParameter.POMP_SYNC_REDUNDANT_HOMEAIM_SPID, count);
                if (param == null) {
                    next = false;
                    break;
                }
                String param2 = new String(actionInputRecord.getCharSecondaryActionParameter(
                        PeigObjectParameter.POMP_SYNC_REDUNDANT_HOMEAIM_SPID, count));

                PeigCoreAimIdRecord newRec = new PeigCoreAimIdRecord();

                newRec.setSpid(Arrays.clone(param));
                newRec.setAimUrl(param2);

                syncRedundatntHomeAimList.add(newRec);
                count++;
            } while (next);
        }

        PeigCoreEventRecord event = engine.getPeigCore().getMemory().findEvent(eventId, engine.getIndex(),
                PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_REDUNDANT_HOMEAIM_SYNC);

        // do not update already updated values
        boolean isOldUpdate = false;
        // The same event ID with the same timestamp counts as a repeat. No new event is stored, no
        // ACK is sent and no exception is thrown.
        if (event != null) {
            if (event.getTimeStamp() == timeStamp) {
                isOldUpdate = true;
            }
        }

        // A new or changed event must carry a timestamp strictly greater than the current PEIG
        // shared secret ID, otherwise the update is refused with an exception. For example, with a
        // current ID of 100, a timestamp of 100 throws and 101 is accepted.
        if (!isOldUpdate) {
            // do not accept old goals
            if (timeStamp <= engine.getLocalFactorMain().getCurrentPeigSharedSecretId()) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }

            event = new PeigCoreEventRecord(eventId, timeStamp,
                    PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_REDUNDANT_HOMEAIM_SYNC,
                    engine.getIndex());

            // The event is stored before the ACK is queued, so a resend with the same timestamp is
            // recognised as a repeat.
            engine.getPeigCore().getMemory().addEvent(event);

            // send ACK
            PeigCoreActionRecord confirm = new PeigCoreActionRecord();
            confirm.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            confirm.setAction(PeigObjectMethod.POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM_ACK);
            confirm.addSyncConfirmation(eventId, timeStamp);
            engine.addActionOutputRecord(confirm);
        }
    }

    /**
     * Sends synchronization data to new redundant home AIMs
     *
     * @param mySpid
     * @param peig
     * @throws Exception
     */

    public void doRedundantHomeAimRefresh(char[] mySpid, PeigCore peig) throws Exception { // NOSONAR
        // Targets are the collected redundant home AIMs whose SPID is not yet in memory and is not
        // mySpid. A SPID collected twice is sent only once.
        List<PeigCoreAimIdRecord> newList = new ArrayList<>();

        List<PeigCoreAimIdRecord> aimIds = peig.getMemory().findSpids(peig.getEngine().getIndex());

        for (PeigCoreAimIdRecord record : peig.getEngine().getExtObject0().getSyncRedundatntHomeAimList()) {
            // compare with source record
            boolean isNew = true;
            for (PeigCoreAimIdRecord item : aimIds) {
                if (Arrays.areEqual(record.getSpid(), item.getSpid())) {
                    isNew = false;
                }
            }

            // compare with temp collection
            for (PeigCoreAimIdRecord item : newList) {
                if (Arrays.areEqual(record.getSpid(), item.getSpid())) {
                    isNew = false;
                }
            }

            // add only new records - not current AIM
            if (isNew && !Arrays.areEqual(mySpid, record.getSpid())) {
                PeigCoreAimIdRecord newRec = new PeigCoreAimIdRecord();

                newRec.setSpid(Arrays.clone(record.getSpid()));
                newRec.setAimUrl(record.getAimUrl());

                newList.add(newRec);
            }
        }

        // When there is no new target, no sync data is prepared and no network call is made.
        if (newList.isEmpty()) {
            return;
        }

        // prepare sinchro data
        List<PeigCoreActionRecord> sync = prepareRedundatHomeAimSynchronization(peig.getEngine(), mySpid);

        // add new redundant home AIMs RF/LF
        for (PeigCoreAimIdRecord targetAim : newList) {
            // The same sync list is sent to every new target, and an exception from one target
            // stops the remaining ones.
            peig.secondaryAimCommunication(peig.getEngine(), targetAim.getAimUrl(), targetAim.getSpid(), sync, 2, true,
                    false, false);
        }
    }

    /**
     * PEIG - prepare new redundat home AIM synchronization
     *
     * @param engine
     * @throws Exception
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    private List<PeigCoreActionRecord> prepareRedundatHomeAimSynchronization(PeigCoreEngine engine, // NOSONAR
            char[] mySpid) throws Exception {
        // The records go in this order: RF sync records (only when RF init is set), then the AIM
        // list, then the LF sync records.
        List<PeigCoreActionRecord> sync = new ArrayList<>();

        if (engine.localFactorMain.getUtils().isRfInit()) {
            if (!engine.localFactorMain.getUtils().getNewRfSync().isEmpty()) {
                for (PeigCoreActionRecord item : engine.localFactorMain.getUtils().getNewRfSync()) {
                    sync.add(item);
                }
            }
        }
        if (engine.localFactorMain.getUtils().getAimList() != null) {
            sync.add(engine.localFactorMain.getUtils().getAimList());
        }
        if (!engine.localFactorMain.getSynchro().getLfSync().isEmpty()) {
            for (PeigCoreActionRecord item : engine.localFactorMain.getSynchro().getLfSync()) {
                sync.add(item);
            }
        }

        return sync;
    }

    /**
     * Get availability of home AIM change
     *
     * @param homeAimUrl
     * @return status
     */
    boolean isHomeAimChangeEnabled(char[] homeAimUrl) { // NOSONAR
        return true;
    }

    void setCentralReplica(boolean isCentralReplica) {
        this.isCentralReplica = isCentralReplica;
    }

    @SuppressWarnings("PMD.SingularField")
    private boolean isIlinkInitLF() {
        return isIlinkInitLF;
    }

    @SuppressWarnings("PMD.SingularField")
    private void setIlinkInitLF(boolean isIlinkInitLF) {
        this.isIlinkInitLF = isIlinkInitLF;
    }
}
