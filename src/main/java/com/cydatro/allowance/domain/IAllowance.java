package com.cydatro.allowance.domain;

import com.cydatro.chrono.domain.Period;
import com.cydatro.pnr.domain.ILineItem;
import com.cydatro.pnr.domain.InvalidRatingContextException;
import com.cydatro.pnr.domain.RatingContext;
import com.cydatro.pnr.domain.RatingContextData;
import com.cydatro.pnr.hci.ChargeableItem;
import com.cydatro.pnr.hci.ChargingPlanAccountType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IAllowance
{
  /**
   * Where an allowance creation came from, passed to build as its source.
   */
  public enum AllowanceContext
  {
    EVENT,
    PROPERTY
  }

  /**
   * Keys of the allowance's own properties. Parameter and counter keys are built from the "p." and
   * "c." prefixes. "p." equals CreateAllowanceComponentModel.PARAMETER_PREFIX.
   */
  public static final String ALLOWANCE_ID_KEY = "a.i";
  public static final String ALLOWANCE_ACTIVATION_KEY = "a.a";
  public static final String ALLOWANCE_EXPIRATION_KEY = "a.e";
  public static final String PARAMETER_PREFIX = "p.";
  public static final String COUNTER_PREFIX = "c.";

  public static final int ORIGIN = 0 - 1;

  /**
   * Integer type code for each default key; both date keys share code 2. Keep its key set equal to
   * that of DEFAULT_ALLOWANCE_PROPERTIES_NAMES.
   */
  public static final Map<String, Integer> DEFAULT_ALLOWANCE_PROPERTIES_TYPES = new HashMap<String, Integer>()
  {

    {
      put(ALLOWANCE_ID_KEY, 0);
      put(ALLOWANCE_ACTIVATION_KEY, 2);
      put(ALLOWANCE_EXPIRATION_KEY, 2);
    }
  };

  /**
   * Display names for the same three keys as the type map.
   */
  public static final Map<String, String> DEFAULT_ALLOWANCE_PROPERTIES_NAMES = new HashMap<String, String>()
  {
    {
      put(ALLOWANCE_ID_KEY, "Unique Identifier");
      put(ALLOWANCE_ACTIVATION_KEY, "Activation Date");
      put(ALLOWANCE_EXPIRATION_KEY, "Expiration Date");
    }
  };



  /**
   * get the id of this allowance.
   *
   * @return the id of this allowance
   */
  long getId();

  /**
   * get the account code of this allowance.
   *
   * @return the account code of this allowance
   */
  String getAccountCode();

  /**
   * get the account type of this allowance.
   *
   * @return the account type of this allowance
   */
  ChargingPlanAccountType getAccountType();

  /**
   * @return the validity period of this allowance.
   */
  Period<IAllowance> getValidityPeriod();

  List<AllowanceParameter> getParameterList();

  AllowanceParameter getParameter(String name);

  /**
   * get the counter with the specified name
   *
   * @param name the counter name
   * @return AllowanceCounter
   */
  AllowanceCounter getCounter(String name);

  /**
   * configure the given rating context for this allowance.
   *
   * @param ratingContext the RatingContext to configure
   */
  void configureRatingContext(RatingContext ratingContext);

  /**
   * generate the RatingContextData to use during rating.
   *
   * @param ci the ChargeableItem being rated
   * @param ratingContext the RatingContext to use
   * @return the generated RatingContextData
   * @throws InvalidRatingContextException
   */
  RatingContextData authorize(ChargeableItem ci, RatingContextData pnrAllowance, Date startDate, String allowanceSource,
                              ILineItem rateCursor, RatingContext ratingContext) throws InvalidRatingContextException;

  /**
   * build the allowance.
   *
   * @param ci the ChargeableItem being rated
   * @param ratingContext the RatingContext to use when building the IAllowance
   * @param source the source of the allowance creation
   */
  boolean build(ChargeableItem ci, Date date, String merchantId, RatingContext ratingContext, AllowanceContext source);

  /**
   * get the last activation date of this allowance.
   *
   * @return the last activation date of this allowance
   */
  Date getLastActivationDate();
  
  boolean isActivateAllowance();
}
