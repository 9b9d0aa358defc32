package com.galdatra.terminal;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ANSI terminal emulation: an 80x24 screen with a history of the lines that scroll off its top.
 * Bytes written to getTerminalOutputStream() are interpreted onto the screen; keys typed go to
 * getOutputStream() and come out of getTerminalInputStream().
 * A screen cell is an int: its attribute (ATTR_*) above bit 16, its character below.
 */
public class TerminalEmulation implements KeyListener
{
    public static final int COLUMNS = 80;

    public static final int ROWS = 24;

    // what the Enter key sends
    public static final int EOL_CR_LF = 0;
    public static final int EOL_LF = 1;
    public static final int EOL_CR = 2;

    // cell attribute: foreground in bits 0-3 and background in bits 4-7 (0-7, or COLOR_DEFAULT)
    public static final int COLOR_DEFAULT = 9;
    public static final int ATTR_BOLD = 0x100;
    public static final int ATTR_REVERSE = 0x200;
    static final int ATTR_DEFAULT = COLOR_DEFAULT << 4 | COLOR_DEFAULT;

    private static final int STATE_TEXT = 0;
    private static final int STATE_ESC = 1;
    private static final int STATE_CSI = 2;

    // history followed by the ROWS lines of the screen
    private final List<int[]> lines = new ArrayList<int[]>();

    private int bufferSize;

    private int row, col; // col == COLUMNS: a character is pending to wrap

    private int attr = ATTR_DEFAULT;

    private int state = STATE_TEXT;

    private final StringBuilder params = new StringBuilder();

    private int eol = EOL_CR_LF;

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    private final OutputStream terminalOutput = new OutputStream()
    {
        public void write(int b)
        {
            write(new byte[] {(byte) b}, 0, 1);
        }

        public void write(byte[] b, int off, int len)
        {
            synchronized (TerminalEmulation.this)
            {
                for (int i = off; i < off + len; i++)
                    interpret(b[i] & 0xff);
            }
            ChangeEvent ce = new ChangeEvent(TerminalEmulation.this);
            for (ChangeListener l : listeners)
                l.stateChanged(ce);
        }
    };

    // the keyboard path: bytes written to keyOutput wait in keys until keyInput reads them
    private final Object keyLock = new Object();

    private byte[] keys = new byte[64];

    private int keyCount;

    private final OutputStream keyOutput = new OutputStream()
    {
        public void write(int b)
        {
            synchronized (keyLock)
            {
                if (keyCount == keys.length)
                    keys = Arrays.copyOf(keys, keyCount * 2);
                keys[keyCount++] = (byte) b;
                keyLock.notifyAll();
            }
        }
    };

