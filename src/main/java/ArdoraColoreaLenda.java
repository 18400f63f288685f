/*
 * Runs a colouring exercise as a Swing applet. The picture named in the resource parametros.cfg is
 * loaded and copied pixel by pixel into the int grid lenzo. Each click inside the picture
 * flood-fills the clicked region with the palette colour last picked to the right of the image.
 * After every fill the grid is turned back into the image compon, and each configured control
 * point is checked against the palette colour it requires. When all points match, paint steps
 * modoXogo through 1, 2, 3, 4 and 90: it shows a message, reports to the page's SCORM functions,
 * opens a URL and draws a summary. init must finish CargaParametros and the blocking image load
 * before any mouse or paint code reads lenzo, conIma or the palette arrays.
 */
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

public class ArdoraColoreaLenda extends JApplet {
  // Variables SCORM
  boolean ActScorm = false;
  //Suma e quita ptos correspondentes:
  double sumaScorm = 0.0;
  double quitaScorm = 0.0;
  /**
   * Score written to cmi.core.score.raw; paint writes it only while it is above -1.
   */
  double puntuacionTotal = 0.0;//n^ptos acunhados...
  /**
   * Inverted from its config digit: FacerSiFeita '1' makes it false, and then a lesson already
   * marked completed reloads its stored score and goes straight to mode 1.
   */
  boolean facerSiFeitaScorm = true;//Facer si completado
  /**
   * When false, mode 2 replaces the accumulated score with benPuntuaScorm before reporting
   * completion.
   */
  boolean benPtosScorm = true;//Facer ben con pts
  double benPuntuaScorm = 0.0;//puntuación se tal
  /**
   * Inverted like facerSiFeitaScorm. When false, a lesson already marked failed reloads its stored
   * score instead of restarting at 0.
   */
  boolean facerSiErroScorm = true;//Facer si sae mal
  boolean  malPtosScorm = true;//Facer mal con pts
  String fun;

  String estado = "";
  Color pixColor;

  Image imaxen;
  Image compon;
  int  delay;
  int frame = 0; //Xestionar tempos entre instrucions

  Image offImage;
  Graphics offGraphics;

  int intentos = 0;//Número intentos a contar na barra
  int acertos = 0;
  int profundidade;
  int tempo;        //N^ segundos ata limite temo activo no control tempo.

  int modoTempo = 1; //Opción Circulo Countdown ou Countup
  int modoIntentos = 1;
  int i, j;

  /**
   * Exact ARGB int under the click. colorea spreads only into neighbours equal to it, so it must
   * be set before the first colorea call of a fill.
   */
  int pixelBase;//Valor do pixel puntual e na base á entrada de colorea.

  int m, n; //Contadores para iteracin

  Thread animator;

  int modoPantalla = 0;

  //Variables para buffer:
  int cevreP; //Punteiro buffer de perimetros
  /**
   * Count of pixels queued in buf during the current wave, and the next free row. The fill loop in
   * pulsaRato only ends once it is back at 0, so each click starts with an empty queue.
   */
  int bufp; //Punteiro buffer lista de perímetros futuros
  int imaAncho, imaAlto;

  /**
   * ARGB value from Color.getRGB of the picked palette row; it stays 0 until the first palette
   * click with a defined colour.
   */
  public int corEscollida;

  /**
   * Indexed [y][x] and sized imaAlto by imaAncho in init. It holds every pixel's ARGB value and is
   * where fills are written before being copied to conIma.
   */
  int[][] lenzo; // matriz para colorea.

  /**
   * Row-major copy of lenzo (index imaAncho*y+x). PixelGrabber uses it to read the picture and
   * MemoryImageSource uses it to rebuild compon.
   */
  int[] conIma;
  int[][] lenzoPaso;
  /**
   * cevre and buf hold [x, y] pairs in 10000 rows each, which caps how many pixels one wave of a
   * fill can add.
   */
  int[][] cevre;
  int[][] buf;

  int tamaFenImaxe; //Tama&ntilde;o das fontes de palabras sobre,debaixo.

  String frase1, frase2, frase3;

  boolean controloTempo; //Controla si hai un control do tempo límite para resolver

  PixelGrabber pg;

  //Mudanza no escollevector de cores:
  int escolle = 25;
  /**
   * Slots left at 9999 are unused. pintaPaleta draws a row only when corR is below 1000, and a
   * control point counts only when Icor is below 1000. Icor holds a palette index, punX/punY the
   * point's pixel in the image, and texto the label drawn there.
   */
  int corR[], corG[], corB[], Icor[], punX[], punY[];
  String texto[];
  String lendas[];


  //cursores de ratn:
  protected static final Cursor c_man = new Cursor(Cursor.HAND_CURSOR); //Defining costum cursor
  protected static final Cursor c_punta = new Cursor(Cursor.DEFAULT_CURSOR);

  /**
   * Default 700 by 350; PantaX and PantaY in the config overwrite these before init calls resize.
   */
  static int anchoPantalla = 700, altoPantalla = 350;

  int fondoR,fondoG,fondoB;
  int seleccionR,seleccionG,seleccionB;
  int botonR,botonG,botonB;
  int fonteR,fonteG,fonteB;
  Color colorFondo,colorSeleccion,colorBoton,colorFonte;
  //Fontes:
  int tamaFonteAct,tamaFonteMen;
  //Estas variables e úteis para a realizaión con parámetros.
  String EtempoKO,EintentosMen,Merro1;
  String urlFelicitacion,urlTempo,urlErro,urlIntentos;
  int destinoFelicitacion,destinoTempo,destinoErro,destinoIntentos;

  //pra ter mais opciones de saída:

  String Epalabras,Edefinicions,Eresumo,Etempo,Eintentos;
  String Emensaxe;
  String Eaceptar;
  String Ecorrecto;

  int rematarIntentos;
  int tempoInicial,bonificacion;
  boolean porResumo=false;
  // Se a completa1 e o modo de solución
  //0: e chupando o ratón pra despexe
  //1:Pode cambiar de resposta se teñen tempo ou intentos:
  int ModoSolucion;

  int maxIntentos;
  // Modos de xogar
  //0: En xogo
  //1: Correcta
  //2: Parte sw scorm
  //3: Presentacion de resumo se procede
  //4: Final intento
  //90: fin programa.
  int modoXogo=0;
  /**
   * Milliseconds when the applet object is built; mode 3 replaces it with the elapsed time shown
   * in the summary.
   */
  double tempoInicio=System.currentTimeMillis();
  int retardo=3,espera=30;
  int marxeD=630;
  boolean pinto=true;  // Auxiliar pra repintar so
  int MayusMin=0;

