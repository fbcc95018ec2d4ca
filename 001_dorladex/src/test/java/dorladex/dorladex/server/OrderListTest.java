package dorladex.dorladex.server;

import static org.junit.Assert.*;

import java.util.Hashtable;
import org.junit.Test;

import dorladex.dorladex.Script;
import dorladex.eps.server.EPSServer;

public class OrderListTest {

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
        OrderList l = new OrderList(null, server(names[0]));
        for (int i = 1; i < names.length; i++) {
            l.registerServer(server(names[i]), "prompt");
        }
        return l;
    }

    @Test
    public void createServerList() {
        assertEquals("gw.corp.net", list("gw.corp.net").createServerList(-1));
        assertEquals("gw", list("gw.corp.net").createServerList(7));
        assertEquals("abcd...", list("abcdefghij").createServerList(7));
        assertEquals("a and b", list("a", "b").createServerList(-1));
        assertEquals("a, b, c, and ddddd", list("a", "b", "c", "ddddd").createServerList(-1));
        assertEquals("a, b, c...", list("a", "b", "c", "ddddd").createServerList(9));
        assertEquals("servers", list("long-name", "b").createServerList(8));
        try {
            list("a").createServerList(6);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void createMultiServerCmdFileName() {
        OrderList l = list("a");
        assertEquals("cfg2.txt", l.createMultiServerCmdFileName("cfg.txt", 2));
        assertEquals("a.b3.txt", l.createMultiServerCmdFileName("a.b.txt", 3));
        assertEquals("cfg2", l.createMultiServerCmdFileName("cfg", 2));
    }
}
