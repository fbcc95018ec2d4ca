package dorladex.dorladex;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window telling how a long job goes: a text, and by the flags a thermometer, a Cancel button,
 * an info area and a status line. It is not modal; the job polls cancelled().
 */
public class StatusDialog extends Dialog implements ActionListener {

    public static final int THERMOMETER = 0x01;     // a bar showing setTherm's percent
    public static final int CANCEL = 0x02;          // a Cancel button from the start
    public static final int STEPS = 0x08;           // progress() steps the bar round (no total known)
    public static final int STEP_COUNT = 0x10;      // the bar shows the number of steps, not a percent
    public static final int INFO = 0x40;            // an area appendInfo writes to
    public static final int STATUS_LINE = 0x80;     // a line setStatusText writes to

    private int flags;
    private volatile boolean cancelled = false;
    private boolean isDone = false;
    private int percent = 0;
    private int steps = 0;

    private LinkLabel textLB;
    private Canvas therm;
    private Label statusLB;
    private TextArea infoTA;
    private Button button;

    public StatusDialog(int flags, String title, String text) {
        super(ButtonDialog.ownerFrame(null), title, false);
        this.flags = flags;
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gb);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 10, 5, 10);

        textLB = new LinkLabel(text, 5, 0, 0);
        therm = new Canvas() {
            public Dimension getPreferredSize() {
                return(new Dimension(250, 18));
            }
            public void paint(Graphics g) {
                paintTherm(g, getSize());
            }
        };
        statusLB = new Label("");
        infoTA = new TextArea("", 5, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
        infoTA.setEditable(false);
        button = new Button("Cancel");
        button.addActionListener(this);

        gb.setConstraints(textLB, c);
        add(textLB);
        gb.setConstraints(therm, c);
        add(therm);
        gb.setConstraints(statusLB, c);
        add(statusLB);
        gb.setConstraints(infoTA, c);
        add(infoTA);
        c.fill = GridBagConstraints.NONE;
        gb.setConstraints(button, c);
        add(button);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // closing it again once cancelled closes it, whoever still reports to it
                if(cancelled) {
                    setVisible(false);
                    dispose();
                } else if(button.isVisible() && button.isEnabled()) {
                    buttonPressed();
                }
            }
        });
        showParts();
        pack();
        setLocationRelativeTo(null);
    }

    // shows the parts the flags ask for (hidden ones take no room)
    private void showParts() {
        therm.setVisible((flags & THERMOMETER) != 0);
        statusLB.setVisible((flags & STATUS_LINE) != 0);
        infoTA.setVisible((flags & INFO) != 0);
        button.setVisible(isDone || (flags & CANCEL) != 0);
        validate();
    }

    private void paintTherm(Graphics g, Dimension d) {
        String str;
        g.setColor(Color.white);
        g.fillRect(0, 0, d.width - 1, d.height - 1);
        g.setColor(Color.blue);
        if((flags & STEPS) != 0) {
            // a block running along the bar
            int w = d.width / 10;
            g.fillRect((steps % 10) * w, 0, w, d.height - 1);
        } else {
            g.fillRect(0, 0, (d.width - 1) * percent / 100, d.height - 1);
        }
        g.setColor(Color.black);
        g.drawRect(0, 0, d.width - 1, d.height - 1);
        if((flags & STEP_COUNT) != 0) {
            str = Integer.toString(steps);
        } else {
            str = percent + "%";
        }
        g.drawString(str, d.width / 2 - g.getFontMetrics().stringWidth(str) / 2, d.height - 4);
    }

    public void setTherm(int pct) {
        percent = Math.max(0, Math.min(100, pct));
        therm.repaint();
    }

    public void progress() {
        steps++;
        therm.repaint();
    }

    public void setText(String text) {
        textLB.setText(text);
        // a disposed dialog is left alone
        if(isDisplayable()) {
            pack();
        }
    }

    public void setStatusText(String text) {
        statusLB.setText(text);
    }

    public void appendInfo(String text) {
        infoTA.append(text + "\n");
    }

    public void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void clearFlags(int f) {
        flags &= ~f;
        steps = 0;
        showParts();
        therm.repaint();
    }

    /**
     * The job is over. keepOpen: the button becomes OK and the window stays until it is clicked;
     * otherwise the window closes now.
     */
    public void done(boolean keepOpen) {
        isDone = true;
        if(keepOpen) {
            button.setLabel("OK");
            button.setEnabled(true);
            showParts();
            if(isDisplayable()) {
                pack();
            }
        } else {
            setVisible(false);
            dispose();
        }
    }

    public boolean cancelled() {
        return(cancelled);
    }

    public void actionPerformed(ActionEvent evt) {
        buttonPressed();
    }

    private void buttonPressed() {
        if(isDone) {
            setVisible(false);
            dispose();
        } else {
            cancelled = true;
        }
    }
}
