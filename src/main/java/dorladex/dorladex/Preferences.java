package dorladex.dorladex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The user's settings, kept in OEMInfo.getPreferenceFileName() in the user's home directory. The
 * file is created (empty) when it is missing; save() writes the settings back.
 */
public class Preferences extends Properties {

    private File file;

    public Preferences() {
        file = new File(System.getProperty("user.home"), OEMInfo.getPreferenceFileName());
        try {
            if(!file.exists()) {
                file.createNewFile();
            }
            FileInputStream in = new FileInputStream(file);
            try {
                load(in);
            } finally {
                in.close();
            }
        } catch(IOException e) {
            Debug.report("Preferences: cannot read " + file + ": " + e);
        }
    }

    public void save() {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                store(out, Script.getApplicationName() + " preferences");
            } finally {
                out.close();
            }
        } catch(IOException e) {
            Debug.report("Preferences: cannot write " + file + ": " + e);
        }
    }
}
