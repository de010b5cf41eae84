/*
 * Wraps one PeigCoreIdRecord for the mapping layer: map stores the field under the key
 * "memRecord", and unmap reads it back from that key.
 */
package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.PeigCoreIdRecord;

/**
 * One identity record of a PeigSaveLoad.
 */
public class PeigSaveLoadItem implements Mapable {
    public PeigCoreIdRecord memRecord;

    public PeigSaveLoadItem() {
    }

    @Override
    public void map(MappedObject parent) {
        parent.add("memRecord", memRecord);
    }

    @Override
    public void unmap(MappedObject parent) {
        // The current record is passed as the fallback argument to getObject.
        memRecord = parent.getObject("memRecord", PeigCoreIdRecord.class, memRecord);
    }
}
