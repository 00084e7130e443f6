/*
 * Estimates monthly and annual solar irradiance and photovoltaic output for 801 observation
 * stations, either as an applet or, through main, inside a JFrame. Station names and coordinates
 * are loaded once from kishouP2.dat into the combo box and parallel arrays. Per-station data is
 * re-read from kishouD2.dat whenever needed, parsed by readDataSet into the shared arrays aa, rr
 * and ang, and turned into kWh by calcKWH using the capacity and loss boxes and the monthly
 * temperature losses. The listeners route changes to disp for the selected station and to dispM or
 * dispList, which loop over every record for map colours, scatter plots, the sortable list or the
 * optimal-angle chart. Those loops overwrite the shared station arrays, so after looping they
 * reach disp(0), directly or via dispAngle, to reload the selected station. The left panel paints
 * a map or scatter plot, the right a monthly or latitude-angle chart, and MyDialogAA shows a
 * tilt-by-azimuth table.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Runs as an applet, where the browser uses the no-argument constructor and calls init, or as an
 * application, where main sets appletMode to 0 and the one-argument constructor calls init itself.
 */
public class SunShine2 extends JApplet {
  static String version = "[Ver 1.6]";
  /**
   * 1 selects applet behaviour: parameters come from getParameter and files are loaded relative to
   * the code or document base. main sets it to 0 to use local file paths instead.
   */
  static int appletMode = 1;
  /**
   * param0 is the initial display index, plus 100 to start with the regional split of the scatter
   * plots shown. param1 of 1 starts with the 47-station subset, because init sets k47 to 1-param1
   * and changeNum then flips it back.
   */
  static int param0 = 0, param1 = 0;
  
  /**
   * Parent component for the message and input dialogs.
   */
  SunShine2 pf = this;
  JFrame jfr = new JFrame();   // MyDialogAA()用
  /**
   * Stays 0 until the first paint of the left panel, which loads the map image and computes the
   * first display values.
   */
  int startFlag = 0;
  
  JPanel pN = new JPanel();
  JLabel labPos = new JLabel("地点選択：",SwingConstants.RIGHT);
  JComboBox cbPos = new JComboBox();
  JCheckBox chkA = new JCheckBox("水平面日射量",true);
  JCheckBox chkD = new JCheckBox("水平面発電量",true);
  JCheckBox chkR = new JCheckBox("斜面日射量",true);
  JCheckBox chkT = new JCheckBox("斜面発電量",true);
  JLabel labKW = new JLabel("ﾊﾟﾈﾙ容量：",SwingConstants.RIGHT);
  /**
   * Parsed by calcKWH and MyDialogAA.setTable up to the "k". The box is editable, so a typed bare
   * number such as "3.5" is also accepted.
   */
  Object[] itemKW = {
    " 1 kW"," 2 kW"," 3 kW"," 4 kW"," 5 kW",
    " 6 kW"," 7 kW"," 8 kW"," 9 kW"," 10 kW"
  };
  JComboBox cbKW = new JComboBox(itemKW);
  JLabel labEfi = new JLabel("ﾊﾟﾜｺﾝ変換 ﾛｽ：",SwingConstants.RIGHT);
  Object[] itemEfi = {
    " 0 %"," 1 %"," 2 %"," 3 %"," 4 %",
    " 5 %"," 6 %"," 7 %"," 8 %"," 9 %"
  };
  JComboBox cbEfi = new JComboBox(itemEfi);
  JLabel labDir = new JLabel("その他 ﾛｽ：",SwingConstants.RIGHT);
  Object[] itemDir = {
    " 0 %"," 1 %"," 2 %"," 3 %"," 4 %",
    " 5 %"," 6 %"," 7 %"," 8 %"," 9 %"
  };
  JComboBox cbDir = new JComboBox(itemDir);
  
  JPanel pC = new JPanel();
  JPanel pC1 = new JPanel();
  JPanel pC1n = new JPanel();
  JLabel labDisp = new JLabel("表示ﾃﾞｰﾀ（801）：",SwingConstants.RIGHT);
  /**
   * The index order is relied on throughout as ixD: 0 is the station map, 1 to 4 single-value
   * maps, 5 to 9 scatter pairs, 10 the text list and 11 the optimal-angle chart.
   */
  Object[] itemD = {
    "観測地点","水平面日射量","水平面発電量",
    "斜面日射量","斜面発電量",
    "斜面日射<->水平日射","斜面発電<->水平発電","水平発電<->水平日射",
    "斜面発電<->斜面日射","斜面発電<->水平日射",
    "一覧表","年間最適傾斜角"
  };
  JComboBox cbDisp = new JComboBox(itemD);
  JLabel labRange = new JLabel("",SwingConstants.CENTER);
  JPanel pC1m = new JPanel();
  JTextField tf = new JTextField();
  JTextArea ta = new JTextArea(10,20);
  JScrollPane sPane = new JScrollPane(ta);
  
  JPanel pC2 = new JPanel();
  JPanel pC2n = new JPanel();
  JButton btnBP = new JButton("基準地点設定");
  JLabel labBPv = new JLabel("",SwingConstants.CENTER);
  JButton btnAA = new JButton("任意角発電概算");
  JPanel pC2m = new JPanel();
  /**
   * dx, dy, x0 and y0 are set only in pC2m's paint as a tenth of that panel, yet the left-panel
   * drawing and hit tests reuse them together with w1 and h1.
   */
  int w1,h1,w2,h2,x0,y0,dx,dy,xpos,ypos;
  
  JPanel pS = new JPanel();
  /**
   * Each bottom row has 17 cells: three heading cells, twelve months at indices 3 to 14, the
   * annual total at 15 and the monthly average at 16.
   */
  JLabel labM[] = new JLabel[17];
  JLabel labC[] = new JLabel[17];
  JLabel labA[] = new JLabel[17];
  JLabel labD[] = new JLabel[17];
  JLabel labR[] = new JLabel[17];
  JLabel labT[] = new JLabel[17];
  int MD[] = {31,28,31,30,31,30,31,31,30,31,30,31};
  /**
   * Monthly temperature loss in percent, applied by calcKWH and shown in the second bottom row.
   */
  int te[] = {10,10,15,15,15,20,20,20,15,15,15,10};
  int unit = 0;
  String unitS[] = {"kWh/m2/日","MJ/m2/日"};
  /**
   * Factor from kWh/m2/day to the unit in unitS[unit]. Irradiance is always stored in kWh/m2/day
   * and multiplied only for display, since 1 kWh equals 3.6 MJ.
   */
  double uf[] = {1,3.6};
  
  int NP = 801;
  /**
   * recNo[k] is the 1-based line of station k in kishouD2.dat, and irecNo[line-1] maps back to the
   * station index, so reading the file in order and indexing with irecNo[m] stores each line under
   * its station.
   */
  int recNo[] = new int[NP];
  int irecNo[] = new int[NP];
  int posNo[] = new int[NP];
  String nam[] = new String[NP];
  /**
   * Per-station columns: 0 posNo, 1 annual mean daily horizontal irradiance, 2 annual horizontal
   * kWh, 3 annual mean tilted irradiance, 4 annual tilted kWh, 5 optimal tilt angle.
   */
  double dat[][] = new double[NP][6];
  /**
   * pane is 1 while the list header and text area are installed in the left panel. ksort is the
   * sorted column, ksortup is 1 or -1 for the reading direction, and kidx holds the display order
   * of station indices.
   */
  int pane = 0, ksort = 0, ksortup = 1, kidx[] = new int[NP];
  Font font;
  BufferedReader br;
  
  double a, dt, t, t1, f;
  double vx,  vy,  vz;
  double vx0, vy0, vz0;
  double vx1, vy1, vz1;
  double vx2, vy2, vz2;
  
  double lat, lon, hei,  kW;
  int ixD, ixP;
  String nnam = "";
  /**
   * For the station last parsed: aa and rr are monthly mean daily irradiance (horizontal, tilted)
   * with the day-weighted annual mean at [13]; dd and tt are monthly kWh with the annual sum at
   * [12] and the monthly mean at [13]. ang is the optimal tilt angle.
   */
  double ang = 0, aa[] = new double[14], dd[] = new double[14], rr[] = new double[14], tt[] = new double[14];
  double aa1[] = new double[12], rr1[] = new double[12];
  /**
   * Flags set to 1 for months the user overwrote in changeData, which gives those cells a blue
   * border. disp(0) clears them.
   */
  int iaa[] = new int[12], irr[] = new int[12];
  /**
   * Index of the reference station, or -1 when none is set. While one is set, its snapshot in
   * aa0..tt0 is drawn dashed beside the current station.
   */
  int bpNo = -1;
  double ang0 = 0, aa0[] = new double[14], dd0[] = new double[14], rr0[] = new double[14], tt0[] = new double[14];
  /**
   * Series colours in the order horizontal irradiance, horizontal kWh, tilted irradiance, tilted
   * kWh. The same order is used as iA and iB in paintC1G.
   */
  Color cc[] = {new Color(0xff8000),Color.GREEN,Color.BLUE,Color.RED};
  /**
   * Five map colour bands from the highest values (red) down to the lowest (blue), picked as
   * ccD[4-i] in paintC1.
   */
  Color ccD[] = {Color.RED,Color.YELLOW,Color.GREEN,Color.CYAN,Color.BLUE};
  Color colB1 = new Color(0xffccff), colB2 = new Color(0xccffcc);
  /**
   * Lat and Lon are in decimal degrees from setPos. Val and Val2 hold, per station index, the x
   * and y values of the current display mode as filled by dispM.
   */
  double Lat[] = new double[NP], Lon[] = new double[NP], Hei[] = new double[NP], Val[] = new double[NP], Val2[] = new double[NP];
  double vmax,vmin,vmax2,vmin2;
  int xmin,xmax,ymin,ymax;
  /**
   * ixPD is the station picked by clicking a scatter plot, or -1. optF toggles the "A" option: a
   * shrunk, shifted map, or regression lines on scatter plots.
   */
  int ixPD = -1, optF = 0;
  int[] corn = new int[5];
  /**
   * Correlation results per group: index 0 for all stations and 1 to 4 for the station index
   * ranges bounded by k3n.
   */
  double[] corr = new double[5],cora = new double[5],corb = new double[5];
  /**
   * ken[k] is 1 for stations whose name starts a new three-character prefix, and these form the
   * subset used while k47 is 1. k3n holds group boundaries in station index order. Setting k3n[0]
   * to NP hides the split, and k3n0 keeps the real first boundary.
   */
  int ken[] = new int[NP], k47 = 0, k47n[] = {NP,47}, k3n[] = {155,642,783,NP}, k3n0 = k3n[0];
  double r = 6370;
  /**
   * lon1..lon2 and lat1..lat2 are the degree ranges mapped onto the map image, and ddeg is the
   * margin accepted around them. w0 and h0 are the drawn image size, shifted by dw, and pgw and
   * pgh are the image's own pixel size.
   */
  int mapN = 0,lon1 = 130,lon2 = 145,lat1 = 30,lat2 = 45,ddeg = 5,w,h,rs,w0,h0,dw = 0,dh = 0,pgw,pgh;
  Image img = null,imgJ = null;
  int zm = 100,zmx,zmy,zmLon = 133,zmLat = 34;
  /**
   * Pixel positions in the map image: m1 is (lon1, lat1) at the bottom left, m2 is (lon2, lat1),
   * m3 is (lon2, lat2) and m4 is (lon1, lat2). The top edge is narrower than the bottom, so
   * conversions interpolate along the slanted sides.
   */
  int m1x = 46,m1y = 469,m2x = 422,m2y = 469,m3x = 383,m3y = 28,m4x = 59,m4y = 28;
  /**
   * tc and fc are the longitude and latitude, in radians, of the last clicked map point. sc holds
   * its pixel position.
   */
  double tc, fc,     qc[] = new double[3];
  int sc[] = new int[2];
  
