/*
 * Immutable holder for one list row: its type, title, subtitle and an enabled flag. SmartAdapter
 * reads all four, and enabled only toggles the row's active marker.
 */
package com.lordemex.smart;

/**
 * Item shown in the smart notifications list
 *
 */
public class SmartItem {

   private String title;
   private String subtitle;
   private SmartItemType type;
   private boolean enabled;

   public SmartItem(SmartItemType type, String title, String subtitle, boolean enabled) {
      this.title = title;
      this.subtitle = subtitle;
      this.type = type;
      this.enabled = enabled;
   }

   public String getTitle() {
      return title;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public String getSubtitle() {
      return subtitle;
   }

   public SmartItemType getType() {
      return type;
   }
}
