package com.calrolin.gentedelfud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.Animation;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Halt;
import com.calrolin.gentedelfud.model.Path;
import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.model.ProducerInRange;
import com.calrolin.gentedelfud.util.ImagesManipulator;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.ixritor.gentedelfud.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Map view of one halt, a whole path, one producer, the producers of a product, or a producer
 * found by proximity. The "type" extra picks the mode.
 */
public class ShowMapPositionActivity extends MapActivity {
	protected static final String TAG = "ShowMapPositionActivity";
	

    private UserLocationOverlay myLocOverlay;
    private boolean isFirstFix = true;
    private boolean isUpdating = false;
    
    private MapView mapView;
    private MapController mapController;
    private LocationManager locationManager;
    private ArrayList<GeoPoint> gpList;
    private String type;
	
	/**
	 * metodo chiamato alla creazione della pagina
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //imposta il template di riferimento, nel layout
        setContentView(R.layout.show_map_layout);
        
        //recepisce i bundle nell'intent
        Bundle b = getIntent().getExtras();
        
        if (b != null) {
	    	mapView = (MapView) findViewById(R.id.mapview);
	        mapController = mapView.getController();
	        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        //overlay della posizione dell'utente
	        myLocOverlay = new UserLocationOverlay(this, mapView);
	        mapView.getOverlays().add(myLocOverlay);
	        // b.getString("type") must not be null, because each branch calls equals on it. Only
	        // HALT, PRODUCER and PRODUCER_IN_RANGE set the type field, and the route menu appears
	        // only when it is set.
	        if (b.getString("type").equals("HALT")) {
	        	type = "HALT";
	        	//se è un punto di fermata
				Halt halt = (Halt)b.getSerializable("halt");
				int position = b.getInt("position");
				
				mapController.setZoom(10);
		        // GeoPoint takes integer microdegrees: 45.4642 * 1E6 = 45464200. The cast
		        // truncates toward zero.
		        GeoPoint gp = new GeoPoint((int) (halt.getLatitude()  * 1E6), (int) (halt.getLongitude() * 1E6));
				this.setupForHalt(gp, halt, position);
			}
	        else if (b.getString("type").equals("PATH")) {
	        	//se è un percorso
	        	mapController.setZoom(9);
				Path path = (Path)b.getSerializable("path");
	        	// The path is centred on the plain average of its halt coordinates.
	        	GeoPoint gp = evaluateCenterPoint(path);
	        	this.setupForPath(gp, path);
			}
	        else if (b.getString("type").equals("PRODUCER")) {
	        	//se è un produttore
	        	type = "PRODUCER";
	        	mapController.setZoom(9);
				
				Producer producer = (Producer)b.getSerializable("producer");
	
		        GeoPoint gp = new GeoPoint((int) (producer.getLat()  * 1E6), (int) (producer.getLng() * 1E6));
				this.setupForProducer(gp, producer);
	        }
	        else if (b.getString("type").equals("PRODUCERS")) {
	        	//se è una lista di produttori
	        	mapController.setZoom(9);
				
				long id_product = b.getLong("product_id");
	
				// Markers are added only when the reply arrives. Until then the map shows just the
				// user location overlay.
				this.getProducers(id_product);
	        }
	        
	        else if (b.getString("type").equals("PRODUCER_IN_RANGE")) {
	        	//se è un produttore ottenuto con la ricerca basata sulla vicinanza (vista mappa sulla main page)
	        	type = "PRODUCER_IN_RANGE";
	        	mapController.setZoom(9);
				
				ProducerInRange producerIR = (ProducerInRange)b.getSerializable("producer");
	
		        GeoPoint gp = new GeoPoint((int) (producerIR.getLat()  * 1E6), (int) (producerIR.getLng() * 1E6));
				this.setupForProducerInRange(gp, producerIR);
	        }
        }
    }
	
	/**
	 * recupera la lista dei produttori
	 * @param id_product
	 */
	private void getProducers(long id_product) {
		
		//avvia la connessione web
		new HTTPWrapper(new HTTPWrapperAdapter() {
			
			//risultato della lista di produttori per un determinato prodotto
			public void getProducersListForProductResponse(List<Producer> producersList) {
				// Copies the reply before centring and drawing. An empty reply gives a (0,0)
				// centre, see evaluateCenterPoint.
				List<Producer> producersArray = new ArrayList<Producer>();
				
				//aggiunge il produttore all'array
				for (int i=0;i<producersList.size();i++) {
					Producer p = producersList.get(i);
					
					producersArray.add(p);
				}
				
				//recupera il punto di focus sula mappa
				GeoPoint gp = evaluateCenterPoint(producersArray);
				
				//setta la posizione dei produttori
		        setupForProducers(gp, producersArray);
			}
			
			//errore nell'invocazione
			public void requestDidFail(String error) {
				Log.e(TAG, "Error");
			}
			
		}).getProducersListForProduct(id_product);
		
	}
	
