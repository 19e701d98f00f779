/*
 * Holds one parameter as a name, description, integer type, value, private flag, parameter name
 * and a list of additional-info entries. It also keeps a numeric name id looked up from the name.
 * Three paths move its data: duplicate copies it into a new entity, export turns it into a
 * ParameterModel, and initialize fills it from a ParameterModel.
 */
package com.cydatro.pnr.domain;

import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.hci.AdditionalInfoModel;
import com.cydatro.pnr.hci.ParameterModel;

import java.util.ArrayList;
import java.util.List;

public class ParameterEntity {

	public ParameterEntity() {
	}

	/**
	 * Goes through the setters rather than plain field assignment, so setName also fills nameId.
	 */
	public ParameterEntity(String name, String description, int type, Object value, boolean priv, String pname) {
		this();
		setName(name);
		setDescription(description);
		setType(type);
		setValue(value);
		setPrivate(priv);
		setParameterName(pname);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// nameId is looked up again on every name change, so it always matches the current name;
		// set the name only through this method.
		nameId = PropertyGlobalContext.getGlobalNameIdFromShortName(name);
	}

	public Long getKey() {
		return key;
	}

	public void setKey(Long key) {
		this.key = key;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isPrivate() {
		return priv;
	}

	public void setPrivate(boolean priv) {
		this.priv = priv;
	}

	public void setParameterName(String name) {
		this.parameterName = name;
	}

	public String getParameterName() {
		return parameterName;
	}

	public List<AdditionalInfoEntity> getAdditionalInfoList() {
		return additionalInfoList;
	}

	/**
	 * The key is not carried over, and the value object is shared by reference. Each
	 * additional-info entry is duplicated separately.
	 */
	public ParameterEntity duplicate() {
		ParameterEntity result = new ParameterEntity(getName(), getDescription(), getType(), getValue(), isPrivate(),
				getParameterName());
		for (AdditionalInfoEntity aie : additionalInfoList) {
			result.getAdditionalInfoList().add(aie.duplicate());
		}
		return result;
	}

	/**
	 * Builds the model from the same six fields as the constructor, so the key and nameId are left
	 * out.
	 */
	public ParameterModel export() {
		ParameterModel result = new ParameterModel(getName(), getDescription(), getType(), getValue(), isPrivate(),
				getParameterName());
		for (AdditionalInfoEntity aie : additionalInfoList) {
			result.getAdditionalInfoList().add(aie.export());
		}
		return result;
	}

	/**
	 * Updates the entity by providing the model
	 * 
	 * @param model
	 *            The model that initialize the entity
	 * @throws InvalidInitializationException
	 *             An error occurs during the initialization
	 */
	public void initialize(XMLMarshallable model) throws InvalidInitializationException {
		// A null model also fails this instanceof test and gets the same exception.
		if (!(model instanceof ParameterModel)) {
			throw new InvalidInitializationException(InvalidInitializationException.CANNOT_INITIALIZE, "model is empty");
		}
		ParameterModel param = (ParameterModel) model;
		setType(param.getType());
		setDescription(param.getDescription());
		setName(param.getName());
		setParameterName(param.getParameterName());
		setPrivate(param.isPrivate());
		setValue(param.getValue());
		// Entries are added to the existing list, not put in its place. If one entry fails, the
		// fields above and any entries already added stay set.
		for (AdditionalInfoModel ai : param.getAdditionalInfoList()) {
			AdditionalInfoEntity aie = new AdditionalInfoEntity();
			try {
				aie.initialize(ai);
				additionalInfoList.add(aie);
			} catch (InvalidInitializationException e) {
				// Rethrows as INVALID and adds the inner message to its own text.
				throw new InvalidInitializationException(InvalidInitializationException.INVALID,
						"Invalid additional information " + e.getMessage());
			}
		}
	}

	public Integer getNameId() {
		return nameId;
	}

	private String name;
	private Integer nameId;
	private String description;
	private Long key;
	private int type;
	private Object value;
	private boolean priv;
	private String parameterName;

	/**
	 * This list is final and has no setter, so callers add to it through getAdditionalInfoList.
	 */
	private final List<AdditionalInfoEntity> additionalInfoList = new ArrayList<AdditionalInfoEntity>();

}
