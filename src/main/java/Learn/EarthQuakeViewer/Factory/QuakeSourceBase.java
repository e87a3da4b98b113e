package Learn.EarthQuakeViewer.Factory;

import Learn.EarthQuakeViewer.BusinessObject.Quake;
import Learn.EarthQuakeViewer.Repository.QuakeRepository;
import Learn.EarthQuakeViewer.Utilities.PreferenceHelper;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Downloads one feed, walks its entries in order and turns each into a Quake through the subclass
 * parser.
 */
public abstract class QuakeSourceBase {

  protected NodeList _xmlData;
  protected Element _xmlContent;
  protected int _total;
  protected int _index;
  protected QuakeArea _area;
  private ArrayList<Quake> _quakes;

  /*
   * URL of the feed on the server;
   * also queried to determine if the source content changed  
   */
  protected String _sourceUrl;

  protected String _updateTimeRange = "";

  public QuakeArea GetArea(){
    return _area;
  }

  /**
   * Returns null once every entry has been read or before a feed is loaded; each call advances
   * _index by one.
   */
  public Quake GetNextQuake(){
    Quake quake = null;
    if (_xmlContent != null && get_index() < get_total()){
      Element entry = (Element)_xmlData.item(get_index());
      _index++;
      // An entry that does not fit the parser's shape gives null, and the other entries still load.
      try {
        quake = ParseQuakeFromXml(entry);
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
    return quake;
  }

  // seed file is the content of feed on the server
  // returns false when the server answers other than 200 or downloading or parsing it throws
  public boolean GetSeeds(){
    boolean success = false;
    HttpURLConnection httpURLConnection = null;
    try {
      URL url = new java.net.URL(_sourceUrl);
      URLConnection connection = url.openConnection();
      httpURLConnection = (HttpURLConnection) connection;
      httpURLConnection.addRequestProperty("Cache-Control", "max-age=0");

      // Waits at most 60 seconds for data before a read times out.
      httpURLConnection.setReadTimeout(60000);

      if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
        InputStream in = httpURLConnection.getInputStream();  
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
        // Entity references are kept as nodes rather than expanded into the text.
        dbf.setExpandEntityReferences(false);
        // A feed with a DTD is refused, so no external entity is read. Android's own parser has no
        // such feature and reads no external entity.
        try {
          dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        }
        DocumentBuilder db = dbf.newDocumentBuilder();  
        Document dom = db.parse(in);  
        _xmlContent = dom.getDocumentElement();
        Log.d("EarthQuake", "New information downloaded!");
        success = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.d("EarthQuake", "Timed out while downloading the quake!");
      success = false;
    } finally {
      if (httpURLConnection != null)
        httpURLConnection.disconnect();
    }
    return success;
  }

  public Long GetLastUpdateTime(){
    Long lastUpdate;
    try {
      URL url = new java.net.URL(_sourceUrl);
      URLConnection connection = url.openConnection();
      HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
      httpURLConnection.addRequestProperty("Cache-Control", "max-age=0");
      // HEAD asks only for headers; getLastModified gives 0 when the server sends no Last-Modified
      // value.
      httpURLConnection.setRequestMethod("HEAD");
  
      httpURLConnection.connect();
      lastUpdate = httpURLConnection.getLastModified();
      httpURLConnection.disconnect();
  
    } catch (Exception e) {
      e.printStackTrace();
      lastUpdate = 0L;
    }

    return lastUpdate;
  }

  
  public int get_index() {
    return _index;
  }

  public int get_total() {
    return _total;
  }

  public ArrayList<Quake> get_quakes(){
    return _quakes;
  }

  public enum QuakeArea {

    WorldWide_M5(0),
    WorldWide_M_2_5(1),
    NewZealand(2),
    NewZealandRapid(3);

    private int _index;
    private QuakeArea(int index){
      _index = index;
    }

    public int Get_index(){
      return _index;
    }
  }

  public abstract boolean PrepareAdding();
  protected abstract Quake ParseQuakeFromXml(Element entry);

  public static QuakeSourceBase GetQuakeSourceFromPref() {
    QuakeSourceBase source;
    // PreferenceHelper.Area indexes values(), so it must be within 0 to 3 or this throws.
    QuakeArea area = QuakeArea.values()[PreferenceHelper.Area];

    switch (area) {

    case NewZealand:
      source = new NZQuakeSource();
      break;

    case NewZealandRapid:
      source = new NZQuakeRpdSource();
      break;

    case WorldWide_M5:
      source = new USM5QuakeSource();
      break;
      
    case WorldWide_M_2_5:
      source = new USM25QuakeSource();
      break;
      
    default:
      Log.e("EarthQuake", "Can't recognise area: " + area.name());
      return null;
    }

    // Overrides whatever area the constructor set with the chosen one.
    source._area = area;
    return source;
  }

  /*
   * download the event feed and add to the earthquake list
   */
  public ArrayList<Quake> DownloadQuakes(){
    _quakes = new ArrayList<Quake>();

    Log.d("EarthQuake", "Downloading from the website.");
    // PrepareAdding runs only after a successful download; with no content it fails and the list
    // stays empty.
    if (GetSeeds() && PrepareAdding()){
      synchronized(_quakes){
        for (int i = 0; i < get_total(); i++) {
          Quake quake = GetNextQuake();
          // Entries whose parser returns null are skipped and not counted.
          if (quake != null)
            _quakes.add(quake);
        }
      }
    }

    return _quakes;
  }

  /*
   * add quakes into database
   */
  public void SaveQuakeIntoDB(Context context) {
    QuakeRepository repository = new QuakeRepository(context);

    // Stored quakes are all replaced by the latest download, including when that list is empty.
    repository.DeleteAll();
    repository.SaveAll(_quakes);
  }

  /*
   * check if the XML content need to update by comparing the last modified
   * time of the content on the server and the most recently updated time of
   * the quake in local storage. 
   */
  public boolean CheckNeedUpdate(Context c) {
    QuakeRepository qr = new  QuakeRepository(c);
    Quake lastQuake = qr.GetFirstQuake();

    // An empty database always needs an update.
    if (lastQuake != null) {

      long lastQuakeTime = lastQuake.getDate().getTimeInMillis();

      // A failed check returns 0, which differs from any stored time and therefore forces an
      // update.
      long newQuakeTime = this.GetLastUpdateTime();

      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");

      Calendar last = Calendar.getInstance();
      last.setTimeInMillis(lastQuakeTime);

      Calendar newq = Calendar.getInstance();
      newq.setTimeInMillis(newQuakeTime);
      Log.d("qqv", ">>>>> last: " + sdf.format(last.getTime()));
      Log.d("qqv", ">>>>> new Quake: " + sdf.format(newq.getTime()));

      // Only an exact millisecond match counts as up to date, so both times must come from the
      // same parsing rules.
      if (lastQuakeTime == newQuakeTime) {
        return false;
      }
      else
        return true;
    }
    return true;
  }
}
