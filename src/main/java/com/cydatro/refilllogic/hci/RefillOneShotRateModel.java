/*
 * One-shot rate written under its own XML tag, which the refill tree's addChild matches.
 */
package com.cydatro.refilllogic.hci;

import com.cydatro.pnr.hci.OneShotRateModel;

public class RefillOneShotRateModel extends OneShotRateModel {
   
   public static final String TAG_NAME = "refillOneShot";
      
   @Override
   protected String getTagName() {
      return TAG_NAME;
   }

}
