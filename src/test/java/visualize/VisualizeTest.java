package visualize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import network.VAddinClient;
import network.VAddinServer;
import standin.Start;
import standin.Visualizer;
import userInterface.VisualizeForm;

/**
 * Each job as the program joins it: Start plays Eclipse (the debug host from sample.frame, then the
 * menu command), the form is clicked, and the visualizer stand-in sends the peer's lines.
 */
@Timeout(60)
class VisualizeTest {

    /**
     * Resolved by Path.of against the working directory, so tests must run where sample.frame
     * sits.
     */
    private static final String FRAME = "sample.frame";
    private static Visualizer visualizer;
    private static VisualizeForm form;

    @BeforeAll
    static void startVisualizer() throws Exception {
        // Built once because a second server on port 2000 would fail to bind; its daemon listener
        // accepts each new connection after a close.
        visualizer = new Visualizer(2000);
        form = VisualizeForm.getInstance();
    }

    @Test
    void menuCommandOpensForm() throws Exception {
        // Runs popUp(false) on the event thread before the command, so the visibility checked
        // below follows the command that ran.
        SwingUtilities.invokeAndWait(() -> form.popUp(false));
        Start.main(new String[] { FRAME });
        assertTrue(form.isVisible());
    }

    @Test
    void confirmOneName() throws Exception {
        press("Confirm", "x");
        // receive gives null after 5 seconds, so a missing message fails this equality instead of
        // hanging.
        assertEquals("visualize x <ENDLINE>", visualizer.receive(5000));
        // Lets the event thread finish the click's work before the form's visibility and text are
        // checked.
        idle();
        assertFalse(form.isVisible());
        assertEquals("", field().getText());

        press("Confirm", "nope");
        // Blocks until a dialog shows; the class-wide 60 second Timeout bounds the wait if none
        // ever appears.
        assertEquals("The variable is not found,\nPlease try again.", closeMessage());
        assertTrue(form.isVisible());
        assertEquals("nope", field().getText());

        press("Confirm", "obj.nope[1]");
        // Two dialogs come one after the other, the search error first, and each is closed before
        // the next is read.
        assertEquals("searchForMems() error!\nPlease STOP operating", closeMessage());
        assertEquals("The variable is not found,\nPlease try again.", closeMessage());
    }

    @Test
    void confirmSeveralNames() throws Exception {
        press("Confirm", "x arr");
        assertEquals("visualize x arr <ENDLINE>", visualizer.receive(5000));

        press("Confirm", "x nope");
        assertEquals("Some of the variables not found in debugger...", closeMessage());
        assertTrue(form.isVisible());
    }

    @Test
    void cancelHidesAndClears() throws Exception {
        press("Cancel", "x");
        idle();
        assertFalse(form.isVisible());
        assertEquals("", field().getText());
    }

    @Test
    void versionCheck() throws Exception {
        connect();
        visualizer.send("<ver>1.0");
        // The same 1 <ENDLINE> is expected after the sync block and after reconnecting, and the
        // queue is read in order, so <ver>1.0 must have queued nothing ahead of it.
        assertEquals("1 <ENDLINE>", answer("dangling"));

        visualizer.send("<ver>2.0");
        assertEquals("The plugin is out of date,please update your plugin", closeMessage());
        // Reads the plug-in's last message, then the visualizer's CLOSED marker.
        assertClosed("software is out of date");

        connect();
        visualizer.send("<ver>0.5");
        String older = closeMessage();
        // A peer older than the plug-in gets an out-of-date text that does not name the plugin.
        assertTrue(older.contains("out of date") && !older.contains("plugin"), older);
        assertClosed("software is out of date");
    }

    @Test
    void askAndShow() throws Exception {
        connect();
        assertEquals("<VARNAME> x <VARTYPE> int <ADDR> none <ENDLINE>", answer("ask x"));
        assertEquals("<VARNAME> x <VALUE> 5 <ENDLINE>", answer("show x"));
        assertEquals("<VARNAME> a.b.c <VARTYPE> int <ADDR> none <ENDLINE>", answer("ask a.b.c"));
        assertEquals("<VARNAME> a.b.c <VALUE> 7 <ENDLINE>", answer("show a.b.c"));
        assertEquals("<VARNAME> arr[1] <VALUE> 11 <ENDLINE>", answer("show arr[1]"));
        assertEquals("<VARNAME> m[1][0] <VALUE> 3 <ENDLINE>", answer("show m[1][0]"));
        assertEquals("<VARNAME> items[0].xx <VALUE> 9 <ENDLINE>", answer("show items[0].xx"));
        assertEquals("<VARNAME> obj.arr[1].xx <VALUE> 6 <ENDLINE>", answer("show obj.arr[1].xx"));
        assertEquals("<VARNAME> obj.arr[1].x <VARTYPE> int <ADDR> none <ENDLINE>", answer("ask obj.arr[1].x"));
        assertEquals("<VARNAME> obj.arr[1].x <VALUE> 5 <ENDLINE>", answer("show obj.arr[1].x"));

        // Rebuilds the debug host as a CDT target on the same connection, so the following names
        // use C syntax such as *p.
        Start.main(new String[] { FRAME, "cdt" });
        assertEquals("<VARNAME> *p <VARTYPE> int* <ADDR> none <ENDLINE>", answer("ask *p"));
        assertEquals("<VARNAME> nums[1] <VALUE> 2 <ENDLINE>", answer("show nums[1]"));
        assertEquals("<VARNAME> grid[0][1] <VALUE> 2 <ENDLINE>", answer("show grid[0][1]"));
    }

