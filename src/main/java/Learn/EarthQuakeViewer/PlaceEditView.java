/*
 * Edits a single Place: the user picks an icon through ChooseIcon and a location through
 * PointMyHomeView, and types a name. Save copies these into the static Place and finishes with
 * RESULT_OK. The caller passes the place in and reads it back through the static
 * set_place/get_place pair, so set_place must run before this activity starts, and null means a
 * new place. Icon and location come back through onActivityResult; the location is read from
 * PointMyHomeView's static point, not from the result Intent.
 */
package Learn.EarthQuakeViewer;

import Learn.EarthQuakeViewer.BusinessObject.Place;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

public class PlaceEditView extends Activity{
	private TextView txtLat;
	private TextView txtLong;
	private ImageButton btnIcon;
	private EditText txtName;
	private Button btnSetLocation;
	/**
	 * Request codes that onActivityResult uses to tell the icon picker's result from the map's.
	 */
	private final int CHOOSE_ICON = 1;
	private final int CHOOSE_LOCATION = 2;
	/**
	 * Static so the list screen can pass a place in and read the saved one back after finish. When
	 * editing, this is the same object the caller holds, so Save changes it in place.
	 */
	private static Place _place;
	private int _iconId;
	/**
	 * Static, so it outlives this activity instance; onCreate reloads or clears it every time.
	 */
	private static GeoPoint _point;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_edit_view); 
        Resources r = this.getResources();        
        //Find UI controls
        ImageButton btnSave=(ImageButton)findViewById(R.id.btnSave);
        ImageButton btnCancel=(ImageButton)findViewById(R.id.btnCancel);
        txtName=(EditText)findViewById(R.id.txtName);        
        btnIcon=(ImageButton)findViewById(R.id.btnIcon);
        btnSetLocation=(Button)findViewById(R.id.btnSetLocation);
        txtLat=(TextView)findViewById(R.id.txtLat);
        txtLong=(TextView)findViewById(R.id.txtLong);
        
        //Set up listener
        //SAVE
        btnSave.setOnClickListener(new ImageButton.OnClickListener(){

			public void onClick(View v) {
				// Checks run in the order icon, location, name, so only the first missing field is
				// reported. An icon id of 0 counts as no icon.
				if (_iconId==0)
					Toast.makeText(PlaceEditView.this, "Place choose an icon", 3000).show();
				else if(_point==null)							
					Toast.makeText(PlaceEditView.this, "Place choose an place on the map", 3000).show();
				else if(txtName.getText().toString().equals(""))
					Toast.makeText(PlaceEditView.this, "Place enter name for the place", 3000).show();
				else{
					// A new place gets id 0, which the caller reads as the signal to create rather
					// than update.
					if (_place==null){
						_place=new Place();
						_place.setId(0);
					}					
					_place.setIconId(_iconId);
					_place.setName(txtName.getText().toString());					
					_place.setLatitude(_point.getLatitudeE6());
					_place.setLongtitude(_point.getLongitudeE6());
					// No Intent is returned; the caller reads the result from get_place().
					PlaceEditView.this.setResult(RESULT_OK);
					PlaceEditView.this.finish();
				}
			}            
        });
        
        //CANCEL
        btnCancel.setOnClickListener(new ImageButton.OnClickListener(){

			public void onClick(View v) {
				PlaceEditView.this.setResult(RESULT_CANCELED);
				PlaceEditView.this.finish();
			}            
        });
        
        //CHOOSE ICON
        btnIcon.setOnClickListener(new ImageButton.OnClickListener(){

			@Override
			public void onClick(View v) {				
				 Intent iChooseIcon=new Intent(getApplicationContext(),ChooseIcon.class);
				 PlaceEditView.this.startActivityForResult(iChooseIcon, CHOOSE_ICON);		
			}
        });
        
        //CHOOSE LOCATION
        btnSetLocation.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				//Switch to Google Map to set the location
				Intent itMapView = new Intent(PlaceEditView.this, PointMyHomeView.class);
				PlaceEditView.this.startActivityForResult(itMapView, CHOOSE_LOCATION);
			}            
        });
        
        //If need to edit an exist item
        if (PlaceEditView.get_place()!=null){
        	//Show information of the place in the UI controls
        	btnIcon.setImageDrawable(r.getDrawable(ChooseIcon.GetDrawableFromIconId(PlaceEditView.get_place().getIconId())));
        	_iconId=PlaceEditView.get_place().getIconId();
        	txtName.setText(PlaceEditView.get_place().getName());        	
        	_point=PlaceEditView.get_place().get_geoPoint();
        	// Seeds the map screen's static point with the stored location before the user can
        	// open it.
        	PointMyHomeView.set_point(_point);
        	SetTxtLocation(_point);
        }else{
        	//Show default values for the controls
        	btnIcon.setImageDrawable(r.getDrawable(ChooseIcon.GetDrawableFromIconId(0)));
        	_iconId=0;
        	txtName.setText("");        	
        	// Without clearing _point, a location left from an earlier edit would let Save pass
        	// the location check.
        	_point=null;
        }
    }

	
	public static void set_place(Place _place) {		
		PlaceEditView._place = _place;
	}

	public static Place get_place() {
		return _place;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled picker leaves the current icon and location untouched.
        if (resultCode==RESULT_OK)
        {
            switch (requestCode){
                case CHOOSE_ICON:
                    if (resultCode == RESULT_OK) {
                        // A missing extra gives 0, which keeps Save blocked until an icon is
                        // chosen.
                        _iconId=data.getIntExtra("icoId",0);                        
                        btnIcon.setImageResource(ChooseIcon.GetDrawableFromIconId(_iconId));                                                                      
                    }
                    break;
                
                case CHOOSE_LOCATION:
                    if (resultCode == RESULT_OK){
                    	// The map screen hands back its choice through its static point, not
                    	// through data.
                    	_point=PointMyHomeView.get_point();
                    	SetTxtLocation(_point);
                    }
                    break; 
            }
        }       
    }

	/**
	 * GeoPoint holds degrees times a million, so a value of 37422006 is shown as 37.422006.
	 */
	private void SetTxtLocation(GeoPoint p) {
		txtLat.setText("Latitude: "+p.getLatitudeE6()/1E6);
		txtLong.setText("Longtitude: "+p.getLongitudeE6()/1E6);
	}
	
}
