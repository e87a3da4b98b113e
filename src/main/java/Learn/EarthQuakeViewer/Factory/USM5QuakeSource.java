/*
 * Fetches the world-wide magnitude-5 quake feed and turns its XML entries into Quake objects. The
 * constructor sets the base class's area, source URL and update range. PrepareAdding collects the
 * "entry" elements of the parsed document in _xmlContent and resets _index and _total for
 * iteration. ParseQuakeFromXml then builds one Quake per entry. GetLastUpdateTime separately
 * downloads a slice of the feed and reads its first <updated> timestamp as milliseconds.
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
import java.util.TimeZone;

import org.w3c.dom.Element;

public class USM5QuakeSource extends QuakeSourceBase{
	private final String URL="http://earthquake.usgs.gov/earthquakes/catalogs/7day-M5.xml";

	public USM5QuakeSource(){
		super();
		this._area=QuakeSourceBase.QuakeArea.WorldWide_M5;
		_sourceUrl=URL;	
		this._updateTimeRange="bytes=120-139";
	}	
	

	@Override
	public boolean PrepareAdding() {		
		boolean ret=false;
		try	{		    
			// Any exception, such as _xmlContent still being null, is swallowed and leaves ret
			// false, so callers must check the result before iterating.
			_xmlData=_xmlContent.getElementsByTagName("entry");		
			_total=_xmlData.getLength();		
			_index=0;		
			ret=true;
		}
		catch(Exception ex){
		}
		return ret;
	}

	@Override
	protected Quake ParseQuakeFromXml(Element element) {
		Element title = (Element)element.getElementsByTagName("title").item(0);       	       
		Element g = (Element)element.getElementsByTagName("georss:point").item(0);
		Element tm = (Element)element.getElementsByTagName("updated").item(0);

		Element lnk=(Element)element.getElementsByTagName("link").item(0);
		Element htm=(Element)element.getElementsByTagName("summary").item(0); 
		
		// Each of title, georss:point, updated, link and summary must exist and have a text child,
		// or a NullPointerException leaves this method.
		String html=htm.getFirstChild().getNodeValue();
		String strDetails=title.getFirstChild().getNodeValue();
		
		String hostname="http://earthquake.usgs.gov";
		String linkString =hostname+lnk.getAttribute("href");
		
		String strPoint = g.getFirstChild().getNodeValue();
		String strDate=tm.getFirstChild().getNodeValue();       

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

		TimeZone utcZone = TimeZone.getTimeZone("UTC");
		fmt.setTimeZone(utcZone);

		Calendar cal =Calendar.getInstance();

		// If parsing fails, this throws and the entry gives no quake.
		try {
			Date qdate =fmt.parse(strDate);
			cal.setTime(qdate);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}

		// The point text is "latitude longitude" split on one space, so "35.5 142.3" gives
		// latitude 35.5 and longitude 142.3.
		String[] locations=strPoint.split(" ");		    	    	
		Location location = new Location("dummyGPS");
		location.setLatitude(Double.parseDouble(locations[0]));
		location.setLongitude(Double.parseDouble(locations[1]));  

		// The second space-separated title token, minus its last character, is the magnitude. For
		// a title like "M 6.1, near coast", "6.1," becomes 6.1, and the text after the first
		// comma, "near coast", becomes the details.
		String [] magnitudeLocationTmp=strDetails.split(" ");    		    	
		int end=magnitudeLocationTmp[1].length()-1;    		    	
		String magnitudeTemp=magnitudeLocationTmp[1].substring(0, end);

		Double dlMagnitude=Double.parseDouble(magnitudeTemp);
		strDetails=strDetails.split(",")[1].trim();		   	    	
		Quake temp=new Quake(cal, strDetails,location,dlMagnitude,linkString,html);	
		return temp;
	}
	
	
	@Override
	public Long GetLastUpdateTime() {
		//access http to get the update time
		HttpURLConnection httpConn=null;
		try
		{           
			//Ask the server not to serve a cached copy
			URL url = new URL(_sourceUrl);
			URLConnection contentConnection = url.openConnection();              
			httpConn=(HttpURLConnection)contentConnection;           
			httpConn.addRequestProperty("Cache-Control", "max-age=0");
			// Only bytes 600 to 700 of the feed are requested, so the first <updated> element must
			// fall inside that window.
			httpConn.addRequestProperty("Range", "bytes=600-700");

			httpConn.connect();

			InputStream _inputStream = httpConn.getInputStream();
			InputStreamReader _inputStreamr = new InputStreamReader(_inputStream, "ASCII");
			BufferedReader _bufferReader =new BufferedReader(_inputStreamr);

			String inputline="";
			String inputContent="";
			while ((inputline = _bufferReader.readLine()) != null) {
				// Lines are joined without their line breaks, which does not matter for finding
				// the tags.
				inputContent+=inputline;
			}

			_bufferReader.close();         
			_inputStream.close();
			_inputStreamr.close();

			Calendar cal =GetTimeFronString(inputContent);
			
			return cal.getTimeInMillis();

		}
		catch (Exception ex)
		{
			Log.e("EarthQuake", "US 5 M failed to check updates.");
			// A network, range or parse failure is reported as 0 rather than thrown.
			return 0L;
		}
		finally
		{
			// This runs on both the success and failure paths, so the connection is released
			// either way.
			if (httpConn!=null)
				httpConn.disconnect();
		}
	}
	
	
	/**
	 * Takes the text between the first <updated> and </updated>; a missing tag gives a bad
	 * substring index and a time that does not parse throws too, which GetLastUpdateTime catches.
	 */
	private Calendar GetTimeFronString(String inputContent) {
		int s="<updated>".length();			
		int indexOfs=inputContent.indexOf("<updated>")+s;		
		int indexOfe=inputContent.indexOf("</updated>");		
		String xmlContent=inputContent.substring(indexOfs, indexOfe);
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		
		TimeZone utcZone = TimeZone.getTimeZone("UTC");
		fmt.setTimeZone(utcZone);		
		
		// The Calendar uses the device's default zone but holds the instant parsed as UTC.
		Calendar cal =Calendar.getInstance();		
		try {
			Date qdate =fmt.parse(xmlContent);
			cal.setTime(qdate);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		
		return cal;
	}
}