  double alpha0 = 23.433333333333334,longitude0 = 135;
  int nightMode = 0;
  DecimalFormat df0 = new DecimalFormat("0.0");
  DecimalFormat df1 = new DecimalFormat("0.00");
  Border border1 = BorderFactory.createLineBorder(Color.GREEN,1);
  Border border2 = BorderFactory.createLineBorder(Color.ORANGE,1);
 
//---------------------------------------------------------
// アプリケーションで実行する場合
//
  public static void main(String[] args) {
    appletMode = 0;
    if(args.length > 0) {
      param0 = Integer.parseInt(args[0]); if(args.length > 1) param1 = Integer.parseInt(args[1]);
    }
    JFrame frame = new JFrame("SunShine2: 太陽光発電システムの発電量予測（1961-1990 平均日射量に基づく） "+ version);
    // The constructor calls init itself, since no applet container will.
    frame.getContentPane().add(new SunShine2("Win"));
    frame.setSize(750,620);
    frame.setVisible(true);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
  
//---------------------------------------------------------
// アプリケーションで実行する場合
//
  public SunShine2(String app) { init(); }
  
//---------------------------------------------------------
// アプレットで実行する場合
//
  public SunShine2() {}
  public void init() {
    if(appletMode == 1) {
      // Applet parameters param0 and param1 must be present and numeric.
      param0 = Integer.parseInt(getParameter("param0"));
      param1 = Integer.parseInt(getParameter("param1"));
    }
    if(param0 < 100) {
      // Below 100 the regional split starts hidden. Otherwise the hundreds are removed and the
      // split stays visible.
      k3n[0] = NP;
    } else {
      param0 %= 100;
    }
    //-------------------------------------------------------------------
    Container contentPane = getContentPane(); // *** components **********
    contentPane.setLayout(new BorderLayout());
    //-------------------------------------------------------------------
    pN.setLayout(new GridLayout(2,6));
    pN.add(labPos); labPos.setOpaque(true); labPos.setBackground(colB1);
    // Station loading runs before any listener is attached, so the item events from addItem do not
    // reach itemHandler.
    pN.add(cbPos); setPos();
    cbPos.setMaximumRowCount(30);
    cbPos.setBackground(colB1);
    pN.add(labEfi); labEfi.setOpaque(true); labEfi.setBackground(colB2);
    pN.add(cbEfi);
    // Editable, so any typed text reaches the parsers in calcKWH and MyDialogAA.setTable.
    cbEfi.setEditable(true);
    cbEfi.setMaximumRowCount(10);
    
    pN.add(chkA); chkA.setBackground(colB1);
    pN.add(chkD); chkD.setBackground(colB1);

    pN.add(labKW); labKW.setOpaque(true); labKW.setBackground(colB2);
    pN.add(cbKW);
    cbKW.setEditable(true);
    cbKW.setMaximumRowCount(10);
    pN.add(labDir); labDir.setOpaque(true); labDir.setBackground(colB2);
    pN.add(cbDir);
    cbDir.setEditable(true);
    cbDir.setMaximumRowCount(10);
    
    pN.add(chkR); chkR.setBackground(colB1);
    pN.add(chkT); chkT.setBackground(colB1);
    contentPane.add(pN,BorderLayout.NORTH);
    //-------------------------------------------------------------------
    pC.setLayout(new GridLayout(1,2));
    pC1.setLayout(new BorderLayout());
    pC1n.setBackground(Color.WHITE);
    pC1n.setLayout(new GridLayout(1,3));
    pC1n.add(labDisp); labDisp.setOpaque(true);
    pC1n.add(cbDisp);
    cbDisp.setMaximumRowCount(12);
    
    pC1n.add(labRange);
    pC1.add(pC1n,BorderLayout.NORTH);
    // Records the panel size before paintC1, which sets w and h from it for the coordinate
    // conversions.
    pC1m = new JPanel(){
      public void paint(Graphics g) {
        super.paint(g);
        w1 = getWidth(); h1 = getHeight();
        paintC1(g);
      }
    };
    pC1.add(pC1m);
    pC.add(pC1);
    pC2.setLayout(new BorderLayout());
    pC2n.setBackground(Color.WHITE);
    pC2n.setLayout(new GridLayout(1,3));
    pC2n.add(btnBP);
    pC2n.add(labBPv);
    pC2n.add(btnAA);
    pC2.add(pC2n,BorderLayout.NORTH);
    // Margins are a tenth of the panel, e.g. 400x300 gives dx=40, dy=30 and an origin at (40,
    // 270). Modes up to 10 draw the monthly chart, and 11 draws the latitude-angle chart.
    pC2m = new JPanel(){
      public void paint(Graphics g) {
        super.paint(g);
        w2 = getWidth(); h2 = getHeight();
        dx = w2/10; dy = h2/10;
        x0 = dx; y0 = h2 - dy;
        if(ixD < 11) paintC2(g);
        else         paintC2Angle(g);
      }
    };
    pC2.add(pC2m);
    pC.add(pC2);
    contentPane.add(pC);
    //-------------------------------------------------------------------
    pS.setBackground(Color.WHITE);
    // Six rows of 17 cells: months, temperature loss, then one row each for horizontal irradiance,
    // horizontal kWh, tilted irradiance and tilted kWh.
    pS.setLayout(new GridLayout(6,17));
    
    labM[0] = new JLabel("",SwingConstants.RIGHT);  // 月 *** //
    labM[1] = new JLabel("",SwingConstants.LEFT);
    labM[2] = new JLabel("月",SwingConstants.CENTER); setBF1(labM[2],Color.BLACK);
    for(int i = 0; i < 12; i++) {
      labM[i+3] = new JLabel((i+1)+"月",SwingConstants.CENTER); setBF1(labM[i+3],Color.BLACK);
    }
    labM[15] = new JLabel("年間",SwingConstants.CENTER); setBF1(labM[15],Color.BLACK);
    labM[16] = new JLabel("平均",SwingConstants.CENTER); setBF1(labM[16],Color.BLACK);
    
    labC[0]  = new JLabel("面",SwingConstants.CENTER); // 面 *** //
    labC[1]  = new JLabel("温度ﾛｽ");
    labC[2]  = new JLabel("（ % ）");
    for(int i=0;i<3;i++) {
      labC[i].setForeground(Color.GRAY); setBF1(labC[i],Color.GRAY);
    }
    for(int i=0;i<12;i++) {
      labC[i+3] = new JLabel(te[i]+"% ",SwingConstants.RIGHT); setBF1(labC[i+3],Color.GRAY);
    }
    labC[15] = new JLabel("",SwingConstants.CENTER); setBF1(labC[15],Color.GRAY);
    labC[16] = new JLabel("",SwingConstants.CENTER); setBF1(labC[16],Color.GRAY);
    
    labA[0]  = new JLabel("水平",SwingConstants.CENTER); // 水平 *** //
    setBF1(labA[0],cc[0]);
    labA[1]  = new JLabel("日射",SwingConstants.CENTER);
    setBF1(labA[1],cc[0]);
    labA[2]  = new JLabel("kWh/m2",SwingConstants.CENTER);
    setBF1(labA[2],cc[0]);
    for(int i=0;i<14;i++) {
      labA[i+3] = new JLabel("",SwingConstants.RIGHT); setBF1(labA[i+3],cc[0]);
    }
    labD[0]  = new JLabel("",SwingConstants.CENTER);
    setBF1(labD[0],cc[1]);
    labD[1]  = new JLabel("発電",SwingConstants.CENTER);
    setBF1(labD[1],cc[1]);
    labD[2]  = new JLabel("kWh",SwingConstants.CENTER);
    setBF1(labD[2],cc[1]);
    for(int i=0;i<14;i++) {
      labD[i+3] = new JLabel("",SwingConstants.RIGHT); setBF1(labD[i+3],cc[1]);
    }
    labR[0]  = new JLabel("斜面",SwingConstants.CENTER); // 斜面 *** //
    setBF1(labR[0],cc[2]);
    labR[1]  = new JLabel("日射",SwingConstants.CENTER);
    setBF1(labR[1],cc[2]);
    labR[2]  = new JLabel("kWh/m2",SwingConstants.CENTER);
    setBF1(labR[2],cc[2]);
    for(int i=0;i<14;i++) {
      labR[i+3] = new JLabel("",SwingConstants.RIGHT); setBF1(labR[i+3],cc[2]);
    }
    labT[0]  = new JLabel("",SwingConstants.CENTER);
    setBF1(labT[0],cc[3]);
    labT[1]  = new JLabel("発電",SwingConstants.CENTER);
    setBF1(labT[1],cc[3]);
    labT[2]  = new JLabel("kWh",SwingConstants.CENTER);
    setBF1(labT[2],cc[3]);
    for(int i=0;i<14;i++) {
      labT[i+3] = new JLabel("",SwingConstants.RIGHT); setBF1(labT[i+3],cc[3]);
    }
    for(int i=0;i<17;i++) pS.add(labM[i]);
    for(int i=0;i<17;i++) pS.add(labC[i]);
    for(int i=0;i<17;i++) pS.add(labA[i]);
    for(int i=0;i<17;i++) pS.add(labD[i]);
    for(int i=0;i<17;i++) pS.add(labR[i]);
    for(int i=0;i<17;i++) pS.add(labT[i]);
    contentPane.add(pS,BorderLayout.SOUTH);
    
    //-----------------------------------------------------------------
    // *** イベントリスナー ***
    //-----------------------------------------------------------------
    ActionListener actionHandler = new ActionListener() {
      // Checkboxes only change which curves are drawn, so disp(1) recalculates without re-reading
      // the file. The dialog is modal and blocks here until closed, so its branch returns without
      // a repaint.
      public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if(obj == chkA) disp(1);
        if(obj == chkD) disp(1);
        if(obj == chkR) disp(1);
        if(obj == chkT) disp(1);
        if(obj == btnBP) dispBP();
        if(obj == btnAA) {
          String s0 = (String)cbPos.getSelectedItem();
          int i1 = s0.indexOf(" ");
          // Passes the combo text after its first space as the station name in the dialog title.
          new MyDialogAA(s0.substring(i1+1));
          return;
        }
        repaint();
      }
    };
    chkA.addActionListener(actionHandler);
    chkD.addActionListener(actionHandler);
    chkR.addActionListener(actionHandler);
    chkT.addActionListener(actionHandler);
    btnBP.addActionListener(actionHandler);
    btnAA.addActionListener(actionHandler);
    
    //********** itemStateChanged **********
    ItemListener itemHandler = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // A selection change fires both DESELECTED and SELECTED; only the latter is handled, so
        // each change is processed once.
        if(e.getStateChange() == ItemEvent.DESELECTED) return;
        Object obj = e.getSource();
        if(obj == cbPos) {
          // A new station is re-read with disp(0), which also drops any hand-edited months.
          disp(0);
          repaint();
          return;
        }
        if(obj == cbKW)  disp(1);
        if(obj == cbEfi) disp(1);
        if(obj == cbDir) disp(1);
        // Capacity, loss or mode changes re-enable controls and rebuild the chosen view. dispM and
        // dispList re-read all NP records.
        ixD = cbDisp.getSelectedIndex();
        dispAngle(0);
        if(ixD < 10) dispM();
        else         dispList(0);
        repaint();
      }
    };
    cbPos.addItemListener(itemHandler);
    cbKW.addItemListener(itemHandler);
    cbEfi.addItemListener(itemHandler);
    cbDir.addItemListener(itemHandler);
    cbDisp.addItemListener(itemHandler);
    //-----------------------------------------------------------------
    // *** マウスリスナー ***
    //-----------------------------------------------------------------
    labDisp.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        changeNum();
      }
    });
    // Clicking either unit heading switches kWh/m2/day and MJ/m2/day for both irradiance rows.
    labA[2].addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        changeUnit();
      }
    });
    labR[2].addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        changeUnit();
      }
    });
    // Only the twelve month cells of the irradiance rows can be edited, via right-click in
    // changeData.
    for(int i = 3; i < 15; i++) {
      labA[i].addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          changeData(e);
        }
      });
      labR[i].addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          changeData(e);
        }
      });
    }    
    // Presses pick stations or toggle options (mode 1). Moves only update the coordinate readout
    // (mode 0).
    pC1m.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        mouseP(e,1);
      } 
    });
    pC1m.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        mouseP(e,0);
      }
    });
    pC2m.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        mouseP(e,2);
      } 
    });
    // A header click chooses the sort column from the x position, and dispList(1) redraws the list
    // from the cached dat values without re-reading.
    tf.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        sortData(e.getX());
        dispList(1);
      } 
    });
    ta.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        selectPos(e);
      } 
    });
    
    pN.setBorder(border2);
    pC.setBorder(border2);
    pC1.setBorder(border2);
    pC1n.setBorder(border2);
    pC2.setBorder(border2);
    pC2n.setBorder(border2);
    pS.setBorder(border2);
    
    // Each of these selections fires itemHandler now that it is attached, so the display is built
    // here. A selection equal to the current index fires no event.
    cbPos.setSelectedIndex(585);
    cbKW.setSelectedIndex(2);
    cbEfi.setSelectedIndex(6);
    cbDir.setSelectedIndex(5);
    cbDisp.setSelectedIndex(param0);
    // Set to the opposite of param1 because changeNum flips it back.
    k47 = 1 - param1;
    changeNum();
    repaint();
  }

