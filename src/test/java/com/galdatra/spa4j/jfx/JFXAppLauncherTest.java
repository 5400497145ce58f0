/*
 * Drives JFXAppLauncher.main and BrowseJFXDialog through Swing as a user would. runMain starts
 * main on its own thread, waitFor polls until the dialog shows, onEdt runs each step on the event
 * dispatch thread and rethrows its failure, and find walks the component tree to reach the field,
 * buttons and message label. Each test starts with cleared user preferences and a fresh SDK home
 * whose lib folder holds both jars. tearDown disposes every window so later tests start without
 * leftovers.
 */
package com.galdatra.spa4j.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the launcher and its dialog under a display, the way a user drives them.
 */
class JFXAppLauncherTest {

   @TempDir
   Path temp;
   private File sdkHome;
   private File lib;

   @BeforeEach
   void setUp() throws Exception {
      // Clears the real user preferences node for the launcher's package, so getJavaFXLocation
      // gives empty text and main shows the dialog.
      Preferences.userNodeForPackage(JFXAppLauncher.class).clear();
      sdkHome = temp.resolve("javafx-sdk").toFile();
      lib = new File(sdkHome, "lib");
      assertTrue(lib.mkdirs());
      // Empty files are enough, since isValidJavaFXLocation only checks that each jar is a file.
      assertTrue(new File(lib, "javafx.controls.jar").createNewFile());
      assertTrue(new File(lib, "javafx.web.jar").createNewFile());
   }

   @AfterEach
   void tearDown() throws Exception {
      // Disposes hidden windows too, such as a dialog that Save only hid.
      onEdt(() -> {
         for (Window window : Window.getWindows()) {
            window.dispose();
         }
         return null;
      });
   }

   @Test
   void startShowsDialogUntilSavedThenNoMore() throws Exception {
      // The SDK home is typed, yet lib is expected as the saved value: the home is mapped to its
      // lib folder because that folder holds the jars.
      runMain(dialog -> {
         field(dialog).setText(sdkHome.getPath());
         saveButton(dialog).doClick();
      });
      assertEquals(lib.getPath(), JFXAppLauncher.getJavaFXLocation());

      // With a valid location now saved, main must not show the modal dialog; the timeout fails
      // the test if it blocks.
      assertTimeoutPreemptively(Duration.ofSeconds(10), () -> JFXAppLauncher.main(new String[0]));
   }

