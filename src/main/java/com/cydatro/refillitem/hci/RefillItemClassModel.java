package com.cydatro.refillitem.hci;

import com.cydatro.item.input.hci.InputItemClassModel;

/**
 * Model for refill item class: the properties a refill item brings to a refill usage rate.
 */
public class RefillItemClassModel extends InputItemClassModel
{
	/**
	 * Tag name returned by getTagName.
	 */
	public static final String MODEL_NAME = "refillItemClass";

	/**
	 * Constructor.
	 */
	public RefillItemClassModel()
	{
		super(null, null);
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
