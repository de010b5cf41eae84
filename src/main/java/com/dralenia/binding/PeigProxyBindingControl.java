package com.dralenia.binding;

import com.dralenia.exception.NetworkOperationException;
import com.dralenia.iface.ADUCIDbinding;
import com.dralenia.iface.ADUCIDbindingResponse;
import com.dralenia.iface.ModuleInfoType;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.enums.PeigInputType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binding client: runs one binding request against the AIM and decides whether the local PEIG is
 * run (BindingCoreIOEnv.doRequestLocalPeig) or a QR code is shown
 * (BindingCoreIOEnv.doRequestLocalQrDisplay), then hands the result to doApplyResult.
 */
public class PeigProxyBindingControl {

	private static final String NOT_YET = "Binding: PeigProxyBindingControl";

	private final PeigSender peigSender;
	private final BindingCoreIOEnv bindingCoreIO;
	/**
	 * User account id (AIM) the control works for.
	 */
	private final String aim;
	/**
	 * Module infos sent with the binding request.
	 */
	private final List<ModuleInfoType> modulesInfo = new ArrayList<>();

	public PeigProxyBindingControl(PeigSender peigSender, BindingCoreIOEnv bindingCoreIO, String aim) {
		this.peigSender = peigSender;
		this.bindingCoreIO = bindingCoreIO;
		this.aim = aim;
	}

	public static void powerOn() throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/**
	 * A request without a binding runs the local PEIG and hands its result on.
	 */
	public void start(PeigCoreInput input, PeigInputType inputType) {
		if (input.getBindingId() == null) {
			bindingCoreIO.doApplyResult(bindingCoreIO.doRequestLocalPeig(input, inputType), inputType);
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public ADUCIDbindingResponse doRequestAIM(ADUCIDbinding msg) throws NetworkOperationException {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void cancelRequest(byte[] bindingId) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void addModuleInfo(ModuleInfoType moduleInfo) {
		modulesInfo.add(moduleInfo);
	}

	public void addModulesInfo(Collection<ModuleInfoType> moduleInfo) {
		modulesInfo.addAll(moduleInfo);
	}
}
