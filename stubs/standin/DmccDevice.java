package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the DMCC side of a barcode reader (a device that can't be had here), as bytes in
 * and bytes out: {@link #receive} takes what the SDK writes, {@link Output} gets what the reader
 * sends back. Each command frame "||0:id;1>CMD\r\n" gets "||0:id[status]payload\r\n": GET answers
 * from a settings store and SET stores, an unknown command gets status 101 and an unknown GET key
 * 102. TRIGGER ON sends a read result for the code text it was made with, as the enabled
 * DATA.RESULT-TYPE bits say (read string, XML result, XML statistics, image, graphics).
 * LIVEIMG.SEND answers with an image block. Frames without a command id get no answer.
 */
public class DmccDevice {
  public interface Output {
    void send(byte[] bytes);
  }

  private static final Pattern FRAME = Pattern.compile("\\|\\|\\d?:(\\d+)[^>]*>(.*)");
  private static final Set<String> ACTIONS = Set.of("BEEP", "CONFIG.DEFAULT", "DEVICE.DEFAULT", "COM.BUFFER-START-SEND");

  private final Output out;
  private final Map<String, String> settings = new ConcurrentHashMap<>();
  private final ByteArrayOutputStream line = new ByteArrayOutputStream();
  private volatile String codeText;
  private volatile boolean answering = true;
  private int loginLines;
  private String password = "";
  private int resultId;

  public DmccDevice(String codeText, Output out) {
    this.codeText = codeText;
    this.out = out;
    settings.put("DEVICE.NAME", "standin");
    settings.put("DEVICE.TYPE", "SR-100");
    settings.put("BATTERY.CHARGE", "80");
    settings.put("DATA.RESULT-TYPE", "3");
  }

  public String getSetting(String key) {
    return settings.get(key);
  }

  public void setSetting(String key, String value) {
    settings.put(key, value);
  }

  public void setCodeText(String codeText) {
    this.codeText = codeText;
  }

  /** The password the login must give (user name is not checked). */
  public synchronized void setPassword(String password) {
    this.password = password;
  }

  /** While false, command frames are read but not answered (a device that went silent). */
  public void setAnswering(boolean answering) {
    this.answering = answering;
  }

  /** A new link: the next two lines are the user name and password, answered "Login succeeded" or "Login failed". */
  public synchronized void beginLogin() {
    loginLines = 2;
    line.reset();
  }

  public synchronized void receive(byte[] bytes, int offset, int count) {
    for (int i = offset; i < offset + count; i++) {
      line.write(bytes[i]);
      if (bytes[i] == '\n') {
        String text = line.toString(StandardCharsets.US_ASCII).trim();
        line.reset();
        if (loginLines > 0 && --loginLines == 0)
          send((text.equals(password) ? "Login succeeded" : "Login failed") + "\r\n");
        else if (loginLines == 0)
          command(text);
      }
    }
  }

  private void command(String frame) {
    Matcher m = FRAME.matcher(frame);
    if (!m.matches() || !answering)
      return;
    int id = Integer.parseInt(m.group(1));
    String[] words = m.group(2).trim().split("\\s+", 3);
    String verb = words[0].toUpperCase();
    String key = words.length > 1 ? words[1].toUpperCase() : "";
    if (verb.equals("GET") && settings.containsKey(key)) {
      reply(id, 0, settings.get(key));
    } else if (verb.equals("GET")) {
      reply(id, 102, "");
    } else if (verb.equals("SET") && words.length > 2) {
      settings.put(key, words[2]);
      reply(id, 0, "");
    } else if (verb.equals("TRIGGER") && (key.equals("ON") || key.equals("OFF"))) {
      reply(id, 0, "");
      if (key.equals("ON"))
        sendReadResult();
    } else if (verb.equals("LIVEIMG.SEND") && words.length > 1) {
      byte[] image = image(64 >> Math.min(3, Integer.parseInt(key)));
      send("||0:" + id + "[0]" + image.length + "\r\n");
      out.send(image);
    } else if (ACTIONS.contains(verb)) {
      reply(id, 0, "");
    } else {
      reply(id, 101, "");
    }
  }

  /** One read of the code text: each enabled result type, all with the same new result id. */
  public synchronized void sendReadResult() {
    int id = ++resultId;
    int types = Integer.parseInt(settings.get("DATA.RESULT-TYPE"));
    if ((types & 129) != 0) // bit 0 or bit 7 (XML content)
      event(1, id, codeText);
    if ((types & 2) != 0)
      block(3, id, "<?xml version=\"1.0\"?>\r\n<result id=\"" + id + "\" image_id=\"" + id + "\" version=\"1\">\r\n<general>\r\n"
          + "<status>GOOD READ</status>\n<full_string encoding=\"base64\">"
          + Base64.getEncoder().encodeToString(codeText.getBytes(StandardCharsets.UTF_8)) + "</full_string>\n"
          + "<isGS1>0</isGS1>\n<symbology>" + settings.getOrDefault("SYMBOLOGY", "QR") + "</symbology>\n</general>\n</result>\n");
    if ((types & 4) != 0)
      sendXmlStatistics();
    if ((types & 8) != 0)
      block(5, id, image(64));
    if ((types & 16) != 0)
      block(6, id, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\"></svg>");
  }

  public synchronized void sendXmlStatistics() {
    block(4, resultId, "<?xml version=\"1.0\"?>\r\n<status version = \"2\">\r\n<statistics>\r\n<read_stats>\r\n<good_reads>" + resultId
        + "</good_reads>\n<bad_reads>0</bad_reads>\n</read_stats>\n</statistics>\n</status>\n");
  }

  public void sendOnline(boolean online) {
    sendStatusEvent("<event><connection><status>" + (online ? "online" : "offline") + "</status></connection></event>");
  }

  public synchronized void sendStatusEvent(String xml) {
    block(12, -1, xml);
  }

  public synchronized void sendCodeQuality(String text) {
    event(10, resultId, text);
  }

  public synchronized void sendTrainingResult(String text) {
    event(7, resultId, text);
  }

  /** Bytes outside any frame. */
  public synchronized void sendRaw(byte[] bytes) {
    out.send(bytes);
  }

  private void reply(int id, int status, String payload) {
    send("||0:" + id + "[" + status + "]" + escape(payload) + "\r\n");
  }

  private void event(int code, int id, String payload) {
    send(header(id) + "[" + code + "]" + escape(payload) + "\r\n");
  }

  private void block(int code, int id, String text) {
    block(code, id, text.getBytes(StandardCharsets.US_ASCII));
  }

  private void block(int code, int id, byte[] data) {
    send(header(id) + "[" + code + "]" + data.length + "\r\n");
    out.send(data);
  }

  /** An event's header: "||::id", or "||" for an event without a result id. */
  private static String header(int id) {
    return id >= 0 ? "||::" + id : "||";
  }

  private void send(String text) {
    out.send(text.getBytes(StandardCharsets.US_ASCII));
  }

  private static String escape(String s) {
    return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
  }

  /** A size x size 24-bit BMP, grey with a black diagonal. */
  static byte[] image(int size) {
    int row = (size * 3 + 3) & ~3;
    byte[] bmp = new byte[54 + row * size];
    int[] header = {2, 54 + row * size, 10, 54, 14, 40, 18, size, 22, size, 34, row * size};
    bmp[0] = 'B';
    bmp[1] = 'M';
    for (int i = 0; i < header.length; i += 2)
      for (int b = 0; b < 4; b++)
        bmp[header[i] + b] = (byte) (header[i + 1] >> (8 * b));
    bmp[26] = 1;
    bmp[28] = 24;
    for (int y = 0; y < size; y++)
      for (int x = 0; x < size * 3; x++)
        bmp[54 + y * row + x] = (byte) (x / 3 == y ? 0 : 0xC0);
    return bmp;
  }
}
