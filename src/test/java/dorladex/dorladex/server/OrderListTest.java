/*
 * Exercises OrderList without any connection. Stub nodes count how often preSend and localToServer
 * are called during a send, and stub servers carry only a header name. The send tests check that
 * each node is counted once, that a count of -1 or a cancelled status dialog stops the send before
 * anything goes out, and which server IDs need a reboot. The remaining tests pin down the text of
 * createServerList under length limits and the file names from createMultiServerCmdFileName.
 */
package dorladex.dorladex.server;

import static org.junit.Assert.*;

import java.util.Hashtable;
import org.junit.Test;

import dorladex.dorladex.Script;

import dorladex.dorladex.StatusDialog;
import dorladex.eps.EPSScript;
import dorladex.eps.server.EPSServer;

/** The order list's rules: server lists, file names and a send, on servers never connected. */
public class OrderListTest {
    EPSServer main = new EPSServer(), other = new EPSServer(), third = new EPSServer();
    /**
     * main is passed to the constructor, so it is known to the list without registerServer, and
     * other and third must be registered before they are used.
     */
    OrderList orders = new OrderList(new EPSScript(), main);

    // a node of n commands that counts what is done with it
    static class TestNode extends Node {
        int n, counted, sent;
        boolean reboot;
        TestNode(Server s, int n, boolean reboot) { super(s, "test"); this.n = n; this.reboot = reboot; }
        public boolean needToReboot() { return reboot; }
        public int preSend(StringBuffer cmds, StatusInfo info) { counted++; return n; }
        public boolean localToServer(boolean permanent, StatusInfo info) { sent++; return true; }
    }

    /**
     * Every test sends through this one call with the same arguments, and only the status dialog
     * varies.
     */
    private boolean send(StatusDialog dlog) {
        return orders._localToServer(false, dlog, "Abort?", "Abort?", true);
    }

    @Test
    public void countsEachNodeOnceAndAbortsOnMinusOne() {
        TestNode a = new TestNode(main, 2, false);
        orders.addNodeToOrderList(main, a, "a");
        // The summary reference adds node a a second time, so a is counted once but sent twice.
        orders.addElement(new SummaryNodeRef(a, 0, 1, "A", "1", "page"));
        assertTrue(send(null));
        assertEquals(1, a.counted);
        assertEquals(2, a.sent);
        // The -1 count aborts the send before any node is sent, since a.sent stays at 2.
        orders.addNodeToOrderList(main, new TestNode(main, -1, false), "b");
        assertFalse(send(null));
        assertEquals(2, a.sent);
    }

    @Test
    public void cancelledStatusStopsTheSend() {
        TestNode a = new TestNode(main, 1, false);
        orders.addNodeToOrderList(main, a, "a");
        StatusDialog dlog = new StatusDialog(StatusDialog.CANCEL, "Send", "Sending");
        // A null event stands in for the Cancel click, and the send then sends nothing.
        dlog.actionPerformed(null);     // the user clicks Cancel
        assertFalse(send(dlog));
        assertEquals(0, a.sent);
    }

    @Test
    public void rebootsEachServerWhoseNodesNeedIt() {
        orders.registerServer(other, "other");
        orders.registerServer(third, "third");
        orders.addNodeToOrderList(third, new TestNode(third, 1, true), "t");
        orders.addNodeToOrderList(other, new TestNode(other, 1, false), "o");
        orders.addNodeToOrderList(main, new TestNode(main, 1, true), "m");
        orders.addElement(new SummaryNodeRef(new TestNode(main, 1, true), 0, 1, "M", "2", "page"));
        // main has ID 0, and other and third are registered as 1 and 2. Only third and main have
        // nodes needing a reboot, and main is listed once even though two of its nodes need it.
        assertEquals("[2, 0]", orders.needToReboot().toString());
        try {
            orders.calculateServerID(new EPSServer());
            fail("an unregistered server has no ID");
        } catch (IllegalArgumentException e) {
        }
    }

    // a server not connected yet, known by the name in its header
    static Server server(String name) {
        Server s = new EPSServer();
        s.setConnectionID(Script.NO_CID);
        Hashtable<String, String> h = new Hashtable<>();
        h.put("ServerName", name);
        s.setHeaderStore(h);
        return s;
    }

    static OrderList list(String... names) {
        // The first name becomes the main server, and the others are registered after it.
        OrderList l = new OrderList(null, server(names[0]));
        for (int i = 1; i < names.length; i++) {
            l.registerServer(server(names[i]), "prompt");
        }
        return l;
    }

    @Test
    public void createServerList() {
        // A limit of -1 allows any length. The cases below show what a limit does: a dotted name
        // keeps its first part, a long name is cut and ends in "...", and "servers" is used when
        // no list fits.
        assertEquals("gw.corp.net", list("gw.corp.net").createServerList(-1));
        assertEquals("gw", list("gw.corp.net").createServerList(7));
        assertEquals("abcd...", list("abcdefghij").createServerList(7));
        assertEquals("a and b", list("a", "b").createServerList(-1));
        assertEquals("a, b, c, and ddddd", list("a", "b", "c", "ddddd").createServerList(-1));
        assertEquals("a, b, c...", list("a", "b", "c", "ddddd").createServerList(9));
        assertEquals("servers", list("long-name", "b").createServerList(8));
        try {
            // A limit of 6 is refused even for a one-letter name.
            list("a").createServerList(6);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void createMultiServerCmdFileName() {
        OrderList l = list("a");
        // The server number goes before the last dot, and is appended when the name has no dot.
        assertEquals("cfg2.txt", l.createMultiServerCmdFileName("cfg.txt", 2));
        assertEquals("a.b3.txt", l.createMultiServerCmdFileName("a.b.txt", 3));
        assertEquals("cfg2", l.createMultiServerCmdFileName("cfg", 2));
    }
}
