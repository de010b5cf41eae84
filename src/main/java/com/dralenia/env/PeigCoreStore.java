/*
 * Loads and saves the in-memory PEIG data inherited from PeigCoreStoreEnv, through PeigStoreDisc,
 * to a primary and a secondary file. That data covers ID records, local-factor records and browser
 * control sets. switchOn flags a first start when neither file exists. Otherwise it loads the
 * primary and, if that fails, clears memory and tries the secondary. Any failed or unverified load
 * turns isolated mode on, which isStandbyMode reports and which makes saving refuse with a
 * StoreException. syncStore, also reached through switchOff, snapshots memory into a PeigSaveLoad
 * and writes both files.
 */
package com.dralenia.env;

import com.dralenia.common.log.ExceptionListener;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.PeigCoreMemory;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMemRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorProviderRecord;

import java.util.ArrayList;
import java.util.Arrays;

public class PeigCoreStore extends PeigCoreStoreEnv {
	
    /**
     * Disc layer doing all file reads, writes, existence checks and deletes for this store.
     */
    protected PeigStoreDisc peigStoreDisc;
    protected PeigCoreIOEnv coreIO;
    protected String fileName;
    /**
     * Secondary file: fallback on load, written together with the primary on save.
     */
    protected String fileName2;
    /**
     * Passed unchanged to savePeig along with both file names.
     */
    protected int peigSecondaryFileDelay;
    /**
     * Set by switchOn only when neither file exists; that case returns 0, while a failed load
     * returns -1.
     */
    protected boolean firstStart;
    private PEIG_buildParams peigBuildParams;
    /**
     * True after any failed or unverified load; blocks saving and is reported by isStandbyMode.
     */
    private boolean isolatedMode;

    public PeigCoreStore(PeigStoreDisc peigStoreDisc, PeigCoreIOEnv coreIO, PEIG_buildParams params) {
        this.peigStoreDisc = peigStoreDisc;
        this.coreIO = coreIO;
        this.peigBuildParams = params;
        fileName = peigBuildParams.getPeigFileFullName();
        fileName2 = peigBuildParams.getPeigSecondaryFileFullName();
        peigSecondaryFileDelay = peigBuildParams.getPeigSecondaryFileDelay();
    }
    
    public PeigStoreDisc getPeigStoreDisc() {
        return peigStoreDisc;
    }
    
    @Override
    public boolean isStandbyMode() {
        return isIsolatedMode();
    }

    private synchronized boolean ExistsAnyFile(String f1, String f2) {
        return peigStoreDisc.ExistsAnyFile(f1, f2);
    }
    
    /**
     * Returns 0 on first start, otherwise the status of the last load tried: 1 when the primary or
     * secondary loaded, -1 when both failed. Both flags are reset first so a previous call's state
     * does not carry over. Example: the primary has a bad hash (-1) and the secondary loads (1),
     * so switchOn returns 1 with isolated mode off.
     */
    public synchronized int switchOn() throws Exception {
        setIsolatedMode(false);
        setFirstStart(false);
        boolean exists = this.ExistsAnyFile(fileName, fileName2);
        if (exists == false) {
            this.setFirstStart(true);
            return 0;
        } else {
            try {
                int status = this.loadPeigToMemory(fileName);
                if (status < 1) {
                    // primary store unreadable, fall back to the secondary file
                    this.erasePeigMemory();
                    // The erase just before this line discards what the failed primary load had
                    // put into memory, so secondary records are not merged with it.
                    status = this.loadPeigToMemory(fileName2);
                    if (status < 1) {
                        // Status stays -1 and isolated mode stays on, so later saves are refused.
                        this.coreIO.displayEmergencyWarning(PeigCoreMessageCode.PEIG_STORE_READ_ERROR);
                    }
                }
                // Runs after either load result, including when both failed.
                PictureBoardModel model = new PictureBoardModel(null, 0, peigStoreDisc);
                model.checkUnused(this, coreIO);
                return status;
            } catch (Exception e) {
                throw e;
            }
        }
    }
    
    public synchronized int switchOff() throws Exception {
        return this.syncStore();
    }
    