	/**
	 * isUpdating stops the overlay from being registered again with the GPS and network providers
	 * on every resume. Time 0 and distance 0 ask for every update.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//abilita gli overlay
		myLocOverlay.enableMyLocation();
		if (!isUpdating) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					myLocOverlay);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					myLocOverlay);
			isUpdating = true;
		
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the overlay's own location tracking when the activity goes away.
		myLocOverlay.disableMyLocation();
	}
    
    /**
     * focus sulla posizione del produttore
     * @param gp
     * @param producer
     */
	private void setupForProducer(GeoPoint gp,Producer producer) {
		//focus sulla posizione
		mapController.setCenter(gp);
	     
        List<Overlay> mapOverlays = mapView.getOverlays();
        Bitmap img = ImagesManipulator.getProducerImage(this, R.drawable.img_default);
        BitmapDrawable icon = new BitmapDrawable(img);
        // Anchors the icon by its bottom centre on the point: a 32x48 icon gets bounds
        // (-16,-48,16,0).
        icon.setBounds(-icon.getIntrinsicWidth()/2, -icon.getIntrinsicHeight(), icon.getIntrinsicWidth()/2, 0);
        CustomItemizedOverlay itemizedoverlay = new CustomItemizedOverlay(icon, this);
        
        CustomOverlayItem overlayitem = new CustomOverlayItem(this,gp,producer);
        itemizedoverlay.addOverlay(overlayitem);
        
        mapOverlays.add(itemizedoverlay);
        
        //mantiene la posizione del produttore, in caso la persona voglia ricercare il percorso verso lo stesso
        gpList = new ArrayList<GeoPoint>();
        // A one-entry gpList is what makes the route menu open directions to this point.
        gpList.add(gp);
	}
	
	/**
     * focus sulla posizione del produttore ottenuto con la ricerca basata sulla vicinanza
     * @param gp
     * @param producerIR
     */
	private void setupForProducerInRange(GeoPoint gp,ProducerInRange producerIR) {
		//focus sulla posizione
		mapController.setCenter(gp);
	     
        List<Overlay> mapOverlays = mapView.getOverlays();
        // Plain pin, because the ProducerInRange item starts no IconLoader.
        Drawable icon = getResources().getDrawable(R.drawable.pin);
        icon.setBounds(-icon.getIntrinsicWidth()/2, -icon.getIntrinsicHeight(), icon.getIntrinsicWidth()/2, 0);
        CustomItemizedOverlay itemizedoverlay = new CustomItemizedOverlay(icon, this);
        
        CustomOverlayItem overlayitem = new CustomOverlayItem(this,gp,producerIR);
        itemizedoverlay.addOverlay(overlayitem);
        
        mapOverlays.add(itemizedoverlay);
        
        //mantiene la posizione del produttore, in caso la persona voglia ricercare il percorso verso lo stesso
        gpList = new ArrayList<GeoPoint>();
        gpList.add(gp);
	}
	
