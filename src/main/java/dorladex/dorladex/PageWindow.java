package dorladex.dorladex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Panel;
import java.util.Vector;

/**
 * A window going through pages: Back, Next, Cancel and Help around the current page. The pages
 * seen so far are kept, so Back shows them again as they were left.
 */
public class PageWindow extends JMFrame {

    private String title;
    private Vector history = new Vector();
    private int current = -1;
    private boolean missing;

    private Panel pagePanel;
    private Button backButton, nextButton, cancelButton, helpButton;

    /**
     * Opens on the page pageClass (as for Page.getPage). When that page is not part of this
     * program the user is told, the window goes away and IllegalArgumentException is thrown.
     */
    public PageWindow(String title, Script script, String pageClass) {
        super(script, script.getApplication(), title, 600, 420);
        this.title = title;
        setLayout(new BorderLayout());
        pagePanel = new Panel();
        pagePanel.setLayout(new BorderLayout());
        add("Center", pagePanel);

        helpButton = new Button("Help");
        backButton = new Button("Back");
        nextButton = new Button("Next");
        cancelButton = new Button("Cancel");
        Component left[] = { helpButton };
        Component right[] = { backButton, nextButton, cancelButton };
        for(int i = 0; i < right.length; i++) {
            ((Button) right[i]).addActionListener(this);
        }
        helpButton.addActionListener(this);
        add("South", new ButtonPanel(false, left, right));

        Page first = loadPage(pageClass);
        if(first == null) {
            close();
            throw new IllegalArgumentException("Page not available: " + pageClass);
        }
        showNextPage(first);
    }

    public Page getPage() {
        return(current < 0 ? null : (Page) history.elementAt(current));
    }

    // makes the page of that name for this window; null (the user told) when there is none
    Page loadPage(String name) {
        try {
            Page p = (Page) Class.forName(script.buildClassName(name)).newInstance();
            p.script = script;
            p.window = this;
            p.server = script.getMainServer();
            return(p);
        } catch(ClassNotFoundException e) {
            missing = true;
            ButtonDialog.Report(isShowing() ? this : script.getScriptWindow(), "Page Not Available",
                                "The page '" + name + "' is not part of this program.");
        } catch(Exception e) {
            missing = true;
            Debug.printStackTrace(e);
            ButtonDialog.Report(isShowing() ? this : script.getScriptWindow(), "Page Not Available",
                                "The page '" + name + "' could not be opened: " + e);
        }
        return(null);
    }

    /**
     * Goes on to next (null: the window is done and closes). A page met for the first time is
     * laid out; the one Back left behind, given again, is shown as it was.
     */
    void showNextPage(Page next) {
        if(next == null) {
            close();
            return;
        }
        if(current + 1 < history.size() && history.elementAt(current + 1) == next) {
            current++;
        } else {
            history.setSize(current + 1);
            history.addElement(next);
            current++;
            next.script = script;
            next.window = this;
            next.server = script.getMainServer();
            next.setDefaults();
            next.layoutPage();
        }
        next.arriveFromPrevious();
        showPage(next);
    }

    private void showPage(Page p) {
        listenTo(p, p);
        pagePanel.removeAll();
        pagePanel.add("Center", p);
        backButton.setEnabled(current > 0);
        nextButton.setLabel(p instanceof FinalIntPage ? "Finish" : "Next");
        setTitle(title + " - " + p.getDisplayName());
        validate();
        // grow to fit a larger page
        Dimension d = getPreferredSize();
        setSize(Math.max(d.width, getSize().width), Math.max(d.height, getSize().height));
        repaint();
    }

    // the page hears the clicks of its plain buttons (IconButtons find it themselves)
    private static void listenTo(Container c, Page p) {
        Component comps[] = c.getComponents();
        for(int i = 0; i < comps.length; i++) {
            if(comps[i] instanceof Button && !(comps[i] instanceof IconButton)) {
                ((Button) comps[i]).removeActionListener(p);
                ((Button) comps[i]).addActionListener(p);
            } else if(comps[i] instanceof Container) {
                listenTo((Container) comps[i], p);
            }
        }
    }

    public void buttonClicked(Object target, String label) {
        Page page = getPage();
        if(target == nextButton) {
            if(!page.validateInputs()) {
                return;
            }
            page.generateConfiguration();
            missing = false;
            Page next = page.nextPage();
            // the next page is not part of this program: stay here
            if(next == null && missing) {
                return;
            }
            // the page works on (a thread calls finishRightButtonCallback)
            if(next == page) {
                return;
            }
            showNextPage(next);
        } else if(target == backButton) {
            if(current > 0) {
                current--;
                showPage((Page) history.elementAt(current));
            }
        } else if(target == cancelButton) {
            close();
        } else if(target == helpButton) {
            script.showHelp(page.getClass().getName());
        }
    }

    public boolean close(boolean cantCancel) {
        return(close());
    }
}
