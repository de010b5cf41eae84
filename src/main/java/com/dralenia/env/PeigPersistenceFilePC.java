/*
 * Builds a full path by plain concatenation of the disc's data path and the name, so that path
 * must end with a separator.
 */
package com.dralenia.env;

import com.dralenia.peig.persistence.PeigPersistenceFile;

public class PeigPersistenceFilePC extends PeigPersistenceFile {
    
    public PeigPersistenceFilePC(PeigStoreDisc disc) {
        super(disc);
    }

    @Override
    public String convertPath(String name) {
        return disc.getPeigParams().getDataPath() + name;
    }
}
