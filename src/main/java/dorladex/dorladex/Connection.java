package dorladex.dorladex;

import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * One telnet session to a server. On connect the server prints '#', the login password answers
 * it, then "Enter username> ", then the prompt "Local> " ("Local>> " once privileged). A command's
 * result is the text the server sends before the next prompt at the start of a line, each line
 * ended by "\n". Nothing here connects in demo mode.
 */
public class Connection {

    private static final String LOGIN_PROMPT = "#";
    private static final String USER_PROMPT = "Enter username> ";
    private static final String PASSWORD_PROMPT = "Password> ";
    private static final String PROMPT = "Local> ";
    private static final String PRIV_PROMPT = "Local>> ";
    private static final String[] PROMPTS = { PROMPT, PRIV_PROMPT };

    // milliseconds to wait for the server to connect or to send more
    private static final int TIMEOUT = 30000;

    public Connection(Frame window, String server, String loginPwd, String privPwd,
                      String family, GordianTelnet auth) {
        this(window, server, 23, loginPwd, privPwd, family, auth, null, null);
    }

    // the last two arguments are not used (callers pass null)
    public Connection(Frame window, String server, int port, String loginPwd, String privPwd,
                      String family, GordianTelnet auth, Object unused1, Object unused2) {
        this.window = window;
        this.server = server;
        this.port = port;
        this.loginPwd = loginPwd;
        this.privPwd = privPwd;
        this.auth = auth;
    }

    // go from the current level to level: NONE logs out, ACCESS logs in, PRIV also
    //  sets privileged. Returns false when the server can't be reached or a password
    //  dialog is cancelled.
    public synchronized boolean authenticate(int newLevel, boolean demo) {
        if(demo) {
            return(true);
        }
        if(newLevel == Authentication.NONE) {
            write("logout");
            close();
            level = Authentication.NONE;
            return(true);
        }
        if(tc == null && !login(true)) {
            return(false);
        }
        if(newLevel == Authentication.PRIV && level != Authentication.PRIV) {
            return(privilege());
        }
        return(true);
    }

    // drop the socket, then connect and log in again to the level the connection had;
    //  a server that does not answer (yet) is not reported, so callers can poll
    public synchronized boolean reconnect(boolean demo) {
        if(demo) {
            return(true);
        }
        int had = level;
        close();
        if(!login(false)) {
            return(false);
        }
        return(had != Authentication.PRIV || privilege());
    }

    // the next line of input (a prompt counts as a line); with wait false null when
    //  nothing is ready, else null when the connection has ended
    public synchronized String getNextLine(boolean wait) throws IOException {
        if(tc == null || (!wait && in.available() == 0)) {
            return(null);
        }
        String line = readLine(PROMPTS);
        if(line == null) {
            close();
        } else if(pendingPrompts > 0 && isPrompt(line)) {
            pendingPrompts--;
        }
        return(line);
    }

    // send cmd; with wantResult return the text up to the next prompt (or up to the
    //  end when the server closes the connection), else null at once. null when not connected.
    public synchronized String sendCommand(String cmd, boolean wantResult) {
        String word = cmd.trim().toLowerCase();
        boolean query = word.startsWith("show ") || word.startsWith("list ");
        if(!query) {
            cache.clear();
        } else if(caching && wantResult && cache.get(cmd) != null) {
            return((String) cache.get(cmd));
        }
        drain();
        if(!write(cmd)) {
            return(null);
        }
        if(!wantResult) {
            pendingPrompts++;
            return(null);
        }
        StringBuffer text = new StringBuffer();
        String prompt = expect(PROMPTS, text);
        if(prompt != null && query && caching) {
            cache.put(cmd, text.toString());
        }
        return(text.toString());
    }

    // keep the results of show and list commands until another command is sent
    public synchronized void setCaching(boolean val) {
        caching = val;
        cache.clear();
    }

    // the user on the line of "show users" that ends with "Privileged" (the word before it)
    public String GetPrivilegedUser() {
        String res = sendCommand("show users", true);
        if(res == null) {
            return(null);
        }
        StringTokenizer lines = new StringTokenizer(res, "\n");
        while(lines.hasMoreTokens()) {
            Vector words = tokens(lines.nextToken(), " \t");
            if(words.size() > 1 && words.lastElement().equals("Privileged")) {
                return((String) words.elementAt(words.size() - 2));
            }
        }
        return(null);
    }

    // token num (0 is the first) after searchToken in the results of command; line
    //  ends always delimit tokens. null when searchToken or the token is missing.
    public String GetTokenAfterToken(String command, String searchToken, int num, String delims) {
        return(tokenAfter(sendCommand(command, true), searchToken, num, delims));
    }

