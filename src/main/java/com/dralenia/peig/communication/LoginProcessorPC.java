/*
 * Desktop login processor: it records the final authentication result, keeps time-limited locks
 * per AIM URL, and runs a secondary core for local-link requests. The locks live in one static map
 * shared by every instance and thread, holding each URL's lock time in ms from PeigSystemIO.
 * lockAim, isLockedAim and releaseAim let callers check whether a URL already has an open request.
 */
package com.dralenia.peig.communication;

import com.dralenia.R2.LocalRequestType;
import com.dralenia.R2.LocalResponseType;
import com.dralenia.common.log.Log;
import com.dralenia.contansts.CoreConstants;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.env.PeigCorePublic;
import com.dralenia.env.PeigSystemIO;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PeigFinalActionType;

import java.util.concurrent.ConcurrentHashMap;

public class LoginProcessorPC extends LoginProcessor {
    private static String TAG = LoginProcessorPC.class.getSimpleName();
    private static ConcurrentHashMap<String, Long> openR3Requests = new ConcurrentHashMap<String, Long>();

    public LoginProcessorPC(PeigCoreEnv coreEnv) {
        super(coreEnv);
    }

    @Override
    public void finishAuthentication(PeigCoreResult res, String retUrl) {

        Log.d("LoginProcessor", "Finish authentication, result=" + res.getPeigFinalAction() + ". retUrl=" + retUrl);
        Log.d("LoginProcessor", "    --> input type=" + this.inputType);

        // Only stores the result and return name; each final action is logged and nothing else is
        // done here.
        this.returnUrl = retUrl;
        this.result = res;

        if (retUrl != null)
            res.setPeigReturnName(retUrl);

        if (res.getPeigFinalAction() == PeigFinalActionType.SEND_URL_CMD) {

            Log.d(TAG, "Finish Authentication -  SEND_URL_CMD");

        } else if (res.getPeigFinalAction() == PeigFinalActionType.CLOSE_PEIG) {

            Log.d(TAG, "Finish Authentication -  close PEIG");
        } else {
            Log.d(TAG, "Finish Authentication finished scenario " + res.getPeigFinalAction().toString());

        }
    }

    @Override
    public boolean isLockedAim(String r3Url) {
        Long lockTime = openR3Requests.get(r3Url);
        if (lockTime == null) {
            return false;
        } else {

            Long time = PeigSystemIO.getInstance().getUtcCurrentTimeMillis();

            // A lock holds while fewer than AUTH_CLEANUP_TIME ms have passed since lockAim: locked
            // at 1000 and checked at 1000 plus that constant, it has expired, so it is removed and
            // false is returned.
            if ((time - lockTime) < CoreConstants.AUTH_CLEANUP_TIME) {
                return true;
            } else {
                openR3Requests.remove(r3Url);
                return false;
            }
        }
    }

    @Override
    public void releaseAim(String r3Url) {
        openR3Requests.remove(r3Url);
    }

    @Override
    public void lockAim(String r3Url) {
        // Locking an already locked URL restarts its time.
        openR3Requests.put(r3Url, PeigSystemIO.getInstance().getUtcCurrentTimeMillis());
    }

    public static void releaseAllR3() {
        // Drops every lock at once, for all instances.
        openR3Requests.clear();
        openR3Requests = new ConcurrentHashMap<String, Long>();
    }

    /**
     * This instance is the second PEIG of a local link: its core serves the request.
     */
    @Override
    public LocalResponseType startSecondaryPeigCore(LocalRequestType localRequest, String aim) {
        // Serves the request with a new core that uses a sender for the given aim, then calls
        // syncStore on the environment's store before returning the response.
        LocalResponseType response = new PeigCorePublic(0, coreEnv).localStart(getPeigSender(aim), localRequest);
        coreEnv.getStore().syncStore();
        return response;
    }

    @Override
    public void startSecondaryPeigCoreAsync(final LocalRequestType localRequest, final String aim) {
        // Runs on a new unnamed thread; the response is discarded, so the caller learns nothing of
        // the outcome.
        Thread _t = new Thread(new Runnable() {
            @Override
            public void run() {
                startSecondaryPeigCore(localRequest, aim);

            }
        });
        _t.start();
    }

    @Override
    public boolean hasAimConnection(String url) {

        return CommRequest.hasAimConnection(url);
    }

    @Override
    public PeigSender getPeigSender(String aimUrl) {
        return new R5SenderPC(aimUrl);
    }
}
