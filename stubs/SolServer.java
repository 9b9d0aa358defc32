/*
 * Stand-in for the SOL management service. The real service relays a server's BMC serial
 * console and is not part of this project; this one speaks the same wire on loopback and plays
 * the console itself: while SOL is active, the bytes a client sends come back to it, each CR as
 * CR LF.
 *
 * Start: java stubs/SolServer.java [port]     (port 7411 by default; 0 takes a free one)
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SolServer
{
    static final int HEADER_SIZE = 24;
    static final int TAG0 = 0x5F747068;
    static final int TAG1 = 0x726F7473;
    static final int CONNECT = 1, DISCONNECT = 2, ACTIVE = 3, CLOSE = 4, DATA = 5, RTN = 6;
    static final String[] NAMES = {"0", "CONNECT", "DISCONNECT", "ACTIVE", "CLOSE", "DATA", "RTN"};

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7411;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("SOL stand-in listening on port " + server.getLocalPort());
        while (true)
        {
            Socket client = server.accept();
            new Thread(() -> serve(client)).start();
        }
    }

    static void serve(Socket client)
    {
        String who = "client " + client.getRemoteSocketAddress();
        System.out.println(who + " connected");
        boolean active = false;
        try (Socket s = client)
        {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[HEADER_SIZE];
            while (true)
            {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int size = h.getInt(0);
                int command = h.getInt(16);
                int termid = h.getInt(20);
                if (size < HEADER_SIZE || h.getInt(4) != TAG0 || h.getInt(8) != TAG1)
                {
                    System.out.println(who + ": bad frame header, closing");
                    return;
                }
                byte[] content = new byte[size - HEADER_SIZE];
                in.readFully(content);
                System.out.println(who + ": "
                    + (command > 0 && command < NAMES.length ? NAMES[command] : "command " + command)
                    + " termid 0x" + Integer.toHexString(termid) + ", " + content.length + " bytes");
                switch (command)
                {
                    case CONNECT:
                        send(out, RTN, 0, termid, new byte[0]);
                        break;
                    case ACTIVE:
                        send(out, ACTIVE, active ? 1 : 0, termid, new byte[0]);
                        active = true;
                        break;
                    case CLOSE:
                        active = false;
                        send(out, CLOSE, 0, termid, new byte[0]);
                        break;
                    case DATA:
                        if (active)
                            send(out, DATA, 0, termid, new String(content, "ISO-8859-1")
                                .replace("\r", "\r\n").getBytes("ISO-8859-1"));
                        break;
                    case DISCONNECT:
                        return;
                    default:
                        break;
                }
            }
        }
        catch (EOFException e)
        {
            // the client closed its end
        }
        catch (IOException e)
        {
            System.out.println(who + ": " + e);
        }
        finally
        {
            System.out.println(who + " gone");
        }
    }

    /** Writes a whole frame in one write. */
    static void send(OutputStream out, int command, int cmdRet, int termid, byte[] content)
        throws IOException
    {
        ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + content.length)
            .order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(HEADER_SIZE + content.length).putInt(TAG0).putInt(TAG1)
            .putInt(cmdRet).putInt(command).putInt(termid).put(content);
        out.write(frame.array());
        out.flush();
    }
}
