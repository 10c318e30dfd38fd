package com.calrolin.gentedelfud.http;

import android.util.Log;

import com.calrolin.gentedelfud.model.Blogger;
import com.calrolin.gentedelfud.model.Category;
import com.calrolin.gentedelfud.model.Item;
import com.calrolin.gentedelfud.model.Path;
import com.calrolin.gentedelfud.model.PathForNote;
import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.model.ProducerForNote;
import com.calrolin.gentedelfud.model.ProducerInRange;
import com.calrolin.gentedelfud.model.ProducersForPathNote;
import com.calrolin.gentedelfud.model.Product;
import com.calrolin.gentedelfud.model.ProductForNote;
import com.calrolin.gentedelfud.model.Seasonality;
import com.calrolin.gentedelfud.model.VoteOperation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper of the HTTP client.
 */
public class HTTPWrapper implements HTTPClient.HTTPClientCallback {
	/**
	 * Tag used for the debug log lines written by both callbacks.
	 */
	private static final String TAG = "HTTPWrapper";

	// Methods names
	private static final String loginBlogger = "loginBlogger";
	/**
	 * These strings are the server method names. They are sent as they stand and matched
	 * case-insensitively in requestDidFinish. Two constants that differ only in case would both
	 * route to the earlier branch.
	 */
	private static final String signup = "signup";
	private static final String getProducersInView = "getProducersInView";
	private static final String getItemsInViewMethod = "getItemsInView";
	private static final String getPathsList = "getPathsList";
	private static final String getBloggersList = "getBloggersList";
	private static final String getBloggerDetails = "getBloggerDetails";
	private static final String setVoteForMilestone = "setVoteForMilestone";
	private static final String getPathDetails = "getPathDetails";
	private static final String saveFbUserInfo = "saveFbUserInfo";
	private static final String getProductsListForCategory = "getProductsListForCategory";
	private static final String getProductsListForRegion = "getProductsListForRegion";
	private static final String getProductsListForSeasonWithCategory = "getProductsListForSeasonWithCategory";
	private static final String getProductsListForProducer = "getProductsListForProducer";
	private static final String getProducersListForProduct = "getProducersListForProduct";
	private static final String getProducersInRange = "getProducersInRange";
	private static final String getProducersAroundMe = "getProducersAroundMe";
	/**
	 * The text sent to the server is "getSeasonality2", while the constant keeps the shorter name.
	 * requestDidFinish compares against this same constant, so changing the string changes both
	 * the request and its dispatch.
	 */
	private static final String getSeasonality = "getSeasonality2";
	private static final String getCategoriesList = "getCategoriesList";
	private static final String searchForTerm = "searchForTerm";
	private static final String getProductDetails = "getProductDetails";
	private static final String getProducerDetails = "getProducerDetails";
	private static final String getProducersList = "getProducersList";
	private static final String getProductsList = "getProductsList";
	private static final String setAppuntiProduct = "setAppuntiProduct";
	private static final String setAppuntiProducer = "setAppuntiProducer";
	private static final String setAppuntiPath = "setAppuntiPath";
	private static final String getProducerByText = "getProducerByText";
	private static final String getAppuntiProductList = "getAppuntiProductList";
	private static final String getAppuntiProducerList = "getAppuntiProducerList";
	private static final String getAppuntiPathList = "getAppuntiPathList";
	
	// Attributes
	private HTTPWrapperListener listener;
	/**
	 * Holds only the client of the most recent request, because each request method overwrites it.
	 */
	private HTTPClient httpClient;
	
	/**
	 * Creates a new object.
	 * @param listener Listener.
	 */
	public HTTPWrapper(HTTPWrapperListener listener) {
		// Every response and every failure is delivered through this listener, so it must not be
		// null.
		this.listener = listener;
	}
	
