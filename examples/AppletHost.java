/*
 * Example: plays the browser's part for the applet com.galdatra.sol.solapplet.
 * Start: java -cp target/classes examples/AppletHost.java servername=localhost port=7411 termid=16909060 termtype=ansi
 */
import com.galdatra.sol.solapplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Stands in for the browser around the applet: it builds the parameter map, supplies a stub, runs
 * the applet's lifecycle calls and shows it in a window.
 */
public class AppletHost
{
    public static void main(String[] args)
    {
        Map<String, String> params = new HashMap<String, String>();
        // Each argument is split at its first '=', so a value may contain '='. An argument without
        // '=' makes substring throw, and a repeated name keeps its last value.
        for (String arg : args)
            params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));

        solapplet applet = new solapplet();
        // The stub is set before init so that any parameter lookup made during init is answered
        // from the map. A name not given comes back as null.
        applet.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            // With no web page or browser here, both locations and the applet context are null.
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });

        JFrame frame = new JFrame("SOL Terminal applet");
        frame.add(applet);
        applet.init();
        applet.start();
        frame.addWindowListener(new WindowAdapter()
        {
            // Closing the window calls stop and then destroy before ending the JVM.
            public void windowClosing(WindowEvent e)
            {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
}
