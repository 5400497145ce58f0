package com.galdatra.spa4j.support;

/**
 * Application-wide settings
 */
public class ConfigManager {

   /**
    * Gives the application icon as a classpath resource path
    * 
    * @return absolute classpath path of the icon image
    */
   public static String getApplicationIconURI() {
      return "/icons/application.png";
   }
}