	/**
	 * Allows user login in the Blogger section.
	 * @param login The login.
	 * @param password The password.
	 */
	public void loginBlogger(String login, String password) {
		
		// A new client is created for every request, replacing the previous one. requestDidFinish
		// later routes the response by this client's method name.
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		// A null login is sent as the text "null", while the password is put into the map
		// unchanged.
		params.put("login",""+login);
		params.put("password", password);

		try {
			httpClient.executeMethodInBackground(this, loginBlogger, params);
		} catch (UnsupportedEncodingException e) {
			// The failure is reported inline, on the thread that called this method.
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Allows blogger signup
	 * @param name Name.
	 * @param lastname Last name.
	 * @param email Email.
	 * @param phone Phone.
	 * @param username Username.
	 * @param password Password.
	 * @param blog Blog link.
	 * @param description Description.
	 */
	public void signup(String name, String lastname, String email, String phone, String username, String password, String blog, String description) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		// Only the name goes through concatenation. The other fields are put unchanged, so a null
		// among them stays null in the map.
		params.put("nome",""+name);
		params.put("cognome", lastname);
		params.put("email", email);
		params.put("telefono", phone);
		params.put("username", username);
		params.put("password", password);
		params.put("blog", blog);
		params.put("descrizione", description);

		try {
			httpClient.executeMethodInBackground(this, signup, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets all the blogger's app product notes.
	 * @param bloggerId Blogger Id
	 */
	public void getProductNotesList(long bloggerId) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		// The blogger id is sent as decimal text under id_blogger, the key shared by all three
		// note list methods.
		params.put("id_blogger",""+bloggerId);

		try {
			httpClient.executeMethodInBackground(this, getAppuntiProductList, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets a list of producers by text.
	 * @param search Search text.
	 * @param limit Limit.
	 */
	public void getProducerByText(String search, int limit) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("search", search);
		// The limit is sent as decimal text. No range is checked here, so 0 or negative values go
		// to the server as given.
		params.put("limit", ""+limit);

		try {
			httpClient.executeMethodInBackground(this, getProducerByText, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets all the blogger's app producer notes.
	 * @param bloggerId Blogger Id
	 */
	public void getProducerNotesList(long bloggerId) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("id_blogger",""+bloggerId);

		try {
			httpClient.executeMethodInBackground(this, getAppuntiProducerList, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets all the blogger's app path notes.
	 * @param bloggerId Blogger Id
	 */
	public void getPathNotesList(long bloggerId) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("id_blogger",""+bloggerId);

		try {
			httpClient.executeMethodInBackground(this, getAppuntiPathList, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Sets a product note for the blogger.
	 * @param bloggerId The blogger Id.
	 * @param title Title
	 * @param text Text
	 * @param imageFile Image file
	 */
	public void setProductNote( long bloggerId, String title, String text, File imageFile ) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		// The image file goes to the client as a separate argument, next to the text parameters.
		params.put("id_blogger",""+bloggerId);
		params.put("title", title);
		params.put("description", text);

		try {
			httpClient.executeMethodInBackground(this, setAppuntiProduct, params, imageFile);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Sets a path note for the blogger.
	 * @param bloggerId Blogger Id
	 * @param title Title
	 * @param text Text
	 * @param imageFile Image file
	 * @param producerInPathList List of ProducersForPathNote objects chosen in the note
	 */
	public void setPathNote( long bloggerId, String title, String text, File imageFile, ArrayList<ProducersForPathNote> producerInPathList ) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("id_blogger",""+bloggerId);
		params.put("title", title);
		params.put("description", text);
		// Producer ids are sent as one bracketed, comma-separated string. Ids 12, 7 and 30 give
		// "[12,7,30]", and an empty list gives "[]". Ids keep list order, and duplicates are sent
		// as they are.
		String produttori = "[";
		for (int i=0; i<producerInPathList.size(); i++) {
			if (i!=0)
				produttori+=",";
			produttori+=producerInPathList.get(i).getId();
		}
		produttori+="]";
		params.put("produttori", produttori);

		try {
			httpClient.executeMethodInBackground(this, setAppuntiPath, params, imageFile);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Sets a producer note for the blogger.
	 * @param bloggerId Blogger Id
	 * @param title Title
	 * @param text Text
	 * @param imageFile Image file
	 * @param indirizzo Address
	 * @param civico Number
	 * @param citta City
	 * @param cap Cap
	 * @param provincia Province
	 * @param latitudine Latitude
	 * @param longitudine Longitude
	 */
	public void setProducerNote( long bloggerId, String title, String text, File imageFile,
			String indirizzo, String civico, String citta, String cap, String provincia, double latitudine, double longitudine ) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("id_blogger",""+bloggerId);
		params.put("title", title);
		params.put("description", text);
		
		params.put("indirizzo", indirizzo);
		params.put("civico", civico);
		params.put("citta", citta);
		// A null cap is sent as "null", while the other address fields are put unchanged.
		params.put("cap", ""+cap);
		params.put("provincia", provincia);
		// Double.toString gives the same text as the concatenation used elsewhere, e.g. 45.0
		// becomes "45.0".
		params.put("latitudine", Double.toString(latitudine) );
		params.put("longitudine", Double.toString(longitudine) );

		try {
			httpClient.executeMethodInBackground(this, setAppuntiProducer, params, imageFile);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of producers in the current view.
	 * @param topLeftCoordinate Top left coordinate
	 * @param bottomRightCoordinate Bottom right coordinate
	 * @param offset Minimum offset of search
	 */
	public void getProducersInView(String topLeftCoordinate, String bottomRightCoordinate, String offset) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("topLeft",""+topLeftCoordinate);
		params.put("bottomRight", bottomRightCoordinate);
		params.put("minOffset", offset);

		try {
			httpClient.executeMethodInBackground(this, getProducersInView, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of items in the current view.
	 * @param topLeftCoordinate Top left coordinate
	 * @param bottomRightCoordinate Bottom right coordinate
	 * @param offset Minimum offset of search
	 */
	public void getItemsList(String topLeftCoordinate, String bottomRightCoordinate, String offset) {
		
		// This sends the same parameters as getProducersInView. The two differ only in method name
		// and in the model parsed from the response: Item here, ProducersForPathNote there.
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("topLeft",""+topLeftCoordinate);
		params.put("bottomRight", bottomRightCoordinate);
		params.put("minOffset", offset);

		try {
			httpClient.executeMethodInBackground(this, getItemsInViewMethod, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of all bloggers.
	 */
	public void getBloggersList() {
		
		this.httpClient = new HTTPClient();

		try {
			// null is passed instead of an empty map. The other parameterless list requests do the
			// same.
			httpClient.executeMethodInBackground(this, getBloggersList, null);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets a blogger's details.
	 * @param id_blogger The blogger Id
	 */
	public void getBloggerDetails(long id_blogger) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		// This endpoint takes the key blogger_id, unlike id_blogger used by the note methods.
		params.put("blogger_id",""+id_blogger);

		try {
			httpClient.executeMethodInBackground(this, getBloggerDetails, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of all paths.
	 */
	public void getPathsList() {
		
		this.httpClient = new HTTPClient();

		try {
			httpClient.executeMethodInBackground(this, getPathsList, null);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the details of a specific path.
	 * @param id_path The path Id
	 * @param fb_id Id of current Facebook user (optional)
	 */
	public void getPathDetails(long id_path, long fb_id) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("path_id",""+id_path);
		// An fb_id of 0 means no user, and user_id is then left out of the request. For this
		// reason, 0 can never be sent as a real id.
		if (fb_id!=0) {
			params.put("user_id",""+fb_id);
		}

		try {
			httpClient.executeMethodInBackground(this, getPathDetails, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of all products in a category.
	 * @param category_id Category Id
	 */
	public void getProductsListForCategory(long category_id) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("category_id",""+category_id);

		try {
			httpClient.executeMethodInBackground(this, getProductsListForCategory, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of all products in a region.
	 * @param region_id Region Id
	 */
	public void getProductsListForRegion(int region_id) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("region_id",""+region_id);

		try {
			httpClient.executeMethodInBackground(this, getProductsListForRegion, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of all products for a specified season with a category.
	 * @param season Season
	 * @param category_id Category Id
	 */
	public void getProductsListForSeasonWithCategory( String season, long category_id) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("season",""+season);
		// The season is concatenated with "", so a null season is sent as the text "null".
		params.put("category_id",""+category_id);

		try {
			httpClient.executeMethodInBackground(this, getProductsListForSeasonWithCategory, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the seasonality information.
	 */
	public void getSeasonality() {
		
		this.httpClient = new HTTPClient();

		try {
			httpClient.executeMethodInBackground(this, getSeasonality, null);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of all products for this producer.
	 * @param producer_id Producer Id
	 */
	public void getProductsListForProducer( long producer_id ) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("producer_id",""+producer_id);

		try {
			httpClient.executeMethodInBackground(this, getProductsListForProducer, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list all producer of a specific product.
	 * @param product_id Product id
	 */
	public void getProducersListForProduct( long product_id ) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("product_id",""+product_id);

		try {
			httpClient.executeMethodInBackground(this, getProducersListForProduct, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of producers around this position.
	 * @param latitude Latitude
	 * @param longitude Longitude
	 */
	public void getProducersAroundMe( double latitude, double longitude ) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("latitude",""+latitude);
		// Coordinates are sent as decimal text under latitude and longitude, the same keys used by
		// getProducersInRange.
		params.put("longitude",""+longitude);

		try {
			httpClient.executeMethodInBackground(this, getProducersAroundMe, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the producers within range of this position.
	 * @param latitude Latitude
	 * @param longitude Longitude
	 */
	public void getProducersInRange( double latitude, double longitude ) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("latitude",""+latitude);
		// Same parameters as getProducersAroundMe. The response is one ProducerInRange object, or
		// null, instead of a list.
		params.put("longitude",""+longitude);

		try {
			httpClient.executeMethodInBackground(this, getProducersInRange, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Sets a vote for a milestone.
	 * @param milestone_id The milestone Id
	 * @param fb_id Id of current Facebook user
	 * @param vote Vote
	 */
	public void setVoteForMilestone(long milestone_id, long fb_id, double vote) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("milestone_id",""+milestone_id);
		params.put("fb_id",""+fb_id);
		// The vote is sent as decimal text, so a vote of 4 goes out as "4.0".
		params.put("vote",""+vote);

		try {
			httpClient.executeMethodInBackground(this, setVoteForMilestone, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Saves the current user info in the backend.
	 * @param id_fb Facebook Id
	 * @param name First/given name
	 * @param lastname Last name
	 * @param img_src Image link
	 * @param email Email
	 * @param province Current province of user
	 * @param gender User's gender
	 * @param lat User's current latitude
	 * @param lng User's current longitude
	 * @param url User's Facebook URL
	 */
	public void saveFbUserInfo(
			long id_fb, String name, String lastname, String img_src, String email, String province, String gender, double lat, double lng, String url ) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		// Concatenating with "" turns a null String into the text "null". Missing fields therefore
		// reach the server as "null" instead of being left out. The doubles are sent as their
		// decimal text, e.g. 45.07 becomes "45.07".
		params.put("id_fb",""+id_fb);
		params.put("nome",""+name);
		params.put("cognome",""+lastname);
		params.put("img_src",""+img_src);
		params.put("email",""+email);
		params.put("provincia",""+province);
		params.put("sesso",""+gender);
		params.put("lat",""+lat);
		params.put("lng",""+lng);
		params.put("url",""+url);

		try {
			httpClient.executeMethodInBackground(this, saveFbUserInfo, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of all categories.
	 */
	public void getCategoriesList() {
		
		this.httpClient = new HTTPClient();

		try {
			httpClient.executeMethodInBackground(this, getCategoriesList, null);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Searches for a term in the DB.
	 * @param term Term
	 */
	public void searchForTerm(String term) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		// A null term is sent as the text "null", not left out.
		params.put("term",""+term);

		try {
			httpClient.executeMethodInBackground(this, searchForTerm, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets details of a product.
	 * @param product_id The product Id.
	 */
	public void getProductDetails(long product_id) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("product_id",""+product_id);

		try {
			httpClient.executeMethodInBackground(this, getProductDetails, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets details of a producer.
	 * @param producer_id The producer Id.
	 */
	public void getProducerDetails(long producer_id) {
		
		this.httpClient = new HTTPClient();

		// Create the parameters
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("producer_id",""+producer_id);

		try {
			httpClient.executeMethodInBackground(this, getProducerDetails, params);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of all producers.
	 */
	public void getProducersList() {
		
		this.httpClient = new HTTPClient();

		try {
			httpClient.executeMethodInBackground(this, getProducersList, null);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Gets the list of all products.
	 */
	public void getProductsList() {
		
		this.httpClient = new HTTPClient();

		try {
			httpClient.executeMethodInBackground(this, getProductsList, null);
		} catch (UnsupportedEncodingException e) {
			listener.requestDidFail("Encoding error");
		}
		
	}
	
	/**
	 * Callback of the successfully HTTP client
	 */
	@Override
	public void requestDidFinish(HTTPClient client, List<JSONObject> array) {
		// Dispatch reads the method name from the client argument, the client that made this
		// request, since every request method replaces the httpClient field with a new client.
		// Names are compared with equalsIgnoreCase against the same constants that were sent to
		// the server. When no branch matches, the response is dropped without any listener call.
		Log.d(TAG,"requestDidFinish");

		/********************* getItemsInView ***************************/	
		if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getItemsInViewMethod) ) {
			
			ArrayList<Item> objectsList = new ArrayList<Item>();
			
			try {				

				for (int i=0; i<array.size(); i++) {
					Item obj = new Item( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getItemsListResponse(objectsList);
		
			} catch (JSONException e) {
				
				// In case there is only one item
				if (array.size()==1) {
					// This is reached only when the single element failed to parse, so objectsList
					// is still empty here. A one-element response that cannot be parsed is
					// reported as an empty list, not as a failure. With two or more elements, any
					// parse error discards the whole list: five elements with a bad third one give
					// "Parse error", and the two parsed ones are lost.
					listener.getItemsListResponse(objectsList);
				}
				else {
					listener.requestDidFail("Parse error");
				}
				
			}
			
		} 
		/********************* getProducersInView ***************************/	
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProducersInView) ) {
			
			ArrayList<ProducersForPathNote> objectsList = new ArrayList<ProducersForPathNote>();
			
			try {				

				for (int i=0; i<array.size(); i++) {
					// Producers in view are parsed into the same model as the getProducerByText
					// results.
					ProducersForPathNote obj = new ProducersForPathNote( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProducersInViewResponse(objectsList);
		
			} catch (JSONException e) {
				
				// In case there is only one item
				if (array.size()==1) {
					// As in getItemsInView, objectsList is empty here because the single element
					// failed to parse.
					listener.getProducersInViewResponse(objectsList);
				}
				else {
					listener.requestDidFail("Parse error");
				}
				
			}
			
		}
		/********************* setAppuntiProduct ***************************/	
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.setAppuntiProduct) ) {
			
			try {
				// array.get(0) needs a non-empty response, and only JSONException is handled here.
				// A missing "appunto_id" key is reported as "Parse error". Elements after the
				// first are ignored.
				long id_appunto = array.get(0).getLong("appunto_id");
				// When returns the result, call the listener passing the object.
				this.listener.setProductNoteResponse(id_appunto);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/********************* setAppuntiProducer ***************************/	
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.setAppuntiProducer) ) {
			
			try {
				// Same rule as the product note branch: the id is read from "appunto_id" of the
				// first element only.
				long id_appunto = array.get(0).getLong("appunto_id");
				// When returns the result, call the listener passing the object.
				this.listener.setProducerNoteResponse(id_appunto);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/********************* setAppuntiPath ***************************/	
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.setAppuntiPath) ) {
			
			try {
				// Same rule as the product note branch: the id is read from "appunto_id" of the
				// first element only.
				long id_appunto = array.get(0).getLong("appunto_id");
				// When returns the result, call the listener passing the object.
				this.listener.setPathNoteResponse(id_appunto);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/********************* getAppuntiProductList ***************************/	
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getAppuntiProductList) ) {
			
			ArrayList<ProductForNote> objectsList = new ArrayList<ProductForNote>();
			
			try {				

				for (int i=0; i<array.size(); i++) {
					ProductForNote obj = new ProductForNote( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProductNotesListResponse(objectsList);
		
			} catch (JSONException e) {
				
				// In case there is only one item
				if (array.size()==1) {
					// objectsList is empty here because the single element failed to parse.
					listener.getProductNotesListResponse(objectsList);
				}
				else {
					listener.requestDidFail("Parse error");
				}
				
			}
			
		}
		/********************* getProducerByText ***************************/	
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProducerByText) ) {
			
			ArrayList<ProducersForPathNote> objectsList = new ArrayList<ProducersForPathNote>();
			
			try {				

				for (int i=0; i<array.size(); i++) {
					ProducersForPathNote obj = new ProducersForPathNote( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProducerByTextResponse(objectsList);
		
			} catch (JSONException e) {
				
				// In case there is only one item
				if (array.size()==1) {
					// objectsList is empty here because the single element failed to parse.
					listener.getProducerByTextResponse(objectsList);
				}
				else {
					listener.requestDidFail("Parse error");
				}
				
			}
			
		}
		/********************* getAppuntiProducerList ***************************/	
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getAppuntiProducerList) ) {
			
			ArrayList<ProducerForNote> objectsList = new ArrayList<ProducerForNote>();
			
			try {				

				for (int i=0; i<array.size(); i++) {
					ProducerForNote obj = new ProducerForNote( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProducerNotesListResponse(objectsList);
		
			} catch (JSONException e) {
				
				// In case there is only one item
				if (array.size()==1) {
					listener.getProducerNotesListResponse(objectsList);
				}
				else {
					listener.requestDidFail("Parse error");
				}
				
			}
			
		}
		/********************* getAppuntiPathList ***************************/	
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getAppuntiPathList) ) {
			
			ArrayList<PathForNote> objectsList = new ArrayList<PathForNote>();
			
			try {				

				for (int i=0; i<array.size(); i++) {
					PathForNote obj = new PathForNote( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getPathNotesListResponse(objectsList);
		
			} catch (JSONException e) {
				
				// In case there is only one item
				if (array.size()==1) {
					listener.getPathNotesListResponse(objectsList);
				}
				else {
					listener.requestDidFail("Parse error");
				}
				
			}
			
		}
		/********************* loginBlogger ***************************/	
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.loginBlogger) ) {
			
			try {
				// The id comes from "blogger_id" of the first element, which must be present. Its
				// absence is reported as "Parse error", not as a failed login.
				long id_blogger = array.get(0).getLong("blogger_id");
				// When returns the result, call the listener passing the object.
				this.listener.loginBloggerResponse(id_blogger);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/********************* signup ***************************/	
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.signup) ) {
			
			try {
				// Same response shape as loginBlogger: "blogger_id" is read from the first
				// element.
				long id_blogger = array.get(0).getLong("blogger_id");
				// When returns the result, call the listener passing the object.
				this.listener.signupResponse(id_blogger);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/********************* getPathsList ***************************/	
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getPathsList) ) {
			
			ArrayList<Path> objectsList = new ArrayList<Path>();
			
			try {				

				for (int i=0; i<array.size(); i++) {
					Path obj = new Path( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getPathsListResponse(objectsList);
		
			} catch (JSONException e) {
				
				// In case there is only one item
				if (array.size()==1) {
					listener.getPathsListResponse(objectsList);
				}
				else {
					listener.requestDidFail("Parse error");
				}
				
			}
			
		}
		/********************* getBloggersList ***************************/	
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getBloggersList) ) {
			
			ArrayList<Blogger> objectsList = new ArrayList<Blogger>();
			
			try {				

				for (int i=0; i<array.size(); i++) {
					Blogger obj = new Blogger( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getBloggersListResponse(objectsList);
		
			} catch (JSONException e) {
				
				// In case there is only one item
				if (array.size()==1) {
					listener.getBloggersListResponse(objectsList);
				}
				else {
					listener.requestDidFail("Parse error");
				}
				
			}
			
		}
		/********************* getBloggersDetails ***************************/	
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getBloggerDetails) ) {

			try {
				// Only the first element is used; any further elements are ignored.
				Blogger blogger = new Blogger( array.get(0) );
				// When returns the result, call the listener passing the object.
				this.listener.getBloggerDetailsResponse(blogger);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/********************* setVoteForMilestone ***************************/	
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.setVoteForMilestone) ) {

			try {
				// Only the first element is used; any further elements are ignored.
				VoteOperation vo = new VoteOperation( array.get(0) );
				// When returns the result, call the listener passing the object.
				this.listener.setVoteForMilestoneResponse(vo);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/************************ saveFbUserInfo ******************************/
		// Not returning a list but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.saveFbUserInfo) ) {

			try {
				
				// The cast requires "result" to hold a JSON string. A missing key raises
				// JSONException and becomes "Parse error".
				String res = (String)array.get(0).get("result");
				// When returns the result, call the listener passing the result.
				this.listener.saveFbUserInfoResponse(res);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/************************ getPathDetails ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getPathDetails) ) {

			try {
				// Details use the same Path model as the paths list, built from the first element
				// only.
				Path path = new Path( array.get(0) );
				// When returns the result, call the listener passing the object.
				this.listener.getPathDetailsResponse(path);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/************************ getProductsListForCategory ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProductsListForCategory) ) {
			
			ArrayList<Product> objectsList = new ArrayList<Product>();
			
			try {				
					
				for (int i=0; i<array.size(); i++) {
					Product obj = new Product( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProductsListForCategoryResponse(objectsList);
			
			} catch (JSONException e) {				
					// In case there is only one item
					if (array.size()==1) {
						// A lone unparseable product yields an empty list. Several elements with
						// any bad one yield "Parse error".
						listener.getProductsListForCategoryResponse(objectsList);
					}
					else {
						listener.requestDidFail("Parse error");
					}
			}
				
		}
		/************************ getProductsListForRegion ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProductsListForRegion) ) {
			
			ArrayList<Product> objectsList = new ArrayList<Product>();
			
			try {				
					
				for (int i=0; i<array.size(); i++) {
					Product obj = new Product( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProductsListForRegionResponse(objectsList);
			
			} catch (JSONException e) {				
					// In case there is only one item
					if (array.size()==1) {
						listener.getProductsListForRegionResponse(objectsList);
					}
					else {
						listener.requestDidFail("Parse error");
					}
			}
				
		}
		/************************ getProductsListForSeasonWithCategory ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProductsListForSeasonWithCategory) ) {
			
			ArrayList<Product> objectsList = new ArrayList<Product>();
			
			try {				
					
				for (int i=0; i<array.size(); i++) {
					Product obj = new Product( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProductsListForSeasonWithCategoryResponse(objectsList);
			
			} catch (JSONException e) {				
					// In case there is only one item
					if (array.size()==1) {
						listener.getProductsListForSeasonWithCategoryResponse(objectsList);
					}
					else {
						listener.requestDidFail("Parse error");
					}
			}
				
		}
		/************************ getProductsListForProducer ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProductsListForProducer) ) {
			
			ArrayList<Product> objectsList = new ArrayList<Product>();
			
			try {				
					
				for (int i=0; i<array.size(); i++) {
					Product obj = new Product( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProductsListForProducerResponse(objectsList);
			
			} catch (JSONException e) {				
					// In case there is only one item
					if (array.size()==1) {
						listener.getProductsListForProducerResponse(objectsList);
					}
					else {
						listener.requestDidFail("Parse error");
					}
			}
				
		}
		/************************ getSeasonality2 ******************************/
		// Not returning a list but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getSeasonality) ) {

			try {
				// Only the first element is used; any further elements are ignored.
				Seasonality seasonality = new Seasonality( array.get(0) );
				// When returns the result, call the listener passing the object.
				this.listener.getSeasonalityResponse(seasonality);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/************************ getProducersListForProduct ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProducersListForProduct) ) {
			
			ArrayList<Producer> objectsList = new ArrayList<Producer>();
			
			try {				
					
				for (int i=0; i<array.size(); i++) {
					Producer obj = new Producer( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProducersListForProductResponse(objectsList);
			
			} catch (JSONException e) {				
					// In case there is only one item
					if (array.size()==1) {
						listener.getProducersListForProductResponse(objectsList);
					}
					else {
						listener.requestDidFail("Parse error");
					}
			}
				
		}
		/******************** getProducersInRange ************************/	
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProducersInRange) ) {
			
			ProducerInRange prodInRange = null;
			
			try {				

				// This is the only branch that accepts an empty response: with no elements the
				// listener receives null instead of a failure. Any exception other than
				// JSONException is reported as "Error".
				if (array.size()!=0) {
					prodInRange = new ProducerInRange( array.get(0) );
				}

				/* Return the results */
				listener.getProducersInRangeResponse(prodInRange);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");					
			} catch (Exception e) {
				listener.requestDidFail("Error");	
			}
			
		}
		/********************* getProducersAroundMe ***************************/	
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProducersAroundMe) ) {
			
			ArrayList<Producer> objectsList = new ArrayList<Producer>();
			
			try {				

				for (int i=0; i<array.size(); i++) {
					Producer obj = new Producer( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProducersAroundMeResponse(objectsList);
		
			} catch (JSONException e) {
				
				// In case there is only one item
				if (array.size()==1) {
					// A lone unparseable producer yields an empty list. Several elements with any
					// bad one yield "Parse error".
					listener.getProducersAroundMeResponse(objectsList);
				}
				else {
					listener.requestDidFail("Parse error");
				}
				
			}
			
		}
		/************************ getProductsList ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProductsList) ) {
			
			ArrayList<Product> objectsList = new ArrayList<Product>();
			
			try {				
					
				for (int i=0; i<array.size(); i++) {
					Product obj = new Product( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProductsListResponse(objectsList);
			
			} catch (JSONException e) {				
					// In case there is only one item
					if (array.size()==1) {
						listener.getProductsListResponse(objectsList);
					}
					else {
						listener.requestDidFail("Parse error");
					}
			}
				
		}
		/************************* searchForTerm ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.searchForTerm) ) {
			
			ArrayList<Product> objectsList = new ArrayList<Product>();
			
			// Unlike the other list branches, each element is parsed on its own, so unparseable
			// elements are skipped and the listener is always called. Four elements with one bad
			// one give three products. An empty response gives an empty list.
			for (int i=0; i<array.size(); i++) {
				
				try {	
					Product obj = new Product( array.get(i) );
					objectsList.add(obj);
				} catch (JSONException e) {
					// Doing nothing: skipping products that cannot be parsed.
				}
				
			}
				// When returns the result, call the listener passing the results.
				this.listener.searchForTermResponse(objectsList);
			
		}
		/************************ getProducersList ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProducersList) ) {
			
			ArrayList<Producer> objectsList = new ArrayList<Producer>();
			
			try {				
					
				for (int i=0; i<array.size(); i++) {
					Producer obj = new Producer( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getProducersListResponse(objectsList);
			
			} catch (JSONException e) {				
					// In case there is only one item
					if (array.size()==1) {
						listener.getProducersListResponse(objectsList);
					}
					else {
						listener.requestDidFail("Parse error");
					}
			}
				
		}
		/************************ getCategoriesList ******************************/
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getCategoriesList) ) {
			
			ArrayList<Category> objectsList = new ArrayList<Category>();
			
			try {				
					
				for (int i=0; i<array.size(); i++) {
					Category obj = new Category( array.get(i) );
					objectsList.add(obj);
				}

				/* Return the results */
				listener.getCategoriesListResponse(objectsList);
			
			} catch (JSONException e) {				
					// In case there is only one item
					if (array.size()==1) {
						// A lone unparseable category yields an empty list. Several elements with
						// any bad one yield "Parse error".
						listener.getCategoriesListResponse(objectsList);
					}
					else {
						listener.requestDidFail("Parse error");
					}
			}
				
		}
		/************************ getProductDetails ******************************/
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProductDetails) ) {

			try {
				// Details use the same Product model as the product lists, built from the first
				// element only.
				Product product = new Product( array.get(0) );
				// When returns the result, call the listener passing the detail.
				this.listener.getProductDetailsResponse(product);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		/************************ getProducerDetails ******************************/
		// Note: not returning a list of objects but an object
		else if ( client.methodName.equalsIgnoreCase(HTTPWrapper.getProducerDetails) ) {

			try {
				// Details use the same Producer model as the producer lists, built from the first
				// element only.
				Producer producer = new Producer( array.get(0) );
				// When returns the result, call the listener passing the detail.
				this.listener.getProducerDetailsResponse(producer);
		
			} catch (JSONException e) {
				listener.requestDidFail("Parse error");
			}
			
		}
		
	}

	/**
	 * Callback of the HTTP client
	 */
	@Override
	public void requestDidFail(HTTPClient client, Exception e, HTTPFault fault) {
		// A fault takes precedence over an exception when both are set. When both are null, the
		// listener is not called at all. The & evaluates both sides, which gives the same result
		// as && here because neither side has side effects.
		Log.d(TAG,"requestDidFail");
		// When an exception occurs.
		if (e!=null & fault==null)
			listener.requestDidFail(e.getMessage());
		// In case of fault
		else if (fault!=null)
			listener.requestDidFail(fault.getMessage());
	}
	
}
