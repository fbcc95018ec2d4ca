package dorladex.dorladex;

import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.Supplier;

import unnamed.EZWebCon;

/**
 * Drives the program's windows in the tests as a user would: finds a showing window by its
 * title, clicks its buttons (on the AWT event thread, so a modal dialog they open does not block
 * the test), types into its fields and reads its text.
 */
public class Gui {

    /** Sets up what the program's start does, with a home folder (Preferences) of its own. */
    public static void home() throws IOException {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Script.pictureManager = new PictureManager();
    }

    /**
     * Starts the program, chooses the family whose name starts with family (null: the first),
     * keeps the passwords given for server, types the server and clicks Connect.
     */
    public static EZWebCon start(String family, String server, String... passwords) {
        EZWebCon shell = new EZWebCon();
        if (passwords.length > 0) {
            shell.newAuthInfo(server, new Vector<>(Arrays.asList(passwords)));
        }
        shell.setVisible(true);
        List l = (List) component(shell, List.class, null);
        for (int i = 0; family != null && i < l.getItemCount(); i++) {
            if (l.getItem(i).startsWith(family)) {
                l.select(i);
            }
        }
        type(shell, 0, server);
        click(shell, "Connect");
        return shell;
    }

    public static <T> T waitFor(String what, long ms, Supplier<T> found) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            T t = found.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting for " + what);
        return null;
    }

    /** The showing Frame or Dialog whose title contains part, or null. */
    public static Window find(String part) {
        for (Window w : Window.getWindows()) {
            String title = (w instanceof Frame ? ((Frame) w).getTitle()
                            : w instanceof Dialog ? ((Dialog) w).getTitle() : null);
            if (w.isShowing() && title != null && title.contains(part)) {
                return w;
            }
        }
        return null;
    }

    public static Window window(String part) {
        return waitFor("window '" + part + "'", 20000, () -> find(part));
    }

    public static void gone(String part) {
        waitFor("window '" + part + "' to close", 20000, () -> find(part) == null);
    }

    /** Clicks the button labelled label in c; modifiers as in ActionEvent (e.g. SHIFT_MASK). */
    public static void click(Container c, String label, int modifiers) {
        Button b = (Button) waitFor("button '" + label + "'", 5000, () -> component(c, Button.class, label));
        EventQueue.invokeLater(() -> b.dispatchEvent(
            new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand(), modifiers)));
    }

    public static void click(Container c, String label) {
        click(c, label, 0);
    }

    /** Finds the window, then clicks one of its buttons. */
    public static void answer(String title, String label) {
        click(window(title), label);
    }

    /** The i-th text field (or area) of c, set on the event thread: a field whose peer is still being made there would lose it. */
    public static void type(Container c, int i, String text) {
        int[] n = { i };
        TextComponent t = (TextComponent) component(c, TextComponent.class, null, n);
        try {
            EventQueue.invokeAndWait(() -> t.setText(text));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Component component(Container c, Class<?> type, String label) {
        return component(c, type, label, new int[] { 0 });
    }

    private static Component component(Container c, Class<?> type, String label, int[] skip) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && k.isVisible()
                && (label == null || label.equals(((Button) k).getLabel())) && skip[0]-- == 0) {
                return k;
            }
            if (k instanceof Container) {
                Component found = component((Container) k, type, label, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the text c shows: labels, link labels, text fields and lists, one per line. */
    public static String text(Container c) {
        StringBuilder sb = new StringBuilder();
        for (Component k : c.getComponents()) {
            if (!k.isVisible()) {
                continue;
            }
            if (k instanceof LinkLabel) {
                sb.append(((LinkLabel) k).getText()).append('\n');
                continue;
            } else if (k instanceof Label) {
                sb.append(((Label) k).getText()).append('\n');
            } else if (k instanceof TextComponent) {
                sb.append(((TextComponent) k).getText()).append('\n');
            } else if (k instanceof List) {
                sb.append(String.join("\n", ((List) k).getItems())).append('\n');
            } else if (k instanceof Button) {
                sb.append('[').append(((Button) k).getLabel()).append("]\n");
            }
            if (k instanceof Container) {
                sb.append(text((Container) k));
            }
        }
        return sb.toString();
    }

    /** Waits until the window titled part shows text containing s; returns that window. */
    public static Window shows(String part, String s) {
        return waitFor("'" + s + "' in '" + part + "'", 20000,
                       () -> { Window w = find(part); return w != null && text(w).contains(s) ? w : null; });
    }

    /** The script of a script window. */
    public static Script script(Window w) {
        return ((JMFrame) w).script;
    }

    /** Closes every window the program left open. */
    public static void closeAll() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }
}
