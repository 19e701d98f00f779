/*
 * Rates a line item by choosing one child rate component from the value of a single property.
 * setSwitchType builds the case object, which only the enumeration type supports, and links it
 * back to this entity. initialize must set the type before loading cases, since that step creates
 * the case object. rate asks the case object for an index and delegates to the child at that
 * position, and export turns the case values back into one map per case.
 */
package com.cydatro.components.advanced;

import com.cydatro.components.advanced.model.SwitchModel;
import com.cydatro.hci.InvalidInitializationException;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.pnr.domain.IEmptyComponentBuilder;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.PropertyGlobalContext;
import com.cydatro.pnr.domain.RateComponentEntity;
import com.cydatro.pnr.domain.RatingContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Switch component: use a switch component to select one among many computations.
 * Possible switch types: 'enumeration'
 */
public class SwitchEntity extends RateComponentEntity {
	private String propertyName;
	private PropertyGlobalContext.GlobalPropertyDescription propertyNameId;
	private SwitchModel.SwitchType switchType;
	private ISwitchCase switchCase;

	public String getPropertyName() { return this.propertyName; }
	public PropertyGlobalContext.GlobalPropertyDescription getPropertyNameId() { return this.propertyNameId; }

	
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		// The resolved id is what the enumeration case reads during rating, so it stays in step
		// with the name here.
		this.propertyNameId = PropertyGlobalContext.getGlobalPropertyDescriptionFromFullName(propertyName);
	}
	
	public SwitchModel.SwitchType getSwitchType() {
		return switchType;
	}
	public void setSwitchType(SwitchModel.SwitchType switchType) {
		this.switchType = switchType;
		// Each call replaces the case object, discarding any values loaded earlier.
		switch (switchType) {
			case enumeration:
				switchCase = new EnumerationSwitchCase();
				break;
			default:
				throw new IllegalStateException();
		}
		// The back-reference lets the case object read this entity's property value in
		// prepareSwitch.
		switchCase.setSwitchEntity(this);
	}

	public <T> List<T> getEntryValues(SwitchModel.SwitchCaseEntryDescription ed, Class<T> clazz) {
		return switchCase.getEntryValues(ed, clazz);
	}
	public <T> void setEntryValues(SwitchModel.SwitchCaseEntryDescription ed, List<T> values) {
		switchCase.setEntryValues(ed, values);
	}
	
	@Override
	public void rate(RatingContext ratingContext, ILineItem lineItem) throws InvalidRatingContextException {
		// With no matching case the index equals the case count. For example, with three values
		// and no match the index is 3, so the fourth child is rated as the fallback.
		int switchIndex = switchCase.getSwitchIndex(ratingContext);
		RateComponentEntity rateComponent = this.getRateComponents().get(switchIndex);
		rateComponent.rate(ratingContext, lineItem);
	}

	@Override
	public void initialize(XMLMarshallable xmlElt, IEmptyComponentBuilder emptyComponentBuilder) throws InvalidInitializationException {
		SwitchModel switchModel = (SwitchModel) xmlElt;
		setPropertyName(switchModel.getPropertyName());
		// This must run before switchCase.initialize, because it creates the object that the next
		// line fills.
		setSwitchType(switchModel.getSwitchType());
		switchCase.initialize(switchModel);
		super.initialize(xmlElt, emptyComponentBuilder);
	}

	@Override
	public XMLMarshallable export() {
		SwitchModel switchModel = new SwitchModel(propertyName, switchType);
		// One empty map per case is created first, so each entry description can put its value at
		// case index i.
		ArrayList<Map<String, Object>> caseList = new ArrayList<Map<String, Object>>(switchCase.size());
		for (int i = 0; i < switchCase.size(); i++) {
			Map<String, Object> newCaseMap = new HashMap<String, Object>();
			caseList.add(newCaseMap);
		}
		for (SwitchModel.SwitchCaseEntryDescription ed: SwitchModel.getEntryDescriptions(switchType)) {
			switch (ed.getType()) {
				// Type 0 entries are exported as strings; any other type throws.
				case 0:
					List<String> currentStringList = switchCase.getEntryValues(ed, String.class);
					for (int i = 0; i < currentStringList.size(); i++)
						caseList.get(i).put(ed.getName(), currentStringList.get(i));
					break;
				default:
					throw new UnsupportedOperationException();
			}
		}
		switchModel.setCaseList(caseList);
		super.export(switchModel);
		return switchModel;
	}
	
	private static abstract class DefaultSwitchCase implements ISwitchCase {
		protected SwitchEntity switchEntity;
		// Returns size() when no case accepts the value.
		@Override
		public int getSwitchIndex(RatingContext ratingContext) throws InvalidRatingContextException {
			prepareSwitch(ratingContext);
			int switchIndex;
			// The first accepting case wins, so a duplicate value never selects its later
			// position.
			for (switchIndex = 0; switchIndex < this.size(); switchIndex++) if (accept(switchIndex)) break;
			return switchIndex;
		}
		public abstract void prepareSwitch(RatingContext ratingContext) throws InvalidRatingContextException;
		public abstract boolean accept(int index);
		@Override
		public void setSwitchEntity(SwitchEntity switchEntity) {
			this.switchEntity = switchEntity;
		}
		@Override
		public void initialize(SwitchModel switchModel) {
			// Cases are appended in model order, so list position matches child index.
			for (Map<String, Object> currentCaseEntry: switchModel.getCaseList()) add(currentCaseEntry);
		}
		public abstract void add(Map<String, Object> currentCaseEntry);
	}

	private static class EnumerationSwitchCase extends DefaultSwitchCase {
		private String value;
		private List<String> valueList = new ArrayList<String>();
		@Override
		public void prepareSwitch(RatingContext ratingContext) throws InvalidRatingContextException {
			// The value is kept in a field between prepareSwitch and accept, so getSwitchIndex
			// must call prepareSwitch first in each rating.
			value = switchEntity.getStringPropertyValue(ratingContext, null, switchEntity.getPropertyNameId());
		}
		@Override
		public boolean accept(int index) {
			// The comparison is exact equals, and a null property value matches no case.
			return valueList.get(index).equals(value);
		}
		@Override
		public int size() {
			return valueList.size();
		}
		@Override
		public void add(Map<String, Object> currentCaseEntry) {
			// Each case map supplies its value under the key "value".
			valueList.add((String) currentCaseEntry.get("value"));
		}
		@Override
		public <T> List<T> getEntryValues(SwitchModel.SwitchCaseEntryDescription ed, Class<T> clazz) {
			// The internal list itself is returned, ignoring ed and clazz, so callers' changes
			// alter the cases.
			return (List<T>) valueList;
		}
		@Override
		public <T> void setEntryValues(SwitchModel.SwitchCaseEntryDescription ed, List<T> values) {
			// Contents are replaced in place, keeping the same list instance.
			valueList.clear();
			valueList.addAll((Collection<? extends String>) values);
		}
	}
	
	public interface ISwitchCase {
		public void initialize(SwitchModel switchModel);
		public void setSwitchEntity(SwitchEntity switchEntity);
		public int size();
		public int getSwitchIndex(RatingContext ratingContext) throws InvalidRatingContextException;
		public <T> List<T> getEntryValues(SwitchModel.SwitchCaseEntryDescription e, Class<T> clazz);
		public <T> void setEntryValues(SwitchModel.SwitchCaseEntryDescription ed, List<T> values);
	}
	
}
