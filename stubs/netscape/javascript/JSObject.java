// Stand-in for the page's JavaScript window with the LMS's SCORM 1.2 API, that the
// browser's Java plug-in handed to the applet. It runs the two calls the applet makes,
// doLMSSetValue("nome", valor) and doLMSGetValue("nome"), on one store for the whole run,
// and prints each call. A system property of an element's name gives its value at the start.
package netscape.javascript;

import java.applet.Applet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSObject {
  private static final JSObject ventá = new JSObject();
  private static final Pattern chamada =
    Pattern.compile("(doLMSGetValue|doLMSSetValue)\\(\"([^\"]*)\"(?:, ?(\"?)(.*)\\3)?\\)");
  private final Map<String, String> valores = new HashMap<>();

  public static JSObject getWindow(Applet applet) {
    return ventá;
  }

  public synchronized Object eval(String script) {
    Matcher m = chamada.matcher(script);
    // Only the two LMS calls run here; the real eval runs any script.
    if (!m.matches()) throw new IllegalArgumentException(script);
    String resposta;
    if (m.group(1).equals("doLMSSetValue")) {
      valores.put(m.group(2), m.group(4));
      resposta = "true";
    } else {
      resposta = valores.getOrDefault(m.group(2), System.getProperty(m.group(2), ""));
    }
    System.out.println("LMS " + script + " -> " + resposta);
    return resposta;
  }
}
