package dorladex.eps;

import static dorladex.dorladex.Gui.*;
import static org.junit.Assert.*;

import java.awt.Window;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import dorladex.dorladex.PictureManager;
import dorladex.dorladex.Script;
import standin.EtsDevice;
import unnamed.EZWebCon;

public class ConnectTest {
    EtsDevice device;

    @BeforeClass
    public static void home() throws Exception {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        Script.pictureManager = new PictureManager();
    }

    @After
    public void tearDown() {
        closeAll();
        if (device != null) device.stop();
    }

    @Test
    public void connectShowsPage1() throws Exception {
        device = new EtsDevice(new String[] { "--address", "127.0.0.2", "--name", "LAB1" });
        device.start();
        EZWebCon shell = new EZWebCon();
        shell.setVisible(true);
        type(shell, 0, "127.0.0.2");
        click(shell, "Connect");
        Window d = window("Login Password");
        type(d, 0, "access");
        click(d, "OK");
        d = window("Privileged Password");
        type(d, 0, "system");
        click(d, "OK");
        Window w = window("ETS/EPS Management (LAB1/127.0.0.2/00-80-a3-11-22-33) V1.1/4");
        String t = text(w);
        System.out.println(t);
        assertTrue(t.contains("[Maintenance]"));
    }
}