    private final InputStream keyInput = new InputStream()
    {
        public int read() throws IOException
        {
            byte[] b = new byte[1];
            read(b, 0, 1);
            return b[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException
        {
            synchronized (keyLock)
            {
                try
                {
                    while (keyCount == 0)
                        keyLock.wait();
                }
                catch (InterruptedException ie)
                {
                    throw new InterruptedIOException();
                }
                int n = Math.min(len, keyCount);
                System.arraycopy(keys, 0, b, off, n);
                keyCount -= n;
                System.arraycopy(keys, n, keys, 0, keyCount);
                return n;
            }
        }
    };

    /**
     * @param termType the terminal type the service was asked for; the emulation is ANSI
     * @throws IOException never here
     */
    public TerminalEmulation(String termType) throws IOException
    {
        for (int i = 0; i < ROWS; i++)
            lines.add(blankLine());
    }

    /** The stream the host's output is written to. */
    public OutputStream getTerminalOutputStream()
    {
        return terminalOutput;
    }

    /** The stream the keys typed are written to. */
    public OutputStream getOutputStream()
    {
        return keyOutput;
    }

    /** The stream the keys typed are read from, to be sent to the host. */
    public InputStream getTerminalInputStream()
    {
        return keyInput;
    }

    /** @param eol EOL_CR_LF, EOL_LF or EOL_CR */
    public void setEOL(int eol)
    {
        this.eol = eol;
    }

    /** @param lines how many lines that scroll off the top are kept */
    public synchronized void setBufferSize(int lines)
    {
        bufferSize = lines;
        trimHistory();
    }

    public void addChangeListener(ChangeListener l)
    {
        listeners.add(l);
    }

    /** @return how many history lines stand before the screen */
    public synchronized int getHistorySize()
    {
        return lines.size() - ROWS;
    }

    /**
     * @param line 0 is the oldest history line, getHistorySize() the top of the screen
     * @return the line's cells; read them while holding this emulation's lock
     */
    public synchronized int[] getLine(int line)
    {
        return lines.get(line);
    }

    public synchronized int getCursorRow()
    {
        return row;
    }

    public synchronized int getCursorColumn()
    {
        return Math.min(col, COLUMNS - 1);
    }

    private int[] blankLine()
    {
        int[] line = new int[COLUMNS];
        erase(line, 0, COLUMNS);
        return line;
    }

    private void erase(int[] line, int from, int to)
    {
        // erased cells keep the colours, not bold or reverse
        Arrays.fill(line, from, to, (attr & 0xFF) << 16 | ' ');
    }

    private int[] screenLine(int r)
    {
        return lines.get(lines.size() - ROWS + r);
    }

    private void trimHistory()
    {
        while (lines.size() - ROWS > bufferSize)
            lines.remove(0);
    }

    private void lineFeed()
    {
        if (row < ROWS - 1)
            row++;
        else
        {
            lines.add(blankLine());
            trimHistory();
        }
    }

    private void interpret(int b)
    {
        if (b == 0x1B)
        {
            state = STATE_ESC;
            params.setLength(0);
        }
        else if (b < 0x20 || b == 0x7F)
            control(b);
        else if (state == STATE_TEXT)
        {
            if (col == COLUMNS)
            {
                col = 0;
                lineFeed();
            }
            screenLine(row)[col++] = attr << 16 | b;
        }
        else if (state == STATE_ESC)
        {
            // ESC, intermediate bytes, a final byte: only ESC [ is kept
            if (b == '[')
                state = STATE_CSI;
            else if (b >= 0x30)
                state = STATE_TEXT;
        }
        else if (b >= 0x40)
        {
            state = STATE_TEXT;
            csi(b);
        }
        else
            params.append((char) b);
    }

    private void control(int b)
    {
        switch (b)
        {
            case '\r':
                col = 0;
                break;
            case '\n':
                lineFeed();
                break;
            case '\b':
                if (col > 0)
                    col = Math.min(col, COLUMNS - 1) - 1;
                break;
            case '\t':
                col = Math.min(COLUMNS - 1, (col / 8 + 1) * 8);
                break;
            default:
                break;
        }
    }

    private void csi(int command)
    {
        String[] p = params.toString().split(";", -1);
        int[] n = new int[p.length];
        for (int i = 0; i < p.length; i++)
        {
            if (!p[i].matches("\\d{0,9}"))
                return; // private or intermediate bytes: not supported
            n[i] = p[i].isEmpty() ? 0 : Integer.parseInt(p[i]);
        }
        int count = Math.max(1, n[0]);
        col = Math.min(col, COLUMNS - 1);
        switch (command)
        {
            case 'A':
                row = Math.max(0, row - count);
                break;
            case 'B':
                row = Math.min(ROWS - 1, row + count);
                break;
            case 'C':
                col = Math.min(COLUMNS - 1, col + count);
                break;
            case 'D':
                col = Math.max(0, col - count);
                break;
            case 'H':
            case 'f':
                row = Math.min(ROWS, count) - 1;
                col = Math.min(COLUMNS, Math.max(1, n.length > 1 ? n[1] : 1)) - 1;
                break;
            case 'J':
                if (n[0] > 2)
                    break;
                for (int r = 0; r < ROWS; r++)
                    if (n[0] == 2 || (n[0] == 0 ? r > row : r < row))
                        erase(screenLine(r), 0, COLUMNS);
                // falls through: the cursor's line is erased as K does it
            case 'K':
                if (n[0] == 0)
                    erase(screenLine(row), col, COLUMNS);
                else if (n[0] == 1)
                    erase(screenLine(row), 0, col + 1);
                else if (n[0] == 2)
                    erase(screenLine(row), 0, COLUMNS);
                break;
            case 'm':
                for (int v : n)
                    rendition(v);
                break;
            default:
                break;
        }
    }

    private void rendition(int v)
    {
        if (v == 0)
            attr = ATTR_DEFAULT;
        else if (v == 1)
            attr |= ATTR_BOLD;
        else if (v == 7)
            attr |= ATTR_REVERSE;
        else if (v >= 30 && v <= 39 && v != 38)
            attr = attr & ~0x0F | v - 30;
        else if (v >= 40 && v <= 49 && v != 48)
            attr = attr & ~0xF0 | (v - 40) << 4;
    }

    public void keyTyped(KeyEvent e)
    {
        char c = e.getKeyChar();
        if (c == '\n' || c == '\r')
            send(eol == EOL_CR ? "\r" : eol == EOL_LF ? "\n" : "\r\n");
        else if (c < 0x7F || c > 0x9F && c <= 0xFF) // DEL comes as the Delete key
            send(String.valueOf(c));
        else
            return;
        e.consume();
    }

    public void keyPressed(KeyEvent e)
    {
        String seq;
        int code = e.getKeyCode();
        switch (code)
        {
            case KeyEvent.VK_UP: seq = "[A"; break;
            case KeyEvent.VK_DOWN: seq = "[B"; break;
            case KeyEvent.VK_RIGHT: seq = "[C"; break;
            case KeyEvent.VK_LEFT: seq = "[D"; break;
            case KeyEvent.VK_HOME: seq = "[H"; break;
            case KeyEvent.VK_END: seq = "[F"; break;
            case KeyEvent.VK_INSERT: seq = "[2~"; break;
            case KeyEvent.VK_DELETE: seq = "[3~"; break;
            case KeyEvent.VK_PAGE_UP: seq = "[5~"; break;
            case KeyEvent.VK_PAGE_DOWN: seq = "[6~"; break;
            case KeyEvent.VK_F1: case KeyEvent.VK_F2: case KeyEvent.VK_F3: case KeyEvent.VK_F4:
                seq = "O" + (char) ('P' + code - KeyEvent.VK_F1);
                break;
            case KeyEvent.VK_F5: case KeyEvent.VK_F6: case KeyEvent.VK_F7: case KeyEvent.VK_F8:
            case KeyEvent.VK_F9: case KeyEvent.VK_F10: case KeyEvent.VK_F11: case KeyEvent.VK_F12:
                seq = "[" + new int[] {15, 17, 18, 19, 20, 21, 23, 24}[code - KeyEvent.VK_F5] + "~";
                break;
            default:
                return;
        }
        send("\u001b" + seq);
        e.consume();
    }

    public void keyReleased(KeyEvent e)
    {
    }

    private void send(String s)
    {
        try
        {
            keyOutput.write(s.getBytes("ISO-8859-1"));
        }
        catch (IOException ioe)
        {
        }
    }
}