//**************************************************
// calcCor() : 相関係数、回帰直線の係数算出
//**************************************************
  public void calcCor(int np0, double xx0[], double yy0[], int m0,
    int ncc[], double rcc[], double acc[], double bcc[]) {
    // m0=0:全データ(np0まで),m0=1:k3n[0]まで,m0>=2:k3n[m0-2]～k3n[m0-1]
    double xi, yi, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0, dxx = 0, dyy = 0, dxy = 0;
    // Sums and means run only over stations in the range chosen by m0 and, while k47 is 1, only
    // over stations with ken set.
    int nn = 0;
    int k0,k1;
    if(m0 == 0) {
      k0 = 0; k1 = np0;
    } else if(m0 == 1) {
      k0 = 0; k1 = k3n[m0-1];
    } else {
      k0 = k3n[m0-2]; k1 = k3n[m0-1];
    }
    //---------- 合計算出
    for(int k = k0; k < k1; k++) {
      if((k47 != 1) || (ken[k] != 0)) {
        nn++;
        xi = xx0[k]; yi = yy0[k];
        sx += xi; sy += yi; sxx += xi*xi; syy += yi*yi; sxy += xi*yi;
      }
    }
    // With no stations selected, nn is 0 and these results become NaN. drawCor skips groups with
    // nn of 1 or less.
    double xm = sx/nn, ym = sy/nn;
    //---------- 偏差平方和、偏差積和算出
    for(int k = k0; k < k1; k++) {
      if((k47 != 1) || (ken[k] != 0)) {
        xi = xx0[k]; yi = yy0[k];
        dxx += (xi-xm)*(xi-xm); dyy += (yi-ym)*(yi-ym); dxy += (xi-xm)*(yi-ym);
      }
    }
    // Pearson r from the deviation sums, plus the least-squares slope and intercept. For
    // (1,2),(2,4),(3,6): nn=3, sx=6, sy=12, sxx=14, sxy=28, so a=(84-72)/(42-36)=2,
    // b=(168-168)/6=0 and r=1.
    ncc[m0] = nn; rcc[m0] = dxy/Math.sqrt(dxx)/Math.sqrt(dyy);
    acc[m0] = (nn*sxy-sx*sy)/(nn*sxx-sx*sx);
    bcc[m0] = (sxx*sy-sxy*sx)/(nn*sxx-sx*sx);
  }
  
//**************************************************************************
// calcKWH() : kWh計算
//**************************************************************************
  public void calcKWH(int mm, double aa0[], double dd0[], double rr0[], double tt0[]) {
    // Tracks which box is being parsed so the handler below can reset exactly that box.
    JComboBox cb = cbKW; // the box being parsed
    try {
      String s0 = (String)cbKW.getSelectedItem();
      // Reads the number before "k", or the whole text when there is none, so both " 3 kW" and "3"
      // give 3.
      int i = s0.indexOf("k");
      if(i < 0) i = s0.length();
      kW = Double.parseDouble(s0.substring(0,i).trim());
      cb = cbEfi;
      String s1 = (String)cbEfi.getSelectedItem();
      i = s1.indexOf("%");
      if(i < 0) i = s1.length();
      double efi = Double.parseDouble(s1.substring(0,i).trim());
      cb = cbDir;
      String s2 = (String)cbDir.getSelectedItem();
      i = s2.indexOf("%");
      if(i < 0) i = s2.length();
      double td = Double.parseDouble(s2.substring(0,i).trim());
      tt0[12] = 0; dd0[12] = 0;
      for(i = 0; i < 12; i++) {
        // Monthly kWh is daily irradiance times days times kW times the three losses. For example
        // 3.0 kWh/m2/day in January with 3 kW and 10%, 6% and 5% losses gives 3*31*3*0.9*0.94*0.95
        // = 224.2 kWh. The 100. avoids integer division of te.
        dd0[i] = aa0[i]*MD[i]*kW*(1-te[i]/100.)*(1-efi/100)*(1-td/100); 
        tt0[i] = rr0[i]*MD[i]*kW*(1-te[i]/100.)*(1-efi/100)*(1-td/100);
        dd0[12] += dd0[i];
        tt0[12] += tt0[i];
      }
      // mm 0 is the selected station and also fills the annual and average labels. mm 1, the
      // reference station, only fills the arrays.
      if(mm == 0) {
        labD[15].setText(""+(int)(dd0[12]+.5)+" ");
        labT[15].setText(""+(int)(tt0[12]+.5)+" ");
        dd0[13] = dd0[12]/12;
        tt0[13] = tt0[12]/12;
        labD[16].setText(""+(int)(dd0[13]+.5)+" ");
        labT[16].setText(""+(int)(tt0[13]+.5)+" ");
      }
    } catch (Exception e) {
      e.printStackTrace(); // 例外をSystem.err（コンソール表示）に表示
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(pf,"入力データが不正です","メッセージ",JOptionPane.PLAIN_MESSAGE);
      // The bad box goes back to its start value, whose item event recalculates every display, so
      // the per-station loops that follow see a valid value and show no further message.
      cb.setSelectedIndex(cb == cbKW ? 2 : (cb == cbEfi ? 6 : 5));
    }
  }

//*********************************************************
// changeData() : 日射量データ変更
//*********************************************************
  public void changeData(MouseEvent e) {
    // Editing is allowed only in station-map mode. In that mode dispM returns before reloading, so
    // the edited values survive the refresh below.
    if(ixD != 0) {
      JOptionPane.showMessageDialog(pf,"表示ﾃﾞｰﾀ「観測地点」のみ有効","メッセージ",JOptionPane.PLAIN_MESSAGE);
      return;
    }
    // Button 3 is the right mouse button.
    if(e.getButton() != 3) return; // 右クリックの場合のみ
    JLabel lab0 = null;
    int mm = 0, mm1 = 1;
    int i;
    // クリックした月と面を求める
    CmpM:for(i = 3; i < 15; i++) {
      if(e.getSource() == labA[i]) { lab0 = labA[i]; mm = 0; break CmpM; }
      if(e.getSource() == labR[i]) { lab0 = labR[i]; mm = 2; break CmpM; }
    }
    String s0 = "";
    if(mm == 0) s0 = "水平面";
    if(mm == 2) s0 = "斜面";
    String s1 = s0+"の "+(i-2)+"月の日射量は？\n（ -1： 水平/斜面すべて 本来の値に戻す ）";
    setBF2(lab0);
    // The current cell text is offered as the default answer.
    String mStr = JOptionPane.showInputDialog(pf,s1,lab0.getText());
    if(mStr == null || mStr.equals("")) {
      disp(1); return;
    }
    // A trailing comma lets the loop below take every value, including the last, from between
    // commas. Comma-separated values fill the clicked month and the following ones up to December:
    // "4.1,4.5" on March sets March and April.
    mStr += ",";
    int i1 = -1, i2;
    for(; i < 15; i++) {
      double dd4;
      i2 = mStr.indexOf(",",i1+1);
      if(i2 < 0) break;
      try {
        dd4 = Double.parseDouble(mStr.substring(i1+1,i2));
      } catch(Exception ze) {
        break;
      }
      i1 = i2;
      // A negative value stops the loop and makes disp(0) re-read the original data for all months
      // of both rows. An unparseable value just stops, keeping earlier values.
      if(dd4 < 0) { mm1 = 0; break; }
      // Stored in kWh/m2/day: entering 14.4 while MJ is shown stores 4.0.
      dd4 /= uf[unit];
      if(mm == 0) {
        aa[i-3] = dd4; aa1[i-3] = dd4; iaa[i-3] = 1;
      } else {
        rr[i-3] = dd4; rr1[i-3] = dd4; irr[i-3] = 1;
      }
    }
    disp(mm1);
    if(cbDisp.getSelectedIndex() < 10) dispM(); else dispList(0);
  }

//************************************************
// changeNum() : データ（801）と（47）の切り替え
//************************************************
  public void changeNum() {
    // The subset also limits the correlations, map points, list rows and click targets, so every
    // view is rebuilt.
    k47 = 1-k47;
    labDisp.setText("表示ﾃﾞｰﾀ（"+k47n[k47]+"）：");
    if(ixD < 10) dispM();
    else         dispList(0);
    repaint();
  }

//************************************************
// changeUnit() : 日射量単位の切り替え
//************************************************
  public void changeUnit() {
    unit = 1-unit;
    labA[2].setText(unitS[unit]);
    labR[2].setText(unitS[unit]);
    // disp(1) refreshes the label values in the new unit. List mode redraws from the cached dat
    // values, as the factor is applied only while formatting.
    disp(1);
    if(ixD < 10) dispM();
    else         dispList(1);
    repaint();
  }

//**************************************************************************
// disp() : データ表示
//**************************************************************************
  public void disp(int mm) {
    ixP = cbPos.getSelectedIndex();
    ixD = cbDisp.getSelectedIndex();
    // mm 0 re-reads the station and copies the values into aa1 and rr1 with the edit flags
    // cleared. Any other mm keeps the current arrays and only recomputes kWh.
    if(mm == 0) {
      readData(ixP);
      for(int m = 0; m < 12; m++) {
        aa1[m] = aa[m];
        iaa[m] = 0;
        rr1[m] = rr[m];
        irr[m] = 0;
      }
    }
    calcKWH(0, aa, dd, rr, tt);
    // The reference station is recomputed with the current capacity and losses, so its dashed
    // curves follow changes to those boxes.
    if(bpNo >= 0) calcKWH(1, aa0, dd0, rr0, tt0);
    
    for(int m = 0; m < 14; m++) {
      labA[m+3].setText(""+df1.format(aa[m]*uf[unit])+" ");
      labD[m+3].setText(""+(int)(dd[m]+.5)+" ");
      labR[m+3].setText(""+df1.format(rr[m]*uf[unit])+" ");
      labT[m+3].setText(""+(int)(tt[m]+.5)+" ");
      // Borders are rebuilt on every call, which also clears the red selection border set in
      // changeData.
      if(m <= 11) {
        if(iaa[m] == 0) setBF1(labA[m+3],cc[0]);
        else            setBF3(labA[m+3]);
        if(irr[m] == 0) setBF1(labR[m+3],cc[2]);
        else            setBF3(labR[m+3]);
      }
    }
    // Shows the part of the name after "/", split as its first two characters plus the rest over
    // two cells.
    int i1 = nam[ixP].indexOf("/");
    nnam = nam[ixP].substring(i1+1);
    if(nnam.length() < 3) {
      labM[0].setText(nnam);
      labM[1].setText("");
    } else {
      labM[0].setText(nnam.substring(0,2));
      labM[1].setText(nnam.substring(2));
    }
    // Irradiance has no annual total (index 12 is 0), so the annual cells of those rows are
    // blanked after the loop.
    labA[15].setText("");
    labR[15].setText("");
    labT[0].setText(df0.format(ang)+"°"); 
    setToolTipText();
  }

