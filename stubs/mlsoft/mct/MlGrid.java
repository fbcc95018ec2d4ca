// Stand-in for the grid control library the program's summary table uses, written from the
// program's calls: a panel showing a heading row and rows of text cells.
package mlsoft.mct;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;
import java.util.Vector;

public class MlGrid extends Panel {

    private int columns = 0;
    private Vector rows = new Vector();     // a Label[] for each row

    // columns are added before any row
    public void addColumns(int n) {
        columns += n;
        setLayout(new GridLayout(0, columns));
    }

    // of the settings only "simpleHeadings" ("a|b") changes what is shown: the heading row
    public void setValues(MlResources rsrc) {
        String headings = (String) rsrc.get("simpleHeadings");
        if(headings != null) {
            StringTokenizer st = new StringTokenizer(headings, "|");
            while(st.hasMoreTokens()) {
                add(new Label(st.nextToken()));
            }
        }
    }

    // rows added while "layoutFrozen" is set are laid out when it is cleared
    public void setValue(String name, boolean value) {
        if(name.equals("layoutFrozen") && !value) {
            validate();
        }
    }

    public void addRows(int n) {
        for(int i = 0; i < n; i++) {
            Label row[] = new Label[columns];
            for(int j = 0; j < columns; j++) {
                row[j] = new Label();
                add(row[j]);
            }
            rows.addElement(row);
        }
    }

    public int getRowCount() {
        return(rows.size());
    }

    public void setString(int row, int col, String text) {
        ((Label[]) rows.elementAt(row))[col].setText(text);
    }

    public String getString(int row, int col) {
        return(((Label[]) rows.elementAt(row))[col].getText());
    }
}
