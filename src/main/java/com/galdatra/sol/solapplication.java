/*
 * Standalone frame that hosts a SolTerminalPanel for a fixed server and prints every status
 * message to standard output with an Error, Warning or Information prefix. Closing the window
 * shuts the session down and then exits the JVM.
 */
package com.galdatra.sol;

import com.galdatra.pub.Message;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class solapplication extends JFrame
{
    SolTerminalPanel solpanel;
    SolConnection connection;
    Message mess = new Message()
    {
        public void showMessage(int type, String mess)
        {
            String str;
            switch (type)
            {
                case Message.ERROR_MESSAGE:
                    str = "Error : ";
                    break;
                case Message.WARNIGN_MESSAGE:
                    str = "Warning : ";
                    break;
                // Every type other than error or warning is printed as information.
                default:
                    str = "Information : ";
                    break;
            }
            str = str + mess;
            System.out.println(str);
        }
    };

    /**
     * Constructer
     * @param serverName String
     * @param port int
     * @param termid int
     * @param termtype String
     */
    solapplication(String serverName, int port, int termid, String termtype)
    {

        super("SOL Terminal");
        connection = new SolConnection(serverName, port, mess, termid, termtype);
        // The panel connects and starts its threads inside its constructor, so the frame only
        // appears after that finishes.
        solpanel = new SolTerminalPanel(connection);

        Container frameContainer = getContentPane();
        frameContainer.add(solpanel, BorderLayout.NORTH);

        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // close waits for both worker threads, deactivates and disconnects before the
                // process exits.
                solpanel.close();
                System.exit(0);
            }

        });
        setSize(500, 500);
        // pack resizes the frame to the panel's preferred size.
        pack();
        setVisible(true);
    }

    /**
     * Main
     * @param args String[]
     */
    public static void main(String[] args)
    {
        // Uses a fixed local host, port, terminal id and terminal type; command-line arguments are
        // not read.
        new solapplication("localhost", 7411, 0x1020304, "ansi");
    }
}
