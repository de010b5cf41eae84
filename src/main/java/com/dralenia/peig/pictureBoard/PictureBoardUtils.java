/*
 * Converts between a picture board model and its local-factor backup form. createAndStoreFrom
 * builds a model from backup pairs and persists it through the given disc. createBackupData loads
 * a stored model by id and wraps each of its slots as a backup pair. Both directions share one
 * layout: slot i holds one image with its hash.
 */
package com.dralenia.peig.pictureBoard;

import com.dralenia.common.log.Log;
import com.dralenia.env.PeigStoreDisc;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBackupData;

import java.io.IOException;
import java.util.Collection;

/**
 * Contains util methods for the {@link PictureBoardModel}.
 */
public class PictureBoardUtils {
    private final static String TAG = null;

    /**
     * Creates the {@link PictureBoardModel}, feeds it with data from the given {@link PeigLocalFactorBackupData}
     * and then calls the {@link PictureBoardModel#store()} method.
     */
    public static <I> boolean createAndStoreFrom(PeigLocalFactorBackupData backupData, ImageProcessor<I> imProc, PeigStoreDisc disc){
        Collection<PeigLocalFactorBackupData.Pair> pairs = backupData.getData();

        // The model is sized to exactly the number of pairs, and each pair fills the next slot in
        // the collection's iteration order, so three pairs land in slots 0, 1 and 2.
        final PictureBoardModel<I> model = new PictureBoardModel<>(imProc, pairs.size(), disc);
        model.setId(backupData.getId());
        int i =0;
        for (PeigLocalFactorBackupData.Pair pair : pairs) {
            final byte[] imageData = pair.getValue();
            final byte[] hash = pair.getHash();
            model.setData(imageData, hash, i++);
        }
        Log.d("PictureBoardUtils", "Create picModel from backup data with id: " + model.getId());
        try {
            return model.store();
        } catch (IOException e) {
            // An IOException from store is rethrown unchecked, so callers get either the store
            // result or an exception.
            throw new com.dralenia.exception.UnsupportedOperationException(e);
        }
    }

    public static <I> PeigLocalFactorBackupData createBackupData(final ImageProcessor<I> imProc, String keyboardId, PeigStoreDisc disc) {
        final PeigLocalFactorBackupData backupData = new PeigLocalFactorBackupData(keyboardId);

        final PictureBoardModel<I> model = new PictureBoardModel<>(imProc, 16, disc);

        if (!model.load(keyboardId)) {
            throw new com.dralenia.exception.UnsupportedOperationException("PictureBoardModel does not exist!");
        }

        for (int i = 0; i < model.getCount(); i++) {
            // Pairs read from the model lazily: hash and image bytes are fetched when getHash or
            // getValue is called, not when the pair is added. The copy of i gives each pair its
            // own fixed slot index.
            final int index = i;
            PeigLocalFactorBackupData.Pair pair= new PeigLocalFactorBackupData.Pair() {
                @Override
                public byte[] getHash() {
                    return model.getHashAt(index);
                }

                @Override
                public byte[] getValue() {
                   return imProc.getImageData(model.getImageAt(index));

                }
            };
            backupData.add(pair);
        }
        Log.d("PictureBoardUtils", "Create backup data of picModel with id: " + model.getId());
        return backupData;
    }

}
