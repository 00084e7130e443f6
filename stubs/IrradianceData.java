// Stand-in for the national database of monthly mean solar irradiance at 801 weather stations
// (1961-1990 means), which can't be had here. It computes the program's three data files from
// station positions with a standard solar model: extraterrestrial irradiation, one monthly
// clearness index table for the whole country, the Liu-Jordan monthly diffuse share, and a plane's
// irradiance from beam, diffuse and ground-reflected parts. Only the 47 prefectural seats are real
// places; the other stations have neutral names and positions scattered around their seat.
// Usage: java IrradianceData.java <output folder>   (writes UTF-8)
import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Random;

public class IrradianceData {
  // <prefecture>,<seat>,latDeg,latMinTenths,lonDeg,lonMinTenths,heightTenths in JIS order
  static String[] seats = {
    "北海道,札幌,43,36,141,197,174", "青森県,青森,40,493,140,461,28", "岩手県,盛岡,39,419,141,100,1552",
    "宮城県,仙台,38,157,140,538,389", "秋田県,秋田,39,430,140,59,63", "山形県,山形,38,153,140,207,1525",
    "福島県,福島,37,455,140,282,674", "茨城県,水戸,36,228,140,280,293", "栃木県,宇都宮,36,329,139,522,1194",
    "群馬県,前橋,36,243,139,36,1121", "埼玉県,浦和,35,515,139,390,100", "千葉県,千葉,35,361,140,62,35",
    "東京都,東京,35,414,139,456,61", "神奈川県,横浜,35,263,139,391,391", "新潟県,新潟,37,547,139,28,19",
    "富山県,富山,36,425,137,121,86", "石川県,金沢,36,353,136,380,57", "福井県,福井,36,33,136,133,88",
    "山梨県,甲府,35,400,138,333,2728", "長野県,長野,36,397,138,116,4182", "岐阜県,岐阜,35,240,136,457,127",
    "静岡県,静岡,34,585,138,242,141", "愛知県,名古屋,35,100,136,579,511", "三重県,津,34,439,136,311,27",
    "滋賀県,大津,35,3,135,517,860", "京都府,京都,35,8,135,439,414", "大阪府,大阪,34,409,135,311,230",
    "兵庫県,神戸,34,418,135,127,53", "奈良県,奈良,34,416,135,496,1044", "和歌山県,和歌山,34,137,135,98,139",
    "鳥取県,鳥取,35,292,134,143,71", "島根県,松江,35,274,133,39,169", "岡山県,岡山,34,396,133,550,28",
    "広島県,広島,34,239,132,277,36", "山口県,山口,34,96,131,274,167", "徳島県,徳島,34,40,134,344,16",
    "香川県,高松,34,191,134,32,87", "愛媛県,松山,33,506,132,466,322", "高知県,高知,33,340,133,329,5",
    "福岡県,福岡,33,349,130,226,25", "佐賀県,佐賀,33,159,130,183,55", "長崎県,長崎,32,440,129,520,269",
    "熊本県,熊本,32,488,130,424,377", "大分県,大分,33,141,131,371,46", "宮崎県,宮崎,31,563,131,248,92",
    "鹿児島県,鹿児島,31,333,130,329,39", "沖縄県,那覇,26,124,127,412,281"
  };
  // region bands (北海道, 本州, 四国・九州, 沖縄): first prefecture of the next band, station count
  static int[] bandEnd = {1, 35, 46, 47}, bandCount = {155, 487, 141, 18};
  static int[] MD = {31,28,31,30,31,30,31,31,30,31,30,31};
  static int[] te = {10,10,15,15,15,20,20,20,15,15,15,10};
  static int[] meanDay = {17,47,75,105,135,162,198,228,258,288,318,344};
  static double[] kt = {.42,.45,.45,.46,.46,.40,.42,.46,.41,.43,.43,.42};
  static int steps = 60; // hour-angle steps over each half day

  public static void main(String[] args) throws Exception {
    File dir = new File(args[0]);
    dir.mkdirs();
    Random rnd = new Random(1961);
    PrintWriter pP = new PrintWriter(new File(dir,"kishouP2.dat"),"UTF-8");
    PrintWriter pD = new PrintWriter(new File(dir,"kishouD2.dat"),"UTF-8");
    PrintWriter pA = new PrintWriter(new File(dir,"kishouD2A.dat"),"UTF-8");
    int rec = 0, pref = 0;
    for(int b = 0; b < 4; b++) {
      int np = bandEnd[b]-pref, first = pref;
      for(; pref < bandEnd[b]; pref++) {
        String[] s = seats[pref].split(",");
        int n = bandCount[b]/np+(pref-first < bandCount[b]%np ? 1 : 0);
        double lat0 = Integer.parseInt(s[2])+Integer.parseInt(s[3])/600.;
        double lon0 = Integer.parseInt(s[4])+Integer.parseInt(s[5])/600.;
        double spread = (b == 0) ? 1.5 : .5;
        for(int k = 1; k <= n; k++) {
          rec++;
          String name = s[1];
          double lat = lat0, lon = lon0;
          int hei = Integer.parseInt(s[6]);
          if(k > 1) {
            // full-width and at most 8 characters in all, as the program's list lays names out
            name = "点"+fullWidth(k);
            lat += (2*rnd.nextDouble()-1)*spread;
            lon += (2*rnd.nextDouble()-1)*spread*1.5;
            hei = rnd.nextInt(4000);
          }
          int posNo = (pref+1)*1000+k;
          pP.print(rec+","+posNo+","+s[0]+"/"+name+","+degMin(lat)+","+degMin(lon)+","+hei+"\n");
          writeData(pD,pA,rec,posNo,Math.round(lat*600)/600.);
        }
      }
    }
    pP.close(); pD.close(); pA.close();
  }

