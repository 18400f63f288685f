/*
 * Tests the colouring applet as a browser page would run it: Navegador.abre attaches a stub and
 * calls init(), mouse events go straight to the applet through dispatchEvent, and paint() draws
 * into an image. The image is wrapped in a DebugGraphics whose log, like showDocument and every
 * LMS call, goes to standard output. That output is redirected into an in-memory buffer, so
 * assertions read both pixels and logged text. JSObject keeps one LMS store for the whole run, so
 * each test first clears the three elements it reads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DebugGraphics;

import netscape.javascript.JSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ArdoraColoreaLendaTest {
  /**
   * Must match the drawn text exactly, since felicitou() searches the log for this exact string.
   */
  static final String FELICITACION = "Moi ben! Coloreaches todo o debuxo.";
  /**
   * Each colour has an alpha byte of FF because getRGB on a TYPE_INT_RGB image always reports full
   * alpha.
   */
  static final int VERMELLO = 0xFFDC0000, VERDE = 0xFF00A000, AZUL = 0xFF0000DC, SELECCION = 0xFFFFAA00;
  // Un punto de cada rexión do debuxo e un de cada cadrado da paleta.
  static final int[] REXION_X = {50, 150, 250}, PALETA_Y = {15, 40, 65};
  /**
   * One column crosses all three palette squares, so only the y value picks a colour.
   */
  static final int PALETA_X = 315;

  /**
   * Collects everything written to System.out while a test runs, including drawString logs,
   * showDocument lines and LMS calls.
   */
  private final ByteArrayOutputStream saída = new ByteArrayOutputStream();
  private PrintStream consola;

  @Before
  public void capturaSaída() {
    consola = System.out;
    // The print stream flushes automatically, so the buffer is complete when the test reads it.
    System.setOut(new PrintStream(saída, true, StandardCharsets.UTF_8));
    // This must come after setOut, or DebugGraphics would keep logging to the console.
    DebugGraphics.setLogStream(System.out);
    // Without these resets, a status such as completed set by an earlier test would survive in the
    // shared store and change how init() behaves.
    lms("cmi.core.lesson_status", "");
    lms("cmi.core.lesson_location", "");
    lms("cmi.core.score.raw", "");
  }

  @After
  public void restauraSaída() {
    System.setOut(consola);
  }

  /**
   * This overload lets a test set fields before init() runs, and init() reads the SCORM options.
   */
  static ArdoraColoreaLenda abre(ArdoraColoreaLenda applet) {
    Navegador.abre(applet);
    return applet;
  }

  static ArdoraColoreaLenda abre() {
    return abre(new ArdoraColoreaLenda());
  }

  /**
   * Name and value are put inside double quotes as they are, so neither may contain a quote, or
   * JSObject's pattern will not match.
   */
  static void lms(String nome, String valor) {
    JSObject.getWindow(null).eval("doLMSSetValue(\"" + nome + "\", \"" + valor + "\")");
  }

  static Object lms(String nome) {
    return JSObject.getWindow(null).eval("doLMSGetValue(\"" + nome + "\")");
  }

  static void rato(ArdoraColoreaLenda applet, int tipo, int x, int y) {
    // Component.dispatchEvent handles the event at once on this thread, so the applet's state has
    // changed before the next line runs.
    applet.dispatchEvent(new MouseEvent(applet, tipo, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  static void preme(ArdoraColoreaLenda applet, int x, int y) {
    rato(applet, MouseEvent.MOUSE_PRESSED, x, y);
  }

  // Colorea cada rexión coa cor da paleta que se indica.
  static void colorea(ArdoraColoreaLenda applet, int... cores) {
    // Colour r goes to region r, so each value must be 0 to 2 and at most three values can be
    // given. The palette is pressed before the region so that the region takes that colour.
    for (int r = 0; r < cores.length; r++) {
      preme(applet, PALETA_X, PALETA_Y[cores[r]]);
      preme(applet, REXION_X[r], 100);
    }
  }

  // Pinta como o fai o navegador; o que debuxa queda na imaxe e na saída.
  static BufferedImage pinta(ArdoraColoreaLenda applet) {
    BufferedImage imaxe = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
    DebugGraphics g = new DebugGraphics(imaxe.createGraphics());
    // LOG_OPTION makes each drawString write a line of the form "Drawing string: "…" at:
    // java.awt.Point[x=…,y=…]", which felicitou and textos parse.
    g.setDebugOptions(DebugGraphics.LOG_OPTION);
    applet.paint(g);
    return imaxe;
  }

  static int[] pixeles(BufferedImage imaxe) {
    // Returns width × height values in row order, so two whole paints can be compared with
    // assertArrayEquals.
    return imaxe.getRGB(0, 0, imaxe.getWidth(), imaxe.getHeight(), null, 0, imaxe.getWidth());
  }

  String saída() {
    return saída.toString(StandardCharsets.UTF_8);
  }

  boolean felicitou() {
    // Searches all output captured so far, so it is true if any applet in the test drew the
    // message in any paint.
    return saída().contains("Drawing string: \"" + FELICITACION + "\"");
  }

  // Textos debuxados, co seu x e y, tal como os rexistra DebugGraphics.
  List<String[]> textos() {
    List<String[]> textos = new ArrayList<>();
    // The lazy group stops at the first quote followed by " at:", so a text that contains quotes
    // is still captured whole.
    Matcher m = Pattern.compile("Drawing string: \"(.*?)\" at: java.awt.Point\\[x=(-?\\d+),y=(-?\\d+)\\]").matcher(saída());
    while (m.find()) textos.add(new String[] {m.group(1), m.group(2), m.group(3)});
    return textos;
  }

  @Test
  public void abreAActividadeCoDebuxoAPaletaEOsTextos() {
    BufferedImage imaxe = pinta(abre());
    assertEquals(0xFFE6F0FA, imaxe.getRGB(450, 210));
    assertEquals(0xFFFFFFFF, imaxe.getRGB(REXION_X[0], 20));
    assertEquals(0xFF000000, imaxe.getRGB(300, 20));
    assertEquals(VERMELLO, imaxe.getRGB(PALETA_X, PALETA_Y[0]));
    assertEquals(VERDE, imaxe.getRGB(PALETA_X, PALETA_Y[1]));
    assertEquals(AZUL, imaxe.getRGB(PALETA_X, PALETA_Y[2]));
    assertTrue(saída().contains("Drawing string: \"1 - mazá\""));
    assertTrue(saída().contains("Drawing string: \"2\" at: java.awt.Point[x=140,y=102]"));
  }

  @Test
  public void oPunteiroEUnhaManSobreAPaleta() {
    ArdoraColoreaLenda applet = abre();
    rato(applet, MouseEvent.MOUSE_MOVED, PALETA_X, PALETA_Y[1]);
    assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
    rato(applet, MouseEvent.MOUSE_MOVED, REXION_X[1], 100);
    assertEquals(Cursor.DEFAULT_CURSOR, applet.getCursor().getType());
  }

  @Test
  public void escollerUnhaCorEnmarcaACadradoEALenda() {
    ArdoraColoreaLenda applet = abre();
    preme(applet, PALETA_X, PALETA_Y[1]);
    BufferedImage imaxe = pinta(applet);
    // After the second colour is chosen, two points just above its centre take SELECCION, and a
    // point level with the first square stays black.
    assertEquals(SELECCION, imaxe.getRGB(305, 30));
    assertEquals(SELECCION, imaxe.getRGB(328, 31));
    assertEquals(0xFF000000, imaxe.getRGB(305, 5));
  }

  @Test
  public void colorearUnhaRexionEnchea() {
    ArdoraColoreaLenda applet = abre();
    colorea(applet, 0);
    BufferedImage imaxe = pinta(applet);
    // The red reaches opposite corners of the first region but stops at the black line at x = 99.
    // Column 101, in the next region, stays white.
    assertEquals(VERMELLO, imaxe.getRGB(1, 1));
    assertEquals(VERMELLO, imaxe.getRGB(98, 199));
    assertEquals(0xFF000000, imaxe.getRGB(99, 100));
    assertEquals(0xFFFFFFFF, imaxe.getRGB(101, 100));
    assertEquals(1, applet.intentos);
  }

  @Test
  public void premasQueNonCambianNada() {
    ArdoraColoreaLenda applet = abre();
    colorea(applet, 0);
    int[] antes = pixeles(pinta(applet));
    preme(applet, 99, 100); // liña negra
    preme(applet, REXION_X[0], 150); // rexión xa vermella
    preme(applet, PALETA_X, 27); // entre dous cadrados
    assertArrayEquals(antes, pixeles(pinta(applet)));
    assertEquals(1, applet.intentos);
    preme(applet, REXION_X[1], 100);
    // The selected colour survives the ignored presses, so a new region still receives red.
    assertEquals(VERMELLO, pinta(applet).getRGB(REXION_X[1], 20));
  }

  @Test
  public void rematarAmosaFelicitacionPaxinaEResumo() {
    // Taken before abre, so the time shown in the summary can be no greater than the time elapsed
    // since this point.
    double inicio = System.currentTimeMillis();
    ArdoraColoreaLenda applet = abre();
    colorea(applet, 0, 1, 2);
    // Each paint moves the ending on one step, as the asserts show: the first paint logs the
    // message, the second logs showDocument and the third draws the summary.
    pinta(applet);
    assertTrue(felicitou());
    pinta(applet);
    // The default page resolves against the code base, which Navegador takes as the folder that
    // holds parametros.cfg.
    assertTrue(saída().contains("showDocument " + applet.getCodeBase() + "felicitacion.html _blank"));
    pinta(applet);
    assertTrue(saída().contains("Drawing string: \"Resumo\""));
    assertTrue(saída().contains("Drawing string: \"Intentos: 3\""));
    Matcher tempo = Pattern.compile("\"Tempo (.*) seg.\"").matcher(saída());
    assertTrue(tempo.find());
    double segundos = Double.parseDouble(tempo.group(1));
    assertTrue(segundos >= 0 && segundos <= (System.currentTimeMillis() - inicio) / 1000.0);
  }

  @Test
  public void senRemateCunhaCorErradaOuColoreadoLibre() {
    ArdoraColoreaLenda applet = abre();
    // The third region gets the first colour instead of the third. The free-colouring applet
    // paints correctly, yet felicitou must still stay false for both.
    colorea(applet, 0, 1, 0);
    pinta(applet);
    ArdoraColoreaLenda libre = abre();
    libre.coloreaLibre = true;
    colorea(libre, 0, 1, 2);
    pinta(libre);
    assertFalse(felicitou());
  }

  @Test
  public void aPaxinaDeFelicitacionAbreNoDestinoIndicado() {
    ArdoraColoreaLenda absoluta = abre();
    absoluta.urlFelicitacion = "http://example.org/parabens.html";
    absoluta.destinoFelicitacion = 1;
    ArdoraColoreaLenda segura = abre();
    segura.urlFelicitacion = "https://example.org/parabens.html";
    ArdoraColoreaLenda pai = abre();
    pai.destinoFelicitacion = 2;
    // Each applet is painted twice because showDocument only shows up on the second paint.
    for (ArdoraColoreaLenda applet : new ArdoraColoreaLenda[] {absoluta, segura, pai}) {
      colorea(applet, 0, 1, 2);
      pinta(applet);
      pinta(applet);
    }
    assertTrue(saída().contains("showDocument http://example.org/parabens.html _self"));
    assertTrue(saída().contains("showDocument https://example.org/parabens.html _blank"));
    assertTrue(saída().contains("showDocument " + pai.getCodeBase() + "felicitacion.html _parent"));
  }

  @Test
  public void unhaMensaxeLongaVaiEnVariasLiñasDentroDoMarco() {
    ArdoraColoreaLenda applet = abre();
    String mensaxe = "Moi ben! Coloreaches todo o debuxo coas cores de cada lenda e sen deixar ningunha rexión en branco.";
    applet.Ecorrecto = mensaxe;
    colorea(applet, 0, 1, 2);
    BufferedImage imaxe = pinta(applet);
    // A mensaxe escríbese dúas veces, liña a liña, co mesmo x: collemos a segunda.
    List<String[]> textos = textos();
    String x = textos.get(textos.size() - 1)[1];
    int desde = textos.size();
    while (textos.get(desde - 1)[1].equals(x)) desde--;
    List<String[]> liñas = textos.subList((desde + textos.size()) / 2, textos.size());
    assertTrue(liñas.size() > 1);
    String escrita = "";
    for (String[] liña : liñas) escrita += " " + liña[0];
    assertEquals(mensaxe, escrita.trim());
    String[] última = liñas.get(liñas.size() - 1);
    assertTrue(Integer.parseInt(última[2]) > Integer.parseInt(liñas.get(0)[2]));
    assertEquals(0xFF78B4FF, imaxe.getRGB(Integer.parseInt(x) - 8, Integer.parseInt(última[2])));
  }

  @Test
  public void oLMSRecibeAActividadeIncompletaEDespoisCompletada() {
    ArdoraColoreaLenda applet = abre();
    // init() writes incomplete and 0 before any colouring.
    assertEquals("incomplete", lms("cmi.core.lesson_status"));
    assertEquals("0", lms("cmi.core.score.raw"));
    colorea(applet, 0, 1, 2);
    pinta(applet);
    pinta(applet);
    assertEquals("completed", lms("cmi.core.lesson_status"));
    assertEquals("10.0", lms("cmi.core.score.raw"));
  }

  @Test
  public void oLMSRecibeAPuntuacionFixa() {
    ArdoraColoreaLenda applet = abre();
    // With the per-point score off, completion reports the fixed benPuntuaScorm value instead of
    // the default 10.0.
    applet.benPtosScorm = false;
    applet.benPuntuaScorm = 8;
    colorea(applet, 0, 1, 2);
    pinta(applet);
    pinta(applet);
    assertEquals("8.0", lms("cmi.core.score.raw"));
  }

  @Test
  public void unhaActividadeXaCompletadaConservaAPuntuacionEAmosaseRematada() {
    lms("cmi.core.lesson_status", "completed");
    lms("cmi.core.score.raw", "7.5");
    ArdoraColoreaLenda applet = new ArdoraColoreaLenda();
    // The status completed is set before init(), so the first paint already shows the message and
    // the stored score stays 7.5.
    applet.facerSiFeitaScorm = false;
    pinta(abre(applet));
    assertTrue(felicitou());
    assertEquals("7.5", lms("cmi.core.score.raw"));
  }

  @Test
  public void unhaActividadeSuspensaRemataOuVolveComezar() {
    lms("cmi.core.lesson_status", "failed");
    lms("cmi.core.lesson_location", "time");
    lms("cmi.core.score.raw", "4");
    ArdoraColoreaLenda tempo = new ArdoraColoreaLenda();
    tempo.facerSiErroScorm = false;
    // With location time, colouring adds no attempts and the stored score stays 4.0.
    colorea(abre(tempo), 0);
    pinta(tempo);
    assertEquals(0, tempo.intentos);
    assertEquals("4.0", lms("cmi.core.score.raw"));

    lms("cmi.core.lesson_location", "erro");
    ArdoraColoreaLenda erro = new ArdoraColoreaLenda();
    erro.facerSiErroScorm = false;
    pinta(abre(erro));
    pinta(erro);
    assertFalse(felicitou());
    assertTrue(saída().contains("Drawing string: \"Intentos: 999\""));
    assertEquals("failed", lms("cmi.core.lesson_status"));
    assertEquals("4.0", lms("cmi.core.score.raw"));

    // A default applet opened while failed is still stored resets the score to 0 and counts
    // attempts again.
    ArdoraColoreaLenda outraVez = abre();
    assertEquals("0", lms("cmi.core.score.raw"));
    colorea(outraVez, 0);
    assertEquals(1, outraVez.intentos);
  }
}
