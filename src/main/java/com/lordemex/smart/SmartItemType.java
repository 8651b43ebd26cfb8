package com.lordemex.smart;

/**
 * Possible items to be shown in the smart notifications list
 *
 */
public enum SmartItemType {
   /**
    * A new value also needs an icon case in SmartAdapter and a branch in onItemSelected.
    */
   OPENDOORWINDOW
}
