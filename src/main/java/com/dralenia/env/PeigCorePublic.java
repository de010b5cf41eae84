/*
 * Gives each user slot, identified by index, its entry points into the PEIG core. Every call
 * builds a fresh PeigCore from the stored index, the environment and the caller's sender. It then
 * hands the work to the core, the core's memory, a local-factor controller or the engine's
 * browser-variable extension. Calls that run flows or change state are serialised through one
 * static flag shared by every instance, taken with lockAuth and released with unlockAuth. The
 * remaining calls, including localStart, run without that flag. Failures in the locked
 * local-factor operations come back as return codes from processException and are not thrown.
 */
package com.dralenia.env;

import com.dralenia.R2.LocalRequestType;
import com.dralenia.R2.LocalResponseType;
import com.dralenia.common.log.Log;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.PeigCore;
import com.dralenia.peig_core.PeigCoreBrowserVariable;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;

import java.util.List;

public final class PeigCorePublic {
    
    /**
     * User slot passed to every PeigCore and to findLFUser; fixed at construction.
     */
    private int index = 0;
    private PeigCoreEnv coreEnv = null;
    /**
     * Monitor guarding both static lock fields below; the lock is global across all instances, not
     * per index.
     */
    private static final Object lockerLocker = new Object();
    /**
     * Label of the current holder, used only in the wait log message and cleared on unlock.
     */
    private static Object lockerParent = null;
    /**
     * True while some operation holds the global auth lock.
     */
    private static boolean lockAuth = false;
    
    /**
     * Releases the lock without checking who holds it, so only the holder should call it, once,
     * after its guarded work, as the finally blocks and post-catch calls below do.
     */
    public static void unlockAuth() {
        synchronized(lockerLocker) {
            lockAuth = false;
            lockerParent = null;
        }
    }
    
    /**
     * Waits until the flag is clear and sets it in the same monitor step.
     */
    public static void lockAuth(Object parent) {
        // Not reentrant: a thread that already holds the lock and calls this again waits forever.
        // Waiting happens outside the monitor so unlockAuth can enter it. When the wait ends
        // another thread may take the flag first, and the loop then waits again.
        while (true) {
            synchronized(lockerLocker) {
                if (!lockAuth) {
                    lockAuth = true;
                    // Callers pass their own string form plus an operation name such as "#start",
                    // so the wait log shows which operation is running.
                    lockerParent = parent;
                    return;
                }
            }
            waitForUnlock(parent);
        }
    }
    
    /**
     * Reads under the monitor so a value written by another thread inside the monitor is seen.
     */
    public static boolean isAuthLocked() {
        boolean result;
        synchronized(lockerLocker) {
            result = lockAuth;
        }
        return result;
    }

    /**
     * Polls every 100 ms until the flag is clear, logging the current holder's label each round.
     * An interrupt does not end the wait: it pauses another 100 ms and, if interrupted again,
     * restores the thread's interrupt status and keeps polling.
     */
    public static void waitForUnlock(Object parent) {
        while(isAuthLocked()) {
            try {
                Thread.sleep(100);
                Log.d("PeigCorePublic thread waiting for previous run " + Thread.currentThread().getName() + "@" + lockerParent);
            } catch (InterruptedException ex) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex2) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    } 
    
    public static void waitForUnlock() {
        waitForUnlock("");
    }
    
    public PeigCorePublic(int index, PeigCoreEnv coreEnv) {
        this.index = index;
        this.coreEnv = coreEnv;
    }
            
    /**
     * Creates the core before locking, then holds the global lock only around core.start. The
     * finally block releases it even when the core throws, and that exception still reaches the
     * caller.
     */
    public PeigCoreResult start(PeigSender sender, PeigCoreInput input, PeigInputType inputType) {
        Log.d("PeigCorePublic.start");
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#start");
        try {
            return core.start(input, inputType);
        } finally {
            unlockAuth();
        }
    }
    