    // tokens num (0 is the first), num+1, ... after searchToken to the end of the results
    public Vector GetTokenListAfterToken(String command, String searchToken, int num,
                                         String delims) {
        String res = sendCommand(command, true);
        int i = (res == null ? -1 : res.indexOf(searchToken));
        if(i == -1) {
            return(new Vector());
        }
        Vector v = tokens(res.substring(i + searchToken.length()), delims + "\n");
        v.subList(0, Math.min(num, v.size())).clear();
        return(v);
    }

    // GetTokenAfterToken for each search token, from one result of command
    public String[] GetTokenAfterTokens(String command, String[] searchTokens, int[] num,
                                        String delims) {
        String res = sendCommand(command, true);
        String[] found = new String[searchTokens.length];
        for(int i = 0; i < searchTokens.length; i++) {
            found[i] = tokenAfter(res, searchTokens[i], num[i], delims);
        }
        return(found);
    }

    // tokens numEach (numbered from 1) of each line of the results, from line firstLine
    //  (0 is the first line) on, one after the other; blank lines are skipped and a
    //  missing token is null. With constPerLine a line with another number of tokens than
    //  the first line taken is skipped.
    public String[] GetTokensEachLine(String command, int firstLine, int[] numEach,
                                      String delims, boolean constPerLine) {
        String res = sendCommand(command, true);
        if(res == null) {
            return(null);
        }
        String[] lines = res.split("\n");
        Vector found = new Vector();
        int count = -1;
        for(int i = firstLine; i < lines.length; i++) {
            Vector words = tokens(lines[i], delims);
            if(words.size() == 0 || (constPerLine && count != -1 && words.size() != count)) {
                continue;
            }
            count = words.size();
            for(int j = 0; j < numEach.length; j++) {
                found.addElement(numEach[j] <= count ? words.elementAt(numEach[j] - 1) : null);
            }
        }
        String[] res2 = new String[found.size()];
        found.copyInto(res2);
        return(res2);
    }

    public String getProductID() {
        return(productID);
    }

    public String getHardwareAddress() {
        return(hardwareAddress);
    }

    public String getServerIPAddress() {
        return(serverIPAddress);
    }

    public String getServerSoftwareVersion() {
        return(softwareVersion);
    }

    public String getServerName() {
        return(serverName);
    }

    public String getLoginPassword() {
        return(loginPwd);
    }

    public String getPrivPassword() {
        return(privPwd);
    }

    // connect, log in and learn about the server from "show server"; report tells
    //  the user when the server can't be reached
    private boolean login(boolean report) {
        try {
            tc = new TelnetClient();
            tc.setConnectTimeout(TIMEOUT);
            tc.setDefaultTimeout(TIMEOUT);
            // read in the caller's thread: the timeout then ends only a read that waits for
            //  the server, not a session left quiet
            tc.setReaderThread(false);
            tc.connect(server, port);
            in = tc.getInputStream();
            out = tc.getOutputStream();
        } catch(IOException e) {
            close();
            if(report) {
                ButtonDialog.Report(window, "Connection Failed", "Could not connect to the server "
                                    + server + ":\n" + e.getMessage());
            }
            return(false);
        }
        serverIPAddress = tc.getRemoteAddress().getHostAddress();
        boolean changed = false;
        String got = expect(new String[] { LOGIN_PROMPT }, null);
        // each '#' asks for the login password: again after a wrong one
        for(boolean first = true; LOGIN_PROMPT.equals(got); first = false) {
            if(loginPwd == null || !first) {
                loginPwd = askPassword("Login Password", "login password", !first,
                                       GordianScript.getLoginPasswordType(false));
                if(loginPwd == null) {
                    close();
                    return(false);
                }
                changed = true;
            }
            write(loginPwd);
            got = expect(new String[] { LOGIN_PROMPT, USER_PROMPT }, null);
        }
        write(OEMInfo.getApplicationName());
        if(got == null || expect(PROMPTS, null) == null) {
            if(report) {
                ButtonDialog.Report(window, "Connection Failed",
                                    "The server " + server + " did not complete the login.");
            }
            return(false);
        }
        level = Authentication.ACCESS;
        if(changed) {
            auth.passwordChange(server, loginPwd, privPwd);
        }
        String res = sendCommand("show server", true);
        serverName = lineValue(res, "Server Name:");
        productID = PlatformDatabase.getIDFromName(lineValue(res, "Product:"));
        softwareVersion = lineValue(res, "Software:");
        hardwareAddress = lineValue(res, "Hardware Addr:");
        return(true);
    }

