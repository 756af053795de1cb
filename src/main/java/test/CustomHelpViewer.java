package test;

import java.io.File;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import com.adventnet.nms.util.HelpUserClassInterface;
import com.adventnet.nms.util.NmsClientUtil;

/**
 * The client's help viewer: shows a help page in a window of its own. A relative address is taken
 * under the install root, on the server's web server when the client has one.
 */
public class CustomHelpViewer implements HelpUserClassInterface
{
    JEditorPane page = new JEditorPane();

    public void showHelpURL(String key, String url)
    {
        try
        {
            URL address;
            if(url.indexOf(":/") != -1)
                address = new URL(url);
            else if(NmsClientUtil.applet != null)
                address = new URL(NmsClientUtil.applet.getDocumentBase(), "../" + url);
            else
                address = new File(url).toURI().toURL();
            page.setEditable(false);
            page.setPage(address);
            JFrame frame = new JFrame(NmsClientUtil.GetString("Help"));
            frame.getContentPane().add(new JScrollPane(page));
            frame.setSize(600, 450);
            NmsClientUtil.centerWindow(frame);
            frame.setVisible(true);
        }
        catch(Exception e)
        {
            System.err.println(NmsClientUtil.GetString("Cannot show the help page ") + url + ": " + e);
        }
    }
}
