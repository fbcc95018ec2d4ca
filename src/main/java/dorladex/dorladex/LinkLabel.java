package dorladex.dorladex;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

/**
 * A label of one or more lines (split at '\n'). A <topic|text> tag shows only its text. The three
 * numbers are the top, left and bottom margins in pixels.
 */
public class LinkLabel extends Panel {

    private String text;
    private Insets margins;

    public LinkLabel(String text, int top, int left, int bottom) {
        margins = new Insets(top, left, bottom, 0);
        setLayout(new GridLayout(0, 1));
        setText(text);
    }

    public void setText(String str) {
        text = stripTags(str);
        removeAll();
        String[] lines = text.split("\n");
        for(int i = 0; i < lines.length; i++) {
            add(new Label(lines[i]));
        }
        invalidate();
    }

    public String getText() {
        return(text);
    }

    public Insets getInsets() {
        return(margins);
    }

    // "see <Help|the help>" becomes "see the help"
    static String stripTags(String str) {
        StringBuffer res = new StringBuffer();
        int i = 0;
        while(i < str.length()) {
            int bar = str.indexOf('|', i);
            int end = str.indexOf('>', i);
            if(str.charAt(i) == '<' && bar != -1 && end > bar) {
                res.append(str.substring(bar + 1, end));
                i = end + 1;
            } else {
                res.append(str.charAt(i));
                i++;
            }
        }
        return(res.toString());
    }
}
