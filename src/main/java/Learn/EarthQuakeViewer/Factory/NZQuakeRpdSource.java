/*
 * Turns a New Zealand quake RSS feed into Quake objects, and reads the newest quake time from the
 * feed for update checks. The base class downloads the feed into _xmlContent. PrepareAdding must
 * run next to collect the item elements and reset the cursor, and each GetNextQuake call then
 * hands one item to ParseQuakeFromXml. Magnitude, date and place all come from fixed comma
 * positions in the item title. GetLastUpdateTime reuses the same date parser on a line read
 * straight from the raw feed text, not from the DOM.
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

public class NZQuakeRpdSource extends QuakeSourceBase {
  
  private final String URL = "http://www.geonet.org.nz/quakes/services/all.rss";
  
  public NZQuakeRpdSource(){
    _area = QuakeArea.NewZealand;
    _sourceUrl = URL;
    _updateTimeRange = "bytes=1172-1202";
  }
  
  @Override
  public boolean PrepareAdding() {
    boolean success = false;
    try{
      // If _xmlContent is still null this throws, the empty catch swallows it and false is
      // returned, so DownloadQuakes adds nothing.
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
    
    // For a title shaped like "Quake 3.4, A, June 05 2013 at 10:15:00 AM (NZST), Place", the steps
    // below give magnitude 3.4, the date from the third part and the place "Place".
    String strTitle = elTitle.getFirstChild().getNodeValue();
    
    String summaryHtml = "";
    NodeList nodes = elcontent.getChildNodes();
    // Joins the value of every child node of content:encoded, so HTML split across several text or
    // CDATA nodes ends up as one string.
    for(int i = 0; i< nodes.getLength(); i++) {
      summaryHtml += nodes.item(i).getNodeValue();
    }
    
    String strDetails = elTitle.getFirstChild().getNodeValue();
    String strLink = elLink.getFirstChild().getNodeValue();
    
    Location location = new Location("dummyGPS");
    location.setLatitude(Double.parseDouble(elLat.getFirstChild().getNodeValue()));
    location.setLongitude(Double.parseDouble(elLong.getFirstChild().getNodeValue()));
    
    String []splits = strTitle.split(", ");
    splits = splits[0].split(" ");
    // The magnitude is the second space-separated word of the first ", " part; a title that lacks
    // it throws, and GetNextQuake then returns null for this entry only.
    String magnitudeString = splits[1];
    
    Double dlMagnitude = Double.parseDouble(magnitudeString);
    
    Calendar cal = getDateFromString(strTitle);
    // Splitting on "," instead of ", " still gives the place as the fourth part because the date
    // part holds no comma, and trim drops the leading space.
    splits = strDetails.split(",");
    strDetails = splits[3].trim();
    
    Quake quake = new Quake(cal, strDetails, location, dlMagnitude, strLink, summaryHtml);
    return quake;
  }

  // parses the third ", "-separated part as an NZ date and shifts it back 12 hours, or 13 in NZDT
  private Calendar getDateFromString(String description) {
    String []splits = description.split(", ");
    // Only the NZST suffix is removed; an NZDT suffix stays, and parse reads from the start of the
    // text and ignores the trailing characters.
    String strDate = splits[2].replace(" (NZST)", "");
    
    SimpleDateFormat sdf = new  SimpleDateFormat("MMMMM dd yyyy 'at' hh:mm:ss a", Locale.ENGLISH);
    // The NZ time is read as if it were UTC; moving it back 12 hours (13 in NZDT) gives the instant.
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    
    Calendar cal = Calendar.getInstance();
    try {
      // Example: 10:15:00 AM parses as 10:15 UTC, and the NZST shift below turns it into 22:15 UTC
      // on the previous day.
      Date qdate = sdf.parse(strDate);
      cal.setTime(qdate);
      // Subtracts 12 hours (13 in NZDT) from the parsed time; the result is also what
      // GetLastUpdateTime compares against stored quakes.
      cal.add(Calendar.HOUR, splits[2].contains("(NZDT)") ? -13 : -12);
    } catch (ParseException e) {
      // Because this is unchecked, GetNextQuake's RuntimeException catch skips the entry, and
      // GetLastUpdateTime returns 0.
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
        // The whole matching line goes to getDateFromString, which needs at least three ", " parts
        // in it.
        if (inputLine.contains("<description>Reference Number:")){
          s = inputLine;
          break;
        }
      }
      in.close();
      inputStream.close();
      reader.close();
      
      // If no line matched, s is empty, the split gives one part and asking for the third throws;
      // the catch then leads to 0, which CheckNeedUpdate sees as different from the stored time
      // and so as needing an update.
      Calendar cal = getDateFromString(s);
      
      return cal.getTimeInMillis();
       
    } catch (Exception e) {
      Log.e("EarthQuake", "NZ M failed to check updates.");
    } finally {
      // Runs after the return above as well as after a failure.
      if (httpURLConnection != null)
        httpURLConnection.disconnect();
    }
    lastUpdate = 0L;
    return lastUpdate;
  }
}
