/*
 * Returns short messages as plain strings and longer ones as a read-only, word-wrapping text area
 * that looks like a label, sized to a fixed line width for use inside option panes.
 */
package com.galdatra.pub;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MessageTextArea extends JTextArea {

    public Color getBackground(){
        return UIManager.getColor("OptionPane.background");
    }
    public MessageTextArea(String text){
        super(text);
        setRequestFocusEnabled(false);
        setLineWrap(true);
        setEditable(false);
        setWrapStyleWord(true);
        setFont(UIManager.getFont("Label.font"));
    }
    public boolean isFocusTraversable(){
        return false;
    }

    private static int charWidth = 0;
    private static int lineHeight = 0;

    /**
     * charWidth and lineHeight are measured once from the first area passed in and reused for all
     * later ones. With an X 7 pixels wide and 50 characters, lines are 350 pixels; text 800 pixels
     * wide gives 800/350 + 1 = 3 lines. maxLineCharCount must be positive or the division throws.
     */
    public static final void setPerferredSize(JTextArea ta,int maxLineCharCount){
        if(charWidth == 0){
            charWidth = SwingUtilities.computeStringWidth(ta.getFontMetrics(ta.getFont()), "X");
        }
        if(lineHeight == 0){
            lineHeight = ta.getFontMetrics(ta.getFont()).getHeight();
        }
        int lineWidth = charWidth * maxLineCharCount;
        int strLen = SwingUtilities.computeStringWidth(ta.getFontMetrics(ta.getFont()), ta.getText());
        int lineCount = strLen/lineWidth + 1;
        ta.setPreferredSize(new Dimension(lineWidth, lineCount * lineHeight));

    }

    public static final Object getMessObject(String mess,int maxLineCharCount){
        if(mess.length() <= maxLineCharCount)
            return mess;

        JTextArea ta = new MessageTextArea(mess);
        setPerferredSize(ta,maxLineCharCount);
        return ta;
    }

}
