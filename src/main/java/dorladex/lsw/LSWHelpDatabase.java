package dorladex.lsw;

import dorladex.dorladex.HelpDatabase;

/**
	Help database of the LSW8F-S: its help pages sit under the family's
	part of the online help, which HelpDatabase takes from LSWScriptInfo.
	*/
public class LSWHelpDatabase extends HelpDatabase {
}
