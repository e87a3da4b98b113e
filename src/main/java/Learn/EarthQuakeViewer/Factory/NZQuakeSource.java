/*
 * Reads a New Zealand recent-quakes RSS feed into Quake objects and gives the newest quake time
 * for the base class's change check. Once the base class has parsed the download into _xmlContent,
 * PrepareAdding collects the item elements and resets the cursor, and GetNextQuake then passes one
 * item at a time to ParseQuakeFromXml. The title supplies the magnitude, date and place by
 * position, and the geo tags give the coordinates. GetLastUpdateTime scans the raw feed for one
 * description line and runs it through the same date parser.
 */
package Learn.EarthQuakeViewer.Factory;

import Learn.EarthQuakeViewer.BusinessObject.Quake;

import android.location.Location;
import android.util.Log;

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
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NZQuakeSource extends QuakeSourceBase {
  
  private final String URL = "http://www.geonet.org.nz/feeds/earthquake/geonet-recent-quakes.rss";
  
  public NZQuakeSource(){
    _area = QuakeArea.NewZealand;
    _sourceUrl = URL;
    _updateTimeRange = "bytes=1172-1202";
  }
  
  @Override
  public boolean PrepareAdding() {
    boolean success = false;
    try{
      // A null _xmlContent makes this throw; the exception is swallowed and false is returned, so
      // no quakes are added.
      _xmlData = _xmlContent.getElementsByTagName("item");
      _total = _xmlData.getLength();
      _index = 0;
      success = true;
    }
    catch (Exception e) {
    }
    return success;
  }

  @Override
  protected Quake ParseQuakeFromXml(Element entry) {
    Element elTitle = (Element) entry.getElementsByTagName("title").item(0);
    Element elLink = (Element) entry.getElementsByTagName("guid").item(0);
    Element elcontent = (Element) entry.getElementsByTagName("content:encoded").item(0);
    
    Element elLat = (Element) entry.getElementsByTagName("geo:lat").item(0);
    Element elLong = (Element) entry.getElementsByTagName("geo:long").item(0);
    
    // A title like "Quake 3.4, A, June 05 2013 at 10:15:00 AM (NZST), Place" yields magnitude 3.4,
    // the third part as the date and "Place" as the details.
    String strTitle = elTitle.getFirstChild().getNodeValue();
    
    String summaryHtml = "";
    NodeList nodes = elcontent.getChildNodes();
    // Appends every child node value, so content split over several text or CDATA nodes becomes
    // one HTML string.
    for(int i = 0; i< nodes.getLength(); i++)
      summaryHtml += nodes.item(i).getNodeValue();
    
    String strDetails = elTitle.getFirstChild().getNodeValue();
    String strLink = elLink.getFirstChild().getNodeValue();
    
    Location location = new Location("dummyGPS");
    location.setLatitude(Double.parseDouble(elLat.getFirstChild().getNodeValue()));
    location.setLongitude(Double.parseDouble(elLong.getFirstChild().getNodeValue()));
    
    String []splits = strTitle.split(", ");
    splits = splits[0].split(" ");
    // Second word of the first ", " part; if it is missing the exception reaches GetNextQuake,
    // which returns null for this entry and goes on.
    String magnitudeString = splits[1];
    
    Double dlMagnitude = Double.parseDouble(magnitudeString);
    
    Calendar cal = getDateFromString(strTitle);
    splits = strDetails.split(",");
    // The "," split gives the same fourth part as a ", " split would, since the date has no comma;
    // trim removes the space.
    strDetails = splits[3].trim();
    
    Quake quake = new Quake(cal, strDetails, location, dlMagnitude, strLink, summaryHtml);
    return quake;
  }

  // parses the third ", "-separated part as an NZ date and shifts it back 12 hours, or 13 in NZDT
  private Calendar getDateFromString(String description) {
    String []splits = description.split(", ");
    // An NZDT suffix is left in place, which does no harm because parse stops after the AM/PM
    // marker and ignores what follows.
    String strDate = splits[2].replace(" (NZST)", "");
    
    SimpleDateFormat sdf = new  SimpleDateFormat("MMMMM dd yyyy 'at' hh:mm:ss a", Locale.ENGLISH);
    // The NZ time is read as if it were UTC; moving it back 12 hours (13 in NZDT) gives the instant.
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    
    Calendar cal = Calendar.getInstance();
    try {
      // Example: 10:15:00 AM is read as 10:15 UTC, and subtracting 12 hours for NZST gives 22:15
      // UTC the day before.
      Date qdate = sdf.parse(strDate);
      cal.setTime(qdate);
      // The parsed time is moved back 12 hours (13 in NZDT); stored quake times and update checks
      // both rely on this same shift.
      cal.add(Calendar.HOUR, splits[2].contains("(NZDT)") ? -13 : -12);
    } catch (ParseException e) {
      // Unchecked, so a bad date skips the entry in GetNextQuake and turns GetLastUpdateTime's
      // result into 0.
      throw new IllegalArgumentException(e);
    }
    return cal;
  }
  
  @Override
  public Long GetLastUpdateTime() {
    Long lastUpdate;
    HttpURLConnection httpURLConnection = null;
    try {
      URL url = new java.net.URL(_sourceUrl);
      URLConnection connection = url.openConnection();
      httpURLConnection = (HttpURLConnection) connection;
      httpURLConnection.addRequestProperty("Cache-Control", "max-age=0");
      httpURLConnection.connect();
      InputStream inputStream = httpURLConnection.getInputStream();
      InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");      
      BufferedReader in = new BufferedReader(reader);  
      String inputLine;
      String s = "";
      while ((inputLine = in.readLine()) != null){
        // The matched line must contain the date as its third ", " part for getDateFromString.
        if (inputLine.contains("<description>Reference Number:")){
          s = inputLine;
          break;
        }
      }
      in.close();
      inputStream.close();
      reader.close();
      
      // With no matching line, s is empty and splits[2] throws, so the method ends up returning 0,
      // and CheckNeedUpdate then reports that an update is needed.
      Calendar cal = getDateFromString(s);
      
      return cal.getTimeInMillis();
       
    } catch (Exception e) {
      Log.e("EarthQuake", "NZ M failed to check updates.");
    } finally {
      // Also runs when the try block returns normally.
      if (httpURLConnection != null)
        httpURLConnection.disconnect();
    }
    lastUpdate = 0L;
    return lastUpdate;
  }
}
