package dorladex.dorladex.server;

/**
 * A node whose work is done by action rather than by sending a list of commands; the order list
 * calls its action when the configuration is sent.
 */
public
abstract class ActionNode extends Node {
  public ActionNode(Server server,String spec) {
    super(server,spec);
  }
  public abstract boolean action(boolean permanent,StringBuffer result);
}