//*********************************************
// dispAngle() : 最適傾斜角表示の前後処理
//*********************************************
  public void dispAngle(int mode) {
    // Mode 0 leaves the angle view: it re-enables the controls and does nothing else.
    if(mode == 0) {
      chkA.setEnabled(true);
      chkD.setEnabled(true);
      chkR.setEnabled(true);
      chkT.setEnabled(true);
      btnBP.setEnabled(true);
      btnAA.setEnabled(true);
      labBPv.setEnabled(true);
      return;
    }
    chkA.setEnabled(false);
    chkD.setEnabled(false);
    chkR.setEnabled(false);
    chkT.setEnabled(false);
    btnBP.setEnabled(false);
    btnAA.setEnabled(false);
    labBPv.setEnabled(false);
    readDataOpen();
    // Stores every station's optimal angle in dat[][5], which dispM then reads as the mapped value
    // for mode 11.
    for (int m = 0; m < NP; m++) {
      int nn = irecNo[m];
      readDataSet(readDataRead());
      dat[nn][5] = ang;
    }
    readDataClose();
    dispM();
  }

//**************************************************************************
// dispBP() : 基準地点設定、解除
//**************************************************************************
  public void dispBP() {
    // Sets the current station as reference, or clears it. Either way the current arrays are
    // copied into the reference snapshot.
    if(bpNo < 0) {
      bpNo = cbPos.getSelectedIndex();
      labBPv.setText((String)cbPos.getSelectedItem());
      btnBP.setText("基準地点解除");
    } else {
      bpNo = -1;
      labBPv.setText("");
      btnBP.setText("基準地点設定");
    }
    for(int k = 0; k < 14; k++) {
      ang0 = ang; aa0[k] = aa[k]; dd0[k] = dd[k]; rr0[k] = rr[k]; tt0[k] = tt[k];
    }
  }

//**************************************************************************
// dispList() : リスト表示
//**************************************************************************
  public void dispList(int mm) {
    double k0 = uf[unit];
    // Mode 11 is shown as the angle map rather than as a list.
    if(ixD == 11) {
      dispAngle(1);
      return;
    }
    // mm 0 rebuilds the cached table and resets the order to file order (ksort 0, kidx identity).
    // Other values of mm redraw from the cache in the current sort order.
    if(mm == 0) {
      // The header and text area are added only once while pane is 0. dispM removes them and
      // resets pane when leaving the list.
      if(pane == 0) {
        //---------- ヘッダー
        pC1m.setLayout(new BorderLayout());
        font = new Font("Monospaced",Font.PLAIN,12);
        tf.setFont(font);
        tf.setText("No. recNo 地点名　　　 水平日射 発電  斜面日射 発電 角度");
        pC1m.add(tf,BorderLayout.NORTH);
        //---------- リスト
        ta.setFont(font);
        ta.setBackground(new Color(0xffffcc));
        pC1m.add(sPane);
        labRange.setText("都道府県別");
        //--------------------------------------
      }
      pane = 1; ksort = 0; ksortup = 1;
      readDataOpen();
      for (int m = 0; m < NP; m++) {
        int nn = irecNo[m];
        kidx[nn] = nn;
        readDataSet(readDataRead());
        // Each record's kWh uses the current capacity and loss settings.
        calcKWH(0, aa, dd, rr, tt);
        dat[nn][0] = posNo[nn];
        dat[nn][1] = aa[13];
        dat[nn][2] = dd[12];
        dat[nn][3] = rr[13];
        dat[nn][4] = tt[12];
        dat[nn][5] = ang;
      }
      readDataClose();
    }
    int i = 0; ta.setText("");
    for(int k = 0; k < NP; k++) {
      int ix = kidx[k];
      // A negative ksortup reads kidx from the end, reversing the order.
      if(ksortup < 0) ix = kidx[NP-k-1];
      // Rows are numbered after filtering, so with the 47-station subset the numbering runs 1 to
      // 47.
      if((k47 != 1) || (ken[ix] != 0)) {
        i++; ta.append(toStr(""+i,3));
        ta.append(toStr(""+(int)dat[ix][0],6)+" ");
        ta.append(toStrT(nam[ix],16));
        ta.append(toStr(df1.format(dat[ix][1]*k0),5));
        ta.append(toStr(""+(int)(dat[ix][2]+.5),5));
        ta.append(toStr(df1.format(dat[ix][3]*k0),10));
        ta.append(toStr(""+(int)(dat[ix][4]+.5),5));
        ta.append(toStr(df0.format(dat[ix][5]),5)+"\n");
      }
    }
    ta.setCaretPosition(0);
    // The loop above overwrote the shared station arrays, so the selected station is reloaded.
    disp(0);
  } 

//*********************************************
// dispM() : 日射量、発電量等の図示
//*********************************************
  public void dispM() {
    int minI = 0,maxI = 0,minI2 = 0,maxI2 = 0;
    // Extremes start at 1e10 and 0, so values are expected to be non-negative.
    vmin2 = 1e10; vmin = 1e10; vmax2 = 0; vmax = 0;
    double k0 = uf[unit];
    
    //----- ixDは表示モード番号（dat[][]番号ではない） ----------------
    ixD = cbDisp.getSelectedIndex();
    labRange.setText("");
    labRange.setToolTipText("");
    ixPD = -1;
    // Leaving the list view removes its components so the panel paints the map or plot again.
    if(pane == 1) {
      pC1m.remove(tf); pC1m.remove(sPane); pane = 0;
    }
    // The station map needs no values, and the early return leaves the station arrays, including
    // any hand edits, untouched.
    if(ixD == 0) {
      labRange.setText("1 ～ "+k47n[k47]);
      return;
    }
    readDataOpen();
    for (int m = 0; m < NP; m++) {
      int nn = irecNo[m];
      readDataSet(readDataRead());
      // Stations outside the 47 subset keep whatever Val they had before. Every later use filters
      // them with the same test.
      if((k47 == 1) && (ken[nn] == 0)) continue;
      calcKWH(0, aa, dd, rr, tt);
      //----- 主表示モード番号
      if(ixD == 1) Val[nn] = aa[13]*k0;
      if(ixD == 2) Val[nn] = dd[12];
      if(ixD == 3) Val[nn] = rr[13]*k0;
      if(ixD == 4) Val[nn] = tt[12];
      if(ixD == 5) Val[nn] = aa[13]*k0;
      if(ixD == 6) Val[nn] = dd[12];
      if(ixD == 7) Val[nn] = aa[13]*k0;
      if(ixD == 8) Val[nn] = rr[13]*k0;
      if(ixD == 9) Val[nn] = aa[13]*k0;
      // Mode 11 reads the angles cached by dispAngle.
      if(ixD == 11) Val[nn] = dat[nn][5];
      if(Val[nn] < vmin) { vmin = Val[nn]; minI = nn; }
      if(Val[nn] > vmax) { vmax = Val[nn]; maxI = nn; }
      //----- 主表示モード＋次（あるいは前）モード番号（相関データを求める）
      if(ixD >= 5 && ixD <= 9) {
        if(ixD == 5) Val2[nn] = rr[13]*k0;
        if(ixD == 6) Val2[nn] = tt[12];
        if(ixD == 7) Val2[nn] = dd[12];
        if(ixD == 8) Val2[nn] = tt[12];
        if(ixD == 9) Val2[nn] = tt[12];
        if(Val2[nn] < vmin2) { vmin2 = Val2[nn]; minI2 = nn; }
        if(Val2[nn] > vmax2) { vmax2 = Val2[nn]; maxI2 = nn; }
      }
    }
    readDataClose();
    if(ixD < 5 || ixD == 11) {
      // ---------------- 範囲表示
      if(ixD%2 == 1)   labRange.setText(df1.format(vmin)+" ～ "+df1.format(vmax));
      else           labRange.setText((int)vmin+" ～ "+(int)vmax);
      if(ixD == 11) {
        // Fixes the angle colour scale at 0 to 50 degrees after the true range has been shown.
        vmin = 0; vmax = 50;
      }
      labRange.setToolTipText("地点："+cbPos.getItemAt(minI)+" ～ 地点："+cbPos.getItemAt(maxI));
    } else {
      // ---------------- 相関係数、傾きのデータ算出
      int k3nShown = k3n[0];
      k3n[0] = k3n0;
      for(int m = 0; m < 5; m++) calcCor(NP,Val,Val2,m,corn,corr,cora,corb);
      k3n[0] = k3nShown;
    }
    // Reloads the selected station, since the loop overwrote the shared arrays.
    disp(0);
  }

//**************************************************************************
// convAng() : 緯度、経度を度分秒に変換
//**************************************************************************
  public String[] convAng(double ang0) {
    // Converts radians to degrees, minutes and seconds, carrying rounded values upward. For
    // 35.99999 degrees the minutes are 59 and the seconds round to 60, which carries to 60 minutes
    // and then to 36 0 0.
    double ang2 = Math.abs(ang0)*180/Math.PI;
    int[] ang1 = new int[3];
    String[] sAng = new String[3];
    ang1[0] = (int)(ang2);
    ang1[1] = (int)((ang2-ang1[0])*60);
    ang1[2] = (int)Math.round(((ang2-ang1[0])*60-ang1[1])*60);
    if(ang1[2] == 60) {
      ang1[1] += 1; ang1[2] = 0;
    }
    if(ang1[1] == 60) {
      ang1[0] += 1; ang1[1] = 0;
    }    
    for(int k = 0; k < 3; k++) sAng[k] = ""+ang1[k];
    // The minus sign goes only on the degrees, and only when the angle is not zero.
    if(ang1[0]+ang1[1]+ang1[2] > 0 && ang0 < 0) sAng[0] = "-"+sAng[0];
    return(sAng);
  }

//**************************************************************************
// convAtoS1() : φ、θを地図イメージの座標に変換
//**************************************************************************
  public int[] convAtoS1(double fi, double th) {
    int[] pos = new int[2];
    // Returns zeros when the map image has not loaded, avoiding a division by zero size.
    if(pgw*pgh == 0) return(pos);
    // Corner pixels are scaled from the image size to the drawn size w0 x h0 and shifted right by
    // dw.
    int m1x1 = dw+m1x*w0/pgw,
    m1y1 = m1y*h0/pgh,
    m2x1 = dw+m2x*w0/pgw,
    m2y1 = m1y1,
    m3x1 = dw+m3x*w0/pgw,
    m3y1 = m3y*h0/pgh,
    m4x1 = dw+m4x*w0/pgw,
    m4y1 = m3y1;
    if(mapN != 1) {
      // k0 is the latitude fraction between lat1 and lat2. For example 37.5 in 30..45 gives 0.5,
      // halfway up between the bottom and top corner rows.
      double k0 = (th*180/Math.PI-lat1)/(lat2-lat1);
      pos[1] = (int)(m1y1-(m1y1-m3y1)*k0);
      // a0 and b0 are the left and right map edges at that height. Longitude is interpolated
      // linearly between them.
      double a0 = m1x1+(m4x1-m1x1)*k0,
      b0 = m2x1+(m3x1-m2x1)*k0;
      pos[0] = (int)(a0+(b0-a0)*((fi*180/Math.PI-lon1)/(lon2-lon1)));
    }
    return(pos);
  }

