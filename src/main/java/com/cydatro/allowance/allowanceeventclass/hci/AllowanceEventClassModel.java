package com.cydatro.allowance.allowanceeventclass.hci;

import com.cydatro.item.input.hci.InputItemClassModel;

/**
 * Model for allowance event class .
 */
public class AllowanceEventClassModel extends InputItemClassModel
{
	/**
	 * Tag name returned by getTagName, in place of the one InputItemClassModel would give.
	 */
	public static final String MODEL_NAME = "allowanceEventClass";
	
	/**
	 * Constructor.
	 */
	public AllowanceEventClassModel()
	{
		// Item class name and version description both start as null.
		super(null, null);
	}
	
	/**
	 * Constructor.
	 * @param itemClassName The input item class name.
	 * @param versionDescription The version description.
	 */
	public AllowanceEventClassModel(String itemClassName, String versionDescription)
	{
		super(itemClassName, versionDescription);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cydatro.item.input.hci.InputItemClassModel#getTagName()
	 */
	@Override
	public String getTagName()
	{
		return MODEL_NAME;
	}
}
