package dorladex.dorladex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * The maintenance menu: the tree of things to change that the script builds (a parent entry
 * groups the entries of the next level below it), shown indented by level. An entry is found by
 * a keyword; Open shows its page in a window of its own.
 */
public class Maintenance extends ScriptPanel implements ActionListener, ItemListener {

    // one entry of the tree; a parent has no page
    private static class Entry {
        int level;
        String title;
        String page;
        String keys[];
        String desc;
    }

    private Vector entries = new Vector();

    List list;
    TextField keywordField;
    private Button findButton;
    private LinkLabel descLabel;

    public Maintenance(Script script) {
        this.script = script;
    }

    public void addParentParm(int level, String title) {
        addChildParm(level, title, null, null, "");
    }

    public void addChildParm(int level, String title, String page, String keys[], String desc) {
        Entry e = new Entry();
        e.level = level;
        e.title = title;
        e.page = page;
        e.keys = keys;
        e.desc = desc;
        entries.addElement(e);
    }

    // a task (such as an interview) opens its first page the same way
    public void addChildTask(int level, String title, String page, String keys[], String desc) {
        addChildParm(level, title, page, keys, desc);
    }

    public void layoutPanel() {
        setLayout(new BorderLayout());

        Panel north = new Panel();
        north.setLayout(new BorderLayout());
        north.add("North", new LinkLabel("Select what you want to change and click Open. To find " +
                                         "it by a keyword, enter the\nkeyword and click Find.",
                                         5, 10, 5));
        Panel findPanel = new Panel();
        findPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        keywordField = new TextField(25);
        keywordField.addActionListener(this);
        findButton = new Button("Find");
        findButton.addActionListener(this);
        findPanel.add(keywordField);
        findPanel.add(findButton);
        north.add("South", findPanel);
        add("North", north);

        list = new List(12, false);
        for(int i = 0; i < entries.size(); i++) {
            Entry e = (Entry) entries.elementAt(i);
            String indent = "";
            for(int l = 1; l < e.level; l++) {
                indent = indent + "    ";
            }
            list.add(indent + e.title);
        }
        list.addItemListener(this);
        list.addActionListener(this);
        add("Center", list);

        descLabel = new LinkLabel(" ", 5, 10, 5);
        add("South", descLabel);
    }

    public void setupWindow() {
        window.setButton(window.rightButton, "Open", true);
    }

    public void rightButtonCallback() {
        open();
    }

    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource() == list) {
            open();
        } else {
            find();
        }
    }

    public void itemStateChanged(ItemEvent evt) {
        showDescription();
    }

    private void showDescription() {
        int i = list.getSelectedIndex();
        descLabel.setText(i < 0 ? " " : Script.wrapText(((Entry) entries.elementAt(i)).desc, 80));
        validate();
    }

    /**
     * Selects the next entry after the selected one whose title or keywords contain the keyword
     * (in any case); Find again goes on to the next one.
     */
    void find() {
        String word = keywordField.getText().trim().toLowerCase();
        if(word.length() == 0) {
            return;
        }
        int n = entries.size();
        int start = list.getSelectedIndex() + 1;
        for(int k = 0; k < n; k++) {
            int i = (start + k) % n;
            if(matches((Entry) entries.elementAt(i), word)) {
                list.select(i);
                list.makeVisible(i);
                showDescription();
                return;
            }
        }
        ButtonDialog.Report(window, "Not Found", "No entry matches '" + keywordField.getText() + "'.");
    }

    private static boolean matches(Entry e, String word) {
        if(e.title.toLowerCase().indexOf(word) != -1) {
            return(true);
        }
        for(int i = 0; e.keys != null && i < e.keys.length; i++) {
            if(e.keys[i].toLowerCase().indexOf(word) != -1) {
                return(true);
            }
        }
        return(false);
    }

    // opens the selected entry's page (a parent has none)
    void open() {
        int i = list.getSelectedIndex();
        if(i < 0) {
            return;
        }
        Entry e = (Entry) entries.elementAt(i);
        if(e.page != null) {
            needMainServer();
            script.createWindow(e.title + " (" + script.getServerName(Script.DEFAULT_CID) + ")", e.page);
        }
    }
}