//**************************************************************************
// convS1toA() : 地図イメージの座標をφ、θに変換
//**************************************************************************
  public double[] convS1toA(int[] pos) {
    double[] xy = new double[2];
    double k0;  // 緯度方向の比
    // Returns zeros until the map image size is known.
    if(pgw*pgh == 0) return(xy);
    int m1x1 = dw+m1x*w0/pgw,
    m1y1 = m1y*h0/pgh,
    m2x1 = dw+m2x*w0/pgw,
    m2y1 = m1y1,
    m3x1 = dw+m3x*w0/pgw,
    m3y1 = m3y*h0/pgh,
    m4x1 = dw+m4x*w0/pgw,
    m4y1 = m3y1;
    if(mapN != 1) {
      // Inverse of convAtoS1: latitude is linear in y, then longitude is linear between the
      // slanted left and right edges at that height. xy[0] is longitude and xy[1] is latitude,
      // both in radians.
      xy[1] = (lat1+(lat2-lat1)*(pos[1]-m1y1)*1.0/(m3y1-m1y1))*Math.PI/180;
      k0 = (pos[1]-m1y1)*1.0/(m3y1-m1y1);
      double a0 = m1x1+(m4x1-m1x1)*k0,
      b0 = m2x1+(m3x1-m2x1)*k0;
      xy[0] = (lon1+(lon2-lon1)*(pos[0]-a0)/(b0-a0))*Math.PI/180;
    }
    return(xy);
  }

//**************************************************************************
// drawCLL() : 座標qc0の度分秒表示
//**************************************************************************
  public void drawCLL(Graphics g, double[] qc0) {
    String[] clm;
    // Always clears the readout strip at the lower right. A null argument only clears it.
    g.setColor(pC1m.getBackground());
    g.fillRect(w/2,h-15,w/2-2,13);
    if(qc0 == null) return;
    g.setColor(Color.BLUE);
    // The first element, longitude, is labelled θ and the second, latitude, φ.
    clm = convAng(qc0[0]);
    g.drawString("θ="+clm[0]+"°"+clm[1]+"'"+clm[2]+"\"",w/2,h-3);
    clm = convAng(qc0[1]);
    g.drawString("φ="+clm[0]+"°"+clm[1]+"'"+clm[2]+"\"",w*3/4,h-3);
  }

//**************************************************************************
// mouseP() : マウス位置の緯度、経度表示
//**************************************************************************
  public void mouseP(MouseEvent e, int mode) {
    // The list view has no clickable drawing.
    if(ixD == 10) return;
    if(mode == 2) {
      mouseP2(e);
      return;
    }
    int[] sp0 = new int[2];
    sp0[0] = e.getX();
    sp0[1] = e.getY();
    double[] qp0 = convS1toA(sp0);
    //--------------- 左上・右上の説明
    pC1m.setToolTipText(null);
    // Tooltips explain the small option boxes: "C" at the top right in scatter modes and "A" at
    // the top left.
    if(ixD > 4 && ixD < 10) {
      if(sp0[0] > w1-dx/2 && sp0[1] < dy/3)
        pC1m.setToolTipText("北海道(青)、本州(緑)、九州・四国(橙)、沖縄(赤)で色分け");
    }
    if(sp0[0] < dx/2 && sp0[1] < dy/3) {
      if(ixD == 0 || ixD == 11) {
        pC1m.setToolTipText("広範囲地図付加（沖縄対応）");
      } else if(ixD > 4 && ixD < 10) {
        pC1m.setToolTipText("相関係数(r)、回帰直線の算出・表示");
      }
    }
    //---------------
    if(mode == 0) {
      // Scatter, list and angle modes show no coordinate readout on mouse moves.
      if(ixD > 4 && ixD < 11) return;
      // Draws outside the normal paint cycle, so the Graphics is disposed here.
      Graphics g = pC1m.getGraphics();
      if(sp0[0] > 1 && sp0[0] < w-2 && sp0[1] > 1 && sp0[1] < h-2) {
        drawCLL(g, qp0);
      } else {
        drawCLL(g, null);
      }
      g.dispose();
      return;
    }
    //---------------
    double d0,d2;
    // A click in the "A" box toggles optF. On the map this shrinks the image by a quarter and
    // shifts it right; on scatter plots it shows the regression lines.
    if(ixD != 10 && sp0[0] < dx/2 && sp0[1] < dy/3) {
      optF = 1-optF;
      if(optF == 0) {
        dw = 0; dh = 0;
      } else {
        dw = w1/4; dh = h1/4;
      }
      repaint();
      return;
    }
    if(ixD > 4 && ixD < 10 && sp0[0] > w1-dx/2 && sp0[1] < dy/3) {
      // Toggles k3n[0] between NP and k3n0: with NP=801 and k3n0=155, 801+155-801 gives 155, and
      // 801+155-155 gives 801.
      k3n[0] = NP+k3n0-k3n[0];
      repaint();
      return;
    }
    tc = qp0[0]; fc = qp0[1];
    double lon0 = tc*180/Math.PI, lat0 = fc*180/Math.PI;
    // Nearest station by squared degree distance in the longitude-latitude plane. If none is
    // within the starting distance, station 0 is chosen.
    d0 = 10000;
    int i0 = 0;
    for (int m = 0; m < NP; m++) {
      if((k47 == 1) && (ken[m] == 0)) continue;
      d2 = (Lon[m]-lon0)*(Lon[m]-lon0)+(Lat[m]-lat0)*(Lat[m]-lat0);
      if(d2 < d0) { d0 = d2; i0 = m; }
    }
    // Scatter modes only record the pick, which paintC1G re-resolves by pixel distance to sc. Map
    // modes change the combo selection, which reloads through itemHandler.
    if(ixD > 4 && ixD != 11) ixPD = i0;
    else                     cbPos.setSelectedIndex(i0);
    for(int k = 0; k < 2; k++) sc[k] = sp0[k];
    repaint();
  }
  public void mouseP2(MouseEvent e) {
    if(ixD != 11) return;
    int xx = e.getX(), yy = e.getY();
    // Starts from the squared panel diagonal and finds the nearest plotted point with the same
    // pixel formula as paintC2Angle.
    double d0 = w2*w2+h2*h2, d2;
    int i0 = 0;
    for (int m = 0; m < NP; m++) {
      if((k47 == 1) && (ken[m] == 0)) continue;
      int xPos = dx+(int)((w2-2*dx)*(Lat[m]-20.)/30.+.5);
      int yPos = y0-(int)((h2-2*dy)*(dat[m][5]-10.)/40.+.5);
      d2 = (xPos-xx)*(xPos-xx)+(yPos-yy)*(yPos-yy);
      if(d2 < d0) { d0 = d2; i0 = m; }
    }
    cbPos.setSelectedIndex(i0);
  }

//**********************************************************************************************
// paintC1_Oki() : 位置表示 *** shape=0:丸　1:＋　optF=0:非表示　1:表示 ***
//**********************************************************************************************
  public void paintC1_Oki(Graphics g, int shape, int x1off , int y1off) {
    if(optF == 0) return;
    // Places a marker at a third of the given offsets, starting from a sixth of the panel width.
    int x1 = w/6+x1off/3, y1 = y1off/3;
    if(shape == 0) g.drawOval(x1-2,y1-2,4,4);
    else {
      g.drawLine(x1-2,y1,x1+2,y1);
      g.drawLine(x1,y1-2,x1,y1+2);
    }
  }
  
//******************************************************
// paintC1G() : グラフ表示
//******************************************************
  public void paintC1G(Graphics g) {
    int gx = 1, gy = 1;
    int k = 0;
    // Axis ranges are the integer floor and ceiling of the value ranges.
    xmin = (int)vmin; xmax = (int)vmax+1;
    ymin = (int)vmin2; ymax = (int)vmax2+1;
    if(ixD == 6) {
      // kWh axes are widened to multiples of 500. With vmin2=1234 and vmax2=3456, ymin=1000 and
      // ymax=3000+500=3500, with grid lines every 500.
      gx = 500; xmin = xmin/gx*gx; xmax = xmax/gx*gx+gx;
    }
    // From mode 6 on the y values are kWh, so only the y axis snaps to 500.
    if(ixD >= 6) {
      gy = 500; ymin = ymin/gy*gy; ymax = ymax/gy*gy+gy;
    }
    // Replaces the degree-based pick from mouseP with the plotted point nearest the clicked pixel.
    if(ixPD >= 0) {  // クリック位置に最も近い地点
      int xyMin = w1*w1+h1*h1;
      for (int m = 0; m < NP; m++) {
        if((k47 == 1) && (ken[m] == 0)) continue;
        int ix2 = dx+(int)((w1-2*dx)*(Val[m]-xmin)/(xmax-xmin)+.5);
        int iy2 = y0-(int)((h1-2*dy)*(Val2[m]-ymin)/(ymax-ymin)+.5);
        int xxya = (ix2-sc[0])*(ix2-sc[0])+(iy2-sc[1])*(iy2-sc[1]);
        if(xxya < xyMin) { xyMin = xxya; ixPD = m; }
      }
    }
    if(optF == 1) {
      drawCor(g, Color.BLACK, dy+12 , corn[0], corr[0], cora[0], corb[0]);
      // Group lines are drawn only while the split is shown, coloured cc[(7-m)%4] so each group's
      // line matches its point colour.
      if(k3n[0] != NP)
        for(int m = 1; m < 5; m++)
          drawCor(g, cc[(7-m)%4], dy+12+12*m, corn[m], corr[m], cora[m], corb[m]);
    }
    for(int i = xmin; i <= xmax; i+= gx) {
      int ix = dx+(w1-2*dx)*(i-xmin)/(xmax-xmin);
      g.setColor(new Color(0xcccccc));
      g.drawLine(ix,y0,ix,dy);
      g.setColor(Color.BLACK);
      g.drawString(""+i,ix-5,h1-dy/2);
    }
    for(int i = ymin; i <= ymax; i+= gy) {
      int iy = y0-(h1-2*dy)*(i-ymin)/(ymax-ymin);
      g.setColor(new Color(0xcccccc));
      g.drawLine(x0,iy,w1-dx,iy);
      g.setColor(Color.BLACK);
      g.drawString(""+i,dx/2,iy+5);
    }
    for(int m = 0; m < NP; m++) {
       // k advances at each boundary in k3n, giving colours cc[2], cc[1], cc[0] and cc[3] in turn.
       // With k3n[0] at NP all points stay in group 0.
       if(m == k3n[k]) k++;
       int ix2 = dx+(int)((w1-2*dx)*(Val[m]-xmin)/(xmax-xmin)+.5);
       int iy2 = y0-(int)((h1-2*dy)*(Val2[m]-ymin)/(ymax-ymin)+.5);
       if(k47 == 0 || ken[m] == 1) {
         g.setColor(cc[(6-k)%4]);
         g.fillRect(ix2-1,iy2-1,2,2);
       }
       // The selected station, the clicked station and the reference station are marked even when
       // outside the 47 subset.
       if(m == ixP) {
         g.setColor(Color.RED);
         g.fillRect(ix2-1,iy2-1,2,2);
         g.drawOval(ix2-5,iy2-5,10,10);
         g.drawString((String)cbPos.getItemAt(ixP),w1*2/3,dy*2/3-3);
       }
       if(m == ixPD) {
         g.setColor(Color.BLACK);
         g.fillRect(ix2-1,iy2-1,2,2);
         g.drawOval(ix2-5,iy2-5,10,10);
         g.drawString((String)cbPos.getItemAt(ixPD),w1*2/3,dy-3);
       }
       if(m == bpNo) {
         g.setColor(Color.BLACK);
         g.drawLine(ix2-5,iy2,ix2+5,iy2);
         g.drawLine(ix2,iy2-5,ix2,iy2+5);
       }
    }
    g.setColor(Color.BLACK);
    g.drawRect(dx,dy,w1-2*dx,h1-2*dy);
    String sA = "";
    int iA = 0;
    String sB = "";
    int iB = 0;
    // iA and iB index cc to colour each axis title like its series.
    if(ixD == 5) {
      sA = "水平日射量 "+unitS[unit]; iA = 0;
      sB = "斜面日射量 "+unitS[unit]; iB = 2;
    } else if(ixD == 6) {
      sA = "水平発電量 (kWh/年)"; iA = 1;
      sB = "斜面発電量 (kWh/年)"; iB = 3;
    } else if(ixD == 7) {
      sA = "水平日射量 "+unitS[unit]; iA = 0;
      sB = "水平発電量 (kWh/年)"; iB = 1;
    } else if(ixD == 8) {
      sA = "斜面日射量 "+unitS[unit]; iA = 2;
      sB = "斜面発電量 (kWh/年)"; iB = 3;
    } else if(ixD == 9) {
      sA = "水平日射量 "+unitS[unit]; iA = 0;
      sB = "斜面発電量 (kWh/年)"; iB = 3;
    }
    g.setColor(cc[iA]);
    g.drawString(sA,w1/2,h1-dy/6);
    g.setColor(cc[iB]);
    g.drawString(sB,dx/5,dy*2/3);
    drawOptRect(g,1,"A");
    drawOptRect(g,w1-dx/2-1,"C");
  }

