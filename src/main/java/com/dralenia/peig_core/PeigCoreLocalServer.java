package com.dralenia.peig_core;

import com.dralenia.R2.LocalRequestType;
import com.dralenia.common.log.Log;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.peig_core.enums.PeigObjectMethod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves an R2 input that carries a local index: the fix-code request (URI_PEIG_FIX_CODE), the
 * QR code of a local link (URI_PEIG_LOCAL_LINK with LocalLinkSecret) and the local indexes
 * registered by addMapIndex.
 */
public class PeigCoreLocalServer {

	private static final String TAG = "PeigCoreLocalServer";

	/**
	 * Local indexes an AIM enabled (POM_ENABLE_LOCAL_INPUT), by index.
	 */
	private static final Map<String, MapIndex> MAP = new ConcurrentHashMap<>();

	private static final class MapIndex {
		final PeigObjectMethod oMethod;
		final int exObjectIndex;
		final PeigCoreIdRecord idRecord;

		MapIndex(PeigObjectMethod oMethod, int exObjectIndex, PeigCoreIdRecord idRecord) {
			this.oMethod = oMethod;
			this.exObjectIndex = exObjectIndex;
			this.idRecord = idRecord;
		}
	}

	/**
	 * User profile index of the core that received the request.
	 */
	private final int index;

	public PeigCoreLocalServer(int index) {
		this.index = index;
	}

	/**
	 * Registers the local index localIndex for method oMethod of the external object exObjectIndex
	 * of the identity record idRecord.
	 */
	public static void addMapIndex(char[] localIndex, PeigObjectMethod oMethod, int exObjectIndex, PeigCoreIdRecord idRecord) {
		MAP.put(new String(localIndex), new MapIndex(oMethod, exObjectIndex, idRecord));
	}

	/**
	 * The fix code runs against the AIM of the input; a registered index runs its method against
	 * the AIM of its identity while the identity still grants the local execute right (the store
	 * keeps the rights over a restart, the map is filled again from them). Anything else, or a
	 * fix code that does not end well, has nothing to do.
	 */
	public PeigCoreResult procesLocalRequest(PeigCoreInput input, PeigCoreEnv coreEnv, PeigSender r5Sender) throws Exception {
		PeigCoreResult result = null;
		if (PeigCoreConstants.URI_PEIG_FIX_CODE.equals(input.getLocalIndex())) {
			result = new PeigCoreExObject0().fixCodeQr(input, index, coreEnv, r5Sender);
		} else if (PeigCoreConstants.URI_PEIG_LOCAL_LINK.equals(input.getLocalIndex()) && input.getLocalParameters() != null) {
			// the QR code of a local link: this PEIG is the second one
			LocalRequestType request = new LocalRequestType();
			request.setLocalIndex(input.getLocalIndex().toCharArray());
			request.setAimUrl(input.getAimUrl());
			request.setLocalLinkSecret(input.getLocalParameters()[0].getParameterValue());
			new PeigCoreExObject0().getLocalLink().secondaryLocalLinkUsb(request, index, coreEnv, r5Sender);
		} else {
			MapIndex entry = mapIndex(input.getLocalIndex(), coreEnv);
			if (entry != null && entry.oMethod == PeigObjectMethod.POM_PEIG_FIX_CODE) {
				result = new PeigCoreExObject0().fixCode(entry.idRecord.getAimUrl(), index, coreEnv, r5Sender, input);
			} else {
				Log.d(TAG, "Unknown local index " + input.getLocalIndex());
			}
		}
		if (result == null) {
			result = new PeigCoreResult();
			result.setPeigFinalAction(PeigFinalActionType.NOTHING_TO_DO);
		}
		return result;
	}

	private static MapIndex mapIndex(String localIndex, PeigCoreEnv coreEnv) {
		MapIndex entry = MAP.get(localIndex);
		if (entry != null && !coreEnv.getStore().getMemory().contains(entry.idRecord)) {
			// its identity is no longer in the store (erased): the store alone may grant it again
			MAP.remove(localIndex);
			entry = null;
		}
		if (entry == null) {
			for (PeigCoreIdRecord idRecord : coreEnv.getStore().getMemory()) {
				for (int i = 0; i <= idRecord.getLastExtObjectIndex(); i++) {
					if (idRecord.getExtObjectProfile(i).isObjectExecuteRight(localIndex.toCharArray(), PeigObjectMethod.POM_PEIG_FIX_CODE)) {
						addMapIndex(localIndex.toCharArray(), PeigObjectMethod.POM_PEIG_FIX_CODE, i, idRecord);
						return MAP.get(localIndex);
					}
				}
			}
			return null;
		}
		return entry.idRecord.getExtObjectProfile(entry.exObjectIndex).isObjectExecuteRight(localIndex.toCharArray(), entry.oMethod) ? entry : null;
	}
}
