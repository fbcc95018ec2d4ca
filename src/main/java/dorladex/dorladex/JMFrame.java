package dorladex.dorladex;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Base of the program's windows. Clicks of the buttons inside (IconButtons find it by
 * themselves) come to buttonClicked; closing the window calls close().
 */
public class JMFrame extends Frame implements ActionListener {

    protected Script script;
    public LauncherInterface app;

    public JMFrame(Script script, LauncherInterface app, String title, int w, int h) {
        super(title);
        this.script = script;
        this.app = app;
        setBackground(Script.getBackgroundColor());
        setSize(w, h);
        if(script != null) {
            script.registerWindow(this);
        }
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    // subclasses handle their buttons here
    public void buttonClicked(Object target, String label) {
    }

    public void actionPerformed(ActionEvent evt) {
        buttonClicked(evt.getSource(), evt.getActionCommand());
    }

    protected boolean close() {
        if(script != null) {
            script.deregisterWindow(this);
        }
        setVisible(false);
        dispose();
        return(true);
    }
}
