/*
 * Holds a createAllowance rate component: a plan id, the names of the properties that give the
 * start and end dates, and parameter properties whose names start with "p.". Reading from XML goes
 * through addChild, which sorts each "property" child into those fields. marshal writes the fields
 * back as a component element, followed by the child components. checkValidity needs a plan id and
 * one valid child.
 */
package com.cydatro.allowance.components.hci;

import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;
import com.cydatro.pnr.hci.ComponentProperty;
import com.cydatro.pnr.hci.RateComponentModel;

import java.util.ArrayList;
import java.util.List;

public class CreateAllowanceComponentModel extends RateComponentModel
{
  private String allowancePlanId;
  private String startDateProperty;
  private String endDateProperty;
  /**
   * The model owns this list: setParameters copies entries into it, but getParameters hands out
   * this same list, so edits made through the getter change the model.
   */
  private List<ComponentProperty> parameters = new ArrayList<ComponentProperty>();



  public static final String COMPONENT_TYPE = "createAllowance";
  public static final String ALLOWANCE_PLAN_ID = "allowancePlanId";
  public static final String START_DATE_PROPERTY = "startDateProperty";
  public static final String END_DATE_PROPERTY = "endDateProperty";
  public static final String PARAMETER_PREFIX = "p.";


  public CreateAllowanceComponentModel()
  {
    super();
  }

  public CreateAllowanceComponentModel(String allowancePlanId, String startDateProperty, String endDateProperty,
                                       List<ComponentProperty> parameters)
  {
    this();
    this.allowancePlanId = allowancePlanId;
    this.startDateProperty = startDateProperty;
    this.endDateProperty = endDateProperty;
    // A null list leaves the parameters empty rather than null.
    setParameters(parameters);
  }



  public String getAllowancePlanId()
  {
    return allowancePlanId;
  }

  public void setAllowancePlanId(String allowancePlanId)
  {
    this.allowancePlanId = allowancePlanId;
  }

  public String getStartDateProperty()
  {
    return startDateProperty;
  }

  public void setStartDateProperty(String startDateProperty)
  {
    this.startDateProperty = startDateProperty;
  }

  public String getEndDateProperty()
  {
    return endDateProperty;
  }

  public void setEndDateProperty(String endDateProperty)
  {
    this.endDateProperty = endDateProperty;
  }

  public List<ComponentProperty> getParameters()
  {
    return parameters;
  }

  public void addParameter(ComponentProperty parameter)
  {
    parameters.add(parameter);
  }

  public void setParameters(List<ComponentProperty> parameters)
  {
    this.parameters.clear();
    if (parameters != null)
      this.parameters.addAll(parameters);
  }



  @Override
  public void addChild(String tagName, XMLMarshallable child)
  {
    // A property whose name matches none of the three keys and lacks the p. prefix is dropped
    // without error; any tag other than "property" goes to the parent class.
    if ("property".equals(tagName))
    {
      ComponentProperty property = (ComponentProperty)child;
      String propName = property.getName();

      if (ALLOWANCE_PLAN_ID.equals(propName))
      {
        allowancePlanId = property.getStringValue();
      }
      else if (START_DATE_PROPERTY.equals(propName))
      {
        startDateProperty = property.getStringValue();
      }
      else if (END_DATE_PROPERTY.equals(propName))
      {
        endDateProperty = property.getStringValue();
      }
      else if (propName.startsWith(PARAMETER_PREFIX))
      {
        addParameter(property);
      }
    }
    else
    {
      super.addChild(tagName, child);
    }
  }

  @Override
  public void marshal(XMLOutputter output)
  {
    // Properties are written under the same names addChild matches, and each parameter under its
    // own p. name, all before the child components.
    output.startTag("component");
    output.addAttribute("name", name);
    output.addAttribute("description", description);
    output.addAttribute("type", COMPONENT_TYPE);

    ComponentProperty.marshal(output, ALLOWANCE_PLAN_ID, allowancePlanId);
    ComponentProperty.marshal(output, START_DATE_PROPERTY, startDateProperty);
    ComponentProperty.marshal(output, END_DATE_PROPERTY, endDateProperty);
    for (ComponentProperty parameter : parameters)
    {
      parameter.marshal(output);
    }

    marshallChildren(output);

    output.endTag("component");
  }

  @Override
  public int getMaxChildCount()
  {
    return 1;
  }

  @Override
  public boolean checkValidity()
  {
    if (allowancePlanId == null)
      return false;
    // getMaxChildCount allows one child, and the model is valid only when that child exists and is
    // itself valid.
    if (getChildAt(0) == null)
      return false;

    return getChildAt(0).checkValidity();
  }
}
