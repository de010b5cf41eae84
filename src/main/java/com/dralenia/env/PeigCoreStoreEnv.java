/*
 * Holds the in-memory lists that store and core code read and replace: ID records, local-factor
 * records, event records and browser control sets. It also declares the sync and standby hooks
 * that a concrete store implements. Getters return the live lists, so callers change the store's
 * state directly, while setters swap in a new list reference.
 */
package com.dralenia.env;

import com.dralenia.peig_core.PeigCoreEventRecord;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMemRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class PeigCoreStoreEnv {
    private List<PeigCoreIdRecord> memRecord = new ArrayList<>();
    private List<PeigLocalFactorMemRecord> lfMemRecord = new ArrayList<>();
    private List<PeigCoreEventRecord> eventRecord = new ArrayList<>();
    private List<BrowserControlSet> browserControl = new ArrayList<>();
        	
    public List<PeigCoreIdRecord> getMemory() {
        return this.memRecord;
    }

    public void setMemory(List<PeigCoreIdRecord> param) {
        this.memRecord = param;
    }

    public List<PeigLocalFactorMemRecord> getLf() {
        return this.lfMemRecord;
    }

    public void setLf(List<PeigLocalFactorMemRecord> param) {
        this.lfMemRecord = param;
    }

    public List<PeigCoreEventRecord> getEvent() {
        return this.eventRecord;
    }

    public void setEvent(List<PeigCoreEventRecord> param) {
        this.eventRecord = param;
    }

    public List<BrowserControlSet> getBrowserControl() {
        return browserControl;
    }

    public void setBrowserControl(List<BrowserControlSet> browserControl) {
        this.browserControl = browserControl;
    }

    /**
     * Implemented by a concrete store to write memory out and return an integer status code.
     */
    public abstract int syncStore();
    
    public abstract int syncMemory();
    
    public abstract boolean isStandbyMode();
}
