/*
 * Snapshot of store contents that PeigCoreStore saves and loads. map writes each field under its
 * own key, and unmap reads each key back, passing the current value as the fallback.
 */
package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMemRecord;

import java.util.ArrayList;
import java.util.List;

public class PeigSaveLoad implements Mapable {
    public String hashMethod = "";
    public String memVersion = "";
    public List<PeigSaveLoadItem> Items = new ArrayList<>();
    public List<PeigLocalFactorMemRecord> lfMemRecord = new ArrayList<>();
    public List<BrowserControlSet> browserControl = new ArrayList<>();
    /**
     * Neither mapped nor unmapped; PeigCoreStore treats false as a failed integrity check and
     * rejects the load.
     */
    public Boolean hashOK = true;

    @Override
    public void map(MappedObject parent) {
        parent.add("hashMethod", hashMethod);
        parent.add("memVersion", memVersion);
        parent.add("Items", Items);
        parent.add("lfMemRecord", lfMemRecord);
        parent.add("browserControl", browserControl);
    }

    @Override
    public void unmap(MappedObject parent) {
        hashMethod = parent.getString("hashMethod", hashMethod);
        memVersion = parent.getString("memVersion", memVersion);
        Items = parent.getList("Items", PeigSaveLoadItem.class, Items);
        lfMemRecord = parent.getList("lfMemRecord", PeigLocalFactorMemRecord.class, lfMemRecord);
        browserControl = parent.getList("browserControl", BrowserControlSet.class, browserControl);
    }
}
