/*
 * Shows a placeholder bitmap, downloads the real image from a URL on a background task, and
 * displays it plain, composited onto a label, or with another image or text drawn over it. A
 * static map from URL to bitmap, shared by every instance, lets later calls for a URL skip the
 * download; only icon views fill it. Callers set the rendering flags before calling a setImageUrl
 * overload, since both the cached path and the download's completion read them.
 */
package com.calrolin.gentedelfud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calrolin.gentedelfud.conf.AppConfiguration;
import com.ixritor.gentedelfud.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageView extends ImageView {

	public static final String TAG = "AsyncImageView";
	/**
	 * Null until the first successful icon download creates it, so until then every lookup is a
	 * miss.
	 */
	private static HashMap<String, Bitmap> loadedImages;
	private Context _context;
	private Bitmap defaultImg;
	private boolean iconImage;
	private boolean fadeOutOnChanhge;
	private boolean attachBorder = false;
	private boolean addToDefault = false;
	private boolean addStartImage = false;
	private boolean addHaltImage  = false;
	private int groupPosition;
	private boolean addTextOver;	//if TRUE adds a text over the image
	private String textToAdd;	//text to add to image
	
	
	private boolean forCategory = false;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		// A missing isIcon counts as true, so views inflated from XML cache their downloads and
		// skip the fade-in.
		iconImage = attrs.getAttributeBooleanValue("calrolin", "isIcon", true);
		fadeOutOnChanhge = attrs.getAttributeBooleanValue("calrolin", "fadeOutOnChange", false);
	}

	public AsyncImageView(Context context) {
		super(context);
		_context = context;
		iconImage = false;
		fadeOutOnChanhge = false;
	}

	public void setImageUrl(String imageURL, int defaultImgId) {
		// The decoded resource becomes the fallback for loading and failure; whether it is shown
		// now depends on the flags checked in setImageUrl.
		defaultImg = BitmapFactory.decodeResource(_context.getResources(), defaultImgId);
		setImageUrl(imageURL);
	}
	
	public void setImageUrl(String imageURL, Bitmap defaultImg) {
		this.defaultImg = defaultImg;
		setImageBitmap(defaultImg);
		setImageUrl(imageURL);
	}

	public void setImageUrl(String imageURL) {
        
        // Cache hit: the stored bitmap is rendered at once with the same precedence as
        // onPostExecute (label composite, start image, halt image, text, plain) and no task
        // starts.
        if(loadedImages != null && loadedImages.containsKey(imageURL)){
        	
			if(attachBorder)
				setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.news_border));
        	
        	if(addToDefault){
        		if(forCategory){
					setImageBitmap(getUpdatedBitmapForCategory(loadedImages.get(imageURL)));
        		}else
        			setImageBitmap( getUpdatedBitmap(loadedImages.get(imageURL)) );
			}
        	else if(addStartImage)
        		setImageBitmap( ImagesManipulator.getHaltImage(_context, loadedImages.get(imageURL)) );
        	else if(addHaltImage)
        		setImageBitmap( ImagesManipulator.getHaltImage(_context, loadedImages.get(imageURL), groupPosition) );
        	else if(addTextOver)
        		setImageBitmap( ImagesManipulator.getImageWithText(_context, loadedImages.get(imageURL), textToAdd) );
        	else        	
        		setImageBitmap(loadedImages.get(imageURL));
        	
        }else{
        	
        	// Cache miss: text is drawn over the placeholder if requested, and the plain
        	// placeholder is shown only when no overlay flag is set; otherwise the view keeps its
        	// current image until the download completes.
        	if(addTextOver)
        		setImageBitmap( ImagesManipulator.getImageWithText(_context, defaultImg, textToAdd) );
        	else
        		if(!addToDefault & !addStartImage & !addHaltImage & !addTextOver) setImageBitmap(defaultImg);
        	
        	new IconLoader(this).execute(imageURL);
        	
        }

	}

	/**
	 * Downloads off the UI thread, then applies the result; it also listens for the fade-out so
	 * the swap waits until the old image has faded.
	 */
	private class IconLoader extends AsyncTask<String, Void, Bitmap> implements Animation.AnimationListener {

		private AsyncImageView target;
		private Bitmap results;

		public IconLoader(AsyncImageView target) {
			this.target = target;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			
			String url = params[0];
			URL iconURL;
			Bitmap bitmap = null;

			try {
				iconURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) iconURL.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				
				// decodeStream gives null for a body that is not an image, which onPostExecute
				// handles like a failed download.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				conn.disconnect();
				
				// A body that is no image is not cached, so a later call tries again.
				if(iconImage && bitmap != null){ 
					if(loadedImages == null)
						loadedImages = new HashMap<String, Bitmap>(); 
					loadedImages.put(url, bitmap);
				}

			} catch (MalformedURLException e) {
				// A bad URL or any I/O failure yields null, so the default image is restored.
				bitmap = null;
			} catch (IOException e) {
				bitmap = null;
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap resultIconLoaded) {

			if (resultIconLoaded != null) {
				
				if(attachBorder)
					target.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.news_border));
			
				// Without fade-out the result is rendered immediately; only the plain case fades
				// in, and only for non-icon views.
				if (!fadeOutOnChanhge) {
					if(addToDefault){
						if(forCategory){
							target.setImageBitmap(getUpdatedBitmapForCategory(resultIconLoaded));
						}else
							target.setImageBitmap(getUpdatedBitmap(resultIconLoaded));
					}
					else if(addStartImage)
						target.setImageBitmap(ImagesManipulator.getHaltImage(_context, resultIconLoaded));
					else if(addHaltImage)
						target.setImageBitmap(ImagesManipulator.getHaltImage(_context, resultIconLoaded, groupPosition));
					else if(addTextOver)
						target.setImageBitmap(ImagesManipulator.getImageWithText(_context, resultIconLoaded, textToAdd));
					else{
						target.setImageBitmap(resultIconLoaded);
						if(!iconImage) target.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.image_fadein));
					}
				} else {
					// The result waits here until onAnimationEnd swaps it in; on this path no
					// overlay flag is applied.
					results = resultIconLoaded;
					Animation anim = AnimationUtils.loadAnimation(_context, R.anim.image_fadeout);
					anim.setAnimationListener(this);
					target.startAnimation(anim);
				}
			}else{
				// Failed download: text goes over the default image if requested, otherwise the
				// default is restored unless addToDefault is set, leaving the view unchanged.
				if(addTextOver)
					target.setImageBitmap(ImagesManipulator.getImageWithText(_context, defaultImg, textToAdd));
				else
					if(!addToDefault) target.setImageBitmap(defaultImg);
			}
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if(attachBorder)
				target.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.news_border));
			
			target.setImageBitmap(results);
			if (!iconImage) target.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.image_fadein));

		}

		@Override
		public void onAnimationRepeat(Animation animation) { }

		@Override
		public void onAnimationStart(Animation animation) { }

	}
	
	/**
	 * Attach a border to the image if there is one
	 * @param imageURL
	 */
	public void setImageUrl(String imageURL, boolean attachBorder){
		this.attachBorder = attachBorder;
		setImageUrl(imageURL);
	}
	
	public void setAddToDefault(boolean b){
		addToDefault = b;
	}
	
	/**
	 * Copies the label_lista drawable onto a new bitmap of its size and config, scales the loaded
	 * image into a box near its top-left and outlines it in red1. Box coordinates assume a
	 * 639-pixel-wide label and are multiplied by xScale: a 1278-pixel label gives xScale 2 and a
	 * box from (42,54) to (222,234). A null input returns the label bitmap itself.
	 */
	public Bitmap getUpdatedBitmap(Bitmap resultIconLoaded){
		
		//Initial needed variables
		Bitmap resultBmp;
		Drawable defaultLabel = getResources().getDrawable(R.drawable.label_lista);
		Bitmap defaultbm = ((BitmapDrawable)defaultLabel).getBitmap();
		Bitmap mBitmap = Bitmap.createBitmap(defaultbm.getWidth(), defaultbm.getHeight(), defaultbm.getConfig());
		
		if(resultIconLoaded != null){
			
			int widthD = 639;		//The width of the initial default image
			float xScale = (float) mBitmap.getWidth() / widthD;		//the 'x' multiplier based on the drawableImage's density
			
			Paint paint = new Paint();
			Canvas c = new Canvas(mBitmap);
			c.drawBitmap(defaultbm, 0, 0, null);
			
			RectF r = new RectF( xScale * 21,  xScale * 27,  xScale * 111,  xScale * 117 );
			c.drawBitmap(resultIconLoaded, null, r, paint);
			
			
			Paint borderPaint = new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2);
			borderPaint.setColor( getResources().getColor(R.color.red1) );
			c.drawRect(r, borderPaint);
	
			Bitmap res = new BitmapDrawable(mBitmap).getBitmap();
			
			resultBmp = res;
		}else
			resultBmp = defaultbm;
		
		return resultBmp;
	}

	/**
	 * Same composition on label_lista_update, with an 800-pixel reference width and no border. The
	 * 11dp margins are converted to pixels, added to the fixed padding and 110-pixel icon size,
	 * then scaled: with 11dp as 11 pixels and a 1600-pixel label, xScale is 2 and the box runs
	 * from (42,52) to (262,272).
	 */
	private Bitmap getUpdatedBitmapForCategory(Bitmap resultIconLoaded) {
		//Initial needed variables
		Bitmap resultBmp;
		Drawable defaultLabel = getResources().getDrawable(R.drawable.label_lista_update);
		Bitmap defaultbm = ((BitmapDrawable)defaultLabel).getBitmap();
		Bitmap mBitmap = Bitmap.createBitmap(defaultbm.getWidth(), defaultbm.getHeight(), defaultbm.getConfig());

		if(resultIconLoaded != null){
			
			int widthD = 800;		//The width of the initial default image
			int marginLeft = (int) AppConfiguration.convertDpToPixel(11f, _context);
			int marginTop = (int) AppConfiguration.convertDpToPixel(11f, _context);			
			int shieldPaddingLeft = 10;
			int shieldPaddingTop = 15;
			int iconW = 110;
			int iconH = 110;
			
			float xScale = (float) mBitmap.getWidth() / widthD;		//the 'x' multiplier based on the drawableImage's density
			
			
			Paint paint = new Paint();
			Canvas c = new Canvas(mBitmap);
			c.drawBitmap(defaultbm, 0, 0, null);
			
			RectF r = new RectF( xScale * (marginLeft + shieldPaddingLeft),  
								 xScale * (shieldPaddingTop + marginTop), 
								 xScale * (marginLeft + shieldPaddingLeft + iconW),  
								 xScale * (shieldPaddingTop + marginTop + iconH) );
			c.drawBitmap(resultIconLoaded, null, r, paint);
			Bitmap res = new BitmapDrawable(mBitmap).getBitmap();
			resultBmp = res;
		}else
			resultBmp = defaultbm;
		
		return resultBmp;
	}


	/**
	 * Add an start image over the image. NOTE: If set to true, the addHaltImage will become false.
	 * @param b
	 */
	public void setAddHaltStartImage(boolean b){
		// The two halt flags are always set opposite, so calling either setter turns exactly one
		// on; false here enables the halt image.
		addStartImage = b;
		addHaltImage  = !b;
	}
	
	/**
	 * Add an halt image over the image. NOTE: If set to true, the addHaltStartImage will become false.
	 * 
	 * @param b
	 */
	public void setAddHaltImage(boolean b){
		addHaltImage  = b;
		addStartImage = !b;
	}
	
	/**
	 * Sets the group position used to build the customized halt image
	 * @param groupPosition
	 */
	public void setAddHaltImagePos(int groupPosition){
		// Read only when the halt image is rendered, so set it before setImageUrl.
		this.groupPosition = groupPosition;
	}

	/**
	 * Adds a text over the ImageView
	 * @param string : the text to be added
	 */
	public void addTextOver(String string) {
		// Once set, the flag stays on for this view and also decides what is drawn on a cache miss
		// and on failure.
		this.addTextOver = true;
		this.textToAdd = string;
	}

	public boolean isForCategory() {
		return forCategory;
	}

	/**
	 * Consulted only when addToDefault is true, to choose the category composite.
	 */
	public void setForCategory(boolean forCategory) {
		this.forCategory = forCategory;
	}

}
