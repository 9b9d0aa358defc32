/*
 * Runs the SOL terminal end to end, against a server process started from stubs/SolServer.java and
 * against small socket services inside the tests. The server's output lines are collected so that
 * tests can check what it received. Each test builds a panel, desktop program or applet and drives
 * buttons and keys on the Swing event thread. It then polls with await for messages, button states
 * and log lines, because the connection's threads answer asynchronously. Close checks look only at
 * log lines written after a mark taken just before closing, so earlier tests' lines never count.
 */
package com.galdatra.sol;

import static com.galdatra.terminal.TerminalEmulationTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.galdatra.pub.LittleIndianConvertor;
import com.galdatra.pub.Message;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SOL terminal, joined as solapplication and solapplet join it, against stubs/SolServer.java. */
public class SolTerminalTest
{
    static Process standIn;

    static int port;

    /**
     * The reader thread appends to this list while tests read it. Lines are only ever appended, so
     * a size taken as a mark stays a valid start index.
     */
    static final List<String> standInLog = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records each message as "type:text"; for example, showMessage(5, "SOL Actived.") stores
     * "5:SOL Actived.". Tests match these entries by exact text or by prefix.
     */
    static class Recorder extends Message
    {
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

        public void showMessage(int type, String mess)
        {
            messages.add(type + ":" + mess);
        }
    }

