/*
 * Three adjustment choices: merging, splitting, or none.
 */
package com.cydatro.pnr.domain;

public enum AdjustmentMode {
  
  MERGING_ADJUSTMENT,
  
  SPLITTING_ADJUSTMENT,
  
  NONE_ADJUSTMENT
  
}
