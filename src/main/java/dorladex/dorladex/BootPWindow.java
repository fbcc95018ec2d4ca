/*
 * Collects a server's Ethernet hardware address, a new IP address, an optional subnet mask and a
 * TFTP loadhost, then hands those fields to BootPServer.handleRequest to assign the address. The
 * constructor lays out each prompt beside its field on a GridBagLayout and adds logo, help, cancel
 * and OK buttons. On OK, buttonClicked checks input with valid(), opens a BootPStatusDialog and
 * hides this window. Progress then comes back through the BootPClient callbacks bootPStatus and
 * cancelled. Both callbacks read statusDlg, so they rely on the OK path having created it first.
 */
package dorladex.dorladex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dorladex.dorladex.bootp.BootPClient;
import dorladex.dorladex.bootp.BootPServer;

public class BootPWindow extends JMFrame implements BootPClient, ActionListener
{
   /**
    * Created only on the OK path of buttonClicked; bootPStatus and cancelled dereference it, and
    * it is replaced on each OK click.
    */
   private BootPStatusDialog statusDlg;
   private EnetAddressEntryField hwAddrEF;
   private GridBagLayout gb;
   private GridBagConstraints gbc;
   private IconButton logoBTN, 
		      okBTN, 
		      cancelBTN, 
		      helpBTN;
   private IPAddressEntryField ipAddrEF, loadhostEF, subnetEF;
   
   private JMCheckbox subnetCB;
   
   /**
    * Built in a field initializer from the static BOOTP_PROMPT, which is already set when an
    * instance is created.
    */
   private LinkLabel prompt0 = new LinkLabel(BOOTP_PROMPT, 0, 5, 5);
   private Panel centerPanel;
   
