// Stand-in for the browser page that carries <applet code="ArdoraColoreaLenda.class">:
// it gives the applet its stub (code base = the folder parametros.cfg is loaded from)
// and context, a window, and calls init() and start(). showDocument and showStatus
// print on standard output in place of a browser window and status bar.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import javax.swing.JFrame;

public class Navegador implements AppletStub, AppletContext {
  private final Applet applet;
  private final JFrame ventá = new JFrame("ArdoraColoreaLenda");

  private Navegador(Applet applet) {
    this.applet = applet;
  }

  public static void main(String[] args) {
    ArdoraColoreaLenda applet = new ArdoraColoreaLenda();
    JFrame ventá = abre(applet);
    ventá.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    ventá.setVisible(true);
    applet.start();
  }

  // Pon o applet na ventá e chama init(); a ventá queda sen amosar.
  static JFrame abre(Applet applet) {
    Navegador páxina = new Navegador(applet);
    applet.setStub(páxina);
    páxina.ventá.add(applet);
    applet.init();
    return páxina.ventá;
  }

  public boolean isActive() { return true; }

  public URL getDocumentBase() { return getCodeBase(); }

  public URL getCodeBase() {
    try {
      return new URL(ArdoraColoreaLenda.class.getResource("parametros.cfg"), ".");
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Every name gives null here, unlike a browser page, which returns the value of the applet's
   * matching param tag.
   */
  public String getParameter(String name) { return null; }

  public AppletContext getAppletContext() { return this; }

  public void appletResize(int width, int height) {
    applet.setPreferredSize(new Dimension(width, height));
    ventá.pack();
  }

  public AudioClip getAudioClip(URL url) { return null; }

  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

  public Applet getApplet(String name) { return null; }

  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }

  public void showDocument(URL url) { showDocument(url, "_self"); }

  public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }

  public void showStatus(String status) { System.out.println("showStatus " + status); }

  public void setStream(String key, InputStream stream) {}

  public InputStream getStream(String key) { return null; }

  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
