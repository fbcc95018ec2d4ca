package dorladex.dorladex;

/**
 * One message of a ResultMessageEvent; handled is set by whoever has reported it.
 */
public class ResultMessage {
    public String command;
    public String result;
    public boolean error;
    public boolean handled;
}
