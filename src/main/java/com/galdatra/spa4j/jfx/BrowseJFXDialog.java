/*
 * Shows a Swing dialog that lets the user pick a JavaFX runtime directory and store it for the
 * launcher. Every change to the path field goes through performTextChange, whether the user types
 * or the Browse chooser fills it in. That method passes the text through
 * JFXAppLauncher.confirmJavaFXLocation, checks the result with isValidJavaFXLocation, then enables
 * or disables Save and shows a green or red message. Save checks once more, hands the confirmed
 * location to JFXAppLauncher.setJavaFXLocation and hides the dialog.
 */
package com.galdatra.spa4j.jfx;

import com.galdatra.spa4j.support.ConfigManager;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Provides a pop-up to browse for openjfx jars is application
 * is launched without JavaFx support
 */
public class BrowseJFXDialog extends javax.swing.JDialog {

   /**
    * Dialog creation
    * 
    * @param parent - parent frame
    * @param modal - modal / non-modal
    */    
   public BrowseJFXDialog(Frame parent, boolean modal) {
      // When modal is true, a caller's setVisible(true) blocks until this dialog is hidden or
      // disposed, which is how a caller waits for the user's choice.
      super(parent, modal);
      // Must run before the listener is attached, because fileLocation is only created inside
      // initComponents and is null until then.
      initComponents();
      // All three document events lead to the same check, so any edit to the field revalidates it.
      // This includes typing, pasting, deleting and the setText done by Browse.
      fileLocation.getDocument().addDocumentListener(new DocumentListener() {

         @Override
         public void insertUpdate(DocumentEvent event) {
            performTextChange();
         }

         @Override
         public void removeUpdate(DocumentEvent event) {
            performTextChange();
         }

         @Override
         public void changedUpdate(DocumentEvent event) {
            performTextChange();
         }
      });

   }

   /**
    * Creates all UI components.
    */   
   @SuppressWarnings("unchecked")
   private void initComponents() {

      upperPanel = new JPanel();
      labelWithText = new JLabel();
      labelWithLink = new JLabel();
      lowerPanel = new JPanel();
      specifyOjfxLabel = new JLabel();
      fileLocation = new JTextField();
      message = new JLabel();
      saveButton = new JButton();
      browseButton = new JButton();

      // Closing the window disposes it without calling setJavaFXLocation, so nothing is saved on
      // that path.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Missing/Unconfigured OpenJFX");
      setAlwaysOnTop(true);
      setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
      setIconImages(null);
      setIconImage(new ImageIcon(this.getClass().getResource(ConfigManager.getApplicationIconURI())).getImage());
      setName("LauncherDialog"); // NOI18N

      upperPanel.setBorder(BorderFactory.createEtchedBorder());

      labelWithText.setText("Please note that your JDK doesn't have an embeded JavaFX runtime which is required for running this application.");

      // The HTML only styles the text to look like a link; the click itself is handled by the
      // mouse listener added below.
      labelWithLink.setText("<HTML>Download JavaFX from <FONT color=\"#000099\"><U>https://openjfx.io/</U></FONT> for your machine, if you don't have it already</HTML>");
      labelWithLink.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
      labelWithLink.addMouseListener(new java.awt.event.MouseAdapter() {
         public void mouseClicked(java.awt.event.MouseEvent evt) {
            linkClickedForOpenJFX(evt);
         }
      });

      // Stacks the two labels with a fixed 18 pixel gap between them and a bottom gap of at least
      // 32 pixels that can grow with the window.
      GroupLayout upperPanelLayout = new GroupLayout(upperPanel);
      upperPanel.setLayout(upperPanelLayout);
      upperPanelLayout.setHorizontalGroup(
         upperPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(upperPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(upperPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(labelWithText, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(labelWithLink))
            .addContainerGap())
      );
      upperPanelLayout.setVerticalGroup(
         upperPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(upperPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(labelWithText)
            .addGap(18, 18, 18)
            .addComponent(labelWithLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(32, Short.MAX_VALUE))
      );

      labelWithLink.getAccessibleContext().setAccessibleName("<HTML>Download OpenJFX from<FONT color=\\\"#000099\\\"><U>https://gluonhq.com/products/javafx/</U></FONT></HTML>");

      lowerPanel.setBorder(BorderFactory.createEtchedBorder());

      specifyOjfxLabel.setText("Please browse JavaFX runtime directory");

      // Spaces instead of an empty string give the label a text line's height, so the layout
      // reserves room for the message before the first check fills it.
      message.setText("    ");

      saveButton.setText("Save & Proceed");
      // Save starts disabled and only performTextChange turns it on. The constructor does not run
      // a check, so it stays off until the field is first edited.
      saveButton.setEnabled(false);
      saveButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            saveButtonActionPerformed(evt);
         }
      });

