/*
 * Draws a scrolling trace of how much the accelerometer reading changes between samples, and plays
 * an alarm sound when the trace swings far from the centre line. The activity registers its inner
 * GraphView as a sensor listener in onResume and unregisters it in onStop. The view draws each
 * sample onto an off-screen bitmap, and onDraw copies that bitmap to the screen. Samples that
 * arrive before onSizeChanged has made the bitmap are dropped. The MediaPlayer made in onCreate is
 * the alarm the view plays, and onDestroy releases it.
 */
package Learn.EarthQuakeViewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class ShakeSensorActivity extends Activity {
	
	private SensorManager mSensorManager;
	private GraphView mGraphView;
	private MediaPlayer _mp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mGraphView = new GraphView(this);
        setContentView(mGraphView);
                
        _mp = MediaPlayer.create(getApplicationContext(), R.raw.t6_sensor);
		_mp.setVolume(9000, 9000);
		_mp.setScreenOnWhilePlaying(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for three sensor types, but onSensorChanged only draws accelerometer samples;
        // the fastest delay gives one pixel of trace per delivered sample.
        mSensorManager.registerListener(mGraphView,
                SensorManager.SENSOR_ORIENTATION |
                SensorManager.SENSOR_ACCELEROMETER |
                SensorManager.SENSOR_MAGNETIC_FIELD,
                SensorManager.SENSOR_DELAY_FASTEST);
        
    }

    @Override
    protected void onStop() {
        mSensorManager.unregisterListener(mGraphView);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (_mp != null)
    		_mp.release();
    }
    
    private class GraphView extends View implements SensorListener {
        private Bitmap mBitmap;
        private Paint   mPaint = new Paint();
        private Canvas  mCanvas = new Canvas();
        private Path    mPath = new Path();
        private RectF   mRect  = new RectF();
        private float   mLastX;
        private float   mMaxX;
        private float   mYOffset;
        /**
         * Only index 3 is used: it holds the y of the last plotted point, so each new segment
         * starts where the previous one ended.
         */
        private float[] mLastValues = new float[6];
        private int[]   mColors = new int[1];
        private float[] mScale  = new float[2];
        private float   mSpeed = 1.0f;
        /**
         * The previous accelerometer reading, subtracted from the next one to get the change
         * between samples.
         */
        private float   x = 1.0f, y = 1.0f, z = 1.0f;
        
        /**
         * Counts the first accelerometer samples up to 10; the alarm can only sound once it
         * reaches 10.
         */
        private int 	startOffset = 0;
        
        public GraphView(Context context) {
            super(context);
            mColors[0] = getResources().getColor(R.color.ShakeLine);
            
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            
            mRect.set(-0.5f, -0.5f, 0.5f, 0.5f);
            mPath.arcTo(mRect, 0, 180);
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            mCanvas.setBitmap(mBitmap);
            mCanvas.drawColor(0xFFFFFFFF);
            mYOffset = h * 0.5f;
            // Pixels per unit of acceleration: two standard gravities fill half the height, and
            // the sign makes larger values go up. For example, h = 800 gives about -20.4 px per
            // m/s².
            mScale[0] = - (h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
            mScale[1] = - (h * 0.5f * (1.0f / 60.0f));
            mMaxX = w;
            // Putting mLastX at the right edge makes the next onDraw clear the bitmap and draw the
            // guide lines before any sample is plotted.
            mLastX = mMaxX;
            super.onSizeChanged(w, h, oldw, oldh);
        }
        
        @Override 
        protected void onDraw(Canvas canvas) {
            // Locks on the view, as onSensorChanged does, so the bitmap is not wiped while a
            // sample is being drawn into it.
            synchronized (this) {
                if (mBitmap != null) {
                    final Paint paint = mPaint;
                    paint.setColor(this.getResources().getColor(R.color.AlarmLine));
                    // The trace has reached the right edge, or the view was just sized, so the
                    // bitmap is wiped and restarted at x = 0 with guide lines.
                    if (mLastX >= mMaxX) {
                        mLastX = 0;
                        final Canvas cavas = mCanvas;
                        final float yoffset = mYOffset;
                        final float maxx = mMaxX;
                       
                        // One standard gravity in pixels, a quarter of the height: with h = 800 it
                        // is -200, so the three lines sit at y = 200, 400 and 600.
                        final float oneG = SensorManager.STANDARD_GRAVITY * mScale[0];
                        cavas.drawColor(0xFFFFFFFF);
                      
                        cavas.drawLine(0, yoffset, maxx, yoffset, paint);
                        
                        cavas.drawLine(0, yoffset + oneG, maxx, yoffset + oneG, paint);
                        
                        cavas.drawLine(0, yoffset - oneG, maxx, yoffset - oneG, paint);
                    }
                    canvas.drawBitmap(mBitmap, 0, 0, null);
                }
            }
        }
        
        @Override
        public void onSensorChanged(int sensor, float[] values) {
            synchronized (this) {
                if (mBitmap != null) {
                    final Canvas canvas = mCanvas;
                    final Paint paint = mPaint;
                    paint.setStrokeWidth(2);
                    if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
                        float deltaX = mSpeed;
                        float newX = mLastX + deltaX;
                        
                        // Change in the sum of the three axes since the last sample, not the size
                        // of the acceleration vector.
                        float force = (values[0] + values[1] + values[2] - x - y - z);
                        
                        // Multiplying by its own absolute value keeps the sign while enlarging big
                        // changes: 0.5 puts the point 125 px below centre, and -0.5 puts it 125 px
                        // above.
                        float v = mYOffset + (Math.abs(force) * force * 500);
                        paint.setColor(mColors[0]);
                        canvas.drawLine(mLastX, mLastValues[3], newX, v, paint);
                        
                        mLastValues[3] = v;
                        
                        // Moves one pixel right per sample; once this reaches the width, the next
                        // onDraw restarts the trace.
                        mLastX += mSpeed;
                        
                        x = values[0];
                        y = values[1];
                        z = values[2];
                        
                        //in order to avoid the sound start in an unstable way
                        if(startOffset < 10)
                        	startOffset ++;
                        
                        //we put the alarm here, when the line is more than 350 from the centre
                        if(startOffset == 10 && (v - mYOffset > 350 || v - mYOffset < -350)) {
                        
                        	// A change of about 0.84 either way passes the 350 px test, since 0.84
                        	// × 0.84 × 500 ≈ 353.
                        	try {
								_mp.start();
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "Can't start the sound! please restart the device.", Toast.LENGTH_LONG).show();
							}
                        
                        }
                        
                    }
                    // Requests a redraw so onDraw copies the updated bitmap to the screen.
                    invalidate();
                }
            }
        }

        @Override
        public void onAccuracyChanged(int sensor, int accuracy) {
        }
        
    }
    
}
