package dorladex.eps;

import dorladex.dorladex.HelpDatabase;

/**************************************************************
 * Help database of the Print Servers and the ETS: their help
 * pages sit under the family's part of the online help, which
 * HelpDatabase takes from EPSScriptInfo.
 **************************************************************/
public class EPSHelpDatabase extends HelpDatabase {
} //EPSHelpDatabase