//**************************************************************************
// paintC1() : 地図表示
//**************************************************************************
  public void paintC1(Graphics g) {
    w = w1; h = h1; w0 = w1-dw; h0 = h1-dh;
    // On first paint the map is loaded, and for modes up to 9 the values are computed before
    // drawing.
    if(startFlag == 0) { // 起動時
      setInit();
      if(ixD < 10) dispM();
    }
    // The list view is made of Swing components, so nothing is painted here.
    if(ixD == 10) return;
    
    if(ixD > 4 && ixD < 10) {
      paintC1G(g);
      return;
    }
    //---------------
    if(img != null) {
      g.setColor(Color.WHITE);
      g.fillRect(0,0,w-1,h-1);
      g.drawImage(img,dw,0,w0,h0,this);
      g.setColor(Color.ORANGE);
      g.drawRect(0,0,w-1,h-1);
      drawOptRect(g,1,"A");
    }
    
    //-----------------------------------------------------------------
    double x10fi = (lon1-ddeg)*Math.PI/180, x20fi = (lon2+ddeg)*Math.PI/180,
    x10th = (lat1-ddeg)*Math.PI/180, x20th = (lat2+ddeg)*Math.PI/180;
    
    //---------- 凡例、スケール
    int xx = -1, yy = -1;
    String sData = "";
    int k1 = dy/2;
    // Legend of five bands from vmax down to vmin. With vmin 3.0 and vmax 4.0 the labels read
    // 4.00, 3.80, ..., 3.00.
    if(ixD > 0 && ixD < 5 || ixD == 11) {
      for(int m = -1; m < 5; m++) {
        int x1 = dx*3/2, y1 = dy*2/3;
        if(m >= 0) {
          g.setColor(ccD[m]);
          g.fillRect(x1,y1+k1*m,dx,k1);
        }
        g.setColor(Color.GRAY);
        sData = df1.format(vmax-(vmax-vmin)*(m+1)/5.);
        if(ixD%2 == 0) sData = ""+(int)(vmax-(vmax-vmin)*(m+1)/5.);
        g.drawString(sData,x1+dx+2,y1+k1*(m+1)+4);
      }
    }

    int[] pos;
    for(int k = 0; k < NP; k++) {
      pos = convAtoS1(Lon[k]*Math.PI/180, Lat[k]*Math.PI/180);
      xx = pos[0]; yy = pos[1];
      if(k == ixP) {
        g.setColor(Color.RED);
        g.fillRect(xx-1,yy-1,2,2);
        g.drawOval(xx-5,yy-5,10,10);
      }
      if(k == bpNo) {
        g.setColor(Color.BLACK);
        g.drawLine(xx-5,yy,xx+5,yy);
        g.drawLine(xx,yy-5,xx,yy+5);
      }
      if((k47 != 1) || (ken[k] != 0)) {
        if(ixD == 0) {
          g.setColor(Color.BLUE);
          g.fillRect(xx-1,yy-1,2,2);
        } else {
          // Band index from the value's position in the range, capped at 4 so vmax falls in the
          // top band. For vmin 3.0 and vmax 4.0, a value of 3.9 gives 4.5, so 4, so ccD[0] red.
          int i = (int)((Val[k]-vmin)/(vmax-vmin)*5);
          if(i > 4) i = 4;
          g.setColor(ccD[4-i]);
          g.fillOval(xx-2,yy-2,5,5);
        }
      }
    }

    // The cross and readout for the last click are drawn only after a click and only within ddeg
    // of the longitude range.
    if(sc[0] > 0 && tc > x10fi && tc < x20fi) {
      pos = convAtoS1(tc,fc);
      g.setColor(Color.GRAY);
      g.drawLine(pos[0]-3,pos[1],pos[0]+3,pos[1]);
      g.drawLine(pos[0],pos[1]-3,pos[0],pos[1]+3);
      drawCLL(g,new double[] {tc,fc});
    }
  }  

//**************************************************************************
// paintC2() : 月別グラフ表示
//**************************************************************************
  public void paintC2(Graphics g) {
    // The left kWh axis tops out at 500, or 1000 above 4 kW. The right irradiance axis tops out at
    // 10 kWh/m2/day or 50 MJ/m2/day.
    int kmax = 500;
    if(kW > 4) kmax = 1000;
    int rmax = 10;
    if(unit == 1) rmax = 50;
    for(int i = 0; i <= 50; i++) {
      int iy = y0-(h2-2*dy)*i/50;
      g.setColor(new Color(0xcccccc));
      g.drawLine(x0,iy,w2-dx,iy);
      if(i%5 == 0) {
        g.setColor(new Color(0xaaaaaa));
        if(i%10 == 0) g.setColor(Color.GRAY);
        g.drawLine(x0,iy,w2-dx,iy);
        g.setColor(Color.BLACK);
        g.drawString(""+kmax*i/50,dx/3,iy+5);
        g.drawString(""+rmax*i/50,w2-dx+5,iy+5);
      }
    }
    for(int i = 0; i <= 12; i++) {
      // Month m sits at (m+1)/13 of the plot width, leaving a margin at each end.
      int ix = dx+(w2-2*dx)*(i+1)/13;
      g.setColor(new Color(0xcccccc));
      g.drawLine(ix,y0,ix,dy);
      g.setColor(Color.BLACK);
      if(i < 12) g.drawString(""+(i+1),ix-5,h2-dy/2);
    }
    g.setColor(Color.BLACK);
    g.drawLine(dx,y0,w2-dx,y0);
    g.drawLine(dx,dy,dx,y0);
    g.drawString("月",w2/2,h2-3);
    g.drawLine(w2-dx,dy,w2-dx,y0);
    if(bpNo >= 0) {
      drawLineD(g,1,w2*7/10,dy/6,w2*8/10,dy/6);
      g.drawString("基準地点",w2*8/10+5,dy/3);
    }
    g.setColor(cc[3]);
    g.drawString("発電量 (kWh/月)",dx/5,dy-8);
    g.setColor(cc[2]);
    g.drawString("日射量 "+unitS[unit],w2-2*dx-dx,dy-8);
    paintC2h(g);
    // The reference curves are drawn first, dashed, so the current station's solid curves lie on
    // top.
    if(bpNo >= 0) paintC2sub(g,1,aa0,dd0,rr0,tt0);
    paintC2sub(g,0,aa,dd,rr,tt);
  }

//**************************************************************************
// paintC2h() : 地点名、緯度、経度、標高表示
//**************************************************************************
  public void paintC2h(Graphics g) {
    g.setColor(Color.BLACK);
    String s0 = (String)cbPos.getSelectedItem();
    g.drawString(s0.substring(s0.indexOf(" ")+1),dx/3,dy/3);
    // Shows degrees and decimal minutes: 35.6833 gives 35 and (0.6833*60)=41.0.
    g.drawString("緯度： "+(int)lat+"°"+toStr(df0.format((lat-(int)lat)*60),4)+"′N",w2/3,dy/3);
    g.drawString("経度："+(int)lon+"°"+toStr(df0.format((lon-(int)lon)*60),4)+"′E",w2/3,dy*2/3);
    g.drawString("標高："+df0.format(hei)+" m",w2/3,dy);
  }

//**************************************************************************
// paintC2Angle() : 緯度と年間最適傾斜角のグラフ表示
//**************************************************************************
  public void paintC2Angle(Graphics g) {
    // The y axis spans 10 to 50 degrees of tilt, and the x axis 20 to 50 degrees of latitude.
    for(int i = 10; i <= 50; i++) {
      int iy = y0-(h2-2*dy)*(i-10)/40;
      g.setColor(new Color(0xcccccc));
      g.drawLine(x0,iy,w2-dx,iy);
      if(i%5 == 0) {
        g.setColor(new Color(0xaaaaaa));
        if(i%10 == 0) g.setColor(Color.GRAY);
        g.drawLine(x0,iy,w2-dx,iy);
        g.setColor(Color.BLACK);
        g.drawString(i+"°",dx/3,iy+5);
      }
    }
    for(int i = 20; i <= 50; i++) {
      int ix = dx+(w2-2*dx)*(i-20)/30;
      g.setColor(new Color(0xcccccc));
      g.drawLine(ix,y0,ix,dy);
      if(i%5 == 0) {
        g.setColor(new Color(0xaaaaaa));
        if(i%10 == 0) g.setColor(Color.GRAY);
        g.drawLine(ix,y0,ix,dy);
        g.setColor(Color.BLACK);
        g.drawString(i+"°",ix-5,h2-dy/2);
      }
    }
    for(int m = 0; m < NP; m++) {
      if((k47 == 1) && (ken[m] == 0)) continue;
      // Same formula as mouseP2, so clicks hit the drawn points. Latitude 35 gives (35-20)/30 =
      // half the plot width.
      int ix = dx+(int)((w2-2*dx)*(Lat[m]-20.)/30.+.5);
      int iy = y0-(int)((h2-2*dy)*(dat[m][5]-10.)/40.+.5);
      g.setColor(Color.BLUE);
      g.fillRect(ix-1,iy-1,2,2);
      if(m == ixP) {
        g.setColor(Color.RED);
        g.fillRect(ix-1,iy-1,2,2);
        g.drawOval(ix-5,iy-5,10,10);
      }
    }
    g.setColor(Color.BLACK);
    g.drawRect(dx,dy,w2-2*dx,h2-2*dy);
    g.setColor(Color.BLUE);
    g.drawString("緯度",w2/2,h2-3);
    g.drawString("年間最適傾斜角",dx/5,dy-8);
    paintC2h(g);
  }