  //Integrador de imaxes xif...
  String NomeArquivoGrafico="";

  /**
   * When true (groupColorea '0'), control points are still evaluated but a full match never ends
   * the exercise.
   */
  boolean coloreaLibre=false;

  /**
   * Order matters: sentinels and defaults first, then the config file, which sets screen size and
   * image name, then the back buffer, listeners, blocking image load, pixel grid and finally the
   * SCORM handshake.
   */
  public void init(){
    System.gc(); // forzamos basurero
    // Default of 360 that a TempoInicial line overwrites.
    tempo=360;
    Etempo="ff";
    Eintentos="ee";

    corR= new int[10];
    corG= new int[10];
    corB= new int[10];
    Icor= new int[30];
    punX= new int[30];
    punY= new int[30];
    texto= new String[30];
    lendas= new String[10];


    // The sentinels must be written before CargaParametros, because the parser fills only the
    // slots its lists contain and leaves the rest at 9999.
    for(int i=0;i<10;i++){
      corR[i]=9999;
      corG[i]=9999;
      corB[i]=9999;
      lendas[i]="";
    }

    for(int i=0;i<30;i++){
      Icor[i]=9999;//Convirtir a 9999
      punX[i]=9999;
      punY[i]=9999;
      texto[i]="";
    }

    // Must run before resize and getImage, since it sets anchoPantalla, altoPantalla and
    // NomeArquivoGrafico.
    CargaParametros();

    // Aplicamos o tamaño dado a pantalla.
    resize(anchoPantalla,altoPantalla);

    //Construimos o buffer.
    offImage = createImage(anchoPantalla,altoPantalla);

    // Registramos función de detecion e rato.
    addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent event) {
          pulsaRato(event);
        }
      });

    addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent event) {
          moveRato(event);
        }
      });

    MediaTracker tracker = new MediaTracker(this);

    //Cargado a imaxe no tracker
    imaxen=getImage(getCodeBase(),NomeArquivoGrafico);

    // waitForAll blocks until the picture has loaded, so getWidth/getHeight below return real
    // sizes. If waiting throws, init returns early with lenzo and conIma still null.
    tracker.addImage(imaxen, 0);
    try { tracker.waitForAll(); }
    catch (Exception e) { System.out.println(e); return; } //Debug


    getContentPane().setLayout(null);//Estabelece a non definir un layout

    //Tomamos as dimensins da imaxe:
    imaAncho=imaxen.getWidth(this);
    imaAlto=imaxen.getHeight(this);

    // Rows come first, so a pixel at screen (x, y) is lenzo[y][x].
    lenzo=new int[imaAlto][imaAncho]; //Array lenzo coas dimensins da imaxe.
    conIma=new int[imaAncho*imaAlto];
    lenzoPaso=new int[8][3];
    cevre=new int[10000][2];//buffer pra calcular intermedios-primeira capa.
    buf=new int[10000][2];

    // Needs lenzo and conIma already allocated at the image's size.
    limpaImaxen(); // Copiamos os pixels da imaxe ao lenzo


    // Reads cmi.core.lesson_status and picks among three cases: completed, failed, or anything
    // else.
    if(ActScorm){
      //Iniciamos conexi&ntilde;n SCORM
      JSObject window = JSObject.getWindow(this);
      fun="\"cmi.core.exit\", \"\"";
      window.eval("doLMSSetValue(" + fun + ")");
      // A completed lesson either keeps its stored score and shows the congratulation path (mode
      // 1), or restarts with score 0.
      if(window.eval("doLMSGetValue(\"cmi.core.lesson_status\")").toString().equals("completed")){
        if(facerSiFeitaScorm == false){
          fun="\"cmi.core.score.raw\"";
          puntuacionTotal = Double.parseDouble(window.eval("doLMSGetValue(" + fun + ")").toString());
          modoXogo=1;
        }else{
          puntuacionTotal =0.0;
          fun="\"cmi.core.score.raw\", 0";
          window.eval("doLMSSetValue(" + fun + ")");
        }
      }else if(window.eval("doLMSGetValue(\"cmi.core.lesson_status\")").toString().equals("failed")){
        // A failed lesson whose cmi.core.lesson_location is "time" either keeps its score and sets
        // mode 8, or restarts with score 0.
        if(window.eval("doLMSGetValue(\"cmi.core.lesson_location\")").toString().equals("time")){
          if(facerSiErroScorm == false){
            fun="\"cmi.core.score.raw\"";
            puntuacionTotal = Double.parseDouble(window.eval("doLMSGetValue(" + fun + ")").toString());
            modoXogo = 8;
          }else{
            puntuacionTotal=0.0;
            fun="\"cmi.core.score.raw\", 0";
            window.eval("doLMSSetValue(" + fun + ")");
          }
        }else{
          // Any other failed lesson can keep its score and jump to mode 3 with intentos set to
          // 999, so the next paint goes straight to the summary.
          if(facerSiErroScorm == false){
            fun="\"cmi.core.score.raw\"";//acaba mal porque xa fracasou antes
            puntuacionTotal = Double.parseDouble(window.eval("doLMSGetValue(" + fun + ")").toString());
            intentos=999;
            retardo=0;
            modoXogo = 3;
          }else{
            puntuacionTotal=0.0;
            fun="\"cmi.core.score.raw\", 0";
            window.eval("doLMSSetValue(" + fun + ")");
          }
        }
      }else{ //o estado pode ser: -Incompleto
        // For any other status, the location is cleared, the status becomes incomplete and the
        // score is reset to 0.
        fun="\"cmi.core.lesson_location\", \" \"";
        window.eval("doLMSSetValue(" + fun + ")");
        fun="\"cmi.core.lesson_status\", \"incomplete\"";
        window.eval("doLMSSetValue(" + fun + ")");
        puntuacionTotal=0.0;
        fun="\"cmi.core.score.raw\", 0";
        window.eval("doLMSSetValue(" + fun + ")");
      }
    }

  }

  // M&eacute;todo limpaIMaxen
  public void limpaImaxen(){
    //Código pra converter imaxe en array absoluto:
    pg=new PixelGrabber(imaxen.getSource(), 0,0, imaAncho, imaAlto, conIma, 0, imaAncho);
    try {
      pg.grabPixels();
    } catch (InterruptedException e) {
    }
    // compon is what paint draws; lenzo receives the same pixels, so fills start from the
    // unmodified picture.
    compon=createImage(new MemoryImageSource(imaAncho, imaAlto, conIma, 0, imaAncho));
    for(i=0;i<imaAlto;i++){
      for(j=0;j<imaAncho;j++){
        lenzo[i][j]=conIma[imaAncho*i+j];
      }
    }
    repaint();//Volvemos pintar

  }

  public void CargaParametros(){

    int k,l;
    String g="";
    String sCharset ="";

    // First pass: everything from character 8 of the first line on, trimmed, is taken as the
    // charset name used by the second reader.
    try{
      //A primeira liña de parametros.cfg indica o charset

      InputStream lectura =ArdoraColoreaLenda.class.getResourceAsStream("parametros.cfg");
                BufferedReader bRead = new BufferedReader(new InputStreamReader(lectura));

      // Obtemos valor pra utf-8
      String c=bRead.readLine();
      sCharset= c.substring(8,c.length()).trim();
    }catch(IOException e){
      System.out.print(e+ "Erro Cargando Charset");
    }

    try{

      // The resource is opened again so that the whole file, first line included, is reread with
      // the charset found above.
      InputStream lectura = ArdoraColoreaLenda.class.getResourceAsStream("parametros.cfg");
      //Cargamos o String tras aplicarlle o charset obtido
      BufferedReader bRead = new BufferedReader(new InputStreamReader(lectura,sCharset));
      String c2;

      // Cargamos os parámetros
      while((c2=bRead.readLine())!=null){
        //compara-lo comezo co texto indicado

        //Fondo RGB (formulario) :
        k=0;l=0;
                          if(c2.startsWith("FondoR ")){k=26;
                                  fondoR=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }
                          if(c2.startsWith("FondoG ")){k=26;
                                  fondoG=Integer.parseInt(c2.substring(k,c2.length()-1));
                        }
                          if(c2.startsWith("FondoB ")){k=26;
                                  fondoB=Integer.parseInt(c2.substring(k,c2.length()-1));
                        }

        //Selectores RGB(paleta,botonSiga)
                          if(c2.startsWith("SeleccionR ")){k=26;
                                  seleccionR=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }
                          if(c2.startsWith("SeleccionG ")){k=26;
                                  seleccionG=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }

                          if(c2.startsWith("SeleccionB ")){k=26;
                                  seleccionB=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }

      //Colores RGB (botons estudo, ventá panel)

                          if(c2.startsWith("BotonR ")){k=26;

                                  botonR=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }
                          if(c2.startsWith("BotonG ")){k=26;
                                  botonG=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }
                          if(c2.startsWith("BotonB ")){k=26;
                                  botonB=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }
        //Fonte RGB para entradas e botons
                          if(c2.startsWith("FonteR ")){k=26;
                                  fonteR=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }
                          if(c2.startsWith("FonteG ")){k=26;
                                  fonteG=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }
                          if(c2.startsWith("FonteB ")){k=26;
                                  fonteB=Integer.parseInt(c2.substring(k,c2.length()-1));
                          }

                          //Interruptor a coloreado-definicin de cores. "0" coloreado libre
                          if(c2.startsWith("groupColorea ")){k=26;
                                  if(c2.charAt(k)=='0')
                                          coloreaLibre=true;
                                  if(c2.charAt(k)=='1')
                                          coloreaLibre=false;
                          }

                          //Tama&ntilde;o en fonte de action

                          if(c2.startsWith("tamaAct ")){k=26;
                                  // A single digit d at column 26 gives 10+2d points, so 3 gives a
                                  // 16-point palette font. tamaMensaxe below uses the same rule.
                                  tamaFonteAct=10+2*Integer.parseInt(c2.substring(k,k+1));
                          }

                          //Tama&ntilde;o de fonte de mensagem
                          if(c2.startsWith("tamaMensaxe ")){k=26;
                                  tamaFonteMen=10+2*Integer.parseInt(c2.substring(k,k+1));
                          }

                          //Tama&ntilde;o de letra da imaxe
                          if(c2.startsWith("ComboBox1 ")){k=26;
                                  // Image label size is 6+2d, so digit 2 gives 10 points.
                                  tamaFenImaxe=6+2*Integer.parseInt(c2.substring(k,k+1));
                          }

     // Parámetros SCORM
                          if(c2.startsWith("CheckScorm ")){k=26;
                                  // Reset first, so any character other than '1' turns SCORM off.
                                  ActScorm = false;
                                  if(c2.charAt(k)=='1')
                                          ActScorm = true;
                          }
                          //Facer si completado
                          if(c2.startsWith("FacerSiFeita ")){k=26;
                                  facerSiFeitaScorm = true;
                                  // These flags are inverted: '1' stores false. FacerSiErro,
                                  // SCORMBen_ptos and SCORMMal_ptos below follow the same rule.
                                  if(c2.charAt(k)=='1')
                                          facerSiFeitaScorm = false;
                          }
                          //Suma puntuacin con acerto
                          if(c2.startsWith("SumaPun ")){k=26;
                                  sumaScorm= Double.parseDouble(c2.substring(k,c2.length()-1));
                          }
                          //Resta puntuacin con erro
                          if(c2.startsWith("QuitaPun ")){k=26;
                                  quitaScorm= Double.parseDouble(c2.substring(k,c2.length()-1));
                          }
                          //Facer si sae mal
                          if(c2.startsWith("FacerSiErro ")){k=26;
                                  facerSiErroScorm = true;
                                  if(c2.charAt(k)=='1')
                                          facerSiErroScorm = false;
                          }
                          //Facer ben con pts
                          if(c2.startsWith("SCORMBen_ptos ")){k=26;
                                  benPtosScorm = true;
                                  if(c2.charAt(k)=='1')
                                          benPtosScorm = false;
                          }
                          //Puntuación se tal
                          if(c2.startsWith("SCORMB_puntuacion ")){k=26;
                                  benPuntuaScorm= Double.parseDouble(c2.substring(k,c2.length()-1));
                          }
                          //Facer mal con pts
                          if(c2.startsWith("SCORMMal_ptos ")){k=26;
                                  malPtosScorm = true;
                                  if(c2.charAt(k)=='1')
                                          malPtosScorm = false;
                          }


                          //    Integrador grfico
                          if(c2.startsWith("NomeArquivo ")){k=26;
                                  NomeArquivoGrafico=(c2.substring(k,c2.length()-1));
                          }

                          //Elementos textuais de saída:
                          if(c2.startsWith("MensaxeFelicitacion ")){k=26;
                                  Ecorrecto=c2.substring(k,c2.length()-1);
                          }
                          if(c2.startsWith("MensaxeTempo ")){k=26;
                                  EtempoKO=(c2.substring(k,c2.length()-1));
                          }
                          if(c2.startsWith("MensaxeIntentos ")){k=26;
                                  EintentosMen=(c2.substring(k,c2.length()-1));
                          }
                          if(c2.startsWith("MErro_1 ")){k=26;
                                  Merro1=(c2.substring(k,c2.length()-1));
                          }


      //Destinos de navegacin (ventá, panel...)
      if(c2.startsWith("URLFelicitacion ")){k=26;
        urlFelicitacion=c2.substring(k,c2.length()-1);
        }
        if(c2.startsWith("URLTempo ")){k=26;
        urlTempo=(c2.substring(k,c2.length()-1));
        }
        if(c2.startsWith("URLErro ")){k=26;
        urlErro=(c2.substring(k,c2.length()-1));
        }
        if(c2.startsWith("URLIntentos ")){k=26;
        urlIntentos=(c2.substring(k,c2.length()-1));
        }

      //Destino-Objetivos dentro de navegacin:
      if(c2.startsWith("ComboFelicitacion ")){k=26;destinoFelicitacion=0;
        if(c2.charAt(k)=='1')destinoFelicitacion=1;  //Mesma ventá
        if(c2.charAt(k)=='2')destinoFelicitacion=2;  //Ventá pai
        }
        if(c2.startsWith("ComboTempo ")){k=26;destinoTempo=0;
        if(c2.charAt(k)=='1')destinoTempo=1;
        if(c2.charAt(k)=='2')destinoTempo=2;
        }
        if(c2.startsWith("ComboErro ")){k=26;destinoErro=0;
        if(c2.charAt(k)=='1')destinoErro=1;
        if(c2.charAt(k)=='2')destinoErro=2;
        }
        if(c2.startsWith("ComboIntentos ")){k=26;destinoIntentos=0;
        if(c2.charAt(k)=='1')destinoIntentos=1;
        if(c2.charAt(k)=='2')destinoIntentos=2;
        }
        //Lendas da paleta:
        if(c2.startsWith("tlenda01 ")){k=26;l=c2.length();lendas[0]=(c2.substring(k,l-1));
        }
        if(c2.startsWith("tlenda02 ")){k=26;l=c2.length();lendas[1]=(c2.substring(k,l-1));
        }
        if(c2.startsWith("tlenda03 ")){k=26;l=c2.length();lendas[2]=(c2.substring(k,l-1));
        }
        if(c2.startsWith("tlenda04 ")){k=26;l=c2.length();lendas[3]=(c2.substring(k,l-1));
        }
        if(c2.startsWith("tlenda05 ")){k=26;l=c2.length();lendas[4]=(c2.substring(k,l-1));
        }
        if(c2.startsWith("tlenda06 ")){k=26;l=c2.length();lendas[5]=(c2.substring(k,l-1));
        }
        if(c2.startsWith("tlenda07 ")){k=26;l=c2.length();lendas[6]=(c2.substring(k,l-1));
        }
        if(c2.startsWith("tlenda08 ")){k=26;l=c2.length();lendas[7]=(c2.substring(k,l-1));
        }
        if(c2.startsWith("tlenda09 ")){k=26;l=c2.length();lendas[8]=(c2.substring(k,l-1));
        }
        if(c2.startsWith("tlenda10 ")){k=26;l=c2.length();lendas[9]=(c2.substring(k,l-1));
        }



        //Nomes de campos de info. final:
        if(c2.startsWith("Etempo ")){k=26;Etempo=(c2.substring(k,c2.length()));
      }


      if(c2.startsWith("Resumo ")){k=26;Eresumo=(c2.substring(k,c2.length()));
        }
        if(c2.startsWith("PanelIntentosRematar ")){k=26;
          if(c2.charAt(k)=='1') rematarIntentos=1;
          if(c2.charAt(k)=='0') rematarIntentos=0;
          }

          //"TempoInicial"
          //tempoInicial
          if(c2.startsWith("TempoInicial ")){k=26;tempo=Integer.parseInt(c2.substring(k,c2.length()-1));
            tempoInicial=tempo;}
            //TempoBonificacion
            //bonificacion
            if(c2.startsWith("TempoBonificacion ")){k=26;bonificacion=Integer.parseInt(c2.substring(k,c2.length()-1));}



        //"PanelIntentos"
        //modoIntentos
        if(c2.startsWith("PanelIntentos ")){k=26;
        if(c2.charAt(k)=='1') modoIntentos=1;
        if(c2.charAt(k)=='0') modoIntentos=0;
        }



        //"PanelResumo"
        //porResumo
        if(c2.startsWith("PanelResumo ")){k=26;
        if(c2.charAt(k)=='1') porResumo=true;
        if(c2.charAt(k)=='0') porResumo=false;
        }
        if(c2.startsWith("Eintentos ")){k=26;Eintentos=c2.substring(k,c2.length()-1);}

        //"PanelOpcionTempo"
        //modoTempo
        if(c2.startsWith("PanelOpcionTempo ")){k=26;
        if(c2.charAt(k)=='0') modoTempo=0;
  if(c2.charAt(k)=='1') modoTempo=1;
  if(c2.charAt(k)=='2') modoTempo=2;
  }

  if(c2.startsWith("Completa1Metodo ")){k=26;
    if(c2.charAt(k)=='0') ModoSolucion=0;
    if(c2.charAt(k)=='1') ModoSolucion=1;
    }
    // PanelTempo
    // controloTempo
    if(c2.startsWith("PanelTempo ")){k=26;
      if(c2.charAt(k)=='1') controloTempo=true;
      if(c2.charAt(k)=='0') controloTempo=false;
      }
      // maxIntentos
      if(c2.startsWith("maxIntentos ")){k=26;
        maxIntentos=Integer.parseInt(c2.substring(k,c2.length()-1));
        }
      //Tamao da pantalla
      if(c2.startsWith("PantaX ")){k=26;anchoPantalla=Integer.parseInt(c2.substring(k,c2.length()-1));}
      if(c2.startsWith("PantaY ")){k=26;altoPantalla=Integer.parseInt(c2.substring(k,c2.length()-1));}


      // Tres listas R, G e B: valores separados por '#', cada lista remata en '}'
      k=0;
      // Three lists (R, G, B) in sequence from column 26: numbers separated by '#', each list
      // closed by '}'. For example "255#0#}0#128#}0#0#}" gives corR {255,0}, corG {0,128} and corB
      // {0,0}.
      if( (c2.startsWith("RGB ")) ){
        int m=26;
        int n=0;
        // Only the first pass over k does work: after it, m rests on '}', so the remaining nine
        // iterations exit at once.
        for(k=0;k<10;k++){
          while(c2.charAt(m)!= '}'){
            g="";
            while(c2.charAt(m)!= '#'){
              g=g+c2.charAt(m);
              m++;
            }
            m++;
            if(g.trim()!= ""){
              // n advances only when a value is stored, so colours pack from index 0 in listed
              // order, and more than 10 values would overrun the array.
              corR[n++]=Integer.parseInt(g);
            }
          }
        }
        // Steps past '}' to the start of the next list.
        m++;n=0;
        for(k=0;k<10;k++){
          while(c2.charAt(m)!= '}'){
            g="";
            while(c2.charAt(m)!= '#'){
              g=g+c2.charAt(m);
              m++;
            }
            m++;
            if(g.trim()!= ""){
              corG[n++]=Integer.parseInt(g);
            }
          }
        }
        m++;n=0;
        for(k=0;k<10;k++){
          while(c2.charAt(m)!= '}'){
            g="";
            while(c2.charAt(m)!= '#'){
              g=g+c2.charAt(m);
              m++;
            }
            m++;
            if(g.trim()!= ""){
              corB[n++]=Integer.parseInt(g);
            }
          }
        }
      }


      // Puntos de control: cor, X, Y e texto, cada lista remata en '}'
      k=0;
      // Four lists from column 26 in this order: palette index, x, y and label text, each
      // '#'-separated and '}'-terminated.
      if( (c2.startsWith("Chivata ")) ){
        int m=26;
        int n=0;
        while(c2.charAt(m)!= '}'){
          g="";
          while(c2.charAt(m)!= '#'){
            g=g+c2.charAt(m);
            m++;
          }
          m++;
          if(g.trim()!= ""){
            Icor[n]=Integer.parseInt(g);
          }
          // Here n advances for every field, so the k-th field of each list describes control
          // point k and the four lists stay aligned by position.
          n++;
        }
        m++;n=0;
        while(c2.charAt(m)!= '}'){
          g="";
          while(c2.charAt(m)!= '#'){
            g=g+c2.charAt(m);
            m++;
          }
          m++;
          if(g.trim()!= ""){
            punX[n]=Integer.parseInt(g);
          }
          n++;
        }
        m++;n=0;
        while(c2.charAt(m)!= '}'){
          g="";
          while(c2.charAt(m)!= '#'){
            g=g+c2.charAt(m);
            m++;
          }
          m++;
          if(g.trim()!= ""){
            punY[n]=Integer.parseInt(g);
          }
          n++;
        }
        m++;n=0;
        while(c2.charAt(m)!= '}'){
          g="";
          while(c2.charAt(m)!= '#'){
            g=g+c2.charAt(m);
            m++;
          }
          m++;
          if(g.trim()!= ""){
            // Labels keep the field exactly as read, spaces included.
            texto[n]=g;
          }
          n++;
        }
      }
    }
  }catch(IOException e){
    System.out.print(e + "Erro en carga de parmetros");
  }

  //Despois de ler os parámetros de cor inicializamos as cores:
  colorFondo=new Color(fondoR,fondoG,fondoB);
  colorSeleccion=new Color(seleccionR,seleccionG,seleccionB);
  colorBoton = new Color(botonR,botonG,botonB);
  colorFonte = new Color(fonteR,fonteG,fonteB);
  }

  /**
   * Reads one pixel synchronously. Building the Color from r, g and b alone gives it alpha 0xff,
   * which matches the palette Color it is compared with in pulsaRato.
   */
  private Color getPixelColor(Image img, int x, int y) {
  // Color from pixel x,y in img
  int pix[] = new int[1];
  //Primeiro chamamos o construtor PixelGrabber.
  PixelGrabber  pr = new PixelGrabber (img, x, y, 1, 1, pix, 0, 0);
  //Solicita imaxe non asíncrona
  try { pr.grabPixels(); }
  catch (InterruptedException e){}
  // For the pixel 0xFF336699 this yields red 51, green 102 and blue 153.
  return new Color(((pix[0] >> 16) & 0xff),((pix[0] >>  8) & 0xff),(pix[0] & 0xff));
  }

  //Pinta sen borrar antes o fondo.
  public void update(Graphics g){
    paint(g);
  }

  /**
   * A state machine over modoXogo. Modes 1 to 3 each set the next mode and queue another repaint,
   * so one completion runs 1, 2, 3, 4 and then 90 over successive paints.
   */
  public void paint(Graphics g){
    // While SCORM is active the score is written on every repaint, not only at completion.
    if(ActScorm) {
      JSObject window = JSObject.getWindow(this);
      if(puntuacionTotal > -1){

        fun="\"cmi.core.score.raw\"," + String.valueOf(puntuacionTotal);
        window.eval("doLMSSetValue(" + fun + ")");
      }
    }
    // No modo de xogo ou continuación repintamos:

    if(modoXogo==0){

      g.setColor(colorFondo);
      g.fillRect(0, 0, anchoPantalla, altoPantalla);
      g.drawImage(compon, 0, 0, this);
      g.setColor(Color.black);
      g.drawRect(0, 0, imaAncho, imaAlto);
      pintaPaleta(g);//Paleta de cores.
    }else if(modoXogo==1){

      //Debemos pintar a imaxe.
      //Y o cartel de felicitación.
      g.setColor(colorFondo);
      g.fillRect(0, 0, anchoPantalla,altoPantalla);
      g.drawImage(compon,0,0,this);
      g.setColor(Color.black);
      g.drawRect(0,0,imaAncho,imaAlto);
      pintaPaleta(g);//Paleta de cores.
      // Queues the next paint, which finds modoXogo already 2.
      repaint();
      //Podemos aprovecha-lo repintado da imaxe
      //pra por o cartel nel:
      if(Ecorrecto.length()>0){
        pintaMensaxe(g,Ecorrecto,colorBoton);
      }else{
        g.setColor(colorFondo);
        g.fillRect(0, 0, anchoPantalla, altoPantalla);
        g.drawImage(compon, 0, 0, this);
        g.setColor(Color.black);
        g.drawRect(0, 0, imaAncho, imaAlto);
      }
      //Pasamos na seguinte pasada a modo 2:
      modoXogo=2;
    }else if(modoXogo==2){
      if(ActScorm){
        JSObject window = JSObject.getWindow(this);
        if(!benPtosScorm) puntuacionTotal = benPuntuaScorm;
        fun="\"cmi.core.lesson_status\", \"completed\"";
        window.eval("doLMSSetValue(" + fun + ")");
        if(puntuacionTotal > -1){
          fun="\"cmi.core.score.raw\"," + String.valueOf(puntuacionTotal);
          window.eval("doLMSSetValue(" + fun + ")");
        }
        // Turning SCORM off stops the per-paint score writes at the top of paint.
        ActScorm = false;
      }
      // Lanzamos a URL de felicitación:
      repaint();
      lanzaURL(urlFelicitacion,destinoFelicitacion);
      modoXogo=3;
    }else if(modoXogo==3){
      if(porResumo){
        // Turns the start timestamp into elapsed milliseconds: a start at 1000 and a current time
        // of 61000 give 60000.
        tempoInicio=(System.currentTimeMillis()-tempoInicio);
        //Chámase a funcin de pintar o resumo
        pintaResumen(g);
      }//fin de se porRsumo:
      modoXogo=4;
      repaint();
    }else if(modoXogo==4){
      // 90 matches no branch, so later paints draw nothing.
      modoXogo=90;//Nunca máis se re-reflexa a info.
      stop();
    }
  }

  /**
   * Draws one 20-pixel swatch per defined colour at x=imaAncho+5, starting at y=5 and stepping 25.
   * Row k therefore spans y 5+25k to 25+25k, the same bands tested in moveRato and pulsaRato.
   */
  public void pintaPaleta(Graphics g) {
    profundidade = 0;
    int y1 = 5, x1 = imaAncho+5;

    Font fuenteIns = new Font("Arial", Font.PLAIN, tamaFonteAct);
    Font fuenteIma = new Font("Arial", Font.PLAIN, tamaFenImaxe);

    g.setFont(fuenteIns);
    // Only defined entries are drawn and advance y1. Rows line up with array indexes because the
    // RGB parser packs colours from index 0.
    for (int h=0; h < 10;h++){
      if(corR[h]<1000){
        //ZONA COLORES
        g.setColor(new Color(corR[h],corG[h],corB[h]));
        g.fillRect(x1,y1,20,20);
        g.setColor(Color.black);
        g.drawRect(x1,y1,20,20);
        g.setFont(fuenteIns);
        // The picked row gets a double border in colorSeleccion and a filled band behind its
        // label.
        if(h==escolle){
          g.setColor(colorSeleccion);
          g.drawRect(x1,y1,20,20);
          g.drawRect(x1+1,y1+1,18,18);
          g.fillRect(x1+23,y1,g.getFontMetrics().stringWidth(lendas[h])+10,20);
        }
        g.setColor(colorFonte);
        g.drawString(lendas[h],x1+25,y1+18);
        y1+=25;
      }
    }

    g.setFont(fuenteIma);
    for(int h=0; h < 30;h++){
      if(Icor[h]<1000){
        g.setColor(colorFonte);
        // drawString takes the baseline, so adding tamaFenImaxe puts the label's top near punY.
        g.drawString(texto[h],punX[h],punY[h]+tamaFenImaxe);
      }
    }
  }

  /**
   * Draws a framed message centred horizontally, with its top at altoPantalla/2-50, either on one
   * line or word-wrapped.
   */
  public void pintaMensaxe(Graphics g,String Mensaxe,Color cor){
    Font fuenteMen = new Font("Arial",Font.PLAIN,tamaFonteMen);
    // maxD is the box's left edge, maxE its width, cE=32 the space character used to split words,
    // and alturaIni the running baseline.
    int maxD=1000, maxE=0,cE=32,alturaIni=altoPantalla/2-50;
    String frases = "";
    String linea = "";
    String carac= "";
    // Overwrites tamaFonteAct, so any later pintaPaleta call draws labels at the message size.
    tamaFonteAct=tamaFonteMen;
    g.setFont(fuenteMen);
    //Calculamos maxD e maxE
    if(g.getFontMetrics().stringWidth(Mensaxe)<anchoPantalla-50){
      // Pinta unha soa liña
      g.setColor(cor);
      g.fillRect(anchoPantalla/2-g.getFontMetrics().stringWidth(Mensaxe)/2-10,altoPantalla/2-50
        ,g.getFontMetrics().stringWidth(Mensaxe)+20,tamaFonteAct+20);
      g.setColor(colorFonte);
      g.drawRect(anchoPantalla/2-g.getFontMetrics().stringWidth(Mensaxe)/2-10,altoPantalla/2-50
        ,g.getFontMetrics().stringWidth(Mensaxe)+20,tamaFonteAct+20);

      g.setColor(colorFondo);
      g.fillRect(anchoPantalla/2-g.getFontMetrics().stringWidth(Mensaxe)/2-5,altoPantalla/2-50+5,
      g.getFontMetrics().stringWidth(Mensaxe)+10,tamaFonteAct+10);
      g.setColor(colorFonte);
      g.drawRect(anchoPantalla/2-g.getFontMetrics().stringWidth(Mensaxe)/2-5,altoPantalla/2-50+5,
      g.getFontMetrics().stringWidth(Mensaxe)+10,tamaFonteAct+10);

      g.drawString(Mensaxe,anchoPantalla/2-g.getFontMetrics().stringWidth(Mensaxe)/2+3,altoPantalla/2-50+10+tamaFonteAct);
    }else{
      // First pass only measures and draws nothing.
      n=0;
      g.setColor(colorFonte);
      while(n < Mensaxe.length()){
        carac="";
        while( (n<Mensaxe.length()) &&(Mensaxe.charAt(n)!=cE) ){
          carac=carac+Mensaxe.charAt(n);
          n++;
        }
        //Buscamos a distancia max da primeira liña.
        if(g.getFontMetrics().stringWidth(linea)+g.getFontMetrics().stringWidth(" ")+
          g.getFontMetrics().stringWidth(carac)>anchoPantalla-70){
          if(anchoPantalla/2-g.getFontMetrics().stringWidth(linea)/2-10<maxD){
            maxD=anchoPantalla/2-g.getFontMetrics().stringWidth(linea)/2-10;
          }
          if(g.getFontMetrics().stringWidth(linea)+20>maxE){
            maxE=g.getFontMetrics().stringWidth(linea)+20;
          }
        }else{ //caben maism carcteres:
          linea=linea+" "+carac;
        }
        n++;
      }
      frases="";n=0;
      g.setColor(colorFonte);
      while(n<Mensaxe.length()){
        carac="";
        while( (n<Mensaxe.length()) && (Mensaxe.charAt(n)!=cE) ){
          carac=carac+Mensaxe.charAt(n);
          n++;
        }
        if(g.getFontMetrics().stringWidth(frases)+g.getFontMetrics().stringWidth(" ")+
          g.getFontMetrics().stringWidth(carac)>
        anchoPantalla-70){
          alturaIni+=10+tamaFonteAct;
          g.drawString(frases,10+maxD,alturaIni);
          frases=carac;
        }else{//caben mais caracteres.
          frases=frases+" "+carac;
        }
        n++;
      }
      alturaIni+=10+tamaFonteAct;
      g.drawString(frases,10+maxD,alturaIni);
      //ultima liña:borda
      alturaIni+=10;
      // The panel's height is known only after layout, and filling it covers the text just drawn,
      // so the measuring and drawing passes repeat below to put the text on top.
      g.setColor(colorFondo);
      g.fillRect(maxD,altoPantalla/2-50,maxE,alturaIni-altoPantalla/2+50);

      //Recalculo intencional
      maxD=1000;maxE=0;cE=32;alturaIni=altoPantalla/2-50;
      linea="";carac="";
      n=0;
      g.setColor(colorFonte);
      while(n<Mensaxe.length()){
        carac="";
        while( (n<Mensaxe.length())&&(Mensaxe.charAt(n)!=cE) ){
          carac=carac+Mensaxe.charAt(n);
          n++;
        }
        //Buscamos a distancia max da primeira liña.
        if(g.getFontMetrics().stringWidth(linea)+g.getFontMetrics().stringWidth(" ")+
          g.getFontMetrics().stringWidth(carac)>anchoPantalla-70){
          if(anchoPantalla/2-g.getFontMetrics().stringWidth(linea)/2-10<maxD){
            maxD=anchoPantalla/2-g.getFontMetrics().stringWidth(linea)/2-10;
          }
          if(g.getFontMetrics().stringWidth(linea)+20>maxE){
            maxE=g.getFontMetrics().stringWidth(linea)+20;
          }
        }else{ // caben mais caracteres
          linea=linea+" "+carac;
        }
        n++;
      }
      frases="";n=0;
      g.setColor(colorFonte);
      while(n<Mensaxe.length()){
        carac="";
        while( (n<Mensaxe.length()) && (Mensaxe.charAt(n)!=cE) ){
          carac=carac+Mensaxe.charAt(n);
          n++;
        }
        if(g.getFontMetrics().stringWidth(frases)+g.getFontMetrics().stringWidth(" ")+
          g.getFontMetrics().stringWidth(carac)>
        anchoPantalla-70){
          alturaIni+=10+tamaFonteAct;
          g.setColor(colorFondo);
          g.setColor(colorFonte);
          g.drawString(frases,10+maxD,alturaIni);
          frases=carac;
        }else{//caben mais caracteres.
          frases=frases+" "+carac;
        }
        n++;
      }
      alturaIni+=10+tamaFonteAct;
      g.drawString(frases,10+maxD,alturaIni);
      //ultima liña:borda
      alturaIni+=10;
      // A 2-pixel offset shadow, then four 5-pixel bands in cor, then an outer and an inner
      // outline.
      g.setColor(Color.lightGray);
      g.fillRect(2+maxD,alturaIni-5+2,maxE,5);
      g.fillRect(2+maxD+maxE-5,altoPantalla/2-50+2,5,alturaIni-altoPantalla/2+50);
      //Pintado ton normal.
      g.setColor(cor);
      g.fillRect(maxD,altoPantalla/2-50,maxE,5);
      g.fillRect(maxD,altoPantalla/2-50,5,alturaIni-altoPantalla/2+50);
      g.fillRect(maxD,alturaIni-5,maxE,5);
      g.fillRect(maxD+maxE-5,altoPantalla/2-50,5,alturaIni-altoPantalla/2+50);
      g.setColor(colorFonte);
      g.drawRect(maxD,altoPantalla/2-50,maxE,alturaIni-altoPantalla/2+50);
      g.drawRect(maxD+5,altoPantalla/2-50+5,maxE-10,alturaIni-altoPantalla/2+50-10);
    }
  }

  /**
   * An empty x opens nothing. A malformed URL only shows a status message, and a Donde outside 0–2
   * opens nothing.
   */
  public void lanzaURL(String x,int Donde){
    // Donde: 0 ventá nova (_blank), 1 mesma (_self), 2 pai (_parent)
    URL targetURL = null;
    AppletContext cont = getAppletContext();

    //Establecemos  o obxecto URL a lanzar:

    if(x.length()>0){
      try{
        if(!x.startsWith("http://") && !x.startsWith("https://")){
          // Relative names are joined to the code base by string concatenation.
          targetURL = new URL(getCodeBase() + x);
        }else{
          targetURL=new URL(x);
        }
      }catch(MalformedURLException e){
        showStatus ("URL error: " + x);
      }

      if(targetURL != null){
        if(Donde==0){
          cont.showDocument(targetURL,"_blank");
        }
        if(Donde==1){
          cont.showDocument(targetURL,"_self");
        }
        if(Donde==2){
          cont.showDocument(targetURL,"_parent");
        }

      } //FIN IF targetURL!=null
    }//Fin se x.length>0
  }//Fin de lanza URL

  /**
   * Tests the left, up, down and right neighbours of (fila, columna). Each one inside the grid
   * that still equals pixelBase is recoloured at once and queued in buf. Recolouring at queue time
   * stops a pixel from being queued twice.
   */
  public void colorea(int fila,int columna){
    if( (fila >= 0) && (columna-1 >= 0) && (columna-1 < imaAncho) && (fila < imaAlto)){
      if(lenzo[fila][columna-1] == pixelBase){
        lenzo[fila][columna-1] = corEscollida;
        //Reflexamos o cambio no buffer de cambios:
        buf[bufp][0]=columna-1;
        buf[bufp][1]=fila;
        //Ponemos en cola este punto para contrastalo.
        bufp++;
      }
    }
    if( (fila - 1 >= 0) && (columna >= 0) && (columna < imaAncho) && (fila-1 < imaAlto) ){
      if(lenzo[fila - 1][columna] == pixelBase){
        lenzo[fila - 1][columna] = corEscollida;
        buf[bufp][0]=columna;
        buf[bufp][1]=fila-1;
        bufp++;
      }
    }
    if( (fila + 1 >= 0) && (columna >= 0) && (columna < imaAncho) && (fila +1 < imaAlto) ){
      if(lenzo[fila + 1][columna] == pixelBase){
        lenzo[fila + 1][columna] = corEscollida;
        buf[bufp][0]=columna;buf[bufp][1]=fila+1;
        bufp++;
      }
    }
    //Seguimos a reflexion
    if( (fila >= 0) && (columna + 1 >= 0) && (columna + 1 < imaAncho) && (fila < imaAlto) ){
      if(lenzo[fila][columna+1] == pixelBase){
        lenzo[fila][columna+1] = corEscollida;
        buf[bufp][0]=columna+1;buf[bufp][1]=fila;
        bufp++;
      }
    }
  }

  /**
   * Clears the screen and draws the title, the number of fills, and the elapsed seconds: 60000 ms
   * is shown as "60.0 seg.".
   */
  public void pintaResumen(Graphics g){
    g.setColor(colorFondo);
    g.fillRect(0,0,anchoPantalla,altoPantalla);
    Font fontTitulo=new Font("Arial",Font.PLAIN,24);
    Font fontInfo=new Font("Arial",Font.PLAIN,16);
    g.setColor(colorFonte);
    g.setFont(fontTitulo);
    g.setColor(colorSeleccion);
    g.drawString(Eresumo,20,30);
    g.setFont(fontInfo);
    g.setColor(colorFonte);
    g.drawString(Eintentos+": "+ String.valueOf(intentos),20,50);
    g.drawString(Etempo+" "+String.valueOf(tempoInicio/1000.0)+" seg.",20,70);

  }

  /**
   * In mode 0, the hand cursor shows only over the ten 20-pixel swatch bands. The 5-pixel gaps and
   * the band edges, excluded by strict comparisons, keep the default cursor.
   */
  private void moveRato(MouseEvent event) {
    int x=event.getX();
    int y=event.getY();
    if(modoXogo==0){
      if((x>imaAncho+5)&&(x<imaAncho+25)){
        setCursor(c_punta);
        if(y>5&&y<25){setCursor(c_man);}
        if(y>30&&y<50){setCursor(c_man);}
        if(y>55&&y<75){setCursor(c_man);}
        if(y>80&&y<100){setCursor(c_man);}
        if(y>105&&y<125){setCursor(c_man);}
        if(y>130&&y<150){setCursor(c_man);}
        if(y>155&&y<175){setCursor(c_man);}
        if(y>180&&y<200){setCursor(c_man);}
        if(y>205&&y<225){setCursor(c_man);}
        if(y>230&&y<250){setCursor(c_man);}
      }else{
        setCursor(c_punta);
      }
    }
  }

  private void pulsaRato(MouseEvent event) {
    int x=event.getX();
    int y=event.getY();

    int allCorrect=1;

    if(modoXogo==0){
      // 1:Fora da copia
      if((x>imaAncho+5)&&(x<imaAncho+25)){
        //Paleta de cores
        if(y>5&&y<25){escolle=0;}
        if(y>30&&y<50){escolle=1;}
        if(y>55&&y<75){escolle=2;}
        if(y>80&&y<100){escolle=3;}
        if(y>105&&y<125){escolle=4;}
        if(y>130&&y<150){escolle=5;}
        if(y>155&&y<175){escolle=6;}
        if(y>180&&y<200){escolle=7;}
        if(y>205&&y<225){escolle=8;}
        if(y>230&&y<250){escolle=9;}
        // corR below 9000 rejects rows that have no colour.
        if(escolle<10 && corR[escolle]<9000){
          corEscollida=(new Color(corR[escolle],corG[escolle],corB[escolle])).getRGB();
        }
        repaint();
      // 2:Dentro da copia:
      }else if( (x<imaAncho) && (y<imaAlto) ){
        repaint();//Repintamos
        //Valor do pixel puntual:
        pixelBase=lenzo[y][x];

        // Black pixels are outlines and cannot be filled. Skipping a click on a pixel already in
        // the chosen colour is required: otherwise colorea would match its own recoloured pixels
        // and keep requeuing them without end.
        if( (pixelBase!=Color.black.getRGB())&&(pixelBase!=corEscollida)){
          //Se o píxel base non e negro o colorea todo
          intentos++;
          //algoritmo con buffer:
          lenzo[y][x] = corEscollida;
          colorea(y,x);
          // Each wave moves the queue into cevre, empties buf and expands every entry, which may
          // refill buf. The fill ends when a wave adds nothing.
          while(bufp!=0){ //Condicin de que sigan novas celas a explorar
            m=0;
            //Copiamos o contido de bufp a cevre:
            while(m<=bufp-1){
              cevre[m][0]=buf[m][0]; cevre[m][1]=buf[m][1]; m++;
            }
            cevreP=bufp-1;
            //Reseteamos o buffer
            bufp=0;
            m=0;
            while(m<=cevreP){
              //colorea os pixels que sigan se fan falta
              colorea(cevre[m][1],cevre[m][0]);
              m++;
            }
          }//Fin de se buffer=""
          cevreP=0;
        }

        // Copies lenzo back in row-major order: with width 100, pixel y=2, x=5 goes to
        // conIma[205].
        i=0;
        while(i<imaAlto){
          j=0;
          while(j<imaAncho){
            conIma[imaAncho*i+j]=lenzo[i][j];
            j++;
          }
          i++;
        }

        // compon is rebuilt even when no fill happened, such as a click on black.
        compon=createImage(new MemoryImageSource(imaAncho, imaAlto, conIma, 0, imaAncho));
        //Comprobamos os puntos de control
        allCorrect=1;
        for(int j=0;j<30;j++){
          if(Icor[j]<1000){
            // Icor[j] must be a palette index from 0 to 9. The point passes only if its pixel in
            // compon has exactly that colour's red, green and blue.
            if( (new Color(corR[Icor[j]],corG[Icor[j]],corB[Icor[j]])).getRGB() != getPixelColor(compon,punX[j],punY[j]).getRGB() ){
              allCorrect=0;
            }
          }
        }

        //Listo o sistema de colorear a lenda:
        if(!coloreaLibre){
          if(allCorrect==1){
            repaint();
            // Added once, because modoXogo leaves 0 right after and later clicks are ignored.
            puntuacionTotal += sumaScorm;
            retardo=espera;
            modoXogo = 1;
          }else{
            repaint();
          }
        }
      }
    }
  }
}