   @Test
   void closingFromFrameDisposesAndStoresNothing() throws Exception {
      BrowseJFXDialog dialog = runMain(shown -> {
         field(shown).setText(sdkHome.getPath());
         // A valid path is typed but never saved, so closing from the frame must store nothing and
         // dispose the dialog.
         shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING));
      });
      assertFalse(dialog.isDisplayable());
      assertEquals("", JFXAppLauncher.getJavaFXLocation());
   }

   @Test
   void typingChecksThePath() throws Exception {
      BrowseJFXDialog dialog = onEdt(() -> new BrowseJFXDialog(null, false));
      // Each bad text replaces a valid one, so the check must switch from valid to invalid rather
      // than merely start invalid; temp holds only the SDK folder, not the jars.
      for (String text : new String[] {temp.toString(), ""}) {
         onEdt(() -> {
            field(dialog).setText(sdkHome.getPath());
            field(dialog).setText(text);
            return null;
         });
         assertFalse(saveButton(dialog).isEnabled());
         assertTrue(message(dialog, "#990000"));
      }
      onEdt(() -> {
         field(dialog).setText(sdkHome.getPath());
         return null;
      });
      assertTrue(saveButton(dialog).isEnabled());
      assertTrue(message(dialog, "#009900"));
   }

   @Test
   void saveStoresLibFolderAndHides() throws Exception {
      BrowseJFXDialog dialog = onEdt(() -> new BrowseJFXDialog(null, false));
      onEdt(() -> {
         dialog.setVisible(true);
         // The surrounding spaces check that the text is trimmed before it is saved.
         field(dialog).setText(" " + sdkHome.getPath() + " ");
         saveButton(dialog).doClick();
         return null;
      });
      assertEquals(lib.getPath(), JFXAppLauncher.getJavaFXLocation());
      assertFalse(dialog.isVisible());
   }

   @Test
   void browsePutsChosenFolderInField() throws Exception {
      BrowseJFXDialog dialog = onEdt(() -> new BrowseJFXDialog(null, false));
      onEdt(() -> {
         dialog.setVisible(true);
         return null;
      });
      // invokeLater rather than onEdt, because the chooser's modal dialog would block
      // invokeAndWait until it closed.
      SwingUtilities.invokeLater(() -> button(dialog, "Browse").doClick());
      JDialog chooserDialog = waitFor(JDialog.class);
      onEdt(() -> {
         JFileChooser chooser = find(chooserDialog, JFileChooser.class, c -> true);
         chooser.setSelectedFile(sdkHome);
         // Approving closes the chooser, and the dialog then puts the absolute path in its field,
         // as the assertion below expects.
         chooser.approveSelection();
         return null;
      });
      assertEquals(sdkHome.getAbsolutePath(), onEdt(() -> field(dialog).getText()));
      assertTrue(saveButton(dialog).isEnabled());
   }

   @Test
   void confirmAndValidateLocations() throws Exception {
      // lib maps to itself, since lib/lib holds no jars; temp has no such lib folder, so only the
      // trimmed text comes back.
      assertEquals(lib.getPath(), JFXAppLauncher.confirmJavaFXLocation(sdkHome.getPath()));
      assertEquals(lib.getPath(), JFXAppLauncher.confirmJavaFXLocation(lib.getPath()));
      assertEquals(temp.toString(), JFXAppLauncher.confirmJavaFXLocation("  " + temp + "\t"));
      // The isEmpty guard matters here: new File("", "lib") resolves against the system's default
      // parent, not the working directory.
      assertEquals("", JFXAppLauncher.confirmJavaFXLocation(""));

      assertTrue(JFXAppLauncher.isValidJavaFXLocation(lib.getPath()));
      assertFalse(JFXAppLauncher.isValidJavaFXLocation(""));
      // Removing just one jar makes the folder invalid, because both are required.
      Files.delete(lib.toPath().resolve("javafx.web.jar"));
      assertFalse(JFXAppLauncher.isValidJavaFXLocation(lib.getPath()));
   }

   /** Runs main as the program starts, does the step on the dialog that it shows, and waits for main to end. */
   private static BrowseJFXDialog runMain(Consumer<BrowseJFXDialog> step) throws Exception {
      // A thread of its own is needed because the modal dialog blocks main until it is hidden or
      // disposed.
      Thread main = new Thread(() -> JFXAppLauncher.main(new String[0]));
      main.start();
      BrowseJFXDialog dialog = waitFor(BrowseJFXDialog.class);
      onEdt(() -> {
         step.accept(dialog);
         return null;
      });
      // Waits up to 10 s; if main is still blocked, the isAlive check fails the test.
      main.join(10_000);
      assertFalse(main.isAlive());
      return dialog;
   }

   private static <T> T onEdt(Callable<T> task) throws Exception {
      AtomicReference<T> result = new AtomicReference<>();
      AtomicReference<Exception> failure = new AtomicReference<>();
      // invokeAndWait takes a Runnable, which cannot throw checked exceptions, so they are carried
      // out in failure; an Error such as a failed assertion instead reaches the caller wrapped in
      // InvocationTargetException.
      SwingUtilities.invokeAndWait(() -> {
         try {
            result.set(task.call());
         } catch (Exception e) {
            failure.set(e);
         }
      });
      if (failure.get() != null) {
         throw failure.get();
      }
      return result.get();
   }

   /** Waits for a showing window of the given type, as a modal dialog is shown from another thread. */
   private static <T extends Window> T waitFor(Class<T> type) throws Exception {
      // 200 polls at 50 ms apart give about 10 s before giving up.
      for (int i = 0; i < 200; i++) {
         T found = onEdt(() -> {
            for (Window window : Window.getWindows()) {
               // Exact class match, so subclasses are skipped; isShowing skips hidden and disposed
               // windows.
               if (window.isShowing() && window.getClass() == type) {
                  return type.cast(window);
               }
            }
            return null;
         });
         if (found != null) {
            return found;
         }
         Thread.sleep(50);
      }
      throw new AssertionError("no " + type.getSimpleName() + " shown");
   }

   /**
    * Depth first, in component order, returning the first match or null when none matches.
    */
   private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
      for (Component child : root.getComponents()) {
         if (type.isInstance(child) && test.test(type.cast(child))) {
            return type.cast(child);
         }
         if (child instanceof Container) {
            T found = find((Container) child, type, test);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   private static JTextField field(BrowseJFXDialog dialog) {
      // Takes the first text field found, which assumes the dialog has only one.
      return find(dialog, JTextField.class, f -> true);
   }

   private static JButton button(BrowseJFXDialog dialog, String text) {
      JButton button = find(dialog, JButton.class, b -> text.equals(b.getText()));
      assertNotNull(button, text);
      return button;
   }

   private static JButton saveButton(BrowseJFXDialog dialog) {
      return button(dialog, "Save & Proceed");
   }

   /** Whether a label shows text in the given colour: red #990000 or green #009900. */
   private static boolean message(BrowseJFXDialog dialog, String colour) {
      // True when any label's text contains the colour code, for example "#990000" for an invalid
      // path.
      return find(dialog, JLabel.class, l -> l.getText().contains(colour)) != null;
   }
}
