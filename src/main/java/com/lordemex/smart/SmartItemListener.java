package com.lordemex.smart;

/**
 * Listener for clicks on smart items
 *
 */
public interface SmartItemListener {

   /**
    * Receives the type of the tapped item, not its position.
    */
   void onItemSelected(SmartItemType item);

}
