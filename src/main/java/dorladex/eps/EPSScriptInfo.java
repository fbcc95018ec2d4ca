/*
 * Supplies fixed descriptive values for the ETS/EPS script family: help URL suffix, icon name,
 * label and balloon text, family and directory names, IP discovery support and an ordering weight.
 * Every method returns a constant, except the balloon text, which inserts the company name from
 * OEMInfo.
 */
package dorladex.eps;

import dorladex.dorladex.OEMInfo;
import dorladex.dorladex.ScriptInfo;

public class EPSScriptInfo extends ScriptInfo
    {
    public String getOnlineHelpURLSuffix()
      {
      return("ets_eps/"); // note trailing slash
      }
    public String getIconName()
      {
      return("EPS");
      }
    public String getIconLabel()
      {
      return("Terminal and Print Servers");
      }
    public String getIconBalloonString()
      {
      return("Click here to manage a "+OEMInfo.getCompanyName()+"\n"+
             "Print Server (EPS1, EPS2, EPS4,\n"+
             "EPS12, MPS, LPS, EPS2p2, EPS4p1,\n"+
             "ETS8, ETS8p, ETS16, ETS16p, or\n"+
             "ETS4p4).");
      }
    public String getFamilyName()
      {
      return("ETS/EPS");
      }
    public String getDirectoryName()
      {
      return("eps");
      }
    public boolean supportsIPDiscovery()
      {
      return(true);
      }
    public int getOrderWeight()
      {
      return(50);
      }
    }
