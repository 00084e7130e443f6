/*
 * Drives SunShine2 on the Swing event thread and checks its labels, fields and painted output
 * against values recomputed from data/kishouD2.dat. Each test gets a fresh frame holding a new
 * component, and the static fields appletMode, param0 and param1 are reset first. Charts are
 * checked by painting into an image through a logging DebugGraphics and parsing the log for colour
 * changes and shapes. Mouse input is dispatched straight to components, and modal dialogs are
 * answered by a helper thread that finds the showing dialog and acts on it through the event
 * thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.DebugGraphics;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the program as main() starts it, from target/classes where the data and map load.
class SunShine2Test {
  /**
   * Days per month of a non-leap year, and the monthly loss in percent that kWh() takes off each
   * month.
   */
  static final int[] MD = {31,28,31,30,31,30,31,31,30,31,30,31};
  static final int[] TE = {10,10,15,15,15,20,20,20,15,15,15,10};
  JFrame frame;
  SunShine2 s;
  /**
   * Rows of the data file in file order; row() reaches them by record number minus one.
   */
  List<double[]> data = new ArrayList<>();

  @BeforeEach
  void start() throws Exception {
    // Each line becomes one row of doubles. Columns 2 to 13 are read as the twelve monthly
    // horizontal values, 14 as the angle compared with dat[k][5], and 15 to 26 as the monthly
    // tilted values.
    for(String line : Files.readAllLines(Paths.get("data/kishouD2.dat"))) {
      data.add(Arrays.stream(line.split(",")).mapToDouble(Double::parseDouble).toArray());
    }
    // applet() sets appletMode to 1, and static state would otherwise carry into the next test's
    // constructor.
    SunShine2.appletMode = 0; SunShine2.param0 = 0; SunShine2.param1 = 0;
    edt(() -> {
      frame = new JFrame();
      s = new SunShine2("Win");
      frame.getContentPane().add(s);
      frame.setSize(750,620);
      frame.setVisible(true);
      frame.validate();
    });
    // Paints both panels once and discards the log, so each test starts after a first full paint.
    paint(s.pC2m); paint(s.pC1m);
  }

  @AfterEach
  void close() throws Exception {
    edt(() -> frame.dispose());
  }

  @Test
  void startShowsTheInitialStationAndItsYearlyOutput() throws Exception {
    assertEquals(801, s.cbPos.getItemCount());
    assertEquals(585, s.cbPos.getSelectedIndex());
    double[] d = row(585);
    for(int m = 0; m < 12; m++) {
      assertEquals(s.df1.format(d[m+2])+" ", s.labA[m+3].getText());
      // The expected monthly kWh uses 3 kW with losses of 6 and 5 percent, rounded half up by
      // adding .5 before the int cast.
      assertEquals((int)(kWh(d[m+2],m,3,6,5)+.5)+" ", s.labD[m+3].getText());
    }
    assertEquals((int)(values(585,3,6,5)[1]+.5)+" ", s.labD[15].getText());
    // One argument picks the display mode; the station set keeps its default
    edt(() -> SunShine2.main(new String[] {"1"}));
    JFrame started = (JFrame)Arrays.stream(Frame.getFrames())
      .filter(f -> f.isShowing() && f.getTitle().startsWith("SunShine2")).findFirst().get();
    SunShine2 one = (SunShine2)started.getContentPane().getComponent(0);
    edt(() -> started.dispose());
    assertEquals(1, one.cbDisp.getSelectedIndex());
    assertEquals("表示ﾃﾞｰﾀ（801）：", one.labDisp.getText());
  }

  @Test
  void choosingAStationFollowsItInTheTableAndChart() throws Exception {
    edt(() -> s.cbPos.setSelectedIndex(0));
    assertEquals(s.df1.format(row(0)[2])+" ", s.labA[3].getText());
    // The log quotes each drawn string, so station name, latitude, longitude and height are found
    // as substrings.
    String log = paint(s.pC2m);
    for(String text : new String[] {"北海道/札幌\"", "緯度： 43° 3.6′N", "経度：141°19.7′E", "標高：17.4 m"}) {
      assertTrue(log.contains(text), text);
    }
  }

  @Test
  void typedPanelSizeAndLossRescaleTheOutputAndANonNumberIsRefused() throws Exception {
    edt(() -> s.cbKW.setSelectedItem("6"));
    assertEquals((int)(values(585,6,6,5)[1]+.5)+" ", s.labD[15].getText());
    edt(() -> s.cbDir.setSelectedItem("10 %"));
    assertEquals((int)(values(585,6,6,10)[1]+.5)+" ", s.labD[15].getText());
    // On a map every station is recalculated: one message, and the box goes back to 3 kW
    edt(() -> s.cbDisp.setSelectedIndex(2));
    // With null input, message() only reads the pane's text and closes it without an answer.
    assertEquals("入力データが不正です", message(() -> s.cbKW.setSelectedItem("six"), null));
    assertEquals(" 3 kW", s.cbKW.getSelectedItem());
    // After the refusal, Val[0] must match station 0 computed with 3 kW and the 10 % loss still in
    // force.
    assertEquals(values(0,3,6,10)[1], s.Val[0], 1e-6);
  }

  @Test
  void turningASeriesOffTakesItsLineOffTheChart() throws Exception {
    // Twelve circles in the first series colour, one per month; after the checkbox click, none are
    // drawn in that colour.
    assertEquals(12, marks(paint(s.pC2m), "Drawing oval", s.cc[0]).size());
    edt(() -> s.chkA.doClick());
    assertEquals(0, marks(paint(s.pC2m), "Drawing oval", s.cc[0]).size());
  }

  @Test
  void mapModesShowTheRangeAndColourTheStationsByValue() throws Exception {
    for(int mode = 1; mode <= 4; mode++) {
      int md = mode, lo = 0, hi = 0;
      edt(() -> s.cbDisp.setSelectedIndex(md));
      double[] v = new double[801];
      for(int k = 0; k < 801; k++) {
        // Map mode 1 shows values() column 0, mode 2 column 1, and so on. lo and hi keep the first
        // index of the minimum and maximum.
        v[k] = values(k,3,6,5)[mode-1];
        if(v[k] < v[lo]) lo = k;
        if(v[k] > v[hi]) hi = k;
      }
      // Odd modes show irradiance in df1 format, while even modes show kWh truncated to whole
      // numbers.
      String range = (mode%2 == 1) ? s.df1.format(v[lo])+" ～ "+s.df1.format(v[hi])
        : (int)v[lo]+" ～ "+(int)v[hi];
      assertEquals(range, s.labRange.getText());
      List<Mark> dots = marks(paint(s.pC1m), "Filling oval", null);
      assertEquals(801, dots.size());
      // Dots are drawn in station order, so dot hi is the highest station and takes ccD[0], while
      // the lowest takes ccD[4].
      assertEquals(s.ccD[0], dots.get(hi).colour);
      assertEquals(s.ccD[4], dots.get(lo).colour);
    }
  }

  @Test
  void correlationModesFitALineAndMarkTheClickedStation() throws Exception {
    // Pairs index the four values() columns; e.g. mode 6 plots column 1 against column 3.
    int[][] axes = {{0,2},{1,3},{0,1},{2,3},{0,3}}; // modes 5..9: columns of values()
    for(int mode = 5; mode <= 9; mode++) {
      int md = mode;
      edt(() -> s.cbDisp.setSelectedIndex(md));
      double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
      for(int k = 0; k < 801; k++) {
        double[] v = values(k,3,6,5);
        double x = v[axes[mode-5][0]], y = v[axes[mode-5][1]];
        sx += x; sy += y; sxx += x*x; syy += y*y; sxy += x*y;
      }
      // Least squares over n = 801: cxx = Σx² − (Σx)²/n, and likewise cyy and cxy. The slope is
      // cxy/cxx, the intercept is (Σy − aΣx)/n, and r = cxy/√(cxx·cyy).
      double cxx = sxx-sx*sx/801, cyy = syy-sy*sy/801, cxy = sxy-sx*sy/801, a = cxy/cxx;
      assertEquals(cxy/Math.sqrt(cxx*cyy), s.corr[0], 1e-6);
      assertEquals(a, s.cora[0], Math.abs(a)*1e-6);
      // The tolerance is relative, plus 1e-9 so an intercept near zero still compares.
      assertEquals((sy-a*sx)/801, s.corb[0], Math.abs(s.corb[0])*1e-6+1e-9);
    }
    assertFalse(paint(s.pC1m).contains("r = "));
    press(s.pC1m, 2, 2); // 'A'
    assertTrue(paint(s.pC1m).contains("\"r = "+new DecimalFormat("0.000").format(s.corr[0])));
    List<Mark> dots = marks(paint(s.pC1m), "Filling rect", Color.BLUE);
    assertEquals(801, dots.size());
    // With gap 1, the chosen dot shares its exact position with no other dot, so a click on it can
    // only mean that station.
    int k = isolated(dots, 1);
    press(s.pC1m, dots.get(k).box.x+1, dots.get(k).box.y+1);
    assertTrue(paint(s.pC1m).contains("\""+s.cbPos.getItemAt(k)+"\""));
    assertEquals(k, s.ixPD);
    press(s.pC1m, s.w1-s.dx/2+2, 2); // 'C'
    // Once 'C' is pressed, the log holds exactly five quoted "r = " strings.
    assertEquals(5, paint(s.pC1m).split("\"r = ").length-1);
  }

  @Test
  void listModeSortsByAClickedColumnAndSelectsAClickedRow() throws Exception {
    edt(() -> s.cbDisp.setSelectedIndex(10));
    assertEquals(801, rows().size());
    // len is the header's pixel width; len*27/56 falls under the header of the column read as
    // field 3 of each row.
    int len = s.tf.getFontMetrics(s.font).stringWidth(s.tf.getText());
    // order 1 expects a descending column after the first press, and -1 expects an ascending one
    // after the second.
    for(int order = 1; order >= -1; order -= 2) {
      press(s.tf, len*27/56, 2); // 水平日射
      List<String[]> rows = rows();
      for(int i = 1; i < 801; i++) {
        double d = Double.parseDouble(rows.get(i-1)[3])-Double.parseDouble(rows.get(i)[3]);
        assertTrue(d*order >= 0, "row "+i);
      }
    }
    int posNo = Integer.parseInt(rows().get(3)[1]);
    // The y position is height*7/2/802, half way into the fourth of 802 equal line heights, which
    // is the row read as rows().get(3).
    press(s.ta, 5, s.ta.getHeight()*7/2/802);
    assertEquals(posNo, s.posNo[s.cbPos.getSelectedIndex()]);
    press(s.labDisp, 1, 1);
    // Switching to 47 stations shortens the list to 47 rows.
    assertEquals(47, rows().size());
  }

  @Test
  void optimumAngleModeFillsEveryAngleAndPicksTheClickedStation() throws Exception {
    edt(() -> s.cbDisp.setSelectedIndex(11));
    for(int k = 0; k < 801; k++) assertEquals(row(k)[14], s.dat[k][5]);
    // In this mode, the series checkboxes and both buttons are disabled.
    for(Component c : new Component[] {s.chkA, s.chkD, s.chkR, s.chkT, s.btnBP, s.btnAA}) {
      assertFalse(c.isEnabled());
    }
    List<Mark> dots = marks(paint(s.pC2m), "Filling rect", Color.BLUE);
    assertEquals(801, dots.size());
    int k = isolated(dots, 1);
    press(s.pC2m, dots.get(k).box.x+1, dots.get(k).box.y+1);
    assertEquals(k, s.cbPos.getSelectedIndex());
  }

  @Test
  void mapClickSelectsTheNearestStationAndTheWideMapBringsOkinawaIn() throws Exception {
    List<Mark> dots = marks(paint(s.pC1m), "Filling rect", Color.BLUE);
    assertEquals(801, dots.size());
    // With gap 4, no other dot lies within 3 pixels on both axes, so the press at the dot's corner
    // is nearest to that station.
    int k = isolated(dots, 4);
    press(s.pC1m, dots.get(k).box.x+1, dots.get(k).box.y+1);
    assertEquals(k, s.cbPos.getSelectedIndex());
    Rectangle panel = new Rectangle(0, 0, s.pC1m.getWidth(), s.pC1m.getHeight());
    // The last station's dot lies outside the panel until 'A' is pressed.
    assertFalse(panel.contains(dots.get(800).box));
    press(s.pC1m, 2, 2); // 'A'
    assertTrue(panel.contains(marks(paint(s.pC1m), "Filling rect", Color.BLUE).get(800).box));
  }

  @Test
  void referenceStationKeepsItsLinesUntilCleared() throws Exception {
    // The first click makes station 585 the reference. After station 0 is chosen, aa0 keeps 585's
    // values while aa follows station 0, so twice the circles are drawn.
    edt(() -> s.btnBP.doClick());
    assertEquals(s.cbPos.getItemAt(585), s.labBPv.getText());
    edt(() -> s.cbPos.setSelectedIndex(0));
    assertEquals(row(585)[2], s.aa0[0]);
    assertEquals(row(0)[2], s.aa[0]);
    assertEquals(24, marks(paint(s.pC2m), "Drawing oval", s.cc[0]).size());
    edt(() -> s.btnBP.doClick());
    assertEquals("", s.labBPv.getText());
    assertEquals(12, marks(paint(s.pC2m), "Drawing oval", s.cc[0]).size());
  }

  @Test
  void tiltDialogAgreesWithTheMainTableAndSwitchesToPercent() throws Exception {
    String[] got = new String[3];
    withDialog(() -> s.btnAA.doClick(), d -> {
      SunShine2.MyDialogAA dialog = (SunShine2.MyDialogAA)d;
      int best = 0;
      for(int j = 1; j < 12; j++) {
        String angle = dialog.lab[j][0].getText();
        // Dialog rows start at 1. Column 0 holds the angle text and column 1 the value; the 0° row
        // must match the flat total, and the row at s.ang must match the tilted total.
        if(angle.equals("0°")) got[0] = dialog.lab[j][1].getText();
        if(angle.equals(s.df0.format(s.ang)+"°")) best = j;
      }
      got[1] = dialog.lab[best][1].getText();
      // A press 2 pixels from the right edge of lab0 switches values to percent, where the best
      // angle reads 100.0 %.
      mouse(dialog.lab0, MouseEvent.MOUSE_PRESSED, dialog.lab0.getWidth()-2, 2, MouseEvent.BUTTON1);
      got[2] = dialog.lab[best][1].getText();
    });
    assertEquals(s.labD[15].getText(), got[0]);
    assertEquals(s.labT[15].getText(), got[1]);
    assertEquals("100.0 % ", got[2]);
  }

  @Test
  void unitLabelSwitchesIrradianceToMegajoulesAndBack() throws Exception {
    press(s.labA[2], 1, 1);
    assertEquals("MJ/m2/日", s.labA[2].getText());
    // MJ values are kWh times 3.6, e.g. 4.00 kWh/m2/day shows as 14.4.
    assertEquals(s.df1.format(row(585)[2]*3.6)+" ", s.labA[3].getText());
    press(s.labA[2], 1, 1);
    assertEquals("kWh/m2/日", s.labR[2].getText());
    assertEquals(s.df1.format(row(585)[15])+" ", s.labR[3].getText());
  }

  @Test
  void displayLabelSwitchesBetween801And47Stations() throws Exception {
    press(s.labDisp, 1, 1);
    assertEquals("表示ﾃﾞｰﾀ（47）：", s.labDisp.getText());
    assertEquals("1 ～ 47", s.labRange.getText());
    assertEquals(47, marks(paint(s.pC1m), "Filling rect", Color.BLUE).size());
    press(s.labDisp, 1, 1);
    assertEquals("1 ～ 801", s.labRange.getText());
  }

  @Test
  void rightClickEditsMonthsAndMinusOneRestoresThem() throws Exception {
    // A right click on the cell for month index 4 asks for values. "5,6" sets that month and the
    // next, and marks the edited cell with a blue border.
    message(() -> mouse(s.labA[7], MouseEvent.MOUSE_CLICKED, 1, 1, MouseEvent.BUTTON3), "5,6");
    assertEquals("5.00 ", s.labA[7].getText());
    assertEquals("6.00 ", s.labA[8].getText());
    assertEquals(Color.BLUE, ((LineBorder)s.labA[8].getBorder()).getLineColor());
    // Recomputed with 5 in a 31-day month: 5·31·3·0.85·0.94·0.95 ≈ 352.96, and adding .5 before
    // truncation gives 353.
    assertEquals((int)(kWh(5,4,3,6,5)+.5)+" ", s.labD[7].getText());
    // Entering -1 puts the file's values back.
    message(() -> mouse(s.labA[7], MouseEvent.MOUSE_CLICKED, 1, 1, MouseEvent.BUTTON3), "-1");
    assertEquals(s.df1.format(row(585)[6])+" ", s.labA[7].getText());
    edt(() -> s.cbDisp.setSelectedIndex(1));
    // In map mode the edit is refused with a message instead of an input box.
    assertEquals("表示ﾃﾞｰﾀ「観測地点」のみ有効",
      message(() -> mouse(s.labA[7], MouseEvent.MOUSE_CLICKED, 1, 1, MouseEvent.BUTTON3), null));
  }

  @Test
  void appletStartTakesThePageParametersAndReadsThroughTheCodeBase() throws Exception {
    // The document base is two folders above the working directory, and the code base is the
    // working directory. Parameters "105" and "1" are expected to pick display index 5 and the
    // 47-station set.
    SunShine2 applet = applet("../../index.html", "105", "1");
    assertEquals(5, applet.cbDisp.getSelectedIndex());
    assertEquals(155, applet.k3n[0]);
    assertEquals("表示ﾃﾞｰﾀ（47）：", applet.labDisp.getText());
    assertEquals(801, applet.cbPos.getItemCount());
    assertEquals(s.labT[15].getText(), applet.labT[15].getText());
    // A page whose folder lacks the map image still draws the stations
    SunShine2 bare = applet("index.html", "1", "0");
    edt(() -> { frame.getContentPane().removeAll(); frame.getContentPane().add(bare); frame.validate(); });
    assertEquals(801, marks(paint(bare.pC1m), "Filling oval", null).size());
  }

  //---------------------------------------------------------------- helpers
  @SuppressWarnings("removal")
  static SunShine2 applet(String page, String param0, String param1) throws Exception {
    // Set before construction; the next start() resets it.
    SunShine2.appletMode = 1;
    // A one-element array lets the event-thread lambda hand back the applet.
    SunShine2[] applet = new SunShine2[1];
    edt(() -> {
      applet[0] = new SunShine2();
      applet[0].setStub(new AppletStub() {
        public boolean isActive() { return(true); }
        public URL getDocumentBase() { return(url(page)); }
        public URL getCodeBase() { return(url("")); }
        // Any name other than param0 answers with param1.
        public String getParameter(String name) { return(name.equals("param0") ? param0 : param1); }
        public AppletContext getAppletContext() { return(null); }
        public void appletResize(int width, int height) {}
      });
      applet[0].init();
    });
    return(applet[0]);
  }

  /**
   * A shape's bounds, and the colour last set before it was drawn.
   */
  record Mark(Color colour, Rectangle box) {}

  /**
   * recNo maps a list index to a 1-based record number in the file.
   */
  double[] row(int k) { return(data.get(s.recNo[k]-1)); }

  /**
   * e.g. 3.2 kWh/m2/day in January: 3.2·31·3·0.90·0.94·0.95 ≈ 239.2.
   */
  static double kWh(double daily, int m, double kW, double efi, double td) {
    return(daily*MD[m]*kW*(1-TE[m]/100.)*(1-efi/100)*(1-td/100));
  }

  // Station k: yearly mean flat irradiance, flat kWh, mean tilted irradiance, tilted kWh
  double[] values(int k, double kW, double efi, double td) {
    double[] d = row(k), v = new double[4];
    for(int m = 0; m < 12; m++) {
      // Irradiance columns are averages weighted by days/365, while the kWh columns are sums over
      // the months.
      v[0] += d[m+2]*MD[m]/365.; v[1] += kWh(d[m+2],m,kW,efi,td);
      v[2] += d[m+15]*MD[m]/365.; v[3] += kWh(d[m+15],m,kW,efi,td);
    }
    return(v);
  }

  List<String[]> rows() throws Exception {
    // Waits for an empty task queued behind pending events, so the text area is up to date before
    // reading.
    edt(() -> {});
    List<String[]> rows = new ArrayList<>();
    // Leading spaces are trimmed so field 0 is the first column, and runs of spaces separate
    // fields.
    for(String line : s.ta.getText().split("\n")) rows.add(line.trim().split(" +"));
    return(rows);
  }

  // The first mark that stands at least gap pixels from every other
  static int isolated(List<Mark> marks, int gap) {
    // The labelled continue moves on to the next candidate once any other mark is closer than gap
    // on both axes.
    next:for(int i = 0; i < marks.size(); i++) {
      for(int j = 0; j < marks.size(); j++) {
        Rectangle a = marks.get(i).box, b = marks.get(j).box;
        if(i != j && Math.abs(a.x-b.x) < gap && Math.abs(a.y-b.y) < gap) continue next;
      }
      return(i);
    }
    // Returns -1 when every mark has a close neighbour, and callers then fail on get(-1).
    return(-1);
  }

  static URL url(String path) {
    try {
      return(new File(path).getAbsoluteFile().toURI().toURL());
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  // Runs r on the event thread; a dialog that nobody answers fails the test instead of hanging it
  static void edt(Runnable r) throws Exception {
    // As a FutureTask, an exception thrown by r comes out of get() as an ExecutionException and
    // fails the test.
    FutureTask<Void> task = new FutureTask<>(r, null);
    SwingUtilities.invokeLater(task);
    try {
      task.get(20, TimeUnit.SECONDS);
    } catch(TimeoutException e) {
      // A modal dialog keeps the task from finishing, so dialogs are disposed until it does, and
      // the test then fails.
      while(!task.isDone()) {
        for(Window w : Window.getWindows()) if(w instanceof JDialog) ((JDialog)w).dispose();
        Thread.sleep(100);
      }
      throw new AssertionError("an unanswered dialog blocked the program");
    }
  }

  static void mouse(Component c, int id, int x, int y, int button) {
    // The event has time 0, no modifiers and a click count of 1. dispatchEvent delivers it to the
    // listeners before returning.
    c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, button));
  }

  static void press(Component c, int x, int y) throws Exception {
    edt(() -> mouse(c, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1));
  }

  // Paints c into an image of its size and returns the log of what was drawn
  static String paint(JComponent c) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The log stream is static in DebugGraphics, so it is set before each paint.
    DebugGraphics.setLogStream(new PrintStream(out, true, "UTF-8"));
    edt(() -> {
      BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
      DebugGraphics g = new DebugGraphics(img.getGraphics());
      g.setDebugOptions(DebugGraphics.LOG_OPTION);
      // paint() rather than paintComponent(), so the border and children appear in the log too.
      c.paint(g);
    });
    return(out.toString("UTF-8"));
  }

  // The shapes that the log shows drawn by op in the given colour (any colour for null)
  static List<Mark> marks(String log, String op, Color colour) {
    List<Mark> marks = new ArrayList<>();
    Color c = null;
    // Groups 1 to 3 catch colour changes and groups 4 to 7 catch the op's rectangle. The last
    // colour seen is kept, so each shape is paired with the colour in force when drawn.
    Matcher m = Pattern.compile("Setting color: java.awt.Color\\[r=(\\d+),g=(\\d+),b=(\\d+)\\]|"
      +op+": java.awt.Rectangle\\[x=(-?\\d+),y=(-?\\d+),width=(\\d+),height=(\\d+)\\]").matcher(log);
    while(m.find()) {
      if(m.group(1) != null) {
        c = new Color(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
      } else if(colour == null || colour.equals(c)) {
        marks.add(new Mark(c, new Rectangle(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
          Integer.parseInt(m.group(6)), Integer.parseInt(m.group(7)))));
      }
    }
    return(marks);
  }

  // Runs action on the event thread and hands the modal dialog it opens to reply, then closes it
  static void withDialog(Runnable action, Consumer<JDialog> reply) throws Exception {
    // Carries any failure from the helper thread back to the caller.
    Throwable[] failure = new Throwable[1];
    Thread helper = new Thread(() -> {
      try {
        JDialog[] d = new JDialog[1];
        // Polls for up to 500 × 20 ms. edt() tasks still run while a modal dialog is open, because
        // the dialog pumps events. If none is found, d[0] stays null and reply's failure is
        // recorded.
        for(int i = 0; d[0] == null && i < 500; i++) {
          Thread.sleep(20);
          edt(() -> {
            for(Window w : Window.getWindows()) if(w instanceof JDialog && w.isShowing()) d[0] = (JDialog)w;
          });
        }
        edt(() -> { reply.accept(d[0]); d[0].dispose(); });
      } catch(Throwable t) {
        failure[0] = t;
      }
    });
    // Started before the action because edt(action) does not return until the modal dialog closes.
    helper.start();
    edt(action);
    helper.join();
    if(failure[0] != null) throw new AssertionError(failure[0]);
  }

  // The message of the option pane that action opens; input, if any, is typed in and accepted
  static String message(Runnable action, String input) throws Exception {
    String[] text = new String[1];
    withDialog(action, d -> {
      // Assumes the dialog's content pane holds the option pane as its first component.
      JOptionPane pane = (JOptionPane)d.getContentPane().getComponent(0);
      text[0] = (String)pane.getMessage();
      if(input != null) {
        pane.setInputValue(input);
        // Setting the value closes the dialog with the typed input as the answer.
        pane.setValue(JOptionPane.OK_OPTION);
      }
    });
    return(text[0]);
  }
}
