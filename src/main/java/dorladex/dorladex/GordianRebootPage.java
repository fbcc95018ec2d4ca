/*
 * Offers three mutually exclusive actions on the primary server: reset to factory defaults,
 * firmware reload, or plain reboot. Chosen products can also get a delay during which users are
 * sent messages. layoutPanel builds the widgets and sets supportsBroadcast from the product ID.
 * rightButtonCallback reads those widgets, asks for confirmation and starts a RebootThread, so
 * layoutPanel must run first. finishRightButtonCallback then clears the script panel.
 */
package dorladex.dorladex;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

public class GordianRebootPage extends RebootScriptPanel
{
   private boolean supportsBroadcast;
   private JMCheckboxGroup typeCBG;
   private JMCheckbox factoryCB, reloadCB, rebootCB;
   private ConditionalPanel broadcastCP;
   /**
    * Accepts decimal values 0 to 120 in a three-character field, starting at 2.
    */
   private DecWithUnitsEntryField waitEF; // in minutes

   public void layoutPanel()
   {
      GridBagConstraints c = new GridBagConstraints();
      GridBagLayout gridbag = new GridBagLayout();
      LinkLabel label;

      c.ipady = 2;
      setLayout(gridbag);

      typeCBG = new JMCheckboxGroup();
      factoryCB = new JMCheckbox("Initialize server to factory defaults", typeCBG);
      reloadCB = new JMCheckbox("Initiate firmware reload", typeCBG);
      rebootCB = new JMCheckbox("Reboot server", typeCBG);
      rebootCB.setState(true);
      waitEF = new DecWithUnitsEntryField(TypeSpec.decimal(0L,120L),
					  3, "minutes");
      waitEF.setText("2");

      // products 5b and 5d get no timed reboot messages
      String prodID = ((GordianScript)script).getProductID(Script.DEFAULT_CID);
      // When false, broadcastCP stays null and is never added. rightButtonCallback tests
      // supportsBroadcast before reading it.
      supportsBroadcast = (!prodID.equals("5b")
			   && !prodID.equals("5d"));
      if (supportsBroadcast)
	 broadcastCP = new ConditionalPanel("Send messages to connected users detailing time before reboot");
      else
	 broadcastCP = null;

      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = GridBagConstraints.REMAINDER;
      label = new LinkLabel(Script.wrapText((
"Select which action you want to perform on " + script.getServerName(Script.DEFAULT_CID) +
". All of these actions result in the server being rebooted. Use caution" +
" when using 'Initialize to factory defaults' because you will not be" +
" able to connect to a server after performing this operation on it as" +
" the server will no longer have an IP address.")
		, 85), 5, 5, 0);
      gridbag.setConstraints(label, c);
      add(label);
	
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets.left = 40;

      gridbag.setConstraints(factoryCB, c);
      add(factoryCB);

      gridbag.setConstraints(reloadCB, c);
      add(reloadCB);

      gridbag.setConstraints(rebootCB, c);
      add(rebootCB);

      c.insets.left = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets.top = 10;
   
      if (supportsBroadcast)
      {
	 layoutBroadcastPanel(broadcastCP);
	 gridbag.setConstraints(broadcastCP, c);
	 add(broadcastCP);
	 // The broadcast option starts unchecked, so by default no delay is requested.
	 broadcastCP.setState(false);
      }
   }
      
   /**
    * Places the wrapped instruction text and the wait field left-aligned, with no gaps, into the
    * given panel.
    */
   private void layoutBroadcastPanel(Panel bp)
   {
      LinkLabel label = new LinkLabel("Message:", 5, 5, 0);
     
      bp.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      
      label = new LinkLabel(Script.wrapText((

"Enter the amount of time to wait before performing the requested action (messages will be broadcast to users during this interval):")
		, 60), 5, 5, 0);
      bp.add(label);
      bp.add(waitEF);
   }

   /**
    * The checkboxes share one group, so at most one is checked. op stays 0 unless reload (1) or
    * reboot (2) is checked; for example, checking reload gives op 1.
    */
   public void rightButtonCallback()
   {
      int op = 0; // factory defaults
      if (reloadCB.getState())
	 op = 1; // initreloads
      if (rebootCB.getState())
	op = 2; //reboot
      
      String res = null;
      String str = (factoryCB.getState() ? "initialize your server to factory defaults (you will not be able to re-connect to the server until you re-assign an IP address for it)" : 
		     (reloadCB.getState() ? "initiate a firmware reload" : "reboot " + script.getServerName(Script.DEFAULT_CID)));
      String prompt = Script.wrapText("Are you sure you want to " + str + "?", 60);
      res = ButtonDialog.YesNoDialog(window, "Are you sure?", prompt, false);
      
      // Only an explicit "No" stops the action; a null answer proceeds.
      if (res != null && res.equalsIgnoreCase("No"))
	 return;
      
      // minutes to wait while broadcasting, -1 for no broadcast
      int waitMin;
      // For example, a field value of "2" gives waitMin 2. With no broadcast support or the option
      // unchecked, waitMin is -1.
      if (supportsBroadcast && broadcastCP.getState())
	 waitMin = Integer.parseInt(waitEF.getText());
      else
	 waitMin = -1;
	 

      RebootThread th = new RebootThread(script, 
	    waitMin,
					 op,
					 this);
      th.start();

   }

   /**
    * Maps a wait to text: 0 gives "now", 1 gives "in one minute", and 5 gives "in 5 minutes".
    */
   static String convertToMinutes(int wait)
   {
      if (wait == 0) 
	 return "now";
      else if (wait == 1)
	 return "in one minute";
      else return "in " + wait + " minutes";
   }

   /**
    * When exitWhenDone is set, the other script panel is cleared as well as this one.
    */
   public void finishRightButtonCallback()
   {
      if (exitWhenDone)
	 window.anotherSetScriptPanel(null);
      window.setScriptPanel(null);
   }
   
}
