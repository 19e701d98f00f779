package com.cydatro.pnr.hci;

import com.cydatro.pnr.domain.AdditionalInfoEntity;
import com.cydatro.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods to manage additional information of
 * {@link AgreementOptionModel} and {@link AgreementChargeModel} parameters.
 * 
 */
public class ParameterAdditionalInfoHelper {

	/** Additional info name for parameter with mapping table class name. */
	public static final String ADD_INFO_NAME_MAPPING_TABLE_CLASS = "mappingTableClass";

	/** Additional info name for parameter with range table class name. */
	public static final String ADD_INFO_NAME_RANGE_TABLE_CLASS = "rangeTableClass";

	/** Additional info name for parameter data type */
	public static final String ADD_INFO_NAME_DATA_TYPE = "dataType";

	/**
	 * List of authorized data type for parameter additional information
	 * {@link ParameterAdditionalInfoHelper#ADD_INFO_NAME_DATA_TYPE}.
	 *
	 */
	public enum ParameterAdditionalInfoDataType {

		/**
		 * prettyName is the value stored under the dataType entry, and id is what
		 * getDataTypeFromId matches. Both lookups return the first match, so both must stay
		 * unique.
		 */
		MAPPING_TABLE_ID("mappingTableId", 0), MAPPING_TABLE_KEY("mappingTableKey", 1), INVOICE_TEXT("invoiceText", 2), CURRENCY("currency", 3),
		RANGE_TABLE_ID("rangeTableId", 4);

		private final String prettyName;
		private final int id;

		private ParameterAdditionalInfoDataType(final String prettyName, final int id) {
			this.prettyName = prettyName;
			this.id = id;
		}

		/**
		 * Get the data type pretty name.
		 * 
		 * @return pretty name
		 */
		public String getPrettyName() {
			return prettyName;
		}

		/**
		 * Get the data type id.
		 * 
		 * @return id
		 */
		public int getId() {
			return id;
		}

		/**
		 * Get the data type object from pretty name.
		 * 
		 * @param prettyName data type pretty name
		 * 
		 * @return dataType data type object
		 */
		public static final ParameterAdditionalInfoDataType getDataTypeFromPrettyName(final String prettyName) {

			ParameterAdditionalInfoDataType request = null;

			// Names rejected by Utilities.isEmpty, and names with no match, return null.
			if (!Utilities.isEmpty(prettyName)) {
				for (ParameterAdditionalInfoDataType dataType : values()) {
					if (dataType.getPrettyName().equals(prettyName)) {
						request = dataType;
						break;
					}
				}
			}

			return request;
		}

		/**
		 * Get the data type object from id.
		 * 
		 * @param dataTypeId data type id
		 * 
		 * @return dataType data type object
		 */
		public static final ParameterAdditionalInfoDataType getDataTypeFromId(final int dataTypeId) {

			ParameterAdditionalInfoDataType request = null;

			// An unknown id returns null.
			for (ParameterAdditionalInfoDataType dataType : values()) {
				if (dataType.getId() == dataTypeId) {
					request = dataType;
					break;
				}
			}

			return request;
		}
	}

	/**
	 * Default constructor.
	 */
	private ParameterAdditionalInfoHelper() {
	}

	/**
	 * Get singleton instance.
	 * 
	 * @return singleton instance
	 */
	public static ParameterAdditionalInfoHelper getInstance() {
		// The helper holds no state; the one instance is created when the class loads.
		return instance;
	}

	/**
	 * Answer to the question "is the parameter a data type key of a mapping
	 * table ?".
	 * 
	 * @param parameter the parameter concerned by the question
	 * 
	 * @return {@code true} if the parameter is the data type key of a mapping
	 *         table, {@code false} else
	 */
	public boolean isMappingTableKey(ParameterModel parameter) {
		// parameter must not be null. Its list is never null, because ParameterModel initializes
		// it as a final field.
		return isMappingTableKey(parameter.getAdditionalInfoList());
	}

	/**
	 * Answer to the question "is the parameter a data type id of a mapping
	 * table ?".
	 * 
	 * @param parameter the parameter concerned by the question
	 * 
	 * @return {@code true} if the parameter is the data type id of a mapping
	 *         table, {@code false} else
	 */
	public boolean isMappingTableId(ParameterModel parameter) {
		return isMappingTableId(parameter.getAdditionalInfoList());
	}

