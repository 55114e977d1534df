/*
 * Draws a cigarette that shortens as the user smokes: a screen-sized background, a body bitmap
 * scaled to the screen height, and a top piece that follows the burn line. Callers drive it
 * through smoke() and stopSmoking(), which move the smoke offset by 2 px and request a redraw.
 * onDraw then trims the body and places both pieces from that offset. Once the trimmed body is
 * short enough, smoke() opens ActivityOnStart and finishes the host activity instead.
 */
package us.elverel.gocatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class SurfaceCigarette extends View {
	
	private SharedPreferences prefs;
	
	private Context context;
	
	private int width;
	private int height;
	
	private Paint paint;
	/**
	 * These bitmaps are static, so all instances share them and each construction replaces them.
	 * The constructor must run before onDraw or smoke() use them.
	 */
	private static Bitmap back;
	private static Bitmap largeIcon;
	private static Bitmap smallIcon;
	private static Bitmap smallIconIdle;
	
	private static Bitmap largeSource;
	private static Bitmap smallSource;
	
	private int smokeHeight = 0;
	
	/**
	 * Downward offset of the burn line in px. It grows only in steps of 2 and is never reset.
	 */
	private int smoke = 0;
	private int resultScale;
	
	/**
	 * With imageSize this sets when smoking ends: smoke() stops once the body is at most
	 * smokeHeight*174/479 px tall, e.g. 697 px for a 1920 px tall screen.
	 */
	private int whenFinish = 174;
	
	/////////////////////////////////////////////
	// INITIAL IMAGE SIZE
	private int imageSize = 479;
	/////////////////////////////////////////////
	
	private boolean isSmoking = false;
	
	@SuppressLint("NewApi")
	public SurfaceCigarette(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		prefs = context.getSharedPreferences (context.getPackageName(), Context.MODE_PRIVATE);
		
		// The cast requires the view to be inflated with an Activity context; any other context
		// throws ClassCastException.
		WindowManager wm = ((Activity) context).getWindowManager();
		// getSize exists from API 13, so older devices fall back to the deprecated Display
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		} else {
			Display d = wm.getDefaultDisplay();
			width = d.getWidth();
			height = d.getHeight();
		}
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		
		// Convert drawables to bitmaps
		largeSource = BitmapFactory.decodeResource(getResources(), R.drawable.bottomofcigarette);
		
		// 479 is initial size. 41 is new size. Scale : resultScale
		resultScale = (41 * height) / imageSize;
		// For a 1920 px tall screen, 41*1920/479 gives a body 164 px wide. A result of 0 on a very
		// short screen keeps the source width instead.
		if (resultScale > 0) {
			largeIcon = getResizedBitmap(largeSource, resultScale, height);
		} else {
			largeIcon = getResizedBitmap(largeSource, largeSource.getWidth(), height);
		}
		
		// Records the untrimmed body height, which is the base of the finish threshold.
		smokeHeight = largeIcon.getHeight();
		
		smallSource = BitmapFactory.decodeResource(getResources(), R.drawable.topof);
		// The top piece matches the body width with a 66:64 height ratio, e.g. 164 px wide gives
		// 169 px tall.
		smallIcon = getResizedBitmap(smallSource, largeIcon.getWidth(), largeIcon.getWidth() * 66 / 64);
		smallIconIdle = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.topsmokingnot), largeIcon.getWidth(), largeIcon.getWidth() * 66 / 64);
		back = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.smokeback), width, height);
	}
	
	public int getProgress() {
		return smoke;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	if (canvas != null && largeIcon != null && smallIcon != null) {
	    	canvas.drawBitmap(back, 0, 0, paint);
	    	
	    	if (smoke == 0) {
	    		canvas.drawBitmap(largeIcon, width / 2 - largeIcon.getWidth() / 2, 0, paint);
	    	} else {
	    		// Only the first draw after smoking starts finds the full screen-height body. It
	    		// cuts off the top piece's height plus 2 px, and a later draw cuts 2 px more while
	    		// the body reaches past the screen's bottom, so each 2 px of smoke trims 2 px once.
	    		if (largeIcon.getHeight() == height) {
	    			largeIcon = Bitmap.createBitmap(largeIcon, 0, smallIcon.getHeight() + 2, largeIcon.getWidth(), largeIcon.getHeight() - smallIcon.getHeight() - 2);
	    		} else if (largeIcon.getHeight() > height - smallIcon.getHeight() - smoke) {
	    			largeIcon = Bitmap.createBitmap(largeIcon, 0, 2, largeIcon.getWidth(), largeIcon.getHeight() - 2);
	    		}
	    		
		    	// The body hangs below the top piece and moves down with smoke, so its lower part
		    	// runs past the screen bottom.
		    	canvas.drawBitmap(largeIcon, width / 2 - largeIcon.getWidth() / 2, smoke + smallIcon.getHeight(), paint);
		    	
		    	if (isSmoking) {
		    		// The top piece overlaps the body. It starts a third of its height, minus a
		    		// tenth, below the burn line.
		    		canvas.drawBitmap(smallIcon, (width / 2 - smallIcon.getWidth() / 2), smoke + smallIcon.getHeight() / 3 - (smallIcon.getHeight() / 10), paint);
		    	} else {
		    		canvas.drawBitmap(smallIconIdle, (width / 2 - smallIconIdle.getWidth() / 2), smoke + smallIcon.getHeight() / 3 - (smallIcon.getHeight() / 10), paint);
		    	}
	    	}
    	}
    }
    
    public void smoke() {
    	// The threshold is checked before advancing, so the final call starts the next screen
    	// without drawing again.
    	if (largeIcon.getHeight() <= (smokeHeight * whenFinish / imageSize)) {
    		// Start work
        	Intent toStart = new Intent(context, ActivityOnStart.class);
			context.startActivity(toStart);
			((Activity) context).finish();
    	} else {
    		smoke += 2;
    		
    		isSmoking = true;
    		
        	invalidate();
    	}
    }
    
    public void stopSmoking () {
    	// Adds one extra 2 px step only on the first stop after smoking. Repeated calls just keep
    	// the flag cleared.
    	if (isSmoking) {
    		smoke += 2;
    		
    		invalidate();
    	}
    	
    	isSmoking = false;
    }
    
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Scales the whole source with a matrix. Passing false for filter turns off bilinear
        // filtering during the scale.
        return Bitmap.createBitmap(bm, 0, 0, width,  height, matrix, false);
    }
}
