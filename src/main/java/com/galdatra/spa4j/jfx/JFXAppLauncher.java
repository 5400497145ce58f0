package com.galdatra.spa4j.jfx;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Launcher: asks for a JavaFX location with {@link BrowseJFXDialog} when the JDK has no
 * JavaFX runtime and none is saved
 */
public class JFXAppLauncher {

   private static final String JAVAFX_LOCATION = "javafx.location";

   /**
    * Application start
    * 
    * @param args - command line arguments
    */
   public static void main(String[] args) {
      if (ModuleLayer.boot().findModule("javafx.controls").isPresent()) {
         System.out.println("JavaFX runtime: the JDK's own");
         return;
      }
      if (!isValidJavaFXLocation(getJavaFXLocation())) {
         BrowseJFXDialog dialog = new BrowseJFXDialog(null, true);
         // Modal: returns once Save hides the dialog or its frame disposes it.
         dialog.setVisible(true);
         dialog.dispose();
      }
      String location = getJavaFXLocation();
      if (isValidJavaFXLocation(location)) {
         System.out.println("JavaFX runtime: " + location);
      } else {
         System.err.println("No JavaFX location was saved.");
      }
   }

   /**
    * Gives the folder in which the JavaFX jars are looked for
    * 
    * @param text - a typed or browsed location
    * @return the trimmed text, or its lib/ folder where the text names a JavaFX SDK home
    */
   public static String confirmJavaFXLocation(String text) {
      String location = text.trim();
      String lib = new File(location, "lib").getPath();
      return !location.isEmpty() && isValidJavaFXLocation(lib) ? lib : location;
   }

   /**
    * Checks that a folder holds the JavaFX jars
    * 
    * @param location - folder
    * @return true when it holds javafx.controls.jar and javafx.web.jar
    */
   public static boolean isValidJavaFXLocation(String location) {
      return !location.isEmpty() && new File(location, "javafx.controls.jar").isFile()
         && new File(location, "javafx.web.jar").isFile();
   }

   /**
    * Saves the JavaFX location for this and later starts
    * 
    * @param location - folder holding the JavaFX jars
    */
   public static void setJavaFXLocation(String location) {
      Preferences.userNodeForPackage(JFXAppLauncher.class).put(JAVAFX_LOCATION, location);
   }

   /**
    * Gives the saved JavaFX location
    * 
    * @return the saved folder, or empty text when none is saved
    */
   static String getJavaFXLocation() {
      return Preferences.userNodeForPackage(JFXAppLauncher.class).get(JAVAFX_LOCATION, "");
   }
}
