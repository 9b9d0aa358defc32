/*
 * Draws a TerminalEmulation's cells on a fixed monospaced grid, with a scroll bar whose value
 * chooses which of the emulation's lines sit at the top of the view. Change events from the
 * emulation move the view to the newest lines on the event thread. Painting reads the lines under
 * the emulation's lock. Keys reach the emulation because it is registered as this panel's key
 * listener, and a mouse press gives the panel focus.
 */
package com.galdatra.terminal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a TerminalEmulation's screen, with a scroll bar over its history, and hands the keys
 * typed to it.
 */
public class TerminalPanel extends JComponent implements ChangeListener
{
    private static final Color[] PALETTE = {
        Color.BLACK, new Color(205, 0, 0), new Color(0, 205, 0), new Color(205, 205, 0),
        new Color(0, 0, 238), new Color(205, 0, 205), new Color(0, 205, 205), new Color(229, 229, 229)
    };

    private static final Color DEFAULT_FOREGROUND = new Color(192, 192, 192);

    private static final Color DEFAULT_BACKGROUND = Color.BLACK;

    private final TerminalEmulation emulation;

    private final JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0,
        TerminalEmulation.ROWS, 0, TerminalEmulation.ROWS);

    private final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 14);

    private final Font boldFont = font.deriveFont(Font.BOLD);

    private final int charWidth, charHeight, ascent;

    public TerminalPanel(TerminalEmulation emulation)
    {
        this.emulation = emulation;
        // The 'M' width sets the column pitch, the font height sets the row pitch, and the ascent
        // places each row's baseline.
        FontMetrics fm = getFontMetrics(font);
        charWidth = fm.charWidth('M');
        charHeight = fm.getHeight();
        ascent = fm.getAscent();

        setLayout(new BorderLayout());
        // Not focusable, so the scroll bar never takes keyboard focus from the panel.
        scrollBar.setFocusable(false);
        scrollBar.addAdjustmentListener(e -> repaint());
        add(scrollBar, BorderLayout.EAST);
        setPreferredSize(new Dimension(TerminalEmulation.COLUMNS * charWidth
            + scrollBar.getPreferredSize().width, TerminalEmulation.ROWS * charHeight));
        setOpaque(true);
        setFocusable(true);
        addKeyListener(emulation);
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                requestFocusInWindow();
            }
        });
        emulation.addChangeListener(this);
    }

    /** New output: show the bottom of the history and the screen. */
    public void stateChanged(ChangeEvent e)
    {
        // Listeners run on the thread writing host output, outside the emulation's lock, so the
        // scroll bar is set on the event thread. Each change jumps to the newest lines: 30 history
        // lines give value 30, extent 24 and maximum 54.
        SwingUtilities.invokeLater(() ->
        {
            int history = emulation.getHistorySize();
            scrollBar.setValues(history, TerminalEmulation.ROWS, 0,
                                history + TerminalEmulation.ROWS);
            repaint();
        });
    }

    protected void paintComponent(Graphics g)
    {
        g.setColor(DEFAULT_BACKGROUND);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Holding the emulation's lock, as getLine requires, keeps a concurrent write from
        // changing cells or history during the frame.
        synchronized (emulation)
        {
            int history = emulation.getHistorySize();
            // Clamped because the scroll bar can lag until the queued update runs. With top at
            // most history, top + 23 stays within the history + 24 lines.
            int top = Math.min(scrollBar.getValue(), history);
            int cursorLine = history + emulation.getCursorRow();
            int cursorColumn = emulation.getCursorColumn();
            for (int r = 0; r < TerminalEmulation.ROWS; r++)
            {
                int[] line = emulation.getLine(top + r);
                for (int c = 0; c < TerminalEmulation.COLUMNS; c++)
                {
                    int attr = line[c] >>> 16;
                    Color fg = color(attr & 0x0F, DEFAULT_FOREGROUND);
                    Color bg = color(attr >> 4 & 0x0F, DEFAULT_BACKGROUND);
                    boolean reverse = (attr & TerminalEmulation.ATTR_REVERSE) != 0;
                    // The cursor is shown by swapping colours, combined with reverse video by
                    // inequality. A reverse cell under the cursor therefore shows its normal
                    // colours, and the cursor stays visible.
                    if (reverse != (top + r == cursorLine && c == cursorColumn))
                    {
                        Color swap = fg;
                        fg = bg;
                        bg = swap;
                    }
                    g.setColor(bg);
                    g.fillRect(c * charWidth, r * charHeight, charWidth, charHeight);
                    g.setColor(fg);
                    g.setFont((attr & TerminalEmulation.ATTR_BOLD) != 0 ? boldFont : font);
                    g.drawString(String.valueOf((char) (line[c] & 0xFFFF)), c * charWidth,
                                 r * charHeight + ascent);
                }
            }
        }
    }

    private static Color color(int index, Color dflt)
    {
        // The emulation's rendition stores only 0-7 or COLOR_DEFAULT (SGR 39 and 49 give 9), so
        // PALETTE's eight entries cover every other index.
        return index == TerminalEmulation.COLOR_DEFAULT ? dflt : PALETTE[index];
    }
}