    /**
     * Same locking pattern as start, delegating to the core's offline flow.
     */
    public PeigCoreResult offLineStart(PeigSender sender, PeigCoreInput input, PeigInputType inputType) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#offLineStart");
        try {
            return core.offLineStart(input, inputType);
        } finally {
            unlockAuth();
        }
    }

    /**
     * Same locking pattern as start, for the legacy OTP flow.
     */
    public PeigCoreResult legacyOtpStart(PeigSender sender, PeigCoreInput input) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#legacyOtpStart");
        try {
            return core.legacyOtpStart(input);
        } finally {
            unlockAuth();
        }
    }

    /**
     * Runs without the global lock, so it can proceed while another operation holds it.
     */
    public LocalResponseType localStart(PeigSender sender, LocalRequestType lReqest) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        return core.localStart(lReqest);
    }
    
    /**
     * Takes the lock before resolving the local-factor user slot for index, then runs the change
     * inside a try block. The lock is released after the catch, so a failing change still returns
     * a code with the lock cleared.
     */
    public PeigReturnCode changePersonalFactor(PeigSender sender) {
        Log.d("PeigCorePublic.changePersonalFactor");
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#changePersonalFactor");
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        PeigReturnCode result = null;
        try{
            result = localFactor.getControl()
                    .changePersonalFactor();
        } catch (Exception e) {
            PeigReturnCode ret = core.processException(e);
            // Exact string match, including the trailing space; any other message keeps the code
            // from processException.
            if (e.getMessage() != null && e.getMessage().equals("PEIG Core - secondary communication error ")) {
                ret = PeigReturnCode.PEIG_RC_SCE;
            }
            result = ret;
        }
        unlockAuth();
        return result;
    }
    
    /**
     * Same shape as changePersonalFactor, without the special message case.
     */
    public PeigReturnCode recoverPersonalFactor(PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "recoverPersonalFactor");
        PeigReturnCode result = null;
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        try {
            result = localFactor.getControl()
                    .recoverPersonalFactor();
        } catch (Exception e) {
            result = core.processException(e);
        }
        unlockAuth();
        return result;
    }
    
    public PeigReturnCode removeTheAim(String spid, PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#removeTheAim");
        PeigReturnCode result = null;
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        try {
            // A null spid throws inside the try and is converted by processException like any
            // other failure.
            result = localFactor.removeTheAim((spid.toCharArray()));
        } catch (Exception e) {
            result = core.processException(e);
        }
        unlockAuth();
        return result;
    }
                
    /**
     * Queries such as this one build the local-factor controller the same way but skip the lock.
     */
    public boolean isLfAvaible(PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        boolean result = false;
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        result = localFactor.getControl()
                .isAvailablePersonalFactor();
        return result;
    }

    public boolean isCfAvaible(PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        return localFactor.getControl()
            .isAvailableComfortFactor();
    }
    
    public PeigReturnCode addComfortFactor(PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#addComfortFactor");
        PeigReturnCode result = null;
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        try {
            result = localFactor.getControl()
                    .addComfortFactor(core);
        } catch (Exception e) {
            result = core.processException(e);
        }
        unlockAuth();
        return result;
    }

    public PeigReturnCode removeComfortFactor(PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#removeComfortFactor");
        PeigReturnCode result = null;
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        try {
            result = localFactor.getControl()
                    .removeComfortFactor(core);
        } catch (Exception e) {
            result = core.processException(e);
        }
        unlockAuth();
        return result;
    }
    
    public boolean allowAddComfortFactor(PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        return localFactor.getControl()
                .allowAddComfortFactor();
    }	
    
    public boolean isMyHomeAim(char[] spid, PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        return localFactor
                .isMyHomeAim(spid);
    }

    /**
     * Same steps as recoverPersonalFactor, calling the same control method under a different
     * holder label.
     */
    public PeigReturnCode recoveryPeig(PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#recoveryPeig");
        PeigReturnCode result = null;
        int lfIndex = core.getMemory().findLFUser(index);
        PeigLocalFactorMain localFactor = new PeigLocalFactorMain(core, lfIndex, index, coreEnv);
        try {
            result = localFactor.getControl()
                    .recoverPersonalFactor();
        } catch (Exception e) {
            result = core.processException(e);
        }
        unlockAuth();
        return result;
    }
    
    public boolean isEmpty(PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        // Asks the core memory whether the slot for index is empty, without locking.
        return core.getMemory().isEmpty(index);
    }
    
    /**
     * On any exception the stack trace is printed and null is returned, so callers must handle a
     * null list as well as an empty one.
     */
    public List<PeigCoreBrowserVariable> readBrowserVariables(PeigSender sender, char[] spid, List<String> requestList) {
        Log.d("PeigCorePublic", ".readBrowserVariables");
        List<PeigCoreBrowserVariable> result = null;
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#readBrowserVariables");
        try {
            result = core.getEngine().getExtObject3().readBrowserVariables(core.getEngine(), spid, requestList);
        } catch(Exception e) {
            e.printStackTrace();
        }
        unlockAuth();
        Log.d("PeigCorePublic", ".readBrowserVariables finish");
        return result;
    }
    
    /**
     * Unlocked lookup through the same engine extension used by the read and write methods.
     */
    public boolean isBrowserVariable(PeigSender sender, char[] spid, String name) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        return core.getEngine().getExtObject3().isBrowserVariable(core.getEngine(), spid, name);
    }
    
    public PeigReturnCode writeBrowserVariableValue(PeigSender sender, List<PeigCoreBrowserVariable> variables) {
        // Starts as PEIG_RC_UNKNOWN and is replaced by the engine's result, or by PEIG_RC_KO when
        // the write throws; the lock is released in both cases.
        PeigReturnCode result = PeigReturnCode.PEIG_RC_UNKNOWN;
        PeigCore core = new PeigCore(index, coreEnv, sender);
        lockAuth(this + "#writeBrowserVariableValue");
        try {
            result = core.getEngine().getExtObject3().writeBrowserVariableValue(core.getEngine(), variables);
        } catch (Exception e) {
            result = PeigReturnCode.PEIG_RC_KO;
        }
        unlockAuth();
        return result;
    }
        
    public String getHomeAimGuiUrl(PeigSender sender) {
        PeigCore core = new PeigCore(index, coreEnv, sender);
        return core.getEngine().getHomeAimGuiUrl();
    }
}
