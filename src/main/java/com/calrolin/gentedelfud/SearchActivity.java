package com.calrolin.gentedelfud;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Product;
import com.calrolin.gentedelfud.products.ProductsAdapter;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists product search results. A search comes either from the system search intent or from the
 * in-page text field and its button.
 */
public class SearchActivity extends ListActivity{
	protected static final String TAG = "SearchActivity";
	
	
	//list of products result
	private ArrayList<Product> productsArray;
	
	//adapter which shows the results
	private ProductsAdapter arrayAdapter;
	
	
	/**
	 * metodo chiamato alla creazione dell'activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only an ACTION_SEARCH intent starts a search here. Any other launch leaves the list with
		// no adapter until searchProducts runs.
		super.onCreate(savedInstanceState);

		//imposta il template dell'activity
		setContentView(R.layout.products_search);

		// recupera l'intent della ricerca
		Intent intent = getIntent();
		
		// analizza l'intent
		handleIntent(intent);
	}

	
	/**
	 * analizza l'intent dell'activity
	 * 
	 * @param intent
	 *            l'intent da analizzare
	 */
	private void handleIntent(Intent intent) {
		//se l'intent e' del tipo context search
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			//recupera la query cercata
			String query = intent.getStringExtra(SearchManager.QUERY);
			//esegue la ricerca del prodotto
			productSearch(query);
		} 
	}
	
	/**
	 * metodo invocabile manualmente dall'utente per eseguire la ricerca
	 * 
	 * @param view
	 */
	public void searchProducts(View view) {
		//recupera l'edit text con la query
		EditText et = (EditText)findViewById(R.id.productsSearchText);
		//recupera la query
		String term = et.getText().toString();
		//set il testo vuoto
		et.setText("");
		//recupera al list view del risultato
		ListView lv = (ListView)findViewById(android.R.id.list);
		//focus sulla lista
		lv.requestFocus();
		// The keyboard is hidden and focus moved to the list before the request goes out. An empty
		// term is still sent.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		et.clearFocus();
		//chiama la funzione per effettuare la ricerca
		productSearch(term);
				
	}
	
	/**
	 * esegue la query verso il web service di ricerca di prodotti  
	 * 
	 * @param query termine da cercare
	 */
	private void productSearch(String query) {
		Log.d(TAG, "search "+query);
		//array list che memorizza i prodotti trovati
		productsArray = new ArrayList<Product>();
		// A fresh list and adapter are made on every search, so earlier results disappear at once,
		// before the reply arrives. The callback then fills this adapter.
		arrayAdapter = new ProductsAdapter(this, productsArray);
		//set degli adapter del template
		setListAdapter(arrayAdapter);
		
		// effettua l'invocazione
		new HTTPWrapper(new HTTPWrapperAdapter() {
			//risultato dell'invocazione
			public void searchForTermResponse(List<Product> productsList) {
				//pulisce l'array list
				arrayAdapter.clear();
				//scorre la lista dei risultati
				for (int i=0;i<productsList.size();i++) {
					Product p = productsList.get(i);
					//aggiunge il prodotto alla lista
					arrayAdapter.add(p);
				}
			}
			
			//errore durante la ricerca
			public void requestDidFail(String error) {
				// The error text passed in is not logged, only this fixed message.
				Log.e(TAG, "Error");
			}
		}).searchForTerm(query);
	}
	
	/**
	 * metodo chiamato quando l'utente clicca su un item della lista dei risultati
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("Search Activity", "Item clicked: " + id);
		
		//ricerca il prodotto cliccato
		Product m = (Product)l.getAdapter().getItem(position);

		//apre il dettaglio del prodotto
		Intent intent = new Intent();
		intent.setClass(this,ProductDetailsActivity.class);
		
		//passa l'id del prodotto
		Bundle b = new Bundle();
		// The id travels as a long under the key "product_id". The details activity has to read it
		// back with the same key and type.
		b.putLong("product_id", m.getId_product());
		intent.putExtras(b);
		startActivity(intent);
	    
	}
	
}
