/*
 * Loads a worldwide Atom quake feed into Quake objects, and fetches the feed's latest update time
 * for the base class's change check. After the base class parses the download into _xmlContent,
 * PrepareAdding gathers the entry elements and resets the cursor. GetNextQuake then passes each
 * entry to ParseQuakeFromXml. Coordinates come from georss:point, the time from updated, and the
 * magnitude and place from fixed positions in the title. GetLastUpdateTime requests only a byte
 * range of the feed and pulls the first updated value out of that text.
 */
package Learn.EarthQuakeViewer.Factory;

import Learn.EarthQuakeViewer.BusinessObject.Quake;

import android.location.Location;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Element;

public class USM25QuakeSource extends QuakeSourceBase {
  private final String URL = "http://earthquake.usgs.gov/earthquakes/catalogs/7day-M2.5.xml";
  
  public USM25QuakeSource(){
    _area = QuakeArea.WorldWide_M_2_5;
    _sourceUrl = URL;
    _updateTimeRange = "bytes=120-139";
  }
  
  @Override
  public boolean PrepareAdding() {
    boolean success = false;
    try{
      // Atom entries rather than RSS items; with a null _xmlContent the exception is swallowed and
      // false is returned.
      _xmlData = _xmlContent.getElementsByTagName("entry");
      _total = _xmlData.getLength();
      _index = 0;
      success = true;
    }
    catch (Exception e) {
    }
    return success;
  }

  /*
   * <id>urn:earthquake-usgs-gov:ld:thailand:2013xvww</id>
    <published>2013-11-13T13:00:10Z</published>
    <updated>2013-11-13T13:00:52Z</updated>
    <link rel="alternate" type="text/html" href="/earthquakes/eventpage/ld4000mzhu#general" />
    <title>M 2.5, 20 km ENE of Sawankhalok, Thailand</title>
    <summary type="html"><![CDATA[<dl><dt>2013-11-13 10:00:10 UTC</dt><dd>2013-11-13 17:00:10 UTC-07:00 at epicenter</dd><dt>17.382°N 100.122°E</dt><dd>10.0 km (6.2 mi) depth</dd></dl>]]></summary>
    <georss:point>17.3819 100.1224</georss:point>
   */
  @Override
  protected Quake ParseQuakeFromXml(Element entry) {
    Element elTitle = (Element) entry.getElementsByTagName("title").item(0);
    Element elG = (Element) entry.getElementsByTagName("georss:point").item(0);
    Element elWhen = (Element) entry.getElementsByTagName("updated").item(0);
    Element elLink = (Element) entry.getElementsByTagName("link").item(0);
    Element elSummary = (Element) entry.getElementsByTagName("summary").item(0);

    // The summary's CDATA HTML is kept as-is for the Quake.
    String summaryHtml = elSummary.getFirstChild().getNodeValue();
    
    String strDetails = elTitle.getFirstChild().getNodeValue();
    String hostname = "http://earthquake.usgs.gov";
    // The href is relative, so the host name is put in front of it to form a full link.
    String linkString = hostname + elLink.getAttribute("href");

    String strPoint = elG.getFirstChild().getNodeValue();
    String strDate = elWhen.getFirstChild().getNodeValue();

    // The trailing Z is a quoted literal, not a zone pattern, so the UTC zone set below is what
    // makes the time UTC.
    SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

    Calendar cal = Calendar.getInstance();
    try {
      Date qdate = sdf.parse(strDate);
      cal.setTime(qdate);
    } catch (ParseException e) {
      throw new IllegalArgumentException(e);
    }
    // georss:point holds latitude first, then longitude, separated by a space.
    String []locations = strPoint.split(" ");

    Location location = new Location("dummyGPS");
    location.setLatitude(Double.parseDouble(locations[0]));
    location.setLongitude(Double.parseDouble(locations[1]));

    // second word of the title without its trailing character
    String []splits = strDetails.split(" ");
    // For "M 2.5, 20 km ENE of Sawankhalok, Thailand" the second word is "2.5,", and removing its
    // last character leaves 2.5.
    String magnitudeString = splits[1];
    int end = magnitudeString.length() - 1;

    Double dlMagnitude = Double.parseDouble(magnitudeString.substring(0, end));
    splits = strDetails.split(",");
    // For the same title the second comma part is " 20 km ENE of Sawankhalok", trimmed; the
    // country after the later comma is dropped.
    strDetails = splits[1].trim();
    
    Quake quake = new Quake(cal, strDetails, location, dlMagnitude, linkString, summaryHtml);
    return quake;
  }
  
  @Override
  public Long GetLastUpdateTime() {
    HttpURLConnection httpURLConnection = null;
    try {
      URL url = new java.net.URL(_sourceUrl);
      URLConnection connection = url.openConnection();
      httpURLConnection = (HttpURLConnection) connection;
      httpURLConnection.addRequestProperty("Cache-Control", "max-age=0");
      // Asks for only part of the feed; if the server ignores Range, the whole body is read, and
      // the first updated tag found is still used.
      httpURLConnection.addRequestProperty("Range", "bytes=600-700");
      httpURLConnection.connect();
      InputStream inputStream = httpURLConnection.getInputStream();
      InputStreamReader reader = new InputStreamReader(inputStream, "ASCII");      
      BufferedReader in = new BufferedReader(reader);  
      String inputLine;
      String s = "";
      // Lines are joined without separators, so a tag split across lines is still found whole.
      while ((inputLine = in.readLine()) != null)
        s += inputLine;
      in.close();
      inputStream.close();
      reader.close();

      // Any failure here or in GetTimeFronString ends in the catch and the 0 below, and
      // CheckNeedUpdate treats 0 as a change.
      Calendar cal = GetTimeFronString(s);

      return cal.getTimeInMillis();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (httpURLConnection != null)
        httpURLConnection.disconnect();
    }
    return 0L;
  }
  
  /**
   * If either tag is missing or the time does not parse, this throws and GetLastUpdateTime returns 0.
   */
  private Calendar GetTimeFronString(String s){
    
    String tag_start = "<updated>";
    String tag_end = "</updated>";
    
    // Start points just past the opening tag: an opening tag found at index 40 gives start 49,
    // because "<updated>" is 9 characters long.
    int start = s.indexOf(tag_start) + tag_start.length();
    int end = s.indexOf(tag_end);

    // Takes the text between the first opening tag and the first closing tag.
    String lastQuakeDate = s.substring(start, end);

    SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

    Calendar cal = Calendar.getInstance();
    try {
      Date qdate = sdf.parse(lastQuakeDate);
      cal.setTime(qdate);
    } catch (ParseException e) {
      throw new IllegalArgumentException(e);
    }
    return cal;
  }
}