	/**
	 * Answer to the question "is the parameter a data type id of a range table
	 * ?".
	 * 
	 * @param parameter the parameter concerned by the question
	 * 
	 * @return {@code true} if the parameter is the data type id of a range
	 *         table, {@code false} else
	 */
	public boolean isRangeTableId(ParameterModel parameter) {
		return isRangeTableId(parameter.getAdditionalInfoList());
	}

	/**
	 * Answer to the question "is there a parameter as mapping table key in
	 * these additional information ?".
	 * 
	 * @param additionalInfo parameter additional information list
	 * 
	 * @return {@code true} if the parameter is the data type key of a mapping
	 *         table, {@code false} else
	 */
	public boolean isMappingTableKey(List<AdditionalInfoModel> additionalInfo) {
		boolean result = false;

		if (additionalInfo == null) {
			result = false;
		} else {
			// The probe carries only the name and type, with a null value. Finding a stored entry
			// relies on AdditionalInfoModel.equals ignoring the value.
			final String dataTypeKey = (String) getAdditionalInfoFieldValue(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, null));
			// One dataType entry decides the kind, so a list is at most one of mapping key,
			// mapping id or range id.
			result = Utilities.equalsString(dataTypeKey, ParameterAdditionalInfoDataType.MAPPING_TABLE_KEY.getPrettyName());
		}

