package com.galdatra.terminal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class TerminalEmulationTest
{
    /** The text of a screen row (negative: a history line), trailing blanks cut. */
    public static String row(TerminalEmulation emulation, int row)
    {
        synchronized (emulation)
        {
            int[] line = emulation.getLine(emulation.getHistorySize() + row);
            StringBuilder sb = new StringBuilder();
            for (int cell : line)
                sb.append((char) (cell & 0xFFFF));
            return sb.toString().replaceAll(" +$", "");
        }
    }

    private static void write(TerminalEmulation emulation, String s) throws Exception
    {
        emulation.getTerminalOutputStream().write(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static int attr(TerminalEmulation emulation, int row, int col)
    {
        return emulation.getLine(emulation.getHistorySize() + row)[col] >>> 16;
    }

    @Test
    public void textAndSequencesLandOnTheScreen() throws Exception
    {
        TerminalEmulation e = new TerminalEmulation("ansi");
        // controls: CR, LF, BS, HT; BEL is not printed
        write(e, "abc\bX\r\nA\tB\u0007C");
        assertEquals("abX", row(e, 0));
        assertEquals("A       BC", row(e, 1));

        // wrap at the right margin, only when the next character comes
        write(e, "\r\n" + "x".repeat(80));
        assertEquals(2, e.getCursorRow());
        write(e, "y");
        assertEquals("y", row(e, 3));

        // cursor moves: H and f (1-based, empty = home), A, B, C, D, kept on the screen
        write(e, "\u001b[6;10fP\u001b[2AQ\u001b[B\u001b[3CR\u001b[5DS");
        assertEquals(" ".repeat(9) + "P", row(e, 5));
        assertEquals("y" + " ".repeat(9) + "Q", row(e, 3));
        assertEquals(" ".repeat(10) + "S   R", row(e, 4));
        write(e, "\u001b[99A\u001b[99D");
        assertEquals(0, e.getCursorRow());
        write(e, "\u001b[99B\u001b[99C");
        assertEquals(23, e.getCursorRow());
        assertEquals(79, e.getCursorColumn());
        write(e, "\u001b[H");
        assertEquals(0, e.getCursorRow());
        assertEquals(0, e.getCursorColumn());

        // erase in line: 0 to the end, 1 to the start, 2 whole
        write(e, "\u001b[10;1H0123456789\u001b[10;5H\u001b[K");
        assertEquals("0123", row(e, 9));
        write(e, "\u001b[10;2H\u001b[1K");
        assertEquals("  23", row(e, 9));
        write(e, "\u001b[2K");
        assertEquals("", row(e, 9));

        // erase in display: 0 from the cursor, 1 up to it, 2 all
        for (int r = 1; r <= 24; r++)
            write(e, "\u001b[" + r + ";1H\u001b[2Kline" + r);
        write(e, "\u001b[12;3H\u001b[J");
        assertEquals("li", row(e, 11));
        assertEquals("", row(e, 12));
        assertEquals("line11", row(e, 10));
        write(e, "\u001b[5;3H\u001b[1J");
        assertEquals("", row(e, 3));
        assertEquals("   e5", row(e, 4));
        assertEquals("line6", row(e, 5));
        write(e, "\u001b[2J");
        assertEquals("", row(e, 5));
        assertEquals("", row(e, 10));

        // graphic rendition, and a sequence split across two writes
        write(e, "\u001b[H\u001b[1;7;31;4");
        write(e, "4mr\u001b[39;49mn\u001b[0mp");
        int a = attr(e, 0, 0);
        assertEquals(1, a & 0x0F);
        assertEquals(4, a >> 4 & 0x0F);
        assertTrue((a & TerminalEmulation.ATTR_BOLD) != 0 && (a & TerminalEmulation.ATTR_REVERSE) != 0);
        assertEquals(TerminalEmulation.COLOR_DEFAULT, attr(e, 0, 1) & 0x0F);
        assertEquals(TerminalEmulation.COLOR_DEFAULT, attr(e, 0, 1) >> 4 & 0x0F);
        assertTrue((attr(e, 0, 1) & TerminalEmulation.ATTR_BOLD) != 0);
        assertEquals(TerminalEmulation.ATTR_DEFAULT, attr(e, 0, 2));

        // other sequences are consumed, never printed
        write(e, "\u001b[?25l\u001b(B\u001b[2;3r\u001b[1 qz");
        assertEquals("rnpz", row(e, 0));

        // LF on the bottom line scrolls the screen up
        write(e, "\u001b[24;1Hbottom\n");
        assertEquals("bottom", row(e, 22));
        assertEquals("", row(e, 23));
        assertEquals(23, e.getCursorRow());
    }

    @Test
    public void historyKeepsUpToTheBufferSize() throws Exception
    {
        TerminalEmulation e = new TerminalEmulation("ansi");
        e.setBufferSize(5);
        for (int i = 0; i < 40; i++)
            write(e, "l" + i + "\r\n");
        assertEquals(5, e.getHistorySize());
        // l0..l39 and the blank line under them: l17 tops the screen, l12..l16 are kept
        assertEquals("l17", row(e, 0));
        assertEquals("l12", row(e, -5));
        assertEquals("l16", row(e, -1));
    }

    /** Hands a key event to the panel as if it had the focus. */
    private static void type(TerminalPanel panel, KeyEvent key)
    {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(panel, key);
    }

    @Test
    public void keysTypedInThePanelComeOutOfTheInputStream() throws Exception
    {
        TerminalEmulation e = new TerminalEmulation("ansi");
        e.setEOL(TerminalEmulation.EOL_CR);
        TerminalPanel panel = new TerminalPanel(e);
        long now = System.currentTimeMillis();
        type(panel, new KeyEvent(panel, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, 'l'));
        type(panel, new KeyEvent(panel, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, '\n'));
        type(panel, new KeyEvent(panel, KeyEvent.KEY_TYPED, now, KeyEvent.CTRL_DOWN_MASK,
                                         KeyEvent.VK_UNDEFINED, (char) 3));
        type(panel, new KeyEvent(panel, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_UP,
                                         KeyEvent.CHAR_UNDEFINED));
        type(panel, new KeyEvent(panel, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_F12,
                                         KeyEvent.CHAR_UNDEFINED));
        // the Delete key types DEL too: only its sequence is sent
        type(panel, new KeyEvent(panel, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_DELETE,
                                         KeyEvent.CHAR_UNDEFINED));
        type(panel, new KeyEvent(panel, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, (char) 127));

        byte[] expected = "l\r\u0003\u001b[A\u001b[24~\u001b[3~".getBytes(StandardCharsets.ISO_8859_1);
        byte[] got = new byte[64];
        int n = e.getTerminalInputStream().read(got, 0, got.length);
        assertArrayEquals(expected, java.util.Arrays.copyOf(got, n));
    }

    @Test
    public void aWriteToTheOutputStreamWakesABlockedReader() throws Exception
    {
        TerminalEmulation e = new TerminalEmulation("ansi");
        InputStream in = e.getTerminalInputStream();
        CompletableFuture<Integer> read = CompletableFuture.supplyAsync(() ->
        {
            try
            {
                byte[] b = new byte[8];
                return in.read(b, 0, b.length) == 1 ? (int) b[0] : -1;
            }
            catch (Exception ex)
            {
                return -2;
            }
        });
        Thread.sleep(300);
        assertTrue(!read.isDone());
        e.getOutputStream().write(0x01);
        assertEquals(1, read.get(5, TimeUnit.SECONDS));
    }
}
