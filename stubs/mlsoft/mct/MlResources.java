// Stand-in for the grid control library the program's summary table uses, written from the
// program's calls: a set of named settings handed to MlGrid.setValues.
package mlsoft.mct;

import java.util.Hashtable;

public class MlResources {

    private Hashtable values = new Hashtable();

    public void clear() {
        values.clear();
    }

    // value: a Boolean, Integer, String or Color
    public void add(String name, Object value) {
        values.put(name, value);
    }

    Object get(String name) {
        return(values.get(name));
    }
}