		return result;
	}

	/**
	 * Answer to the question "is there a parameter as mapping table id in these
	 * additional information ?".
	 * 
	 * @param additionalInfo parameter additional information list
	 * 
	 * @return {@code true} if the parameter is the data type id of a mapping
	 *         table, {@code false} else
	 */
	public boolean isMappingTableId(List<AdditionalInfoModel> additionalInfo) {
		boolean result = false;

		if (additionalInfo == null) {
			result = false;
		} else {
			final String dataTypeId = (String) getAdditionalInfoFieldValue(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, null));
			result = Utilities.equalsString(dataTypeId, ParameterAdditionalInfoDataType.MAPPING_TABLE_ID.getPrettyName());
		}

		return result;
	}

	/**
	 * Answer to the question "is there a parameter as mapping table id in these
	 * additional information ?".
	 * 
	 * @param additionalInfo parameter additional information list
	 * 
	 * @return {@code true} if the parameter is the data type id of a mapping
	 *         table, {@code false} else
	 */
	public boolean entityIsMappingTableId(List<AdditionalInfoEntity> additionalInfo) {
		// Unlike the model overloads, there is no null check here, so a null list throws
		// NullPointerException when its size is read.
		return Utilities.equalsString((String) getAdditionalInfoFieldValue(additionalInfo, new AdditionalInfoEntity(ADD_INFO_NAME_DATA_TYPE, null)),
				ParameterAdditionalInfoDataType.MAPPING_TABLE_ID.getPrettyName());
	}

	/**
	 * Answer to the question "is there a parameter as range table id in these
	 * additional information ?".
	 * 
	 * @param additionalInfo parameter additional information list
	 * 
	 * @return {@code true} if the parameter is the data type id of a range
	 *         table, {@code false} else
	 */
	public boolean isRangeTableId(List<AdditionalInfoModel> additionalInfo) {
		boolean result = false;

		if (additionalInfo == null) {
			result = false;
		} else {
			final String dataTypeId = (String) getAdditionalInfoFieldValue(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, null));
			result = Utilities.equalsString(dataTypeId, ParameterAdditionalInfoDataType.RANGE_TABLE_ID.getPrettyName());
		}

		return result;
	}

	/**
	 * Answer to the question "is there a parameter as range table id in these
	 * additional information ?".
	 * 
	 * @param additionalInfo parameter additional information list
	 * 
	 * @return {@code true} if the parameter is the data type id of a range
	 *         table, {@code false} else
	 */
	public boolean entityIsRangeTableId(List<AdditionalInfoEntity> additionalInfo) {
		return Utilities.equalsString((String) getAdditionalInfoFieldValue(additionalInfo, new AdditionalInfoEntity(ADD_INFO_NAME_DATA_TYPE, null)),
				ParameterAdditionalInfoDataType.RANGE_TABLE_ID.getPrettyName());
	}

	/**
	 * Update a parameter to be a mapping table id allowing to retrieve a
	 * specific mapping table.
	 * 
	 * @param parameter the parameter to update
	 * @param mappingTableClass the technical name of the concerned table
	 */
	public void updateMappingTableIdParameter(ParameterModel parameter, String mappingTableClass) {
		updateMappingTableIdAdditionalInfos(parameter.getAdditionalInfoList(), mappingTableClass);
	}

	/**
	 * Update additional information to be or not a mapping table id and creates
	 * the link between the mapping table id and the actual mapping table.
	 * 
	 * @param additionalInfo the additional info to update
	 * @param mappingTableClass the technical name of the concerned table
	 */
	public void updateMappingTableIdAdditionalInfos(List<AdditionalInfoModel> additionalInfo, String mappingTableClass) {
		// A null class clears the dataType whatever it holds. For example, it also clears a range
		// table id, while a rangeTableClass entry stays.
		if (mappingTableClass != null) {
			// Existing entries are updated in place; missing ones are appended in this order,
			// dataType first.
			updateAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, ParameterAdditionalInfoDataType.MAPPING_TABLE_ID.getPrettyName()));
			updateAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_MAPPING_TABLE_CLASS, PropertyType.STRING, mappingTableClass));
		} else {
			removeAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, null));
			removeAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_MAPPING_TABLE_CLASS, PropertyType.STRING, null));
		}
	}

	/**
	 * Update additional information to be or not a mapping table key.
	 * 
	 * @param additionalInfo the additional info to update
	 * @param isMappingTableKey {@code true} if the parameter must be updated to
	 *        be a mapping table key, {@code false} else
	 */
	public void updateMappingTableKeyAdditionalInfos(List<AdditionalInfoModel> additionalInfo, boolean isMappingTableKey) {
		if (isMappingTableKey) {
			updateAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, ParameterAdditionalInfoDataType.MAPPING_TABLE_KEY.getPrettyName()));
		} else {
			// This removes the dataType whatever it holds, not only a mapping table key.
			removeAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, null));
		}
	}

	/**
	 * Update additional information to be or not a range table id and creates
	 * the link between the range table id and the actual range table.
	 * 
	 * @param additionalInfo the additional info to update
	 * @param rangeTableClass the technical name of the concerned table
	 */
	public void updateRangeTableIdAdditionalInfos(List<AdditionalInfoModel> additionalInfo, String rangeTableClass) {
		// A null class removes only the range class entry; a mappingTableClass entry stays.
		if (rangeTableClass != null) {
			updateAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, ParameterAdditionalInfoDataType.RANGE_TABLE_ID.getPrettyName()));
			updateAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_RANGE_TABLE_CLASS, PropertyType.STRING, rangeTableClass));
		} else {
			removeAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, null));
			removeAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_RANGE_TABLE_CLASS, PropertyType.STRING, null));
		}
	}

	/**
	 * Retrieve the mapping table technical name for the given additional
	 * information.
	 * 
	 * @param additionalInfo parameter additional information list
	 * 
	 * @return the technical name of the entity or {@code null} if no linked
	 *         mapping table can be retrieved
	 */
	public String getMappingTableClassName(List<AdditionalInfoModel> additionalInfo) {
		// Returns null both when the entry is absent and when its value is null. The list must not
		// be null.
		return (String) getAdditionalInfoFieldValue(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_MAPPING_TABLE_CLASS, PropertyType.STRING, null));
	}

	/**
	 * Retrieve the range table technical name for the given additional
	 * information.
	 * 
	 * @param additionalInfo parameter additional information list
	 * 
	 * @return the technical name of the entity or {@code null} if no linked
	 *         range table can be retrieved
	 */
	public String getRangeTableClassName(List<AdditionalInfoModel> additionalInfo) {
		return (String) getAdditionalInfoFieldValue(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_RANGE_TABLE_CLASS, PropertyType.STRING, null));
	}

	/**
	 * Get the data type for the given additional information.
	 * 
	 * @param additionalInfo parameter additional information list
	 * 
	 * @return the data type, or {@code null} if no match
	 */
	public ParameterAdditionalInfoDataType getDataType(List<AdditionalInfoModel> additionalInfo) {
		return ParameterAdditionalInfoDataType.getDataTypeFromPrettyName(getRawDataType(additionalInfo));
	}

	/**
	 * Get the data type raw value for the given additional information.
	 * 
	 * @param additionalInfo parameter additional information list
	 * 
	 * @return the name corresponding to the data type, or {@code null} if no
	 *         data type
	 */
	public String getRawDataType(List<AdditionalInfoModel> additionalInfo) {
		return (String) getAdditionalInfoFieldValue(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, null));
	}

	/**
	 * Retrieve only the additional information unmanaged by the helper.
	 * <p>
	 * Return a new list, so not modified the original one.
	 * </p>
	 * 
	 * @param additionalInfo original list
	 * 
	 * @return additionalInfo list without the managed additional information
	 */
	public List<AdditionalInfoModel> getUnmanagedAdditionInfo(List<AdditionalInfoModel> additionalInfo) {
		final List<AdditionalInfoModel> addInfoList = new ArrayList<AdditionalInfoModel>();

		// A null list throws. Entries with a null name are kept. The new list shares the same
		// entry objects.
		for (AdditionalInfoModel addInfo : additionalInfo) {
			if ((addInfo.getName() == null)
					|| !(ADD_INFO_NAME_DATA_TYPE.equals(addInfo.getName()) || ADD_INFO_NAME_MAPPING_TABLE_CLASS.equals(addInfo.getName()) || ADD_INFO_NAME_RANGE_TABLE_CLASS
							.equals(addInfo.getName()))) {
				addInfoList.add(addInfo);
			}
		}

		return addInfoList;
	}

	/**
	 * Set the data type of an additional information.
	 * <p>
	 * All additional information previously set are lost.
	 * </p>
	 * 
	 * @param additionalInfo additional information to scan
	 * @param dataType the new data type to set
	 */
	public final void setDataType(List<AdditionalInfoModel> additionalInfo, ParameterAdditionalInfoDataType dataType) {
		// Clears every entry, including unmanaged ones and any table class. A null dataType throws
		// after the clear, leaving the list empty.
		additionalInfo.clear();
		getInstance().updateAdditionalInformation(additionalInfo, new AdditionalInfoModel(ADD_INFO_NAME_DATA_TYPE, PropertyType.STRING, dataType.getPrettyName()));
	}

	/**
	 * Only the first equal entry is updated, and it is mutated in place, so every holder of that
	 * entry sees the new value. Later duplicates are left unchanged.
	 */
	private void updateAdditionalInformation(List<AdditionalInfoModel> additionalInfo, AdditionalInfoModel fieldToUpdate) {
		int i = 0;
		AdditionalInfoModel field = null;

		while ((i < additionalInfo.size()) && (field == null)) {
			field = additionalInfo.get(i);
			if (!fieldToUpdate.equals(field)) {
				field = null;
				i++;
			}
		}

		if (field != null) {
			field.setValue(fieldToUpdate.getValue());
		} else {
			additionalInfo.add(fieldToUpdate);
		}
	}

	/**
	 * Removes only the first equal entry; duplicates remain and are still found by lookups.
	 */
	private void removeAdditionalInformation(List<AdditionalInfoModel> additionalInfo, AdditionalInfoModel fieldToRemove) {
		int i = 0;
		AdditionalInfoModel field = null;

		while ((i < additionalInfo.size()) && (field == null)) {
			field = additionalInfo.get(i);
			if (!fieldToRemove.equals(field)) {
				field = null;
				i++;
			}
		}

		if (field != null) {
			additionalInfo.remove(i);
		}
	}

	/**
	 * The first equal entry wins. A null result cannot tell an absent entry from a null value.
	 */
	private Object getAdditionalInfoFieldValue(List<AdditionalInfoModel> additionalInfo, AdditionalInfoModel searchedField) {
		Object value = null;
		int i = 0;
		AdditionalInfoModel field = null;

		while ((i < additionalInfo.size()) && (field == null)) {
			field = additionalInfo.get(i);
			if (!searchedField.equals(field)) {
				field = null;
				i++;
			}
		}

		if (field != null) {
			value = field.getValue();
		}

		return value;
	}

	/**
	 * Same search as the model overload, over entities.
	 */
	private Object getAdditionalInfoFieldValue(List<AdditionalInfoEntity> additionalInfo, AdditionalInfoEntity searchedField) {
		Object value = null;
		int i = 0;
		AdditionalInfoEntity field = null;

		while ((i < additionalInfo.size()) && (field == null)) {
			field = additionalInfo.get(i);
			if (!searchedField.equals(field)) {
				field = null;
				i++;
			}
		}

		if (field != null) {
			value = field.getValue();
		}

		return value;
	}

	private static final ParameterAdditionalInfoHelper instance = new ParameterAdditionalInfoHelper();
}
