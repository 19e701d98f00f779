package com.cydatro.pnr.domain;

import com.cydatro.pnr.hci.RateComponentModel;

import java.util.HashMap;

/**
 * Builds the empty entity of a component model from the model to entity pairs of
 * {@link RateComponentEntity#ENTITY_MODEL_MAPPING}.
 */
public class EmptyComponentBuilder implements IEmptyComponentBuilder {

	private final HashMap<Class<?>, Class<?>> mapping = new HashMap<Class<?>, Class<?>>();

	public EmptyComponentBuilder() {
		RateComponentEntity.buildEmptyModelMapping(mapping);
	}

	/**
	 * @return a new entity of the class paired with the model's own class, or null for a null
	 *         model or a class without a pair.
	 */
	public RateComponentEntity buildEmptyComponent(RateComponentModel componentModel) {
		Class<?> entityClass = componentModel == null ? null : mapping.get(componentModel.getClass());
		if (entityClass == null) {
			return null;
		}
		try {
			return (RateComponentEntity) entityClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + entityClass.getName(), e);
		}
	}
}
