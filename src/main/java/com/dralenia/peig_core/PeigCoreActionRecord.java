package com.dralenia.peig_core;

import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.enums.WaitMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One action of an external object. The whole record is its list of parameters: object type,
 * method, object name, owner and synchronized object type travel as parameters too
 * (PO_PAR_OBJECT_TYPE, PO_PAR_ACTION, PO_PAR_OBJECT_NAME, PO_PAR_OBJECT_OWNER_NAME,
 * PO_PAR_SYNC_OBJECT_TYPE), because PeigCoreEngine.uniMultiEncryptActionParameters sends only the
 * parameters and uniMultiDecryptActionParameters rebuilds a record from them alone.
 *
 * Values follow the rules of that flattening: text, numbers, booleans and enum values are kept as
 * char values (numbers in decimal, enums by getValue()), binary data as byte values; a parameter
 * may carry a secondary value of either kind. Numbers and enums are read back by parsing the char
 * value, which is also how the decrypt side hands over any value it decodes as text.
 *
 * Indexes: isActionParameter(name, i), getLfStatus(i) and getLfIndex(i) address position i of
 * getParameters(); every other (name, index) method addresses the index-th parameter of that name
 * (0 = first) and returns null when there are fewer.
 */
public class PeigCoreActionRecord {

	/**
	 * The parameters that identify the record rather than carry content; isClearEmpty ignores
	 * them.
	 */
	private static final PeigObjectParameter[] HEADER_PARAMETERS = {
			PeigObjectParameter.PO_PAR_OBJECT_TYPE,
			PeigObjectParameter.PO_PAR_SYNC_OBJECT_TYPE,
			PeigObjectParameter.PO_PAR_ACTION,
			PeigObjectParameter.PO_PAR_OBJECT_NAME,
			PeigObjectParameter.PO_PAR_OBJECT_OWNER_NAME };

	private List<PeigCoreActionParameter> parameters = new ArrayList<PeigCoreActionParameter>();

	/**
	 * Copies every parameter into a new object; the values are cloned by the parameter setters.
	 */
	public PeigCoreActionRecord duplicate() {
		PeigCoreActionRecord copy = new PeigCoreActionRecord();
		for (PeigCoreActionParameter item : parameters) {
			copy.parameters.add(copyParameter(item));
		}
		return copy;
	}

