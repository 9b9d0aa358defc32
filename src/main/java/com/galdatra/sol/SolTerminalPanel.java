/*
 * Swing panel that runs one SOL session on a TerminalPanel. The constructor connects through
 * SolConnection, starts a receive thread that writes server data into the TerminalEmulation and a
 * send thread that forwards typed bytes, and waits until both threads have started. The Activate
 * and Deactivate buttons send commands, and the receive thread reacts to the server's ACTIVE and
 * CLOSE replies by switching which button is enabled. stopFlag, validThread and threadLoadFlag are
 * shared between the constructing thread and the two workers. close stops the workers, deactivates
 * and then disconnects, in that order.
 */
package com.galdatra.sol;

import com.galdatra.pub.Message;
import com.galdatra.terminal.TerminalEmulation;
import com.galdatra.terminal.TerminalPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SolTerminalPanel extends JPanel implements ActionListener
{
    JButton activateBtn;

    JButton deactivateBtn;

    String svrname;

    int port;

    int termid;

    String termtype;

    /**
     * Set by terminateThreads; each worker checks it at the top of its loop, so a thread waiting
     * in a read only notices it after that read returns.
     */
    volatile boolean stopFlag;

    /**
     * Each worker increments it when it starts and decrements it when it leaves its loop, always
     * under lock; terminateThreads(true) waits for it to reach 0.
     */
    volatile int validThread; //number of valid thread

    /**
     * Only ever incremented; the constructor waits until both workers have raised it to 2.
     */
    volatile int threadLoadFlag; //number of threads loaded.

    /**
     * Guards the counter updates, since ++ and -- on a volatile int are not atomic.
     */
    Object lock;

    TerminalEmulation emulation;

    TerminalPanel termPanel;

    SolConnection solConnection;

    Thread threadRecv;

    Thread threadSend;

    Message mess;

    /**
     * Constructor
     * @param connection SolConnection
     */
    public SolTerminalPanel(SolConnection connection)
    {
        solConnection = connection;
        termtype = solConnection.termtype;
        stopFlag = false;
        validThread = 0;
        lock = new Object();
        mess = solConnection.mess;

        try
        {
            emulation = new TerminalEmulation(termtype);
            emulation.setEOL(TerminalEmulation.EOL_CR);
        }
        catch (IOException ioe)
        {
        }

        emulation.setBufferSize(1000);
        termPanel = new TerminalPanel(emulation);

        activateBtn = new JButton("Activate");
        activateBtn.addActionListener(this);
        deactivateBtn = new JButton("Deactivate");
        deactivateBtn.addActionListener(this);

        JPanel btnPanel = new JPanel(new FlowLayout());
        btnPanel.add(activateBtn);
        btnPanel.add(deactivateBtn);

        this.setLayout(new BorderLayout());
        this.add(termPanel, BorderLayout.CENTER);
        this.add(btnPanel, BorderLayout.SOUTH);

        // The threads below start whether or not Connect succeeded. When no connection was
        // created, the receive thread gets -1 at once, reports a broken connection and exits.
        if (solConnection.Connect())
        {
            activateBtn.setEnabled(true);
            deactivateBtn.setEnabled(false);
        }
        else
        {
            mess.showMessage(Message.ERROR_MESSAGE,
                             "Failed to connect HighPoint IPMI Service.");
            activateBtn.setEnabled(false);
            deactivateBtn.setEnabled(false);
        }
        // Reset before the threads start so that the wait loop below counts only these two
        // workers.
        threadLoadFlag = 0;
        startRecvOutputThread();
        startSendInputThread();

        // Wait for 2 threads loaded
        while (threadLoadFlag < 2)
        {
            // Polls once a second until both workers have registered; interruptions are ignored
            // and the loop continues.
            try
            {
                Thread.sleep(1000);
            }
            catch (Exception e)
            {
            }
        }

        // The buttons never take focus, and emptying every focus traversal key set stops Tab and
        // related keys from moving focus, so they reach the terminal as input.
        activateBtn.setFocusable(false);
        deactivateBtn.setFocusable(false);
        termPanel.setFocusTraversalKeys
            (KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        termPanel.setFocusTraversalKeys
            (KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        termPanel.setFocusTraversalKeys
            (KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        termPanel.setFocusTraversalKeys
            (KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
    }

    /**
     * Button click event handler
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae)
    {
        // Dispatches on the button that fired; any other source is ignored.
        Object src = ae.getSource();
        if (src == activateBtn)
            doActivateBtnAction();
        else if (src == deactivateBtn)
            doDeactivateBtnAction();
    }

    /**
     * Handle data receive thread
     */
    private void startRecvOutputThread()
    {
        // Reads with a 0 ms delay, which ReceiveOutput treats as one MAX_DALAY_TIME attempt, so
        // the loop re-checks stopFlag after each time-out.
        threadRecv = new Thread("RecvOutput")
        {
            public void run()
            {
                int[] ret = new int[2];
                synchronized (lock)
                {
                    validThread++;
                    threadLoadFlag++;
                }
                byte[] buffer = new byte[512];
                while (!stopFlag)
                {
                    int recvcount = 0;
                    // Reset on each pass because a timed-out read returns 0 without touching ret;
                    // the zeros then match no case below and the loop simply polls again.
                    ret[0] = 0;
                    ret[1] = 0;
                    recvcount = solConnection.ReceiveOutput(buffer,
                        buffer.length, ret, 0);
                    // -1 means no connection, a malformed packet or a non-time-out error; the
                    // thread reports it and stops.
                    if (recvcount == -1)
                    {
                        mess.showMessage(Message.ERROR_MESSAGE, "Connection broken when receiving output.");
                        break;
                    }
                    if (recvcount < 0)
                        continue;
                    String des;
                    boolean toexit = false;
                    switch (ret[0])
                    {
                        // Reply to Activate: cmd_ret 0 means the session is active, so only
                        // Deactivate is enabled; any other value re-enables Activate.
                        case TermPacket.TERM_COMMAND_ACTIVE:
                            if (ret[1] != 0)
                            {
                                mess.showMessage(Message.INFORMATION_NOBLOCK,
                                                 "Failed to active SOL.");
                                activateBtn.setEnabled(true);
                                deactivateBtn.setEnabled(false);
                            }
                            else
                            {
                                mess.showMessage(Message.INFORMATION_NOBLOCK,
                                                 "SOL Actived.");
                                activateBtn.setEnabled(false);
                                deactivateBtn.setEnabled(true);
                            }
                            break;
                        // CLOSE ends the session, and cmd_ret picks the message. Values 1 to 3
                        // show fixed texts, 4 shows the text the server sent as content, and 5
                        // shows that text but keeps the buttons in the active state. Any other
                        // value, such as 0, is taken as the acknowledgement of the user's own
                        // Deactivate.
                        case TermPacket.TERM_COMMAND_CLOSE:
                            activateBtn.setEnabled(true);
                            deactivateBtn.setEnabled(false);
                            switch (ret[1])
                            {
                                case 1:
                                    mess.showMessage(Message.ERROR_MESSAGE,
                                                     "BMC close SOL connection");
                                    break;
                                case 2:
                                    mess.showMessage(Message.ERROR_MESSAGE,
                                                     "BMC connection error");
                                    break;
                                case 3:
                                    mess.showMessage(Message.ERROR_MESSAGE,
                                                     "Connection error");
                                    break;
                                // Overrides the button states set above, then falls into case 4 to
                                // show the text.
                                case 5:
                                    activateBtn.setEnabled(false);
                                    deactivateBtn.setEnabled(true);
                                    // falls through to show the server's text
                                case 4:
                                    if (recvcount < buffer.length)
                                        buffer[recvcount] = 0;
                                    // Only the recvcount bytes received are decoded, using the
                                    // platform default charset.
                                    des = new String(buffer, 0, recvcount);
                                    mess.showMessage
                                        (Message.ERROR_MESSAGE, des);
                                    break;
                                default:
                                    mess.showMessage
                                        (Message.INFORMATION_NOBLOCK,
                                         "User close ack received");
                                    break;
                            }
                            break;
                        // Terminal data goes straight to the emulation; other commands, such as
                        // RTN, are ignored.
                        case TermPacket.TERM_COMMAND_DATA:
                            output(buffer, recvcount);
                            break;
                    }
                }
                // Reached both when stopFlag is set and when the connection breaks, so validThread
                // drops whenever this thread ends.
                synchronized (lock)
                {
                    validThread--;
                }
            }
        };
        threadRecv.start();
    }

    private void startSendInputThread()
    {
        threadSend = new Thread("SendInput")
        {
            public void run()
            {
                synchronized (lock)
                {
                    validThread++;
                    threadLoadFlag++;
                }

                // Up to 64 typed bytes are sent in each DATA packet.
                byte[] keybuffer = new byte[64];
                while (!stopFlag)
                {
                    // Waits on the emulation's input stream until the user types; a result of 0,
                    // or -1 from an IOException, sends nothing.
                    int retcount = input(keybuffer, keybuffer.length);
                    // stopFlag is checked again after the waiting read, so input that arrives
                    // during shutdown is not sent.
                    if (retcount > 0 && !stopFlag)
                    {
                        // SendInput returns the length on success, so any other value, in practice
                        // -1, means the link is gone and the thread exits.
                        if (solConnection.SendInput
                            (TermPacket.TERM_COMMAND_DATA, keybuffer, retcount) !=
                            retcount)
                        {
                            mess.showMessage(Message.ERROR_MESSAGE,
                                             "Connection broken when sending user input.");
                            break;
                        }
                    }
                }
                synchronized (lock)
                {
                    validThread--;
                }
            }
        };
        threadSend.start();
    }

    /**
     * Do activate button action
     */
    protected void doActivateBtnAction()
    {
        // Only a send failure is reported here, since the receive thread handles the activation
        // result; focus then returns to the terminal.
        if (!solConnection.Activate())
            mess.showMessage(Message.ERROR_MESSAGE,
                             "Connection broken! Failed to send activate command.");
        termPanel.requestFocus();
    }

    /**
     * Do deactivate button action
     */
    protected void doDeactivateBtnAction()
    {
        // Also called from close after the workers have stopped.
        if (!solConnection.Deactivate())
            mess.showMessage(Message.ERROR_MESSAGE,
                             "Connection broken! Failed to send Deactivate command.");
        termPanel.requestFocus();
    }

    /**
     * Write server data to terminal emulation
     * @param buffer byte[]
     * @param count int
     */
    public void output(byte[] buffer, int count)
    {
        try
        {
            // IOExceptions from the emulation are dropped, so data lost here is never reported.
            emulation.getTerminalOutputStream().write(buffer, 0, count);
        }
        catch (IOException ioe)
        {
        }
    }

    /**
     * Read user input from terminal emulation
     * @param buffer byte[]
     * @param count int
     * @return int
     */
    public int input(byte[] buffer, int count)
    {
        try
        {
            // Returns the count from the read, or -1 when the stream throws.
            return emulation.getTerminalInputStream().
                read(buffer, 0, count);
        }
        catch (IOException e)
        {
        }
        return -1;
    }

    /**
     *  Stop terminal threads
     * @param syn boolean
     */
    public void terminateThreads(boolean syn)
    {
        // Setting the flag first lets each worker leave its loop on its next check.
        stopFlag = true;
        try
        {
            this.emulation.getOutputStream().write(0x01);
            // With syn true, this polls every second until both workers have decremented
            // validThread; with syn false it returns at once. Any exception, including an
            // interrupt, ends the wait and is printed.
            while (syn && validThread > 0)
            {
                Thread.sleep(1000);
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * Close SOL
     */
    public void close()
    {
        // Stop terminal threads;
        terminateThreads(true);
        // Runs after the workers have stopped, so no thread handles a CLOSE reply; Disconnect then
        // sends DISCONNECT and closes the socket.
        doDeactivateBtnAction();
        solConnection.Disconnect();
    }
}
