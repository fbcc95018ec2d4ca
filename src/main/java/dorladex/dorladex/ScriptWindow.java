package dorladex.dorladex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;

/**
 * The script's main window: the current ScriptPanel in the centre, the help button and the
 * left, right and exit buttons below it.
 */
public class ScriptWindow extends JMFrame {

    public IconButton leftButton;
    public IconButton rightButton;
    public IconButton exitButton;
    public IconButton helpButton;

    private ScriptPanel panel;
    private ScriptPage1 page1;
    private boolean closing = false;
    private AWTEventListener keyWatch;

    public ScriptWindow(String title, Script script) throws NoSuchImageException {
        super(script, script.getApplication(), title, 640, 480);
        setLayout(new BorderLayout());
        helpButton = new IconButton(32L, "Help", "Help");
        leftButton = new IconButton(32L, "Back", "Back");
        rightButton = new IconButton(32L, "OK", "OK");
        exitButton = new IconButton(32L, "Menu", "Menu");
        Component left[] = { helpButton };
        Component right[] = { leftButton, rightButton, exitButton };
        add("South", new ButtonPanel(false, left, right));

        // keys typed anywhere in this window (not in its dialogs) may be the script's action keys
        keyWatch = new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                KeyEvent ke = (KeyEvent) e;
                if(ke.getID() == KeyEvent.KEY_TYPED && windowOf(ke.getComponent()) == ScriptWindow.this) {
                    gotKey(ke.getKeyChar());
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(keyWatch, AWTEvent.KEY_EVENT_MASK);
    }

    private static Window windowOf(Component c) {
        while(c != null && !(c instanceof Window)) {
            c = c.getParent();
        }
        return((Window) c);
    }

    private void gotKey(char key) {
        int keys[] = script.getActionKeyList();
        for(int i = 0; keys != null && i < keys.length; i++) {
            if(keys[i] == key) {
                script.gotActionKey(key);
            }
        }
    }

    public ScriptPanel getScriptPanel() {
        return(panel);
    }

    /**
     * Shows p in the centre; null goes back to page 1.
     */
    public void setScriptPanel(ScriptPanel p) {
        if(p == null) {
            p = page1;
        }
        if(p instanceof ScriptPage1) {
            page1 = (ScriptPage1) p;
        }
        if(panel != null) {
            panel.undisplayed();
            remove(panel);
        }
        panel = p;
        p.init(script, this);
        p.removeAll();
        p.layoutPanel();
        setButton(leftButton, "Back", false);
        setButton(rightButton, "OK", false);
        setButton(exitButton, "Menu", true);
        p.setupWindow();
        add("Center", p);
        validate();
        // grow to fit a larger panel
        Dimension d = getPreferredSize();
        setSize(Math.max(d.width, getSize().width), Math.max(d.height, getSize().height));
        repaint();
        p.displayed();
    }

    /**
     * null ends the script (a panel that was to exit when done); otherwise as setScriptPanel.
     */
    public void anotherSetScriptPanel(ScriptPanel p) {
        if(p == null) {
            close();
        } else {
            setScriptPanel(p);
        }
    }

    // sets a button's label (and its picture), enables it and shows or hides it
    void setButton(IconButton b, String label, boolean show) {
        b.setLabel(label);
        if(Script.pictureManager != null) {
            try {
                b.setImage(Script.getImage(label));
            } catch(NoSuchImageException e) {
                Debug.printStackTrace(e);
            }
        }
        b.setEnabled(true);
        b.setVisible(show);
        b.invalidate();
    }

    public void buttonClicked(Object target, String label) {
        if(target == rightButton) {
            panel.rightButtonCallback();
        } else if(target == helpButton) {
            panel.helpButtonCallback();
        } else if(target == exitButton) {
            if(panel == page1) {
                close();
            } else {
                setScriptPanel(null);
            }
        }
    }

    /**
     * Closing the window ends the script; the script then closes its windows, this one too.
     */
    protected boolean close() {
        if(!closing) {
            closing = true;
            if(!script.close(false)) {
                closing = false;
                return(false);
            }
        }
        return(super.close());
    }

    // also when the script's start fails and disposes the window without closing it
    public void dispose() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(keyWatch);
        super.dispose();
    }
}