    @Test
    void struct() throws Exception {
        connect();
        // sample.frame lists an empty Point[] before pt: the layout comes from pt.
        assertEquals("<CLASSNAME> Point <ATTQUN> 2 <VARNAME> y <VARTYPE> int <VARNAME> x <VARTYPE> int <ENDLINE>",
                answer("struct Point"));
        assertEquals("<CLASSNAME> Item <ATTQUN> 2 <VARNAME> xx <VARTYPE> int <VARNAME> x <VARTYPE> int <ENDLINE>",
                answer("struct Item"));
        // A class that the frame lacks gets the header alone, with no count and no <ENDLINE>.
        visualizer.send("struct Nope");
        assertEquals("<CLASSNAME> Nope <ATTQUN> 1 <ENDLINE>", answer("dangling"));
    }

    @Test
    void scope() throws Exception {
        connect();
        assertEquals("<VARNAME> x <VALUE> true <ENDLINE>", answer("scope x"));
        assertEquals("<VARNAME> nope <VALUE> false <ENDLINE>", answer("scope nope"));
        assertEquals("<VARNAME> a.b.c <VALUE> true <ENDLINE>", answer("scope a.b.c"));
        assertEquals("<VARNAME> items[0].xx <VALUE> true <ENDLINE>", answer("scope items[0].xx"));
    }

    @Test
    void continueAndStep() throws Exception {
        connect();
        assertEquals("update <ENDLINE>", answer("<CONT>"));
        assertEquals("update <ENDLINE>", answer("<NEXT>"));
        assertEquals("update <ENDLINE>", answer("<STEP>"));

        visualizer.send("<sync_start>");
        // Between <sync_start> and <sync_end> these commands produce no update message; otherwise
        // answer below would read update first.
        visualizer.send("<CONT>");
        visualizer.send("<NEXT>");
        visualizer.send("<STEP>");
        visualizer.send("<sync_end>");
        assertEquals("1 <ENDLINE>", answer("dangling"));
    }

    @Test
    void overClosesAndConfirmConnectsAgain() throws Exception {
        connect();
        visualizer.send("<OVER>");
        assertClosed();
        connect();
        assertEquals("1 <ENDLINE>", answer("dangling"));

        // The client closed after a failed send: the reader ends without dialling again.
        VAddinClient.getInstance().closeConnection();
        assertClosed();
        // A null after one second shows the reader ended without dialling the visualizer again.
        assertEquals(null, visualizer.receive(1000));
    }

    // The menu command, then Confirm with a name that the frame holds: connects when not connected.
    private static void connect() throws Exception {
        press("Confirm", "x");
        assertEquals("visualize x <ENDLINE>", visualizer.receive(5000));
    }

    private static String answer(String line) throws Exception {
        visualizer.send(line);
        return visualizer.receive(5000);
    }

    // The last messages before the close, then the close; waits until the plug-in's reader ends.
    private static void assertClosed(String... last) throws Exception {
        for (String message : last)
            assertEquals(message, visualizer.receive(5000));
        assertEquals(Visualizer.CLOSED, visualizer.receive(5000));
        // Polls the live thread set until no VAddinServer remains, so a following connect cannot
        // meet the old reader.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof VAddinServer))
            Thread.sleep(20);
    }

    private static void press(String button, String text) throws Exception {
        Start.main(new String[] { FRAME });
        SwingUtilities.invokeAndWait(() -> field().setText(text));
        // invokeLater rather than invokeAndWait because a modal dialog opened by the click would
        // block the caller until closed; a missing button throws on the event thread.
        SwingUtilities.invokeLater(() -> find(form, JButton.class, b -> b.getText().equals(button)).doClick());
    }

    private static JTextField field() {
        // The form's first text field in depth-first order.
        return find(form, JTextField.class, f -> true);
    }

    // Reads the showing message dialog's text and closes it.
    private static String closeMessage() throws Exception {
        while (true) {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing()) {
                    // The message is cast to String below, so each dialog checked here must carry
                    // plain text.
                    Object message = find((JDialog) window, JOptionPane.class, p -> true).getMessage();
                    SwingUtilities.invokeAndWait(window::dispose);
                    // Lets work queued after the dialog closes, such as showing or hiding the
                    // form, finish before the caller checks state.
                    idle();
                    return (String) message;
                }
            Thread.sleep(20);
        }
    }

    private static void idle() throws Exception {
        // An empty task runs only after every event queued before it, so returning means those
        // events are done.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Depth-first search in component order: returns the first match that passes the test, or null
     * when none is found.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component)))
                return type.cast(component);
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