   public BootPWindow(Frame parwin, Script script, LauncherInterface app)
    {
        super(script, app, "Assign IP Address to Server",384, 256);
       
       LinkLabel prompt1 = new LinkLabel("Enter the ethernet address (should\nbe printed on the unit) of the server\nyou wish to assign an IP address to:", 0, 5, 0);
       LinkLabel prompt2 = new LinkLabel("Enter the new IP address to assign to\nthe server (It should not in use by\nany other device):", 0, 5, 0);
       LinkLabel prompt3 = new LinkLabel("Enter the new subnet address to assign\nthe server (check 'None'if you don't\nwant to assign a subnet right now):", 0, 5, 0);
       LinkLabel prompt4 = new LinkLabel("Enter the TFTP loadhost the server\nwill use to download new firmware:", 0, 5, 0);
       
       setLayout(new BorderLayout());
       add("North", prompt0);
       centerPanel = new Panel();
       gb = new GridBagLayout();
       gbc = new GridBagConstraints();
       
       centerPanel.setLayout(gb);
       
       ipAddrEF = new IPAddressEntryField();
       loadhostEF = new IPAddressEntryField();
       hwAddrEF = new EnetAddressEntryField();
       subnetEF = new IPAddressEntryField();
       subnetCB = new JMCheckbox("None");
       
      
       // gbc is shared by every setToGrid call, so the right inset is set to 10 before each prompt
       // and reset to 0 before each field. Rectangle y steps through rows 0 to 3, with prompts at
       // x 0 and fields at x 2.
       gbc.insets.right = 10;
       GBGridPage.setToGrid(centerPanel, gb, gbc, new Rectangle(0,0,2,1), 
			    prompt1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
       gbc.insets.right = 0;
       GBGridPage.setToGrid(centerPanel, gb, gbc, new Rectangle(2,0,2,1),
			    hwAddrEF, GridBagConstraints.WEST, GridBagConstraints.NONE);
       gbc.insets.right = 10;
       GBGridPage.setToGrid(centerPanel, gb, gbc, new Rectangle(0,1,2,1), 
			    prompt2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
       gbc.insets.right = 0;
       GBGridPage.setToGrid(centerPanel, gb, gbc, new Rectangle(2,1,2,1),
			    ipAddrEF, GridBagConstraints.WEST, GridBagConstraints.NONE);
       gbc.insets.right = 10;
       GBGridPage.setToGrid(centerPanel, gb, gbc, new Rectangle(0,2,2,1),
			    prompt3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
       gbc.insets.right = 0;
       GBGridPage.setToGrid(centerPanel, gb, gbc, new Rectangle(2,2,2,1),
			    subnetEF, GridBagConstraints.WEST, GridBagConstraints.NONE);
       // Placed at x 4 on row 2, the same row as the subnet field it enables or disables.
       GBGridPage.setToGrid(centerPanel, gb, gbc, new Rectangle(4,2,2,1),
			    subnetCB, GridBagConstraints.WEST,GridBagConstraints.NONE);
       gbc.insets.right = 10;
       GBGridPage.setToGrid(centerPanel, gb, gbc, new Rectangle(0,3,2,1), 
			    prompt4, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
       
       gbc.insets.right = 0;
       GBGridPage.setToGrid(centerPanel, gb, gbc, new Rectangle(2,3,2,1),
			    loadhostEF, GridBagConstraints.WEST, GridBagConstraints.NONE);


       add("Center", centerPanel);

      // If any image is missing, the constructor reports it and returns early. This happens before
      // the button panel is added, before pack and show, and before the field defaults and
      // checkbox listener are set.
      try
         {
            logoBTN = new LogoIconButton(script, app,
                    getClass().getName(),
                    null);
            helpBTN = new IconButton(32L, "Help", helpPrompt);
            okBTN = new IconButton(32L, "OK", okPrompt);
            cancelBTN = new IconButton(32L, "Cancel", cancelPrompt);
         }
        
      catch (NoSuchImageException e)
	 {
         
	    Debug.report("IMAGE", 0, "BootPWindow failed to get an image "
		+ e);
            return;
	 }

      Component left[] = {logoBTN, helpBTN};
      Component right[] = {cancelBTN, okBTN};
      ButtonPanel south = new ButtonPanel(false, left, right);
      add("South", south);
      pack();
      setVisible(true);
      toFront();
      
      
      // The preset hardware value is not one of the all-ones or all-zeros strings rejected by
      // valid(), so it passes unless edited to one of them.
      hwAddrEF.setText("00-80-a3-00-00-00");
      hwAddrEF.requestFocus();
      // subnet assignment is off by default
      
      subnetEF.setText("255.255.255.0");
      // The field starts disabled because the checkbox starts checked. actionPerformed keeps the
      // rule enabled == !checked.
      subnetEF.setEnabled(false);
      subnetCB.setState(true);
      subnetCB.addActionListener(this);
   }
   
   public boolean valid()
   {
      String ipaddr = ipAddrEF.getText();
      String haddr = hwAddrEF.getText();
      String lhaddr = loadhostEF.getText();
      
      if (ipaddr.equals("255.255.255.255") ||
	   ipaddr.equals("0.0.0.0"))
	 {
	    ButtonDialog.Report(BootPWindow.this, "Invalid IP Addresss",
		  "The IP address " + ipaddr + " is not a legal value.");
	    ipAddrEF.requestFocus();
	    return false;
	 }
      if (haddr.equals("ff-ff-ff-ff-ff-ff") ||
	  haddr.equals("00-00-00-00-00-00") ||
	    haddr.equals("ff:ff:ff:ff:ff:ff") ||
	  haddr.equals("00:00:00:00:00:00") )
	 {
	    ButtonDialog.Report(BootPWindow.this, "Invalid Ethernet Addresss",
	    "The ethernet address " + haddr + " is not a legal value.");
	    hwAddrEF.requestFocus();
	    return false;
	 }
      if (lhaddr.equals("255.255.255.255")){
	    ButtonDialog.Report(BootPWindow.this, "Invalid Loadhost Addresss",
		  "The loadhost address " + lhaddr + " is not a legal value.");
	    loadhostEF.requestFocus();
	    return false;
      }
      return true;
   }

   /**
    * A checkbox event flips the subnet field's enabled state; every event, including that one,
    * then goes on to JMFrame's handler.
    */
   public void actionPerformed(ActionEvent evt){
      
      if (evt.getSource() == subnetCB)
      {
	    subnetEF.setEnabled(!subnetCB.getState() );
      }
      super.actionPerformed(evt);
   }
     
   
   /**
    * On OK, OK and Cancel are disabled before the request starts, so the request cannot be sent
    * twice. The status dialog then opens at 0 percent and this window hides.
    */
   public void buttonClicked(Object targ, String name)
      {
	 if (targ == okBTN)
	    {
	       if (!valid()) return;
	       cancelBTN.setEnabled(false);
	       okBTN.setEnabled(false);
	       statusDlg = new BootPStatusDialog(this,
		   StatusDialog.THERMOMETER | StatusDialog.CANCEL,
		   "Assign IP Address Status", READY_PROMPT);
	       statusDlg.setTherm(0);
	       statusDlg.setVisible(true);
	       statusDlg.toFront();
	       setVisible(false);
	       // When "None" is checked, null is passed in place of the subnet field. A negative
	       // result means another assignment is still running, so the dialog is ended with
	       // done(false) and this window is closed.
	       if (BootPServer.handleRequest(this, hwAddrEF, ipAddrEF,
		    loadhostEF,(subnetCB.getState()) ? null :  subnetEF) < 0)
		  {
		     statusDlg.done(false);
		     ButtonDialog.Report(this, "Error",
		     "Already assigning an IP address to another\nserver. Please wait for it to complete and retry.");
		     close();
		  }
	    }
	 else if (targ == cancelBTN)
	    close();
	 else if (targ == helpBTN)
	    {
	       // Opens help keyed by this class's name; the local reference is dropped right after
	       // showing it.
	       HelpDatabase temp = new HelpDatabase();
	       temp.init( null, app, "");
	       temp.setVisible(getClass().getName());
	       temp = null;
	       return;
	    }
      }
   
   /**
    * Hides, then disposes, and always reports success with true.
    */
   protected boolean close()
      {
	 setVisible(false);
	 dispose();
	 return true;
      }
   
   
   /**
    * Code 1 shows progress at 50 percent with the dialog button disabled. Code 2 is success at 100
    * percent. Code 3 is cancellation and closes the window. Code 10 means another BOOTP/DHCP
    * server is running. Any other code is a failure. Codes 2, 10 and the default re-enable the
    * button and call done(true); only code 3 calls done(false).
    */
   public void bootPStatus(int statusCode)
      {
	 String subString ; 
	
	  switch (statusCode) 
	  {
	  case 1: // assigning
	    statusDlg.setText("Assigning IP address "
		  + ipAddrEF.getText() +
	      " to ethernet\n"+
	      "address " + hwAddrEF.getText() + "..." );
	    statusDlg.setTherm(50);
	    statusDlg.setButtonEnabled(false);
	    break;
	  case 2: // assigned
	    subString = " to ethernet\naddress ";
	    if (!subnetCB.getState())
	    subString  = " (with subnet " +
		    subnetEF.getText() + ")\n" +
		        "to ethernet address ";
	    statusDlg.setText("Successfully asssigned IP address "
		    + ipAddrEF.getText() + 
		 subString + hwAddrEF.getText() + ".");
	    statusDlg.setTherm(100);
	    statusDlg.setButtonEnabled(true);
	    statusDlg.done(true);
	    break;
	  case 3: // cancelled
	    statusDlg.done(false);
	    close();
	    break;
	  case 10: // another BOOTP/DHCP server is running
	    statusDlg.setText("Unable to assign IP addresses to servers because there is\na BOOTP or DHCP server running on this machine. If you\nwish to use this feature, please turn off any BOOTP/DHCP\nservices on this machine.") ;
	    statusDlg.setTherm(50);
	    statusDlg.setButtonEnabled(true);
	    statusDlg.done(true);
	    break;
	  default:
	    statusDlg.setText("FAILED to assign an IP address to ethernet\n"+
	      "address " + hwAddrEF.getText() + "." );
	    statusDlg.setTherm(50);
	    statusDlg.setButtonEnabled(true);
	    statusDlg.done(true);
	    break; 
	  }
      
      }
   /**
    * Answers from the status dialog's own cancel state, so it needs statusDlg to exist.
    */
   public boolean cancelled()
      {
	 return statusDlg.cancelled();
      }

   private static String helpPrompt = "Help";
   private static String okPrompt = "OK";
   private static String cancelPrompt = "Cancel";
   /**
    * Built once when the class initializes, using the application name that Script returns at that
    * time.
    */
   public static final String READY_PROMPT =
   Script.getApplicationName() + " is now ready to assign the ip address. Please turn the " +
      "server on now, \nor if it is already on, turn the power off, " +
      "then on.";
   public static final String BOOTP_PROMPT =
      "To setup your new server, you must first give it an IP address, so that\n" +
      Script.getApplicationName() + " can talk to it.";
   
}
