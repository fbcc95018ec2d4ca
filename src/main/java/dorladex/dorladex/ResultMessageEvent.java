package dorladex.dorladex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The error and info messages found in the result of a command, in the order they were added.
 */
public class ResultMessageEvent extends AuthEvent {

    private Vector msgs = new Vector();

    public void addMessage(String command, String msg, boolean error) {
        ResultMessage rm = new ResultMessage();
        rm.command = command;
        rm.result = msg;
        rm.error = error;
        msgs.addElement(rm);
    }

    // elements are ResultMessage
    public Enumeration messages() {
        return(msgs.elements());
    }
}