    /**
     * Refuses with code -1 in isolated mode, so memory that failed to load or verify is never
     * written over the files. Items wrap the live record objects from memory. The version written
     * is the disc's current one, not the version that was read.
     */
    private synchronized PeigSaveLoad preparePeigSave() throws StoreException {
	if (this.isIsolatedMode()) {
            throw new StoreException(-1);
	}
	
	String memVersion = this.peigStoreDisc.getActualStoreVersion();
	PeigSaveLoad result = new PeigSaveLoad();
        result.lfMemRecord = getLf();
        result.browserControl = getBrowserControl();
        result.hashMethod = peigBuildParams.getPeigFileDigestMethod();
        
        try {		
                result.memVersion = memVersion;

                // A null or empty memory list gives an empty Items list.
                if (getMemory() != null) {
                    if (getMemory().size() > 0) {
                        for (PeigCoreIdRecord record : getMemory()) {
                            PeigSaveLoadItem item = new PeigSaveLoadItem();
                            item.memRecord = record;
                            result.Items.add(item);
                        }
                    }
                }

                return result;
	} catch(Exception e) {
        this.coreIO.displayEmergencyWarning( PeigCoreMessageCode.PEIG_STORE_WRITE_ERROR );
        ExceptionListener.catchGeneralException(new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature "));

        throw new StoreException(-1);
	}
}
		
    /**
     * Returns 1 only when the file is read, its version is valid and not flagged as other, and its
     * hash checked out. Every other path returns -1 with isolated mode on. Memory lists are
     * replaced before the hash check, so after a hash failure memory holds the loaded data while
     * isolated mode blocks saving it.
     */
    protected synchronized int loadPeigToMemory(String fileName) {
        this.setIsolatedMode(false);
        try {
            PeigSaveLoad src = peigStoreDisc.loadPeig(fileName);
            // A missing result, or one without a version, is a failed load.
            if (src == null) {
                this.setIsolatedMode(true);
                return -1;
            }

            if (src.memVersion == null) {
                this.setIsolatedMode(true);
                return -1;
            }
            int status = 1;
            String memVersion = src.memVersion;
        
            if (PeigCoreMath.isPeigStoreVersionValid(memVersion)) {
                if (PeigCoreMath.isPeigStoreOther(memVersion)) {
                    this.coreIO.displayEmergencyWarning(PeigCoreMessageCode.UCOMPATIBLE_PEIG_STORE_VERSION);
                    this.setIsolatedMode(true);
                    return -1;
                }
                this.setMemory(new ArrayList<PeigCoreIdRecord>());
                if (src.Items != null) {
                    for (PeigSaveLoadItem it : src.Items) {
                        // Records from a store whose version equals get31StoreVersion are switched
                        // on and stamped with the current UTC time from PeigCoreSystemIO, which
                        // must be registered beforehand. Each also takes the aim URL of a provider
                        // record with the same spid in the first local-factor record; with several
                        // matches the last one wins.
                        if (src.memVersion.equals(peigStoreDisc.get31StoreVersion())) {
                            it.memRecord.setIdStatus(IdRecordStatusType.ID_RECORD_STATUS_ON);
                            it.memRecord.setBirthTimeStamp(PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis());

                            if (src.lfMemRecord != null && src.lfMemRecord.size() > 0) {
                                for (PeigLocalFactorBaseRecord rec : src.lfMemRecord.get(0).getLFRecord()) {
                                    if (rec.getSpRecordList() != null) {
                                        for(PeigLocalFactorProviderRecord provRecord : rec.getSpRecordList()) {
                                            if (Arrays.equals(provRecord.getSpid(), it.memRecord.getSpid())) {
                                                it.memRecord.setAimUrl(provRecord.getAimUrl());
                                            }
                                        }
                                    }
                                }
                            }            
                        }
                        this.getMemory().add(it.memRecord);
                    }
                }
                this.setLf(src.lfMemRecord);
                this.setBrowserControl(src.browserControl);
                // Guarantees at least one local-factor record, with user id 0, when the file had
                // none.
                if (this.getLf() == null || this.getLf().size() <= 0) {
                    this.setLf(new ArrayList<PeigLocalFactorMemRecord>());
                    PeigLocalFactorMemRecord lfRecord = new PeigLocalFactorMemRecord();
                    lfRecord.setUserId(0);
                    this.getLf().add(lfRecord);
                }
                // Hash mismatch: data is already in memory, but the load still counts as failed.
                if (src.hashOK == false) {
                    this.setIsolatedMode(true);
                    return -1;
                }

                if (status < 1) {
                    this.coreIO.displayEmergencyWarning(PeigCoreMessageCode.UCOMPATIBLE_PEIG_STORE_VERSION);
                } 
                else return 1;
            } 
            else {
                this.coreIO.displayEmergencyWarning(PeigCoreMessageCode.UCOMPATIBLE_PEIG_STORE_VERSION);
            }
        } catch (Exception e) {
            this.coreIO.displayEmergencyWarning(PeigCoreMessageCode.PEIG_STORE_READ_ERROR);
            ExceptionListener.catchGeneralException(new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature "));
                
        }

        // Reached for an invalid or other version and for any exception.
        this.setIsolatedMode(true);

        return -1;
    }
	

    @Override
    public synchronized int syncMemory() {
    	boolean exists = peigStoreDisc.ExistsFile(fileName);
        if (exists == false) {
        	return 0;
        } else {
            return 1;
    	}
    }
	
    @Override
    public synchronized int syncStore() {
    	int status = 1;
        try {
        	PeigSaveLoad peigsave = this.preparePeigSave();
            status = peigStoreDisc.savePeig(peigsave, fileName, fileName2, peigSecondaryFileDelay);
            if(status < 0) {
                 throw new StoreException(-9);
            }
            else {
                return status;
            }
        } catch(StoreException e) {
            status = e.getCode();
        }
        catch (Exception e) {
            status = -1;
        }
        return status;
    }
    
    /**
     * Removes both files; memory is left as is.
     */
    public synchronized void deleteStore() {
        peigStoreDisc.deleteFile(fileName);
        peigStoreDisc.deleteFile(fileName2);
    }
	
    /**
     * Clears the shared lists in place, then runs initLFMemory through a PeigCoreMemory built on
     * this store. The list objects stay the same; only their contents change.
     */
    public void erasePeigMemory() {
        this.getMemory().clear();
        this.getLf().clear();
        this.getBrowserControl().clear();
        PeigCoreMemory memory = new PeigCoreMemory(this);
        memory.initLFMemory();
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }
    
    public boolean isFirstStart() {
        return firstStart;
    }
    
    private void setIsolatedMode(boolean isolatedMode) {
        this.isolatedMode = isolatedMode;
    }
    
    public boolean isIsolatedMode() {
        return this.isolatedMode;
    }

    /**
     * Carries the integer status that syncStore returns when saving is refused or fails.
     */
    public class StoreException extends Exception {
        private int code;

        public StoreException(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