	/**
	 * centra la mappa sulla posizione della fermata
	 * @param gp coordinate punto di fermata
	 * @param halt fermata
	 * @param position posizione della fermata
	 */
	private void setupForHalt(GeoPoint gp, Halt halt, int position) {
		//focus sulla posizione
		mapController.setCenter(gp);
	     
        List<Overlay> mapOverlays = mapView.getOverlays();
        // The position from the intent goes to both the placeholder image and the item, which
        // reuses it for the downloaded icon.
        Bitmap img = ImagesManipulator.getHaltImage(this, R.drawable.img_default, position);
        BitmapDrawable icon = new BitmapDrawable(img);

        icon.setBounds(-icon.getIntrinsicWidth()/2, -icon.getIntrinsicHeight(),icon.getIntrinsicWidth()/2, 0);
        CustomItemizedOverlay itemizedoverlay = new CustomItemizedOverlay(icon, this);
        
        CustomOverlayItem overlayitem = new CustomOverlayItem(this,gp,halt, position);
        itemizedoverlay.addOverlay(overlayitem);
        
        mapOverlays.add(itemizedoverlay);
        
        //mantiene la posizione della fermata, in caso la persona voglia ricercare il percorso verso la stessa
        gpList = new ArrayList<GeoPoint>();
        gpList.add(gp);
	}
	
	/**
	 * setta gli overlays dell'intero percorso
	 * @param gp
	 * @param path
	 */
	private void setupForPath(GeoPoint gp, Path path) {
		//focus sulla posizione
		mapController.setCenter(gp);
	     
        List<Overlay> mapOverlays = mapView.getOverlays();
        // Every halt starts with the image built for position 1. Each item's IconLoader then
        // replaces its marker using its own index i, counted from 0.
        Bitmap startimg = ImagesManipulator.getHaltImage(this, R.drawable.img_default,1);
        BitmapDrawable icon = new BitmapDrawable(startimg);

        icon.setBounds(-icon.getIntrinsicWidth()/2, -icon.getIntrinsicHeight(),icon.getIntrinsicWidth()/2, 0);
        CustomItemizedOverlay itemizedoverlay = new CustomItemizedOverlay(icon, this);
        
        //segna i punti di fermata
        for (int i=0;i<path.getHalts().size();i++) {
        	// Same microdegree conversion as for a single halt.
        	GeoPoint gpP = new GeoPoint((int) (path.getHalts().get(i).getLatitude()  * 1E6), (int) (path.getHalts().get(i).getLongitude() * 1E6));
        	CustomOverlayItem overlayitem = new CustomOverlayItem(this,gpP,path.getHalts().get(i),i);
        	itemizedoverlay.addOverlay(overlayitem);
        }
        
       
        
        mapOverlays.add(itemizedoverlay);
	}
	
	/**
	 * setta gli overlays per i produttori
	 * @param gp
	 * @param producersArray
	 */
	protected void setupForProducers(GeoPoint gp, List<Producer> producersArray) {
		//focus
		mapController.setCenter(gp);
	     
        List<Overlay> mapOverlays = mapView.getOverlays();
        Bitmap img = ImagesManipulator.getProducerImage(this, R.drawable.img_default);
        BitmapDrawable icon = new BitmapDrawable(img);

        icon.setBounds(-icon.getIntrinsicWidth()/2, -icon.getIntrinsicHeight(),icon.getIntrinsicWidth()/2, 0);
        CustomItemizedOverlay itemizedoverlay = new CustomItemizedOverlay(icon, this);
        
        for (int i=0;i<producersArray.size();i++) {
        	GeoPoint gpP = new GeoPoint((int) (producersArray.get(i).getLat()  * 1E6), (int) (producersArray.get(i).getLng() * 1E6));
        	CustomOverlayItem overlayitem = new CustomOverlayItem(this,gpP,producersArray.get(i));
        	itemizedoverlay.addOverlay(overlayitem);
        }
        
       
        mapOverlays.add(itemizedoverlay);
        
	}
	
