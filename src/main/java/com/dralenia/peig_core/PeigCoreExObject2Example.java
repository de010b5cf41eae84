/*
 * Runs the methods of the type-2 template external object on the identity record actIdRecord:
 * creating, reading and deleting it, granting and taking back execute rights, running its own
 * method, and carrying it to another PEIG through synchronise records. Each method reads the
 * request from the engine's action input record and writes its answer to the action output record.
 * On failure it sets the engine's PEIG status (NTD for a duplicate or a failed delete, NEO for a
 * missing object) and returns without writing anything else. init1 keeps the name in oName for
 * init2, so both phases of one init must run on the same instance.
 */
package com.dralenia.peig_core;

import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.util.List;

/**
 * Template external object (object type 2), of the same shape as PeigCoreExObject1 and
 * PeigCoreExObject3: a named object of the identity. Its init runs in two phases: init1 makes it
 * in the exchange and postpones the rest to the aok, init2 then confirms it to the AIM, in the
 * wait loop when the AIM asked for one (finishCommunication ends it).
 */
public class PeigCoreExObject2Example {

	/**
	 * Set from the request in init1 and echoed by init2; null until init1 has run, and replaced by
	 * the next init1.
	 */
	private char[] oName = null;

	void init1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		oName = engine.getActionInputRecord().getObjectName();
		// An index other than -1 means an object of this name and type already exists, so init
		// refuses with NTD instead of adding a second one.
		int xObjectIndex = PeigCoreMath.findExtObject(oName, EOPTypeName.EOP_TYPE_2_TEMPLATE, PeigObjectMethod.POM_INIT, actIdRecord);
		if (xObjectIndex != -1) {
			engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
			return;
		}
		// The data record and its profile are added as a pair; only the type is set on the
		// profile, so every other setting keeps its default.
		PeigCoreExtObjectRecord xObjectData = new PeigCoreExtObjectRecord();
		xObjectData.setObjectName(oName);
		xObjectData.setAimUrl(engine.getPeigCore().getAimUrl());
		PeigCoreExtObjectProfile objProfile = new PeigCoreExtObjectProfile();
		objProfile.setExtObjectType(EOPTypeName.EOP_TYPE_2_TEMPLATE);
		actIdRecord.addExObjectRecord(xObjectData, objProfile);
		engine.getExtObject0().initMgmtObject(actIdRecord, engine);

