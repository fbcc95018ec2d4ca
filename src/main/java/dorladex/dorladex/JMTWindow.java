/*
 * Builds, fills, sizes and shows itself entirely in its constructor: centered lines naming the
 * application, company, DorlaDex version and build, with a Close button below. Close and the
 * window's close box both dispose it.
 */
package dorladex.dorladex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The easter egg: a small window about the people behind the program.
 */
public class JMTWindow extends Frame implements ActionListener {

    public JMTWindow() {
        super("The " + Script.getApplicationName() + " Team");
        setBackground(Script.getBackgroundColor());
        setLayout(new BorderLayout());
        add("Center", new LinkLabel("You found us!\n\n" + Script.getApplicationName() +
                                    " was made for you by the " + Script.getCompanyName() +
                                    " " + Script.getApplicationName() + " team,\non DorlaDex " +
                                    Script.getDorlaDexVersion() + " (build " +
                                    Script.getDorlaDexBuildNumber() + ").\n\nThank you for using it.",
                                    10, 10, 10));
        Button closeButton = new Button("Close");
        // The window is its own listener, so a click reaches actionPerformed and disposes it.
        closeButton.addActionListener(this);
        Panel p = new Panel();
        // The panel's FlowLayout keeps the button at its natural size rather than stretched across
        // the South edge.
        p.add(closeButton);
        add("South", p);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        // With no size set, pack fits the window to the text lines and the button.
        pack();
        setVisible(true);
        toFront();
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