    // "set privileged" with the privileged password, asked for when missing or wrong
    private boolean privilege() {
        boolean changed = false;
        for(boolean first = true; ; first = false) {
            if(privPwd == null || !first) {
                privPwd = askPassword("Privileged Password", "privileged password", !first,
                                      GordianScript.getPrivPasswordType(false));
                if(privPwd == null) {
                    return(false);
                }
                changed = true;
            }
            drain();
            write("set privileged");
            String got = expect(new String[] { PASSWORD_PROMPT, PROMPT, PRIV_PROMPT }, null);
            if(PASSWORD_PROMPT.equals(got)) {
                write(privPwd);
                got = expect(PROMPTS, null);
            }
            if(got == null) {
                return(false);
            }
            if(got.equals(PRIV_PROMPT)) {
                level = Authentication.PRIV;
                if(changed) {
                    auth.passwordChange(server, loginPwd, privPwd);
                }
                return(true);
            }
        }
    }

    // the password from the user, null when cancelled
    private String askPassword(String title, String what, boolean rejected, TypeSpec type) {
        String prompt = (rejected ? "The " + what + " for " + server + " was not accepted." :
                         "The " + what + " for " + server + " is needed.");
        String[] prompts = { "Enter the " + what + ":" };
        TypeSpec[] typeSpecs = { type };
        String[] errorNames = { what };
        EntryDialog dlg = new EntryDialog(null, window, title, prompt, prompts, typeSpecs,
                                          errorNames);
        dlg.pack();
        dlg.setVisible(true);
        Vector v = dlg.responseVector;
        if(v == null || v.size() == 0) {
            return(null);
        }
        return((String) v.elementAt(0));
    }

    // read until a line is one of prompts; the lines before it go to text (each ended
    //  by "\n"). Returns the prompt, or null when the connection has ended (it is closed).
    private String expect(String[] prompts, StringBuffer text) {
        try {
            String line;
            while(tc != null && (line = readLine(prompts)) != null) {
                for(int i = 0; i < prompts.length; i++) {
                    if(line.equals(prompts[i])) {
                        return(prompts[i]);
                    }
                }
                if(text != null) {
                    text.append(line).append('\n');
                }
            }
        } catch(IOException e) {
            Debug.report("Connection to " + server + ": " + e);
        }
        close();
        return(null);
    }

    // the next line without its end; a line that is one of prompts ends as soon as it
    //  is complete. null at the end of the input.
    private String readLine(String[] prompts) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while((c = in.read()) != -1) {
            if(c == '\n') {
                return(line.toString());
            }
            if(c != '\r' && c != 0) {
                line.append((char) c);
                for(int i = 0; i < prompts.length; i++) {
                    if(line.toString().equals(prompts[i])) {
                        return(prompts[i]);
                    }
                }
            }
        }
        return(line.length() > 0 ? line.toString() : null);
    }

    // read past the prompts of commands sent without waiting for their result
    private void drain() {
        for(; pendingPrompts > 0 && tc != null; pendingPrompts--) {
            expect(PROMPTS, null);
        }
    }

    private static boolean isPrompt(String line) {
        return(line.equals(PROMPT) || line.equals(PRIV_PROMPT));
    }

    // send a line; false (and closed) when that fails
    private boolean write(String line) {
        if(tc == null) {
            return(false);
        }
        try {
            out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return(true);
        } catch(IOException e) {
            Debug.report("Connection to " + server + ": " + e);
            close();
            return(false);
        }
    }

    private void close() {
        if(tc != null) {
            try {
                tc.disconnect();
            } catch(IOException e) {
                Debug.report("Connection to " + server + ": " + e);
            }
        }
        tc = null;
        in = null;
        out = null;
        pendingPrompts = 0;
        cache.clear();
    }

    private static String tokenAfter(String res, String searchToken, int num, String delims) {
        int i = (res == null ? -1 : res.indexOf(searchToken));
        if(i == -1) {
            return(null);
        }
        Vector v = tokens(res.substring(i + searchToken.length()), delims + "\n");
        return(num < v.size() ? (String) v.elementAt(num) : null);
    }

    private static Vector tokens(String s, String delims) {
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(s, delims);
        while(st.hasMoreTokens()) {
            v.addElement(st.nextToken());
        }
        return(v);
    }

    // the rest of the line after label, trimmed
    private static String lineValue(String res, String label) {
        int i = (res == null ? -1 : res.indexOf(label));
        if(i == -1) {
            return(null);
        }
        int j = res.indexOf('\n', i);
        return(res.substring(i + label.length(), j == -1 ? res.length() : j).trim());
    }

    private Frame window;
    private String server;
    private int port;
    private String loginPwd;
    private String privPwd;
    private GordianTelnet auth;

    private TelnetClient tc;            // null while not connected
    private InputStream in;
    private OutputStream out;
    private int level = Authentication.NONE;
    private int pendingPrompts;         // prompts still due for commands sent without result
    private boolean caching = true;
    private Hashtable cache = new Hashtable();

    private String serverName;
    private String productID;
    private String softwareVersion;
    private String hardwareAddress;
    private String serverIPAddress;
}
