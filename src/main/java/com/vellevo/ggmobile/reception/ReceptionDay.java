package com.vellevo.ggmobile.reception;

/**
 * The days of the week, indexed from Monday.
 */
public enum ReceptionDay {
  MONDAY,
  TUESDAY,
  WEDNESDAY,
  THURSDAY,
  FRIDAY, 
  SATURDAY,
  SUNDAY;
  
  /**
   * Any index outside 0..6, negative included, falls back to MONDAY instead of throwing.
   */
  public static ReceptionDay getByIndex(int index) {
    ReceptionDay day;
    
    try {
      day = ReceptionDay.values()[index];
    } catch(Exception e) {
      day = ReceptionDay.MONDAY;
    }
    
    return day;
  }
}