		// Registers init2 to run at the aok; init1 itself adds no status parameter.
		engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_2_TEMPLATE, PeigObjectMethod.POM_INIT);
		// A wait loop is started only when the AIM sent a waiting delay; otherwise only the
		// postponed init2 is registered.
		if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PAR_WAITING_DELAY)) {
			PeigCoreWaitControlRecord.waitFor(engine, EOPTypeName.EOP_TYPE_2_TEMPLATE, PeigObjectMethod.POM_INIT);
		}
	}

	/**
	 * Phase 2 of init, after the aok: the new object is confirmed to the AIM.
	 */
	void init2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		engine.getActionOutputRecord().setObjectName(oName);
		engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_2_TEMPLATE);
		engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK);
	}

	void read(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		// find has already set NEO when the name is unknown, so the caller only returns.
		int xObjectIndex = find(actIdRecord, engine, PeigObjectMethod.POM_READ);
		if (xObjectIndex == -1) {
			return;
		}
		engine.getActionOutputRecord().setObjectName(actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName());
		engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_2_TEMPLATE);
		// Walks the rights until getSpidOfObjectExecuteRight returns null past the last one; with
		// two rights, i = 0 and 1 are reported and i = 2 ends the loop.
		for (int i = 0; actIdRecord.getExtObjectProfile(xObjectIndex).getSpidOfObjectExecuteRight(i) != null; i++) {
			engine.getActionOutputRecord().addObjectAccessRight(actIdRecord.getExtObjectProfile(xObjectIndex).getSpidOfObjectExecuteRight(i),
					actIdRecord.getExtObjectProfile(xObjectIndex).getMethodOfObjectExecuteRight(i));
		}
	}

	void delete(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		char[] requestedName = engine.getActionInputRecord().getObjectName();
		// Only a count of exactly 1 is success; any other result gives NTD and the output carries
		// no name.
		if (actIdRecord.deleteExtObjectRecord(requestedName, EOPTypeName.EOP_TYPE_2_TEMPLATE) != 1) {
			engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
			return;
		}
		engine.getActionOutputRecord().setObjectName(requestedName);
	}

	/**
	 * Another SP may run the method on the object: PO_PAR_ACCESS_RIGHT gives the SPID, its
	 * secondary value the method.
	 */
	void setExecuteRight(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		int xObjectIndex = find(actIdRecord, engine, PeigObjectMethod.POM_SET_EXECUTE_RIGHT);
		if (xObjectIndex == -1) {
			return;
		}
		// setObjectLocalExecuteRight skips a right already held for this SPID and method, so
		// repeating the request changes nothing.
		actIdRecord.getExtObjectProfile(xObjectIndex).setObjectLocalExecuteRight(
				engine.getActionInputRecord().getCharActionParameter(PeigObjectParameter.PO_PAR_ACCESS_RIGHT), accessMethod(engine));
		engine.getActionOutputRecord().setObjectName(actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName());
	}

	void clearExecuteRight(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		int xObjectIndex = find(actIdRecord, engine, PeigObjectMethod.POM_CLEAR_EXECUTE_RIGHT);
		if (xObjectIndex == -1) {
			return;
		}
		// Removes every entry matching the SPID (ignoring case) and the method; when none matches,
		// the profile is unchanged and the name is still answered.
		actIdRecord.getExtObjectProfile(xObjectIndex).clearObjectLocalExecuteRight(
				engine.getActionInputRecord().getCharActionParameter(PeigObjectParameter.PO_PAR_ACCESS_RIGHT), accessMethod(engine));
		engine.getActionOutputRecord().setObjectName(actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName());
	}

	/**
	 * The template's own method: answers the object's name and OK.
	 */
	void templateA(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		int xObjectIndex = find(actIdRecord, engine, PeigObjectMethod.POM_TEMPLATE_A);
		if (xObjectIndex == -1) {
			return;
		}
		engine.getActionOutputRecord().setObjectName(actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName());
		engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_OK);
	}

	/**
	 * A template object synchronised from another PEIG (EOM_SYNCHRONIZE_XOBJECT) is made when it
	 * is missing.
	 */
	void doUpdate(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, List<PeigCoreActionRecord> actionRecords,
			PeigCoreExObject0LocalLink localLink) throws Exception {
		// Only synchronise records are used, and a name that already has a template object is
		// skipped, so replaying the same records adds nothing; a copy made here gets no AIM URL,
		// unlike one made by init1.
		for (PeigCoreActionRecord record : actionRecords) {
			if (record.getAction() == PeigObjectMethod.EOM_SYNCHRONIZE_XOBJECT
					&& PeigCoreMath.findExtObject(record.getObjectName(), EOPTypeName.EOP_TYPE_2_TEMPLATE, PeigObjectMethod.POM_INIT, actIdRecord) == -1) {
				PeigCoreExtObjectRecord xObjectData = new PeigCoreExtObjectRecord();
				xObjectData.setObjectName(record.getObjectName());
				PeigCoreExtObjectProfile objProfile = new PeigCoreExtObjectProfile();
				objProfile.setExtObjectType(EOPTypeName.EOP_TYPE_2_TEMPLATE);
				actIdRecord.addExObjectRecord(xObjectData, objProfile);
			}
		}
	}

	void doSynchronize(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, int index) throws Exception {
		// Emits the record that doUpdate turns back into an object: the record type is the
		// parameter record type, and the template type travels as the sync object type.
		PeigCoreActionRecord oPar = new PeigCoreActionRecord();
		oPar.setObjectType(EOPTypeName.IDO_TYPE_XOBJECT_PARAMS);
		oPar.setAction(PeigObjectMethod.EOM_SYNCHRONIZE_XOBJECT);
		oPar.setSyncObjectType(EOPTypeName.EOP_TYPE_2_TEMPLATE);
		oPar.setObjectName(actIdRecord.getExtObjectRecord(index).getObjectName());
		engine.addActionOutputRecord(oPar);
	}

	/**
	 * The wait loop ends when the AIM's status is OK.
	 */
	void finishCommunication(PeigCoreEngine engine, ADUCIDresponse r3Response) throws Exception {
		// Any status other than OK leaves the wait loop and the engine's status untouched, so the
		// loop goes on.
		if (PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getXuwr().getStatusSp()) == PeigReturnCode.PEIG_RC_OK) {
			engine.getWaitingControl().setWaitingRequest(false);
			engine.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
		}
	}

	/**
	 * Index of the named object; -1 (and status NEO) when there is none.
	 */
	private static int find(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigObjectMethod method) {
		int xObjectIndex = PeigCoreMath.findExtObject(engine.getActionInputRecord().getObjectName(), EOPTypeName.EOP_TYPE_2_TEMPLATE,
				method, actIdRecord);
		if (xObjectIndex == -1) {
			engine.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
		}
		return xObjectIndex;
	}

	private static PeigObjectMethod accessMethod(PeigCoreEngine engine) {
		// The method is the secondary value of PO_PAR_ACCESS_RIGHT, converted from its string
		// form.
		return PeigCoreR5Convertor_ref.doPeigExMethod(
				engine.getActionInputRecord().getStringSecondaryActionParameter(PeigObjectParameter.PO_PAR_ACCESS_RIGHT));
	}
}
