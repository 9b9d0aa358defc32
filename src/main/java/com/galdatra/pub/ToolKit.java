/*
 * Validation and Swing dialog helpers. Each show method wraps the text through MessageTextArea
 * when it exceeds MAX_LINE_CHAR_COUNT characters, builds a JOptionPane and titles it through
 * generateTitle; the modal variants block until closed and then dispose the dialog, while
 * showInternalMessage leaves a non-modal internal frame open and cascades it below earlier message
 * frames.
 */
package com.galdatra.pub;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ToolKit {
    
    /**
     * An empty str returns true since there is nothing to reject; "disk_01" passes
     * CsDefine.ArrayNameCharSet but "disk 01" fails on the space.
     */
    public static boolean allInCharSet(String str,String charSet){
        char[] c = str.toCharArray();
        for(int i = 0 ; i < c.length ; i++){
            if(charSet.indexOf(c[i]) < 0)
                return false;
        }
        return true;
    }
    
    private static final String checkValueName(String valueName){
        if (valueName.charAt(valueName.length() - 1) == ':') {
                valueName = valueName.substring(0,valueName.length() - 1);
        }
       return valueName; 
    }
    
    public static final void trimTextField(JTextField tf){
        tf.setText(tf.getText().trim());
    }
    
    public static String MC_INFORMATION = "Iinformation";
    public static String MC_WARNING = "Warning";
    public static String MC_ERROR = "Error";
    public static String MC_CONFIRMATION = "Confirmation";
    
    /**
     * Messages of at most 50 characters are shown as plain strings, longer ones wrap at about 50
     * character widths.
     */
    static final int MAX_LINE_CHAR_COUNT = 50;
    
    private static final Object getMessObject(String mess){
        return MessageTextArea.getMessObject(mess,MAX_LINE_CHAR_COUNT);
    }
    /**
     * show() blocks for a modal dialog, so dispose runs only after the user closes it.
     */
    public static final void showInformationMessage(Component messBoxParent,String mess){
        JOptionPane pane = new JOptionPane(getMessObject(mess),JOptionPane.INFORMATION_MESSAGE,JOptionPane.DEFAULT_OPTION,null);
        JDialog dialog = pane.createDialog(messBoxParent,generateTitle(JOptionPane.INFORMATION_MESSAGE,null));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
        dialog.dispose();
    }

    public static final void showErrorMessage(Component messBoxParent,String mess){
        JOptionPane pane = new JOptionPane(getMessObject(mess),JOptionPane.ERROR_MESSAGE,JOptionPane.DEFAULT_OPTION,null);
        JDialog dialog = pane.createDialog(messBoxParent,generateTitle(JOptionPane.ERROR_MESSAGE,null));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
        dialog.dispose();
    }


    public static final void showWarningMessage(Component messBoxParent,String mess){
        JOptionPane pane = new JOptionPane(getMessObject(mess),JOptionPane.WARNING_MESSAGE,JOptionPane.DEFAULT_OPTION,null);
        JDialog dialog = pane.createDialog(messBoxParent,generateTitle(JOptionPane.WARNING_MESSAGE,null));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
        dialog.dispose();
    }

    public static final int showConfirmMessage(Component messBoxParent,String mess,int option){
        JOptionPane pane = new JOptionPane(getMessObject(mess),JOptionPane.QUESTION_MESSAGE,option,null);
        JDialog dialog = pane.createDialog(messBoxParent,generateTitle(JOptionPane.QUESTION_MESSAGE,null));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
        dialog.dispose();
        // After the dialog closes, getValue holds the Integer of the pressed option, such as
        // JOptionPane.YES_OPTION; closing the window gives null or a non-Integer, reported as -1,
        // the value of JOptionPane.CLOSED_OPTION.
        Object selectedValue = pane.getValue();
        if (selectedValue == null)
          return -1;
        if(selectedValue instanceof Integer)
            return ((Integer)selectedValue).intValue();  
        return -1;
    }

    /**
     * Returns {frame, pane} so the caller can later read pane.getValue() and close the frame; the
     * MessBox property is set before setLocation so that later messages count this frame.
     */
    public static Object[] showInternalMessage(Component messBoxParent,int messageType,int optionType,String mess,String subTitle){
        JOptionPane pane = new JOptionPane(getMessObject(mess),messageType,optionType);
        JInternalFrame dialog = pane.createInternalFrame(messBoxParent,generateTitle(messageType,subTitle));
        dialog.putClientProperty("MessBox",Boolean.TRUE);
        dialog.setFrameIcon(null);
        setLocation(dialog,"MessBox");
        dialog.setVisible(true);
        dialog.pack();
        dialog.show();
        return new Object[]{dialog,pane};
    }

    // offsets the component by the number of sibling frames tagged with the given client property
    public static final void setLocation(Component c,String type){
        Component[] down = c.getParent().getComponents();
        int count = 0;
        int x = c.getX();
        int y = c.getY();
        // The loop stops before index 0, so the component at index 0 is never counted; two tagged
        // frames shift c by 50 pixels right and down.
        for(int i = down.length - 1 ; i > 0 ; i--){
          if(down[i] instanceof JInternalFrame &&
          ((JInternalFrame)down[i]).getClientProperty(type)!=null){
              count++;
          }
        }
        if(count != 0){
            c.setLocation(x + count * 25,y + count * 25);
        }
    }

    /**
     * Any type other than information, warning or question, including plain messages, gets the
     * error title; WARNING_MESSAGE with subTitle "Disk" yields "Warning(Disk)".
     */
    private static final String generateTitle(int messageType,String subTitle){
        String title;
        if(messageType == JOptionPane.INFORMATION_MESSAGE)
        {title = MC_INFORMATION;}
        else if(messageType == JOptionPane.WARNING_MESSAGE){title = MC_WARNING;}
        else if(messageType == JOptionPane.QUESTION_MESSAGE){title = MC_CONFIRMATION;}
        else {title = MC_ERROR;}
        if(subTitle != null){ title = title + "(" + subTitle + ")";}
        return title;
    }
    
}
