package dorladex.eps;

import dorladex.dorladex.GBRelativePage;
import dorladex.dorladex.Page;

/**************************************************************
 * The first page of the initial setup of a server: it tells
 * what the interview does. Next leads to the NDS license page.
 **************************************************************/
public final class InterviewSelect extends GBRelativePage {

    // the next page, kept so Next shows it again as it was left
    private Page ndsPage;

    public void layoutPage() {
        addLinePrompt("This interview sets up " + server.getServerName() + " step by step. " +
                      "Each page asks about a part\nof its configuration; the last page " +
                      "shows a summary of the new configuration\nand sends it to the " +
                      "server or saves it as a command file.", 0);
        addLinePrompt("Click on the Next button below to begin.", 20);
    }

    public String getDisplayName() { return("Start"); }

    public Page nextPage() {
        if(ndsPage == null) {
            ndsPage = getPage("BSCIntNDSLicensePage");
        }
        return(ndsPage);
    }

    public boolean validateInputs() { return(true); }
    public void generateConfiguration() { }
    public void setDefaults() { }
} //InterviewSelect