  static String fullWidth(int k) {
    StringBuilder sb = new StringBuilder();
    for(char c : (""+k).toCharArray()) sb.append((char)(c-'0'+'０'));
    return(sb.toString());
  }

  static String degMin(double v) {
    int t = (int)Math.round(v*600);
    return(t/600+","+t%600);
  }

  // One line of kishouD2.dat and eight of kishouD2A.dat for a station at latitude lat (degrees)
  static void writeData(PrintWriter pD, PrintWriter pA, int rec, int posNo, double lat) {
    sun(lat);
    double[] h = new double[12];
    for(int m = 0; m < 12; m++) h[m] = round2(plane(m,0,0));
    double opt = 0, best = -1;
    for(int i = 0; i <= 900; i++) {
      double sum = 0;
      for(int m = 0; m < 12; m++) sum += plane(m,i/10.,0)*MD[m];
      if(sum > best) { best = sum; opt = i/10.; }
    }
    StringBuilder sb = new StringBuilder(rec+","+posNo);
    for(int m = 0; m < 12; m++) sb.append(String.format(Locale.ROOT,",%.2f",h[m]));
    sb.append(String.format(Locale.ROOT,",%.1f",opt));
    for(int m = 0; m < 12; m++) sb.append(String.format(Locale.ROOT,",%.2f",round2(plane(m,opt,0))));
    pD.print(sb+"\n");
    pA.print(rec+","+posNo+","+String.format(Locale.ROOT,"%.1f",yearKWh(h))+"\n");
    for(int az = 0; az <= 90; az += 15) {
      sb = new StringBuilder(""+az);
      for(int tilt = 10; tilt <= 90; tilt += 10) {
        double[] r = new double[12];
        for(int m = 0; m < 12; m++) r[m] = round2(plane(m,tilt,az));
        sb.append(String.format(Locale.ROOT,",%.1f",yearKWh(r)));
      }
      pA.print(sb+"\n");
    }
  }

  static double round2(double v) { return(Math.round(v*100)/100.); }

  // Yearly kWh of a 3 kW array with the temperature losses only
  static double yearKWh(double[] daily) {
    double sum = 0;
    for(int m = 0; m < 12; m++) sum += daily[m]*MD[m]*3*(1-te[m]/100.);
    return(sum);
  }

  // The sun of each month's mean day at latitude lat (degrees): global and diffuse daily
  // irradiation on the horizontal (kWh/m2/day) and the sunlit hour angles the sums are taken at
  static double fi, sinDe[] = new double[12], cosDe[] = new double[12], hg[] = new double[12],
    hd[] = new double[12], sumZ[] = new double[12], cw[][] = new double[12][2*steps],
    sw[][] = new double[12][2*steps];
  static void sun(double lat) {
    fi = Math.toRadians(lat);
    for(int m = 0; m < 12; m++) {
      double n = meanDay[m];
      double de = Math.toRadians(23.45*Math.sin(2*Math.PI*(284+n)/365));
      sinDe[m] = Math.sin(de); cosDe[m] = Math.cos(de);
      double ws = Math.acos(-Math.tan(fi)*Math.tan(de));
      double e0 = 1+.033*Math.cos(2*Math.PI*n/365);
      double h0 = 24/Math.PI*1.367*e0*(Math.cos(fi)*cosDe[m]*Math.sin(ws)+ws*Math.sin(fi)*sinDe[m]);
      double k = kt[m];
      hg[m] = k*h0;
      hd[m] = hg[m]*(1.390-4.027*k+5.531*k*k-3.108*k*k*k);
      sumZ[m] = 0;
      for(int i = 0; i < 2*steps; i++) {
        double w = -ws+ws*(i+.5)/steps;
        cw[m][i] = Math.cos(w); sw[m][i] = Math.sin(w);
        sumZ[m] += sinDe[m]*Math.sin(fi)+cosDe[m]*Math.cos(fi)*cw[m][i];
      }
    }
  }

  // Monthly mean daily irradiance (kWh/m2/day) in month m on a plane of tilt beta and azimuth
  // gamma (degrees from due south), for the latitude last given to sun()
  static double plane(int m, double beta, double gamma) {
    double be = Math.toRadians(beta), ga = Math.toRadians(gamma);
    // cos(incidence) = a1 + a2 cos(w) + a3 sin(w), summed where the sun is in front of the plane
    double a1 = sinDe[m]*(Math.sin(fi)*Math.cos(be)-Math.cos(fi)*Math.sin(be)*Math.cos(ga));
    double a2 = cosDe[m]*(Math.cos(fi)*Math.cos(be)+Math.sin(fi)*Math.sin(be)*Math.cos(ga));
    double a3 = cosDe[m]*Math.sin(be)*Math.sin(ga);
    double sumT = 0;
    for(int i = 0; i < 2*steps; i++) {
      double ct = a1+a2*cw[m][i]+a3*sw[m][i];
      if(ct > 0) sumT += ct;
    }
    return((hg[m]-hd[m])*sumT/sumZ[m]+hd[m]*(1+Math.cos(be))/2+hg[m]*.2*(1-Math.cos(be))/2);
  }
}