	/**
	 * True when the record holds no parameter besides the header ones (type, method, name, owner,
	 * synchronized type). PeigCoreEngine.addActionOutputRecord drops such records.
	 */
	public boolean isClearEmpty() {
		for (PeigCoreActionParameter item : parameters) {
			if (!isHeaderParameter(item.getParameterName())) {
				return false;
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ header

	public EOPTypeName getObjectType() {
		return EOPTypeName.create(getStringActionParameter(PeigObjectParameter.PO_PAR_OBJECT_TYPE));
	}

	public void setObjectType(EOPTypeName objectType) {
		setHeaderParameter(PeigObjectParameter.PO_PAR_OBJECT_TYPE, objectType.getValue().toCharArray());
	}

	public EOPTypeName getSyncObjectType() {
		return EOPTypeName.create(getStringActionParameter(PeigObjectParameter.PO_PAR_SYNC_OBJECT_TYPE));
	}

	public void setSyncObjectType(EOPTypeName syncObjectType) {
		setHeaderParameter(PeigObjectParameter.PO_PAR_SYNC_OBJECT_TYPE, syncObjectType.getValue().toCharArray());
	}

	public PeigObjectMethod getAction() {
		return PeigObjectMethod.create(getStringActionParameter(PeigObjectParameter.PO_PAR_ACTION));
	}

	public void setAction(PeigObjectMethod action) {
		setHeaderParameter(PeigObjectParameter.PO_PAR_ACTION, action.getValue().toCharArray());
	}

	/**
	 * The method of the object; the same parameter as getAction.
	 */
	public PeigObjectMethod getObjectMethod() {
		return getAction();
	}

	public char[] getObjectName() {
		return getCharActionParameter(PeigObjectParameter.PO_PAR_OBJECT_NAME);
	}

	/**
	 * Replaces the first PO_PAR_OBJECT_NAME. Further names added with addActionParameter (the
	 * object list) stay.
	 */
	public void setObjectName(char[] objectName) {
		setHeaderParameter(PeigObjectParameter.PO_PAR_OBJECT_NAME, objectName);
	}

	public char[] getObjectOwnerName() {
		return getCharActionParameter(PeigObjectParameter.PO_PAR_OBJECT_OWNER_NAME);
	}

	/**
	 * Wait command of PO_PAR_WAITING_MESSAGE, null when there is none.
	 */
	public WaitMessage getActionWaitingCommand() {
		return WaitMessage.create(getStringActionParameter(PeigObjectParameter.PO_PAR_WAITING_MESSAGE));
	}

	// ------------------------------------------------------------------ add

	/**
	 * Appends the parameter object itself.
	 */
	public void addParameter(PeigCoreActionParameter parameter) {
		parameters.add(parameter);
	}

	/**
	 * A parameter without any value; its presence is the information.
	 */
	public void addActionParameter(PeigObjectParameter name) {
		add(name, null, null, null, null);
	}

	/**
	 * A null text adds the parameter without a value.
	 */
	public void addActionParameter(PeigObjectParameter name, String value) {
		add(name, null, null, value == null ? null : value.toCharArray(), null);
	}

	public void addActionParameter(PeigObjectParameter name, char[] value) {
		add(name, null, null, value, null);
	}

	public void addActionParameter(PeigObjectParameter name, byte[] value) {
		add(name, value, null, null, null);
	}

	public void addActionParameter(PeigObjectParameter name, int value) {
		add(name, null, null, String.valueOf(value).toCharArray(), null);
	}

	public void addActionParameter(PeigObjectParameter name, boolean value) {
		add(name, null, null, String.valueOf(value).toCharArray(), null);
	}

	public void addActionParameter(PeigObjectParameter name, char[] value, char[] secondaryValue) {
		add(name, null, null, value, secondaryValue);
	}

	public void addActionParameter(PeigObjectParameter name, char[] value, byte[] secondaryValue) {
		add(name, null, secondaryValue, value, null);
	}

	public void addActionParameter(PeigObjectParameter name, byte[] value, byte[] secondaryValue) {
		add(name, value, secondaryValue, null, null);
	}

	public void addActionParameter(PeigObjectParameter name, byte[] value, char[] secondaryValue) {
		add(name, value, null, null, secondaryValue);
	}

	/**
	 * The int (e.g. the entry number of a browser control set) is the decimal secondary value.
	 */
	public void addActionParameter(PeigObjectParameter name, char[] value, int secondaryValue) {
		add(name, null, null, value, String.valueOf(secondaryValue).toCharArray());
	}

	/**
	 * The long (e.g. a key id) is the decimal secondary value.
	 */
	public void addActionParameter(PeigObjectParameter name, byte[] value, long secondaryValue) {
		add(name, value, null, null, String.valueOf(secondaryValue).toCharArray());
	}

	/**
	 * The status is the value of the code (PeigReturnCode.getValue); getExObjectStatus reads it
	 * back.
	 */
	public void addStatusParameter(PeigObjectParameter name, PeigReturnCode status) {
		addActionParameter(name, status.getValue());
	}

	/**
	 * Execute right of an object: the SPID as value, the method as secondary value.
	 */
	public void addObjectAccessRight(char[] spid, PeigObjectMethod method) {
		addActionParameter(PeigObjectParameter.PO_PAR_ACCESS_RIGHT, spid, method.getValue().toCharArray());
	}

	/**
	 * The checker as value, its result as secondary value.
	 */
	public void addLocalCheckResult(PeigCoreLocalCheckResult result) {
		addActionParameter(PeigObjectParameter.PO_PAR_LOCAL_CHECK_RESULT,
				result.getChecker() == null ? null : result.getChecker().toCharArray(),
				result.getResult() == null ? null : result.getResult().toCharArray());
	}

	/**
	 * Confirms a synchronization event received from the AIM: the event id as value, the AIM time
	 * stamp of the event as secondary value.
	 */
	public void addSyncConfirmation(char[] eventId, long timeStamp) {
		add(PeigObjectParameter.POMP_SYNC_COMFIRMATION, null, null, eventId, String.valueOf(timeStamp).toCharArray());
	}

	/**
	 * Time stamp of a synchronization the PEIG starts (POMP_SYNC_LF_PEIG_TIME_STAMP).
	 */
	public void addPeigTimestampParameter(long timeStamp) {
		addActionParameter(PeigObjectParameter.POMP_SYNC_LF_PEIG_TIME_STAMP, String.valueOf(timeStamp));
	}

	// ------------------------------------------------------------------ read

	/**
	 * The live list; changes show up in this record.
	 */
	public List<PeigCoreActionParameter> getParameters() {
		return parameters;
	}

	/**
	 * A new list of the parameters with that name, in record order; the parameter objects are
	 * shared.
	 */
	public List<PeigCoreActionParameter> getParameters(PeigObjectParameter name) {
		List<PeigCoreActionParameter> result = new ArrayList<PeigCoreActionParameter>();
		for (PeigCoreActionParameter item : parameters) {
			if (item.getParameterName() == name) {
				result.add(item);
			}
		}
		return result;
	}

	public boolean isActionParameter(PeigObjectParameter name) {
		return find(name, 0) != null;
	}

	/**
	 * True when the parameter at position index of getParameters() has that name.
	 */
	public boolean isActionParameter(PeigObjectParameter name, int index) {
		return index >= 0 && index < parameters.size() && parameters.get(index).getParameterName() == name;
	}

	/**
	 * Status of the LF status parameter at position index of getParameters() (its value).
	 */
	public PeigReturnCode getLfStatus(int index) {
		return PeigReturnCode.create(asString(parameters.get(index).getCharParameterValue()));
	}

	/**
	 * Local factor of the LF status parameter at position index of getParameters() (its secondary
	 * value).
	 */
	public AuthVectorType getLfIndex(int index) {
		return AuthVectorType.create(asString(parameters.get(index).getCharParameterSecondaryValue()));
	}

	/**
	 * PEIG_RC_UNKNOWN when the parameter is missing.
	 */
	public PeigReturnCode getExObjectStatus(PeigObjectParameter name) {
		return PeigReturnCode.create(getStringActionParameter(name));
	}

	public char[] getCharActionParameter(PeigObjectParameter name) {
		return getCharActionParameter(name, 0);
	}

	public char[] getCharActionParameter(PeigObjectParameter name, int index) {
		PeigCoreActionParameter item = find(name, index);
		return item == null ? null : item.getCharParameterValue();
	}

	public char[] getCharActionSecondaryParameter(PeigObjectParameter name) {
		return getCharSecondaryActionParameter(name, 0);
	}

	public char[] getCharSecondaryActionParameter(PeigObjectParameter name, int index) {
		PeigCoreActionParameter item = find(name, index);
		return item == null ? null : item.getCharParameterSecondaryValue();
	}

	public String getStringActionParameter(PeigObjectParameter name) {
		return asString(getCharActionParameter(name, 0));
	}

	public String getStringActionParameter(PeigObjectParameter name, int index) {
		return asString(getCharActionParameter(name, index));
	}

	public String getStringSecondaryActionParameter(PeigObjectParameter name) {
		return asString(getCharSecondaryActionParameter(name, 0));
	}

	public byte[] getByteActionParameter(PeigObjectParameter name) {
		PeigCoreActionParameter item = find(name, 0);
		return item == null ? null : item.getByteParameterValue();
	}

	public byte[] getByteActionSecondaryParameter(PeigObjectParameter name) {
		PeigCoreActionParameter item = find(name, 0);
		return item == null ? null : item.getByteParameterSecondaryValue();
	}

	/**
	 * 0 when the parameter or its value is missing; text that is not a decimal int throws
	 * NumberFormatException.
	 */
	public int getIntegerActionParameter(PeigObjectParameter name) {
		return asInt(getCharActionParameter(name, 0));
	}

	public int getIntegerSecondaryActionParameter(PeigObjectParameter name, int index) {
		return asInt(getCharSecondaryActionParameter(name, index));
	}

	/**
	 * True only for the text "true" (any case); false when missing.
	 */
	public boolean getBooleanActionParameter(PeigObjectParameter name) {
		return Boolean.parseBoolean(getStringActionParameter(name));
	}

	/**
	 * The secondary values of all parameters with that name, as ints in record order. Parameters
	 * without a secondary value are skipped.
	 */
	public List<Integer> getIntListActionSecondaryParameters(PeigObjectParameter name) {
		List<Integer> result = new ArrayList<Integer>();
		for (PeigCoreActionParameter item : parameters) {
			if (item.getParameterName() == name && item.getCharParameterSecondaryValue() != null) {
				result.add(Integer.valueOf(asInt(item.getCharParameterSecondaryValue())));
			}
		}
		return result;
	}

	/**
	 * Time stamp the AIM gave a synchronization event (POMP_SYNC_LF_AIM_TIME_STAMP); 0 when
	 * missing.
	 */
	public long getAimTimeStamp() {
		char[] value = getCharActionParameter(PeigObjectParameter.POMP_SYNC_LF_AIM_TIME_STAMP);
		return value == null ? 0 : Long.parseLong(new String(value));
	}

	/**
	 * PEIG time stamp of a synchronization (POMP_SYNC_LF_PEIG_TIME_STAMP); 0 when missing.
	 */
	public int getPeigTimeStamp() {
		return getIntegerActionParameter(PeigObjectParameter.POMP_SYNC_LF_PEIG_TIME_STAMP);
	}

	// ------------------------------------------------------------------ internal

	private void add(PeigObjectParameter name, byte[] byteValue, byte[] byteSecondaryValue, char[] charValue,
			char[] charSecondaryValue) {
		PeigCoreActionParameter item = new PeigCoreActionParameter();
		item.setParameterName(name);
		item.setByteParameterValue(byteValue);
		item.setByteParameterSecondaryValue(byteSecondaryValue);
		item.setCharParameterValue(charValue);
		item.setCharParameterSecondaryValue(charSecondaryValue);
		parameters.add(item);
	}

	/**
	 * Replaces the value of the first parameter with that name, or appends one.
	 */
	private void setHeaderParameter(PeigObjectParameter name, char[] value) {
		PeigCoreActionParameter item = find(name, 0);
		if (item == null) {
			add(name, null, null, value, null);
		} else {
			item.setCharParameterValue(value);
		}
	}

	/**
	 * The index-th parameter with that name, or null.
	 */
	private PeigCoreActionParameter find(PeigObjectParameter name, int index) {
		int count = 0;
		for (PeigCoreActionParameter item : parameters) {
			if (item.getParameterName() == name) {
				if (count == index) {
					return item;
				}
				count++;
			}
		}
		return null;
	}

	private static boolean isHeaderParameter(PeigObjectParameter name) {
		for (PeigObjectParameter header : HEADER_PARAMETERS) {
			if (header == name) {
				return true;
			}
		}
		return false;
	}

	private static PeigCoreActionParameter copyParameter(PeigCoreActionParameter item) {
		PeigCoreActionParameter copy = new PeigCoreActionParameter();
		copy.setParameterName(item.getParameterName());
		copy.setByteParameterValue(item.getByteParameterValue());
		copy.setByteParameterSecondaryValue(item.getByteParameterSecondaryValue());
		copy.setCharParameterValue(item.getCharParameterValue());
		copy.setCharParameterSecondaryValue(item.getCharParameterSecondaryValue());
		return copy;
	}

	private static String asString(char[] value) {
		return value == null ? null : new String(value);
	}

	private static int asInt(char[] value) {
		return value == null ? 0 : Integer.parseInt(new String(value));
	}
}
