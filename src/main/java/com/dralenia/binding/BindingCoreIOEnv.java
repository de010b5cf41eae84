package com.dralenia.binding;

import com.dralenia.iface.ModuleInfoType;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PPStatus;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Callbacks of the binding (PeigProxyBindingControl) into its environment, and the module infos
 * sent with a binding request, keyed by module name.
 */
public abstract class BindingCoreIOEnv {

    protected Map<String, ModuleInfoType> modules = new HashMap<String, ModuleInfoType>();

    /**
     * Status of the PEIG proxy serving the current request; null until set.
     */
    protected PPStatus peigProxyStatus;

    public void setPeigProxyStatus(PPStatus status) {
        this.peigProxyStatus = status;
    }

    public abstract void doDisplayMessage(PeigReturnCode returnCode);

    public abstract void doApplyResult(PeigCoreResult coreResult, PeigInputType input);

    public abstract PeigCoreResult doRequestLocalPeig(PeigCoreInput input, PeigInputType inputType);

    public abstract void doRequestLocalQrDisplay(PeigCoreInput input, byte[] bindingKey, PeigInputType inputType);

    public abstract void doClearLocalQrDisplay();

    public abstract ModuleInfoType getPeigModuleInfo();
}