//**************************************************************************
// paintC2sub() : 月別データの折れ線表示（mode=1:破線）
//**************************************************************************
  public void paintC2sub(Graphics g, int mode, double aa0[], double dd0[], double rr0[], double tt0[]) {
    int x1 = 0, y1 = 0;
    int kmax = 500;
    if(kW > 4) kmax = 1000;
    int rmax = 10;
    if(unit == 1) rmax = 50;
    if(chkA.isSelected()) {
      g.setColor(cc[0]);
      for(int m = 0; m < 12; m++) {
        int x2 = dx+(w2-2*dx)*(m+1)/13;
        // Height is value over the axis maximum times the plot height. With a 400 px panel, dy=40
        // gives 320 px, so 250 kWh against kmax 500 is 160 px above the baseline.
        int y2 = y0-(int)Math.round((h2-2*dy)*aa0[m]*uf[unit]/rmax);
        g.drawOval(x2-2,y2-2,4,4);
        if(m > 0) drawLineD(g,mode,x1,y1,x2,y2);
        x1 = x2; y1 = y2;
      }
    }
    if(chkD.isSelected()) {
      g.setColor(cc[1]);
      for(int m = 0; m < 12; m++) {
        int x2 = dx+(w2-2*dx)*(m+1)/13;
        int y2 = y0-(int)Math.round((h2-2*dy)*dd0[m]/kmax);
        g.drawOval(x2-2,y2-2,4,4);
        if(m > 0) drawLineD(g,mode,x1,y1,x2,y2);
        x1 = x2; y1 = y2;
      }
    }
    if(chkR.isSelected()) {
      g.setColor(cc[2]);
      for(int m = 0; m < 12; m++) {
        int x2 = dx+(w2-2*dx)*(m+1)/13;
        int y2 = y0-(int)Math.round((h2-2*dy)*rr0[m]*uf[unit]/rmax);
        g.drawOval(x2-2,y2-2,4,4);
        if(m > 0) drawLineD(g,mode,x1,y1,x2,y2);
        x1 = x2; y1 = y2;
      }
    }
    if(chkT.isSelected()) {
      g.setColor(cc[3]);
      for(int m = 0; m < 12; m++) {
        int x2 = dx+(w2-2*dx)*(m+1)/13;
        int y2 = y0-(int)Math.round((h2-2*dy)*tt0[m]/kmax);
        g.drawOval(x2-2,y2-2,4,4);
        if(m > 0) drawLineD(g,mode,x1,y1,x2,y2);
        x1 = x2; y1 = y2;
      }
    }
  }

//**************************************************************************
// readData() : 全データからのデータ抽出
//**************************************************************************
  public void readData(int ix) {
    String s0 = "";
    readDataOpen();
    // Reads recNo[ix] lines and keeps the last, the station's own 1-based record line.
    for(int i = 0; i < recNo[ix]; i++) {
      s0 = readDataRead();
    }
    readDataClose();
    readDataSet(s0);
    // Coordinates come from the arrays loaded by setPos, not from the data line.
    lat = Lat[ix]; lon = Lon[ix]; hei = Hei[ix];
  }

  /**
   * readDataOpen, readDataRead and readDataClose share br and must be called in that order.
   */
  public void readDataOpen() {
    try {
      if(appletMode == 0) {
        File f = new File("data/kishouD2.dat");
        FileReader fr = new FileReader(f);
        br = new BufferedReader(fr);
      } else {
        URL u = new URL(getCodeBase(),"data/kishouD2.dat");
        InputStreamReader sr = new InputStreamReader(u.openStream());
        br = new BufferedReader(sr);
      }
    } catch (Exception e) {
      e.printStackTrace(); // 例外をSystem.err（コンソール表示）
    }
  }
  public String readDataRead() {
    String s0 = "";
    try {
      // Returns "" if reading throws.
      s0 = br.readLine();
    } catch (Exception e) {
      e.printStackTrace(); // 例外をSystem.err（コンソール表示）
    }
    return(s0);
  }
  public void readDataClose() {
    try {
      br.close();
    } catch (Exception e) {
      e.printStackTrace(); // 例外をSystem.err（コンソール表示）
    }
  }
  public void readDataSet(String s0) {
    // Each line holds 27 comma-separated numbers: fields 2-13 are monthly horizontal irradiance,
    // 14 the optimal angle and 15-26 monthly tilted irradiance.
    double dd[] = new double[27];
    int i1 = -1, i2;
    for(int i = 0; i < 27; i++) {
      i2 = s0.indexOf(",",i1+1);
      // No further comma means the last field runs to the end of the line.
      if(i2 > 0) dd[i] = Double.parseDouble(s0.substring(i1+1,i2));
      else       dd[i] = Double.parseDouble(s0.substring(i1+1));
      i1 = i2;
    }
    for(int m = 0; m < 12; m++) {
      aa[m] = dd[m+2]; rr[m] = dd[m+15];
    }
    ang = dd[14];
    
    // The annual mean weighs each month by its days out of 365, so a January value counts 31/365.
    // Index 12 stays 0 for irradiance.
    aa[12] = 0; aa[13] = 0; rr[12] = 0; rr[13] = 0;
    for(int m = 0; m < 12; m++) {
      aa[13] += aa[m]*MD[m]/365.; rr[13] += rr[m]*MD[m]/365.;
    }
  }

//**************************************************************************
// selectPos() : テキストエリアの観測地点選択
//**************************************************************************
  public void selectPos(MouseEvent e) {
    // Rows are found in proportion to the text height, assuming count+1 lines. In 47 mode a 480 px
    // area clicked at y=100 gives 48*100/480 = row 10, the 11th listed station.
    int ix = 0, ix1 = (k47n[k47]+1)*e.getY()/ta.getHeight();
    // The extra trailing line after the last row is ignored.
    if(ix1 == k47n[k47]) return;
    if(k47 == 0) {
      ix = kidx[ix1];
      if(ksortup < 0) ix = kidx[NP-ix1-1];
    } else {
      int i = 0;
      // In subset mode it counts only marked stations, in display order, until it reaches the
      // clicked row.
      ix0:for(int m = 0; m < NP; m++) {
        ix = kidx[m];
        if(ksortup < 0) ix = kidx[NP-m-1];
        if(ken[ix] == 0) continue;
        i++;
        if(i == ix1+1) break ix0;
      }
    } 
    cbPos.setSelectedIndex(ix);
  }

//***********************************
// setBF1() : 面ラベルLの枠線設定
//***********************************
  public void setBF1(JLabel L, Color c) {
    // Resets a cell to the plain grey border and sets its text colour.
    L.setBorder(BorderFactory.createLineBorder(Color.GRAY,1));
    L.setForeground(c);
  }

//***********************************
// setBF2() : 面ラベルLの枠線設定（選択枠）
//***********************************
  public void setBF2(JLabel L) {
    L.setBorder(BorderFactory.createLineBorder(Color.RED,2));
  }

//***********************************
// setBF3() : 面ラベルLの枠線設定（変更値枠）
//***********************************
  public void setBF3(JLabel L) {
    L.setBorder(BorderFactory.createLineBorder(Color.BLUE,2));
  }  

  public void setPos() {
    String nam1 = "", s0;
    try {
      BufferedReader br;
      if(appletMode == 0) {
        File f = new File("data/kishouP2.dat");
        FileReader fr = new FileReader(f);
        br = new BufferedReader(fr);
      } else {
        URL u = new URL(getCodeBase(),"data/kishouP2.dat");
        InputStreamReader ir = new InputStreamReader(u.openStream());
        br = new BufferedReader(ir);
      }
      //---------------- 全NP個読み込み
      int i1 ,i2, i3, i4, i5, i6;
      // Each line holds recNo, posNo, name, latitude degrees, latitude minutes times ten,
      // longitude degrees, longitude minutes times ten and height in tenths of a metre.
      for (int k = 0; k < NP; k++) {
        s0 = br.readLine();
        i1 = s0.indexOf(",");
        i2 = s0.indexOf(",", i1+1);
        i3 = s0.indexOf(",", i2+1);
        int i = Integer.parseInt(s0.substring(0,i1).trim());
        recNo[k] = i;
        // recNo must lie in 1..NP, since it indexes irecNo.
        irecNo[i-1] = k;
        posNo[k] = Integer.parseInt(s0.substring(i1+1,i2).trim());
        String s1 = s0.substring(i2+1,i3).trim();
        nam[k] = s1;
        cbPos.addItem((k+1)+":  "+nam[k]);
        // Marks a station whenever the first three characters of its name differ from the previous
        // station's. A name shorter than three characters throws, and the catch ends loading
        // there.
        String s2 = s1.substring(0,3);
        if(!s2.equals(nam1)) {
          ken[k] = 1;
          nam1 = s2;
        }
        i4 = s0.indexOf(",", i3+1);
        i5 = s0.indexOf(",",i4+1);
        // Tenths of minutes divided by 600 give degrees: 35 and 412 make 35.6867.
        lat = Integer.parseInt(s0.substring(i3+1,i4).trim())
             +Integer.parseInt(s0.substring(i4+1,i5).trim())/600.;
        Lat[k] = lat;
        i6 = s0.indexOf(",",i5+1);
        i3 = s0.indexOf(",",i6+1);
        lon = Integer.parseInt(s0.substring(i5+1,i6).trim())
             +Integer.parseInt(s0.substring(i6+1,i3).trim())/600.;
        Lon[k] = lon;
        hei = Integer.parseInt(s0.substring(i3+1).trim())/10.;
        Hei[k] = hei;
      }
      br.close();
    } catch (Exception e) {
      e.printStackTrace(); // 例外をSystem.err（コンソール表示）に表示
    }
  }
  
//**************************************************************************
// setToolTipText()
//**************************************************************************
  public void setToolTipText() {
    labC[1].setToolTipText("素子の温度上昇による損失");
    labA[2].setToolTipText("kWh/m2/日 <--> MJ/m2/日：　ｸﾘｯｸで切替");
    labR[2].setToolTipText("kWh/m2/日 <--> MJ/m2/日：　ｸﾘｯｸで切替");
    labT[0].setToolTipText("年間最適傾斜角");
    labDir.setToolTipText("ﾓｼﾞｭｰﾙ表面の汚れ、配線ﾛｽ 等");
    labDisp.setToolTipText("801地点（全地点） <--> 47地点（都道府県庁所在地）：　ｸﾘｯｸで切替");
    tf.setToolTipText("各項目ｸﾘｯｸで降順/昇順に並べ替え");
    btnAA.setToolTipText("傾斜角と方位による年間発電量を表示");
  }

//**************************************************************************
// sortData() : x から A, D, R, T に応じて昇順、降順にソート
//**************************************************************************
  public void sortData(int x) {
    // ss is indexed by ksort and shown as the current order.
    String[] ss = {"都道府県別","recNo 順","水平日射量 順",
                "水平発電量 順","斜面日射量 順","斜面発電量 順","年間最適傾斜角 順"};
    int[] ksort1 = new int[NP];
    // Character columns where each header field ends. They are scaled by the header's pixel width
    // to find which field was clicked.
    int[] xx = {10,23,31,36,46,51,56}; // 各項目の区切り位置（文字数）
    int ksort0 = ksort , len = tf.getFontMetrics(font).stringWidth(tf.getText());
    int m;
    // With a 560 px header the bounds are 100, 230, 310, 360, 460, 510 and 560 px. A click at
    // x=250 gives m=2, which sorts by dat[][1]. Clicks past the text give m=7 and are ignored.
    for(m = 0; m < 7; m++) if(x < len*xx[m]/xx[6]) break;
    if(m > 6) return;
    if(m == 0) ksort = 1;  // No./recNo欄 → recNo順
    if(m == 1) ksort = 0;  // 地点名欄 → 都道府県別（データ順）
    if(m > 1)  ksort = m;  // dat[][ksort-1]の値順
    labRange.setText(ss[ksort]);
    // Clicking the same field reverses the order. A newly chosen field 1 starts reversed
    // (ascending), and the others start descending.
    if(ksort == ksort0) ksortup = -ksortup;
    else if(ksort == 1) ksortup = -1;
    else                ksortup = 1;
    if(ksort == 0) {
      for(m = 0; m < NP; m++) kidx[m] = m;
    } else { // 降順（dat[][]データ）
      for(m = 0; m < NP; m++) ksort1[m] = 0;
      // Repeated selection of the largest unpicked value, comparing from zero, builds a descending
      // index list in NP*NP steps.
      for(m = 0; m < NP; m++) {
        int n = 0;
        double dd1 = 0;
        for(int k = 0; k < NP; k++) {
          if(ksort1[k] == 1) continue;
          if(dat[k][ksort-1] > dd1) {
            dd1 = dat[k][ksort-1]; n = k;
          }
        }
        ksort1[n] = 1;
        kidx[m] = n;
      }
    }
  }

