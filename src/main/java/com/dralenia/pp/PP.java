/*
 * Lazily built singleton whose construction powers on the binding core and then installs the
 * convertor.
 */
package com.dralenia.pp;

import com.dralenia.binding.BindingConvertor_ref;
import com.dralenia.binding.BindingCore;
import com.dralenia.common.log.Log;
import com.dralenia.env.BindingConvertorCN1;

public class PP {

	private static PP instance = null;

	public PP() {
		
		try {
			// Failure here is only logged, so the convertor is still installed.
			BindingCore.powerOn();
		} catch (Exception e) {
			Log.e(PP.class.getSimpleName(), "", e);
		}
		
		BindingConvertor_ref.instance = new BindingConvertorCN1();
	}

	/**
	 * Synchronized so concurrent first calls create a single shared instance.
	 */
	public static synchronized PP getInstance() {
		if (instance == null)
			instance = new PP();

		return instance;
	}
	
	private static final String TAG = Log.getLogTag(PP.class); 
}
