/*
 * Builds one connected set of local objects from a single set of build parameters: disc store,
 * persistence, user workflow, core store, core environment, lock and settings. It then hands them
 * out through getters. The constructor wires them in dependency order, and because the workflow
 * and core environment refer to each other, the environment is attached to the workflow only after
 * both exist. loadSettings is a separate step the caller runs after construction; it loads the
 * stored settings and fills in the USB flag and a display name when they are missing.
 */
package com.dralenia.Gui;

import com.dralenia.common.log.Log;
import com.dralenia.env.ImageProcessorByte;
import com.dralenia.env.PEIG_buildParams;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.env.PeigCoreStore;
import com.dralenia.env.PeigPersistenceFilePC;
import com.dralenia.env.PeigStoreDiscPC;
import com.dralenia.env.PeigUserWorkflow;
import com.dralenia.env.PeigUserWorkflowHtmlPC;
import com.dralenia.peig.persistence.PeigPersistenceFile;
import com.dralenia.peig.tools.DiskUtils;
import com.dralenia.peig.tools.PeigSettings;
import com.dralenia.peig.tools.TextUtils;
import com.dralenia.tools.CommonSystem;

import java.net.InetAddress;

public class PeigLocalVars
{
	private static final String TAG = PeigLocalVars.class.getSimpleName();

	int storeResultCode;
	private final PeigApplicationLock applicationLock;
	final PeigStoreDiscPC peigStoreDisc;
	private final PeigUserWorkflow peigUserWF;
	final PeigCoreStore peigStore;
	final PeigCoreEnv coreEnv;
	boolean trySyncStore = false;
	private final PEIG_buildParams buildParams;
	private final PeigSettings settings;
	private PeigPersistenceFile peigPersistence;

	public PeigLocalVars(PEIG_buildParams buildParams)
	{
		this.buildParams = buildParams;

		applicationLock = new PeigApplicationLock(buildParams);
		peigStoreDisc = new PeigStoreDiscPC(buildParams);
		// Persistence and the workflow below both read from the disc store, so it must be created
		// first.
		peigPersistence = new PeigPersistenceFilePC(peigStoreDisc);
		peigUserWF = new PeigUserWorkflowHtmlPC(PeigApplication.getWebGui(), new ImageProcessorByte(buildParams), peigStoreDisc, peigPersistence, PeigApplication.getPeigRes());
		peigStore = new PeigCoreStore(peigStoreDisc, peigUserWF, buildParams);
		// The token identification comes from the disc store's own data path, which is only
		// available once the store exists.
		peigStoreDisc.setTokenIdentification(DiskUtils.getTokenIdentification(peigStoreDisc.getPeigParams().getDataPath()));
		coreEnv = new PeigCoreEnv(peigStore, peigUserWF);
		// The workflow was built before the environment existed, so the back-reference is set
		// here; without it the workflow has no core environment.
		peigUserWF.setPeigCoreEnv(coreEnv);
		settings = PeigSettings.newInstance(peigStoreDisc);
	}

	public PeigStoreDiscPC getDisc()
	{
		return peigStoreDisc;
	}

	public PeigApplicationLock getApplicationLock()
	{
		return applicationLock;
	}

	public PeigCoreEnv getCoreEnv() {
		return coreEnv;
	}

	public void loadSettings()
	{
		settings.loadSettings();
		// setting IS USB
		if(!settings.getIsUsb()) {
			settings.setIsUsb(PeigApplicationUtils.isPathUsb(buildParams.getDataPath()));
		}

		// setting NAME
		String peigName = settings.getPeigCorePeigId().getPeigName();
		if (TextUtils.isEmpty(peigName))
		{
			// The name falls back in this order: "USB: " plus the drive name on Windows, plain
			// "USB" on other systems, or the local host name when not on USB. Any exception, such
			// as a failed host lookup, is logged and the name stays empty.
			try
			{
				if (settings.getIsUsb())
				{
					if (CommonSystem.isWindows())
					{
						peigName = "USB: " + DiskUtils.getDiscName(buildParams.getDataPath());
					}
					else
					{
						peigName = "USB";
					}
				}
				else
				{
					InetAddress addr;
					addr = InetAddress.getLocalHost();
					peigName = addr.getHostName();
				}

				// An empty result is not stored, so the next load tries again.
				if (!TextUtils.isEmpty(peigName))
				{
					settings.getPeigCorePeigId().setPeigName(peigName);
				}
			}
			catch (Exception ex )
			{
				Log.v(TAG, ex);
			}
		}
	}

	public PEIG_buildParams getBuildParamsImpl() {
		return this.buildParams;
	}

	@Deprecated
	public PeigSettings getSettings()
	{
		return settings;
	}

	public PeigPersistenceFile getPersistence()
	{
		return peigPersistence;
	}

	public PeigUserWorkflow getPeigUserWorkflow()
	{
		return peigUserWF;
	}

	public PeigCoreStore getPeigStore()
	{
		return peigStore;
	}
}