//**************************************************************************
// toStr(), toStrT() : String変換
//**************************************************************************
  String toStr(String s0, int k0) {
    // Right-aligns by left-padding with eight spaces and keeping the last k0 characters: "12" with
    // 5 gives "   12". Longer strings lose characters on the left.
    s0 = "        "+s0;
    return(s0.substring(s0.length()-k0));
  }
  String toStrT(String s0, int k0) {
    String s1 = "              "; // Monospaced, Plain, 12ポイント
    // Returns k0-len+1 characters of the name plus padding, so a 5-character name with 16 gives
    // the name and 7 spaces. Each extra character of name removes two pad spaces.
    return((s0+s1).substring(0,s0.length()+k0-(2*s0.length()-1)));
  }
  
  public void drawCor(Graphics g, Color c0, int dy2, int nn, double r, double a, double b) {
    if(nn <= 1) return;
    g.setColor(c0);
    int x1 = dx, y1 = dy, x2 = w1-dx, y2 = h1-dy;
    // yLeft is the line's value at the panel's left edge, one margin left of xmin. a1 is its pixel
    // y there, and b1 is the pixel slope, positive when the line rises.
    double yLeft = a*(xmin-1.*(xmax-xmin)*dx/(x2-x1))+b-ymin,
      a1 = y2-(y2-y1)*yLeft/(ymax-ymin),
      b1 = a*(xmax-xmin)/(ymax-ymin)*(y2-y1)/(x2-x1),
      xx1 = x1, yy1 = a1-b1*xx1,
      xx2 = x2, yy2 = a1-b1*xx2;
    // Clips the line's end points to the plot box, sliding x along the line when y leaves the box.
    if(b1 > 0) {
      if(yy1 > y2) {
        yy1 = y2; xx1 = (yy1-a1)/(-b1);
      }
      if(yy2 < y1) {
        yy2 = y1; xx2 = (yy2-a1)/(-b1);
      }
    } else {
      if(yy1 < y1) {
        yy1 = y1; xx1 = (yy1-a1)/(-b1);
      }
      if(yy2 > y2) {
        yy2 = y2; xx2 = (yy2-a1)/(-b1);
      }
    }
    g.drawLine((int)xx1,(int)yy1,(int)xx2,(int)yy2);
    DecimalFormat df = new DecimalFormat("0.000");
    String ss = "r = "+df.format(r);
    // Writes the intercept with its own sign, so a negative b shows as "- |b|".
    if(b > 0) {
      ss += "　：y = "+df.format(a)+" x + "+df.format(b);
    } else {
      ss += "　：y = "+df.format(a)+" x - "+df.format(-b);
    }
    g.drawString(ss,dx+10,dy2);
  }

  public void drawLineD(Graphics g, int mode, int x1, int y1, int x2, int y2) {
    if(mode == 0) {
      g.drawLine(x1,y1,x2,y2); return;
    }
    // Splits the segment into 7 parts and draws the odd ones, giving 4 dashes and 3 gaps that
    // start and end on a dash.
    int x0=x1,y0=y1;
    int pp = 7; // 分割数（奇数）
    for(int k = 1; k <= pp; k++) {
      int x3 = x1+(x2-x1)*k/pp, y3 = y1+(y2-y1)*k/pp;
      if(k%2 == 1) g.drawLine(x0,y0,x3,y3);
      x0 = x3; y0 = y3;
  } }
  
  public void drawOptRect(Graphics g, int ix, String s) {
    g.setColor(Color.GREEN);
    // The option box is half a margin wide and a third of a margin tall at the top of the panel.
    g.drawRect(ix,1,dx/2,dy/3);
    g.drawString(s,ix+dx/6,dy/3);
  }

//**************************************************************************
// setInit() : 起動時の地図イメージ読み込み
//**************************************************************************
  public void setInit() {
    // Set before loading so later paints skip this even when loading fails. A failed load leaves
    // pgw and pgh at 0, and the coordinate conversions then return zeros.
    startFlag = 1;
    try {
      if(appletMode == 1) {
        imgJ = ImageIO.read(new URL(getDocumentBase(),"img/map_japan1a.gif"));
      } else {
        imgJ = ImageIO.read(new File("../../img/map_japan1a.gif"));
      }
      img = imgJ;
      pgw = img.getWidth(this); pgh = img.getHeight(this);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
//**********************************
// MyDialogAA : 任意角発電量
//**********************************
  class MyDialogAA extends JDialog {
    JPanel p1 = new JPanel();
    JLabel lab0 = new JLabel("方位角（真南が０度）　　　　　  kWh <--> % 切替　",SwingConstants.RIGHT);
    JLabel[][] lab = new JLabel[12][8];
    JLabel lab1 = new JLabel("",SwingConstants.LEFT);
    /**
     * 0 shows kWh, 1 shows percentages of the optimal-angle value.
     */
    int flag = 0;
    int[] order = new int[11]; // 傾斜角の昇順インデックス
    double[] angs = new double[11]; // 傾斜角（[10]は年間最適傾斜角）
    double[] ss = new double[11]; // 発電量
    public MyDialogAA(String s) { // s : 観測地点名
      super(jfr,"傾斜角と方位による年間発電量の変化（kWh/年）＜"+s+"＞",true);
      setSize(550,300);
      setLocationRelativeTo(pf);
      setLayout(new BorderLayout());
      add(lab0,BorderLayout.NORTH);
      p1.setLayout(new GridLayout(12,8));
      lab[0][0] = new JLabel("傾斜角",SwingConstants.CENTER);
      setBF1(lab[0][0],Color.BLACK);
      for(int j = 1; j < 8; j++) {
        if(j == 1) lab[0][j] = new JLabel((15*(j-1))+"°",SwingConstants.CENTER);
        else       lab[0][j] = new JLabel("±"+(15*(j-1))+"°",SwingConstants.CENTER);
        setBF1(lab[0][j],Color.BLACK);
      }
      for(int j = 1; j < 11; j++) {
        lab[j][0] = new JLabel((10*(j-1))+"°",SwingConstants.CENTER);
        setBF1(lab[j][0],Color.BLACK);
      }
      String s0 = df0.format(ang)+"°";
      lab[11][0] = new JLabel(s0,SwingConstants.CENTER);
      setBF1(lab[11][0],Color.BLACK);
      for(int j = 1; j < 12; j++) {
        for(int k = 1; k < 8; k++) {
          lab[j][k] = new JLabel("",SwingConstants.CENTER);
          setBF1(lab[j][k],Color.BLUE);
        }
      }
    
      for(int j = 0; j < 12; j++) {
        for(int k = 0; k < 8; k++) {
          p1.add(lab[j][k]);
        }
      }
      setTable();
      add(p1);
      lab1.setText("　"+s0+"：　年間最適傾斜角（真南でこの傾斜にすると、年間で最大の日射量が得られる）");
      add(lab1,BorderLayout.SOUTH);
      lab0.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          // Only clicks on the right quarter of the heading toggle kWh and percent.
          if(e.getX() > lab0.getSize().getWidth()*3/4) {
            flag = 1-flag; setTable();
          }
        } 
      });
      
      setVisible(true);
    }
    public void setTable() {
      // The selected station's annual tilted kWh at its optimal angle, used both as that angle's
      // row and as the 100% reference.
      double t0 = tt[12];
      String s0 = (String)cbKW.getSelectedItem();
      int i1 = s0.indexOf("k");
      if(i1 < 0) i1 = s0.length();
      kW = Double.parseDouble(s0.substring(0,i1).trim());
      String s1 = (String)cbEfi.getSelectedItem();
      i1 = s1.indexOf("%");
      if(i1 < 0) i1 = s1.length();
      double efi = Double.parseDouble(s1.substring(0,i1).trim());
      String s2 = (String)cbDir.getSelectedItem();
      i1 = s2.indexOf("%");
      if(i1 < 0) i1 = s2.length();
      double td = Double.parseDouble(s2.substring(0,i1).trim());

      // For example 3 kW with 6% and 5% losses gives 1*0.94*0.95 = 0.893.
      double k0 = kW/3*(1-efi/100)*(1-td/100); // 容量・ロスによる換算係数
      //==================================================
      for(int i = 0; i < 10; i++) {
        angs[i] = (10*i);
      }
      angs[10] = ang; order[10] = 10;
      int[] xx = new int[11];
      // Selection sort of the ten fixed tilts and the optimal angle into ascending order. On a tie
      // the fixed tilt comes first, and all angles must be below 99.
      for(int i = 0; i < 11; i++) {
        double dd0 = 99; int i0 = 0;
        for(int j = 0; j < 11; j++) {
          if(xx[j] == 0 &&  angs[j] < dd0) {
            dd0 = angs[j]; i0 = j;
          }
        }
        order[i] = i0; xx[i0] = 1;
      }
      try {
        BufferedReader br;
        if(appletMode == 0) {
          File f = new File("data/kishouD2A.dat");
          FileReader fr = new FileReader(f);
          br = new BufferedReader(fr);
        } else {
          URL u = new URL(getCodeBase(),"data/kishouD2A.dat");
          InputStreamReader ir = new InputStreamReader(u.openStream());
          br = new BufferedReader(ir);
        }
        //---------------- 地点ixPまで読み飛ばし
        for(int i = 0; i < 8*ixP; i++) {
          br.readLine();
        }
        String s3 = br.readLine();
        int i0 = s3.indexOf(",");
        i1 = s3.indexOf(",",i0+1);
        double dd0 = Double.parseDouble(s3.substring(i1+1))*k0;
        
        for(int k = 0; k < 7; k++) {
          s3 = br.readLine()+",";
          i1 = s3.indexOf(",");
          for(int j = 0; j < 9; j++) {
            i0 = s3.indexOf(",",i1+1);
            // Fields 1 to 9 of an azimuth line are the tilts 10 to 90 degrees. Index 0 is filled
            // with the horizontal value and index 10 with t0 below.
            ss[j+1] = Double.parseDouble(s3.substring(i1+1,i0))*k0;
            i1 = i0;
          }
          for(int j = 0; j < 11; j++) { // j0は傾斜角の昇順
            int j0 = order[j];
            String sLab = "";
            Color cLab;
            if(j0 < 10) {
              sLab = (int)(angs[j0]+.5)+"°";
              cLab = Color.BLUE;
              if(j0 == 0) {
                // Horizontal output does not depend on azimuth, so the same value fills every
                // column, in green.
                ss[j0] = dd0; cLab = Color.GREEN;
              }
            }
            else {
              sLab = df0.format(ang)+"°";
              cLab = Color.RED;
              ss[j0] = t0;
            }
            lab[j+1][0].setText(sLab);
            // The optimal angle applies only to true south, so that row is filled only in the
            // first azimuth column.
            if(j0 == 10 && k > 0) continue;
            if(flag == 0) lab[j+1][k+1].setText(((int)(ss[j0]+.5))+" ");
            else     lab[j+1][k+1].setText(df0.format((ss[j0]/t0*100))+" % ");
            lab[j+1][k+1].setForeground(cLab);
          }
        }
        br.close();
      } catch (Exception e) {
        e.printStackTrace(); // 例外をSystem.err（コンソール表示）に表示
      }
    }
  }
  //**************************

}
