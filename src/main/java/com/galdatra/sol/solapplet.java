/*
 * Applet entry point that reads servername, port, termid and termtype from its parameters and
 * builds a SolConnection and a SolTerminalPanel from them. destroy tears the session down. Its
 * Message implementation shows dialogs while the applet runs and prints to standard output once
 * destroy has begun.
 */
package com.galdatra.sol;

import com.galdatra.pub.Message;
import com.galdatra.pub.ToolKit;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JApplet;

public class solapplet extends JApplet
{
    String servername;

    int port;

    int termid;

    String termtype;

    SolTerminalPanel solpanel;

    SolConnection connection;

    /**
     * Set in destroy before the panel closes, so messages raised during shutdown go to the console
     * instead of dialogs.
     */
    boolean closeFlag = false;

    Message mess = new Message()
    {
        public void showMessage(int type, String mess)
        {
            if (closeFlag)
            {
                System.out.println(mess);
                return;
            }
            // Only the information, error and warning types open a dialog; every other type is
            // dropped.
            switch (type)
            {
                case Message.INFORMATION_MESSAGE:
                    ToolKit.showInformationMessage(solapplet.this, mess);
                    break;

                case Message.ERROR_MESSAGE:
                    ToolKit.showErrorMessage(solapplet.this, mess);
                    break;

                case Message.WARNIGN_MESSAGE:
                    ToolKit.showWarningMessage(solapplet.this, mess);
                    break;

                default:
                    break;
            }
        }
    };

    public void init()
    {
        servername = getParameter("servername");
        // Integer.parseInt throws NumberFormatException when port or termid is missing or is not a
        // decimal number.
        port = Integer.parseInt(getParameter("port"));
        termid = Integer.parseInt(getParameter("termid"));
        termtype = getParameter("termtype");

        connection = new SolConnection(servername, port, mess, termid, termtype);
        // Returns only after the panel has connected and started its two threads.
        solpanel = new SolTerminalPanel(connection);

        Container frameContainer = getContentPane();
        frameContainer.add(solpanel, BorderLayout.NORTH);
    }

    public void destroy()
    {
        closeFlag = true;
        // solpanel is null if init failed before creating it.
        if (solpanel != null)
            solpanel.close();
    }
}