	/**
	 * calcola la coordinata di centra dei punti passati
	 * @param producersArray
	 * @return
	 */
	protected GeoPoint evaluateCenterPoint(List<Producer> producersArray) {
		// Arithmetic mean of longitudes (x) and latitudes (y). Producers at (45.0, 9.0) and (46.0,
		// 10.0) centre on (45.5, 9.5). With an empty list both values are 0/0 = NaN, and the int
		// cast turns NaN into 0, giving (0,0).
		double x = 0,y = 0;
		
		//scorre l'array
		for (int i=0;i<producersArray.size();i++) {
			//aggiunge la distanza
			x += producersArray.get(i).getLng();
			y += producersArray.get(i).getLat();
		}
		
		//media
		x = x/producersArray.size();
		y = y/producersArray.size();
		
		//genera la nuova coordinata
		GeoPoint gp = new GeoPoint((int) (y * 1E6), (int) (x  * 1E6));

		return gp;
	
	}
	
	/**
	 * calcola il punto centrale di un percorso
	 * @param path
	 * @return
	 */
	private GeoPoint evaluateCenterPoint(Path path) {
		// Same mean as the producer version, taken over the path's halts. An empty path also
		// yields (0,0).
		double x = 0,y = 0;
		
		//scorre l'intera lista di fermate cercando di calcolare il centro
		for (int i=0;i<path.getHalts().size();i++) {
			//aggiunge la distanza
			x += path.getHalts().get(i).getLongitude();
			y += path.getHalts().get(i).getLatitude();
		}
		//media
		x = x/path.getHalts().size();
		y = y/path.getHalts().size();
		//nuova coordinata
		GeoPoint gp = new GeoPoint((int) (y * 1E6), (int) (x  * 1E6));
		
		return gp;
	
	}
	/**
	 * MapActivity requires this. Directions are never drawn on this map; they open in a separate
	 * view.
	 */
	protected boolean isRouteDisplayed() {
        return false;
    }
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu for PATH and PRODUCERS, which leave type null.
		if (type==null) return false;
		//crea il menu a tendina nell'activity
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.show_map_menu, menu);
        return true;
    }
	
	 /**
     * invocato quando si clicca su un tasto
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //tasto find location
            case R.id.menu_route:
            	this.showRoute();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	
	/**
     * Cerca la posizione dell'utente e la mostra
     */
    private void showRoute() {
        //se l'utente è attualmente tracciato
    	if (myLocOverlay.getMyLocation()!=null) {
    		// Directions are offered only when exactly one fixed point is kept. Otherwise the map
    		// just animates to the user.
    		if (gpList==null || gpList.size()!=1) {
    			//anima alla posizione attuale se non esiste una posizione fissa nella mappa
    			mapController.animateTo(myLocOverlay.getMyLocation());
    		} 
    		else {
	    		if (gpList!=null && gpList.size()==1) {
	    			//apre google map per impostare il percorso
	    			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	    				    Uri.parse("http://maps.google.com/maps?saddr="+myLocOverlay.getMyLocation().getLatitudeE6()/1E6+","+myLocOverlay.getMyLocation().getLongitudeE6()/1E6+"&daddr="+gpList.get(0).getLatitudeE6()/1E6+","+gpList.get(0).getLongitudeE6()/1E6));  		    				 
	    			
	    				// Coordinates were turned back into degrees, for example 45464200 / 1E6 =
	    				// 45.4642. This activity is finished after handing over.
	    				startActivity(intent);
	    				//termina l'activity
	    				this.finish();
	    			}
    		}
        } else {
        	//se l'utente non è ancora tracciato
        	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			//imposta il titolo
			alertDialog.setTitle("Posizione");
			//imposta il messaggio
			alertDialog.setMessage("Nessuna posizione dell' utente. Impossibile mostrare il percorso");
			// Empty handler: OK only closes the dialog.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			//mostra il dialog
			alertDialog.show();
		}
        
    }
	
    
    /**
     * classe che rappresenta un item di overlay
     */
    class CustomOverlayItem extends OverlayItem {
		public boolean iconImage;
		private Producer producer;
		private ProducerInRange producerIR;
		private Halt halt;
		private Context context;
		private int position;
		
		/**
		 * Halt item with empty title and snippet. position is kept for the icon, and the download
		 * starts at once.
		 */
		public CustomOverlayItem(Context context,GeoPoint point, Halt halt, int position) {
			super(point, "", "");
			this.halt = halt;
			this.context = context;
			this.position = position;
			
			//avvia il task di recupero dell'icona
			new IconLoader(this).execute("HALT", halt.getThumb_src());
		}
		
		public ProducerInRange getProducerIR() {
			return producerIR;
		}

		/**
		 * Title and snippet are both the producer name. onTap uses it as the dialog title.
		 */
		public CustomOverlayItem(Context context,GeoPoint point, Producer producer) {
			super(point, producer.getName(), producer.getName());
			this.setProducer(producer);
			this.context=context;
			
			//avvia il task di recupero dell'icona
			new IconLoader(this).execute("PROD", producer.getThumb_src());
		}
		
		/**
		 * No IconLoader is started, so this item keeps the overlay's default pin.
		 */
		public CustomOverlayItem(Context context,GeoPoint point, ProducerInRange producerIR) {
			super(point, producerIR.getName(), producerIR.getName());
			this.setProducerIR(producerIR);
			this.context=context;
		}

		private void setProducerIR(ProducerInRange producerIR) {
			this.producerIR = producerIR;
		}

		public Producer getProducer() {
			return producer;
		}

		public void setProducer(Producer producer) {
			this.producer = producer;
		}
		
		//task di recupero delle icone
		private class IconLoader extends AsyncTask<String, Void, Bitmap> implements Animation.AnimationListener {
			
			//risultato
			private Bitmap results;
			//tipo
			private String type;
			//item di cui aggiornare l'icona
			private CustomOverlayItem target;

			public IconLoader(CustomOverlayItem item) {
				target=item;
			}
			
			/**
			 * Runs off the UI thread. A bad URL or any I/O error yields null, which onPostExecute
			 * replaces with the default image. type is stored here for onPostExecute.
			 */
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap=null;
							
				type = params[0];
				String url = params[1];
				
				try {
					URL iconURL = new URL(url);
					HttpURLConnection conn	=	(HttpURLConnection)iconURL.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream	is	=	conn.getInputStream();
					
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
				} catch (MalformedURLException e) {
					
				} catch (IOException e) {
					
				}
				
				return bitmap;
				
			}

			/**
			 * Runs on the UI thread, so the marker can be swapped and the map redrawn here.
			 */
			protected void onPostExecute(Bitmap resultIconLoaded) {
				if (resultIconLoaded!=null) {
					//se ha recuperato l'immagine
					Drawable icon=null;
					
					//se è un punto di fermata
					if (type.equals("HALT")) {
						icon = new BitmapDrawable(ImagesManipulator.getHaltImage(context, resultIconLoaded, position));
					} else if (type.equals("PROD")) {
						
						//se è un produttore
				        icon = new BitmapDrawable(ImagesManipulator.getProducerImage(context, resultIconLoaded));
					}
				        
				        // Same bottom-centre anchoring as the initial markers. postInvalidate
				        // makes the new marker appear.
				        icon.setBounds(-icon.getIntrinsicWidth()/2, -icon.getIntrinsicHeight(),icon.getIntrinsicWidth()/2, 0);
				        target.setMarker(icon);
				        mapView.postInvalidate();
				} else {
					//se non riesce a recuperare l'icona ne crea una mascherata
					Bitmap startimg=null;
					if (type.equals("HALT")) {
						startimg = ImagesManipulator.getHaltImage(context, R.drawable.img_default,position);
					} else if (type.equals("PROD")) {
						startimg = ImagesManipulator.getProducerImage(context, R.drawable.img_default);
					}
			        BitmapDrawable icon = new BitmapDrawable(startimg);
	
			        icon.setBounds(-icon.getIntrinsicWidth()/2, -icon.getIntrinsicHeight(),icon.getIntrinsicWidth()/2, 0);
			        target.setMarker(icon);
			        mapView.postInvalidate();
				}
			}

			public void onAnimationEnd(Animation animation) {
				
			}

			public void onAnimationRepeat(Animation animation) {
				
			}

			public void onAnimationStart(Animation animation) {
				
			}
			
		}
	}

    /**
     * classe rappresentante un elemento overlay personalizzato
     */
    class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
    	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    	private Context mContext;

    	public CustomItemizedOverlay(Drawable defaultMarker) {
    		//setta il centro dell'immagine come ancoraggio
    		super(boundCenterBottom(defaultMarker));
    	}

    	public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
    		//setta il centro dell'immagine come ancoraggio
    		super(boundCenterBottom(defaultMarker));
    		mContext = context;
    	}

    	/**
    	 * populate() must run after each add so ItemizedOverlay rereads the size and the items
    	 * through createItem.
    	 */
    	public void addOverlay(OverlayItem overlay) {
    		mOverlays.add(overlay);
    		//da chiamare dopo l'inserimento di un nuovo elemento
    			this.populate();
    	}

    	/**
    	 * crea l'item
    	 */
    	@Override
    	protected OverlayItem createItem(int i) {
    		return mOverlays.get(i);
    	}

    	public int size() {
    		return mOverlays.size();
    	}
    	
    	/**
    	 * invocato quando l'utente tocca un elemento
    	 */
    	@Override
		protected boolean onTap(int index) {
			// Every item added in this activity is a CustomOverlayItem, so this cast holds for the
			// callers shown.
			final CustomOverlayItem item =  (CustomOverlayItem) mOverlays.get(index);
			
			if (item.getProducer()!=null) {
				// apre un dialog con due scelte
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				//imposta il titolo come il nome
				dialog.setTitle(item.getTitle());
				//in caso di apertura del dettaglio
				dialog.setPositiveButton("Mostra dettaglio", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//va nel dettaglio del produttore
						goToProducerDetail(item.getProducer());
					}
				});
				
				//in caso di chiusura del dialog
				dialog.setNegativeButton("Esci", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//semplice uscita
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
			//se è un produttore ottenuto con la ricerca basata sulla vicinanza
			else if (item.getProducerIR()!=null) {
				// apre un dialog con due scelte
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				//imposta il titolo come il nome
				dialog.setTitle(item.getTitle());
				//in caso di apertura del dettaglio
				dialog.setPositiveButton("Mostra dettaglio", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//va nel dettaglio del produttore
						goToProducerDetail(item.getProducerIR());
					}
				});
				
				//in caso di chiusura del dialog
				dialog.setNegativeButton("Esci", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//semplice uscita
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
			// The tap is always consumed, including halt items, which open no dialog.
			return true;
		}
    	
    	
    }

    /**
     * posizione tracciata dell'utente attraverso i servizi gps
     */
    private class UserLocationOverlay extends MyLocationOverlay {
        public UserLocationOverlay(Context context, MapView mapView) {
            super(context, mapView);
        }

        @Override
        public synchronized void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            // Only clears isFirstFix; the first fix does not move the map.
            if (isFirstFix) {
                isFirstFix = false;
                
            }
        }
    }
    
    /**
     * invoca il dettaglio del produttore
     * @param producer
     */
    protected void goToProducerDetail(Producer producer) {
    	//apre le nuove attivity del dettaglio del produttore
    	Intent intent = new Intent(this,ProducerDetailsActivity.class);
		Bundle b = new Bundle();
		//passa l'id del produttore
		b.putLong("producer_id", producer.getId_producer());
		intent.putExtras(b);
		startActivity(intent);
	}
    
    /**
     * invoca il dettaglio del produttore (metodo utilizzato per il produttore ottenuto con la ricerca basata sulla vicinanza - mappa della home)
     * @param producer
     */
    protected void goToProducerDetail(ProducerInRange producer) {
    	//apre le nuove attivity del dettaglio del produttore
    	Intent intent = new Intent(this,ProducerDetailsActivity.class);
		Bundle b = new Bundle();
		//passa l'id del produttore
		b.putLong("producer_id", producer.getId_producer());
		intent.putExtras(b);
		startActivity(intent);
	}
}
