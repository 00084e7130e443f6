// Does the web page's part for the applet start: no applet host runs on this JDK, so this gives
// SunShine2 its page parameters, code base and document base, then calls init() and start().
// After the build, from the repo root: java -Dfile.encoding=UTF-8 -cp target/classes examples/AppletPage.java 105 1
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import javax.swing.JFrame;

/**
 * Only param0 and param1 map to the first two arguments; with fewer arguments that lookup throws
 * ArrayIndexOutOfBoundsException, and any other name gives null.
 */
@SuppressWarnings("removal")
public class AppletPage {
  public static void main(String[] args) throws Exception {
    SunShine2 applet = new SunShine2();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return(true); }
      public URL getDocumentBase() { return(url("index.html")); }
      public URL getCodeBase() { return(url("target/classes/")); }
      public String getParameter(String name) {
        return(name.equals("param0") ? args[0] : name.equals("param1") ? args[1] : null);
      }
      public AppletContext getAppletContext() { return(null); }
      public void appletResize(int width, int height) {}
    });
    applet.init();
    applet.start();
    JFrame frame = new JFrame();
    frame.getContentPane().add(applet);
    frame.setSize(750,620);
    frame.setVisible(true);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  /**
   * Relative paths resolve against the working directory, so both bases are right only when run
   * from the repo root.
   */
  static URL url(String path) {
    try {
      return(new File(path).getAbsoluteFile().toURI().toURL());
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }
}