      browseButton.setText("Browse");
      browseButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            browseButtonActionPerformed(evt);
         }
      });

      GroupLayout lowerPanelLayout = new GroupLayout(lowerPanel);
      lowerPanel.setLayout(lowerPanelLayout);
      // The buttons sit in a parallel group marked not resizable, so both take the width of the
      // wider one. Save asks for 112 pixels, and the field and message column takes the remaining
      // width.
      lowerPanelLayout.setHorizontalGroup(
         lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(lowerPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(lowerPanelLayout.createSequentialGroup()
                  .addComponent(specifyOjfxLabel)
                  .addGap(0, 0, Short.MAX_VALUE))
               .addGroup(GroupLayout.Alignment.TRAILING, lowerPanelLayout.createSequentialGroup()
                  .addGroup(lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addComponent(fileLocation)
                     .addComponent(message, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                     .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 112, Short.MAX_VALUE)
                     .addComponent(browseButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
            .addContainerGap())
      );
      // The field lines up on the Browse baseline and the message on the Save baseline, so each
      // status line sits beside the button it belongs to.
      lowerPanelLayout.setVerticalGroup(
         lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(lowerPanelLayout.createSequentialGroup()
            .addGap(8, 8, 8)
            .addComponent(specifyOjfxLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(fileLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(browseButton))
            .addGap(14, 14, 14)
            .addGroup(lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(saveButton)
               .addComponent(message))
            .addContainerGap(26, Short.MAX_VALUE))
      );

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(upperPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .addComponent(lowerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addComponent(upperPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(lowerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      // pack must come first: setLocationRelativeTo(null) centres the window on the screen using
      // its current size.
      pack();
      setLocationRelativeTo(null);
   }

   /**
    * Using default desktop action, opens internet page for OpenJFX
    * 
    * @param evt
    */
   private void linkClickedForOpenJFX(java.awt.event.MouseEvent evt) {
      // Without Desktop support a click does nothing. Errors from browse are swallowed, so a
      // failure to open the page is silent.
      if (Desktop.isDesktopSupported()) {
         try {
            Desktop.getDesktop().browse(new URI("https://openjfx.io/"));
         } catch (IOException | URISyntaxException ignore) {
         }
      }
   }

   /**
    * Processes selection of save option
    * 
    * @param evt - event
    */
   private void saveButtonActionPerformed(ActionEvent evt) {
      // Revalidates once more before saving, so the button state and message reflect the text as
      // it stands at the moment of the click, and a location that is no longer valid is not saved.
      performTextChange();
      // performTextChange above has just set the button state, so a disabled button here means the
      // current text failed the check and nothing is stored.
      if (!saveButton.isEnabled()) {
         return;
      }
      // Stores the value returned by confirmJavaFXLocation, not the raw text, so it matches the
      // value that performTextChange checked.
      String fileLocText = JFXAppLauncher.confirmJavaFXLocation(fileLocation.getText());
      JFXAppLauncher.setJavaFXLocation(fileLocText);
      // Hides instead of disposing, which ends a modal setVisible(true) call in the caller while
      // keeping the dialog object usable.
      setVisible(false);
   }

   /**
    * Shows folder chooser for selecting OpenJFX home
    * 
    * @param evt - event
    */
   private void browseButtonActionPerformed(ActionEvent evt) {
      JFileChooser chooser = new JFileChooser();
      String location = fileLocation.getText();
      // An empty field gives new File(""), whose exists() is false, so the chooser then opens in
      // the working directory ".".
      File currentLocation = new File(location);
      chooser.setCurrentDirectory(currentLocation.exists() ? currentLocation : new File("."));
      chooser.setDialogTitle("Select JavaFX directory");
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // Together with DIRECTORIES_ONLY this leaves no file filter to switch to, so only folders
      // can be picked.
      chooser.setAcceptAllFileFilterUsed(false);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
         // setText fires the document listener, so a chosen folder is checked at once and Save and
         // the message update without further input. Cancelling leaves the field unchanged.
         fileLocation.setText(chooser.getSelectedFile().getAbsolutePath());
      }
   }

   /**
    * Updates status and validation when text is changed
    */
   private void performTextChange() {
      // Runs on every document event, so a path typed one character at a time is checked after
      // each keystroke. For example, Save turns on only when the typed path reaches a valid
      // folder.
      String fileLocText = JFXAppLauncher.confirmJavaFXLocation(fileLocation.getText());
      if (JFXAppLauncher.isValidJavaFXLocation(fileLocText)) {
         saveButton.setEnabled(true);
         message.setText("<HTML><FONT color=\"#009900\"> Save this settings and proceed to launch the application.</FONT></HTML>");
      } else {
         saveButton.setEnabled(false);
         message.setText("<HTML><FONT color=\"#990000\"> \"javafx.controls.jar\" and \"javafx.web.jar\" is not found in above directory</FONT></HTML>");
      }
   }

   // UI variables
   private JButton browseButton;
   /**
    * Holds the only user input. Validation, Save and the Browse starting folder all read its
    * current text, so the field's text is what gets checked and saved.
    */
   private JTextField fileLocation;
   private JLabel labelWithLink;
   private JLabel labelWithText;
   private JPanel lowerPanel;
   private JLabel message;
   private JButton saveButton;
   private JLabel specifyOjfxLabel;
   private JPanel upperPanel;
}
