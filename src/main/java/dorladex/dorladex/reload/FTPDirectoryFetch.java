package dorladex.dorladex.reload;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import dorladex.dorladex.Debug;
import dorladex.dorladex.OEMInfo;

/**
 * Reads the names in a directory of an FTP site (anonymous login).
 */
public class FTPDirectoryFetch {

    /**
     * The names of the entries of the directory url (ftp://host[:port]/path/), or null when it
     * can't be read; then err tells why.
     */
    public Vector doFetch(String url, StringBuffer err) {
        FTPClient ftp = new FTPClient();
        try {
            URL u = new URL(url);
            ftp.connect(u.getHost(), u.getPort() == -1 ? FTP.DEFAULT_PORT : u.getPort());
            if(!ftp.login("anonymous", OEMInfo.getApplicationName() + "@")) {
                err.append("Login refused: " + ftp.getReplyString());
                return(null);
            }
            ftp.enterLocalPassiveMode();
            String names[] = ftp.listNames(u.getPath());
            if(names == null) {
                err.append("No directory " + url + ": " + ftp.getReplyString());
                return(null);
            }
            Vector res = new Vector();
            for(int i = 0; i < names.length; i++) {
                res.addElement(names[i].substring(names[i].lastIndexOf('/') + 1));
            }
            return(res);
        } catch(IOException e) {
            err.append(e.toString());
            return(null);
        } finally {
            try {
                ftp.disconnect();
            } catch(IOException e) {
                Debug.printStackTrace(e);
            }
        }
    }
}