    @BeforeAll
    static void startStandIn() throws IOException
    {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        standIn = new ProcessBuilder(java, "stubs/SolServer.java", "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        String listening = out.readLine();
        port = Integer.parseInt(listening.substring(listening.lastIndexOf(' ') + 1));
        // Drains the rest of the server's output into standInLog, which also keeps the child
        // process from blocking on a full pipe. As a daemon thread it never keeps the JVM alive.
        Thread reader = new Thread(() ->
        {
            try
            {
                for (String line; (line = out.readLine()) != null; )
                    standInLog.add(line);
            }
            catch (IOException e)
            {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @AfterAll
    static void stopStandIn()
    {
        standIn.destroy();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException
    {
        // Tests the condition, then sleeps 50 ms each round, and fails once ten seconds have
        // passed. A condition that is already true returns at once.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50))
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for: " + what);
    }

    /** Whether the stand-in logged lines ending with these texts, in this order, from line 'from' on. */
    static boolean logged(int from, String... endings)
    {
        int i = 0;
        // Iterating a synchronized list's view must hold the list's own lock, or the reader thread
        // could append mid-walk.
        synchronized (standInLog)
        {
            // Endings match as an ordered subsequence, with other lines allowed between them. With
            // endings A and B, the lines "x A", "y", "z B" reach i = 2 and true; "z B" before "x
            // A" reaches only 1.
            for (String line : standInLog.subList(from, standInLog.size()))
                if (i < endings.length && line.endsWith(endings[i]))
                    i++;
        }
        return i == endings.length;
    }

    /** A port that nothing listens on. */
    static int freePort() throws IOException
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }

    static void click(SolTerminalPanel panel, boolean activate) throws Exception
    {
        SwingUtilities.invokeAndWait((activate ? panel.activateBtn : panel.deactivateBtn)::doClick);
    }

    static void assertButtons(SolTerminalPanel panel, boolean activate, boolean deactivate)
        throws InterruptedException
    {
        await("Activate " + activate + ", Deactivate " + deactivate, () ->
            panel.activateBtn.isEnabled() == activate && panel.deactivateBtn.isEnabled() == deactivate);
    }

    static void assertClosed(SolTerminalPanel panel, int logMark) throws InterruptedException
    {
        // These are checked without await, so both connection threads must already have ended when
        // close or destroy returns.
        assertFalse(panel.threadRecv.isAlive());
        assertFalse(panel.threadSend.isAlive());
        // Every test connects with termid 0x1020304. The applet's parameter 16909060 is the same
        // number written in decimal.
        await("CLOSE then DISCONNECT", () -> logged(logMark, "CLOSE termid 0x1020304, 0 bytes",
                                                    "DISCONNECT termid 0x1020304, 0 bytes", "gone"));
    }

    @Test
    public void desktopProgramConnectsAndReportsOnStandardOutput() throws Exception
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured only while the program connects. It is restored in finally
        // even if the constructor throws.
        System.setOut(new PrintStream(printed, true));
        solapplication app;
        try
        {
            app = new solapplication("localhost", port, 0x1020304, "ansi");
        }
        finally
        {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("Information : Connected"));
        assertEquals("SOL Terminal", app.getTitle());
        assertTrue(app.isShowing());
        assertButtons(app.solpanel, true, false);
        int mark = standInLog.size();
        app.solpanel.close();
        app.dispose();
        assertClosed(app.solpanel, mark);
    }

    @Test
    public void sessionActivatesShowsTypedKeysDeactivatesAndCloses() throws Exception
    {
        Recorder mess = new Recorder();
        SolTerminalPanel panel = new SolTerminalPanel(
            new SolConnection("localhost", port, mess, 0x1020304, "ansi"));
        assertButtons(panel, true, false);

        click(panel, true);
        await("SOL Actived.", () -> mess.messages.contains("5:SOL Actived."));
        assertButtons(panel, false, true);

        // keys typed in the terminal go out as DATA; the console's echo lands on the screen
        SwingUtilities.invokeAndWait(() ->
        {
            for (char c : "hi\n".toCharArray())
                KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(panel.termPanel,
                    new KeyEvent(panel.termPanel, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        });
        // Row 0 reading "hi" with the cursor on row 1 means the echo carried both characters and a
        // line feed.
        await("echo on the screen", () -> "hi".equals(row(panel.emulation, 0))
                                          && panel.emulation.getCursorRow() == 1);

        click(panel, false);
        await("User close ack received", () -> mess.messages.contains("5:User close ack received"));
        assertButtons(panel, true, false);

        // a second Activate while SOL is active is refused by the service
        click(panel, true);
        await("SOL Actived. again", () -> Collections.frequency(mess.messages, "5:SOL Actived.") == 2);
        // Called directly rather than through click, because Activate is disabled while SOL is
        // active. The service's refusal then leaves only Activate enabled.
        panel.doActivateBtnAction();
        await("Failed to active SOL.", () -> mess.messages.contains("5:Failed to active SOL."));
        assertButtons(panel, true, false);

        int mark = standInLog.size();
        panel.close();
        assertClosed(panel, mark);
    }

    @Test
    public void nothingListeningReportsTheFailedConnectionAndDisablesBothButtons() throws Exception
    {
        // Nothing listens on this port, so the connection fails. The message is checked without
        // await, so it must be reported before the constructor returns.
        int freePort = freePort();
        Recorder mess = new Recorder();
        SolTerminalPanel panel = new SolTerminalPanel(
            new SolConnection("localhost", freePort, mess, 0x1020304, "ansi"));
        assertTrue(mess.messages.stream().anyMatch(m ->
            m.startsWith("0:Failed to connect ") && m.endsWith(" IPMI Service.")), mess.messages.toString());
        assertButtons(panel, false, false);
        panel.close();
    }

    static byte[] frame(int command, int cmdRet, int textLength) throws Exception
    {
        TermPacket packet = new TermPacket(LittleIndianConvertor.getInstance(), command, 0x1020304);
        packet.cmd_ret = cmdRet;
        packet.setContentSize(textLength);
        Arrays.fill(packet.content, (byte) 'x');
        return packet.toBytes();
    }

    @Test
    public void frameSplitOnTheWireAndCloseTextFillingTheBufferArriveWhole() throws Exception
    {
        try (ServerSocket service = new ServerSocket(0))
        {
            Thread serving = new Thread(() ->
            {
                try (Socket client = service.accept())
                {
                    client.getInputStream().readNBytes(24);
                    // the answer to CONNECT comes in two pieces, then a close with reason 4 and a long text
                    OutputStream out = client.getOutputStream();
                    byte[] rtn = frame(TermPacket.TERM_COMMAND_RTN, 0, 0);
                    // Ten bytes are flushed, then the writer pauses. This leaves the client
                    // holding only part of a header, so it must wait for the rest before decoding
                    // the frame.
                    out.write(rtn, 0, 10);
                    out.flush();
                    Thread.sleep(300);
                    out.write(rtn, 10, rtn.length - 10);
                    out.write(frame(TermPacket.TERM_COMMAND_CLOSE, 4, 600));
                    client.getInputStream().readAllBytes();
                }
                catch (Exception e)
                {
                }
            });
            serving.start();
            Recorder mess = new Recorder();
            SolTerminalPanel panel = new SolTerminalPanel(
                new SolConnection("localhost", service.getLocalPort(), mess, 0x1020304, "ansi"));
            assertButtons(panel, true, false);
            // Of the 600 'x' characters sent with the close, exactly the first 512 are expected,
            // reported with type 0.
            await("the close text", () -> mess.messages.contains("0:" + "x".repeat(512)));
            panel.close();
            // Joined after close, because the serving thread stays in readAllBytes until the
            // client's socket closes.
            serving.join();
        }
    }

    static solapplet startApplet(int appletPort)
    {
        Map<String, String> params = Map.of("servername", "localhost", "port", String.valueOf(appletPort),
                                            "termid", "16909060", "termtype", "ansi");
        solapplet applet = new solapplet();
        applet.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        // The stub is set before init so parameters read there are found. start is never called,
        // so only init's effects are tested.
        applet.init();
        return applet;
    }

    @Test
    public void appletConnectsOnInitAndClosesOnDestroy() throws Exception
    {
        solapplet applet = startApplet(port);
        assertButtons(applet.solpanel, true, false);
        int mark = standInLog.size();
        applet.destroy();
        assertClosed(applet.solpanel, mark);
    }

    @Test
    public void appletShowsTheFailedConnectionAsAnErrorDialog() throws Exception
    {
        int freePort = freePort();
        // plays the user: reads each message dialog and closes it
        List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
        // A Swing Timer fires on the event thread every 200 ms, so it can read and dispose dialogs
        // while init runs on the test thread. It assumes each showing JDialog's first content
        // component is a JOptionPane.
        Timer user = new Timer(200, e ->
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    dialogs.add(((JDialog) w).getTitle() + ":" + pane.getMessage());
                    w.dispose();
                }
        });
        user.start();
        try
        {
            solapplet applet = startApplet(freePort);
            // Not awaited, so the error dialog must already have been read and closed when
            // startApplet returns.
            assertTrue(dialogs.stream().anyMatch(d ->
                d.startsWith("Error:Failed to connect ") && d.endsWith(" IPMI Service.")), dialogs.toString());
            assertButtons(applet.solpanel, false, false);
            applet.destroy();
        }
        finally
        {
            // Stopped in finally, so a failed assertion never leaves the timer closing later
            // tests' dialogs.
            user.stop();
        }
    }
}
