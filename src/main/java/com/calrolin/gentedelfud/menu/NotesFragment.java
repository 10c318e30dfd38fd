/*
 * Shows a login form or, once a blogger is logged in, their profile and three tabbed lists of
 * notes (producers, products, paths) loaded from the server. onCreateView picks the branch from
 * BloggerInfo.isLogged; a successful login stores the blogger id and takes the same path through
 * loadBloggerData. loadBloggerData builds the tabs and the three adapters and asks for the
 * producers list; each later tab switch calls the matching request method, which empties and
 * refills that tab's adapter. Clicking a row opens a details activity with the item attached, and
 * the options menu opens the add activities.
 */
package com.calrolin.gentedelfud.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrolin.gentedelfud.NotesRequestAccessActivity;
import com.calrolin.gentedelfud.PathForNoteAddActivity;
import com.calrolin.gentedelfud.PathForNoteDetailsActivity;
import com.calrolin.gentedelfud.ProducerForNoteAddActivity;
import com.calrolin.gentedelfud.ProducerForNoteDetailsActivity;
import com.calrolin.gentedelfud.ProductForNoteAddActivity;
import com.calrolin.gentedelfud.ProductForNoteDetailsActivity;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Blogger;
import com.calrolin.gentedelfud.model.PathForNote;
import com.calrolin.gentedelfud.model.ProducerForNote;
import com.calrolin.gentedelfud.model.ProductForNote;
import com.calrolin.gentedelfud.notes.PathsForNoteAdapter;
import com.calrolin.gentedelfud.notes.ProducersForNoteAdapter;
import com.calrolin.gentedelfud.notes.ProductsForNoteAdapter;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.calrolin.gentedelfud.util.BloggerInfo;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends Fragment  implements TabHost.OnTabChangeListener{
	 	private static final String TAG = "NotesFragment";
		/**
		 * Most recent dialog from showProgressDialog; null until the first login attempt.
		 * loginSuccess, loginFailure and onDestroyView dismiss whatever it holds.
		 */
		private ProgressDialog progressDialog;
	    private LayoutInflater inflater;
	    private ViewGroup container;
	    /**
	     * Root of the inflated layout. loadBloggerData finds all its views through this, so
	     * onCreateView must set it before that method runs.
	     */
	    private View v;
	    private RelativeLayout notesBloggerMainContainer;
	    private RelativeLayout notesLoginMainContainer;
	    private EditText loginET;
	    private EditText passwordET;
	    private AsyncImageView image;
	    private TextView nameTW;
	    private TextView blognameTW;
	    private TextView listViewEmpty1;
	    private TextView listViewEmpty2;
	    private TextView listViewEmpty3;
	    private ProgressBar listView1ProgressBar;
	    private ProgressBar listView2ProgressBar;
	    private ProgressBar listView3ProgressBar;
	    private TabHost tabHost;
	    /**
	     * The three adapters and their lists are created only in loadBloggerData. The request
	     * methods and the click listeners use them, so they must not run before the logged-in view
	     * is built.
	     */
	    private ProducersForNoteAdapter arrayAdapter;
	    List<ProducerForNote> producersArray;
	    private ProductsForNoteAdapter productsarrayAdapter;
	    List<ProductForNote> productsArray;
	    private PathsForNoteAdapter pathsarrayAdapter;
	    List<PathForNote> pathsArray;
	    
	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			this.inflater = inflater;
	        this.container = container;
	        // attachToRoot is false because a fragment returns its view and the framework adds it
	        // to the container.
	        v = inflater.inflate(R.layout.notes_layout, container, false);
	        this.notesBloggerMainContainer = (RelativeLayout) v.findViewById(R.id.notesBloggerMainContainer);
	        this.notesLoginMainContainer = (RelativeLayout) v.findViewById(R.id.notesLoginMainContainer);
	        this.listViewEmpty1 = (TextView)v.findViewById(R.id.listViewEmpty1);
	        this.listViewEmpty2 = (TextView)v.findViewById(R.id.listViewEmpty2);
	        this.listViewEmpty3 = (TextView)v.findViewById(R.id.listViewEmpty3);
	        this.listView1ProgressBar = (ProgressBar)v.findViewById(R.id.listView1ProgressBar);
	        this.listView2ProgressBar = (ProgressBar)v.findViewById(R.id.listView2ProgressBar);
	        this.listView3ProgressBar = (ProgressBar)v.findViewById(R.id.listView3ProgressBar);

	        // Exactly one of the two containers is visible: the blogger area when a login is
	        // stored, otherwise the login form.
	        if(BloggerInfo.isLogged(getActivity())) {
		        notesBloggerMainContainer.setVisibility(View.VISIBLE);
		        notesLoginMainContainer.setVisibility(View.GONE);
		        
		        loadBloggerData();
	        }
	        else {
		        notesBloggerMainContainer.setVisibility(View.GONE);
		        notesLoginMainContainer.setVisibility(View.VISIBLE);

		        // The login fields and buttons are looked up only in this branch, so loginET and
		        // passwordET stay null when the fragment opens already logged in.
		        this.loginET = (EditText)v.findViewById(R.id.loginEditText);
		        this.passwordET = (EditText)v.findViewById(R.id.passwordEditText);
		        Button enterButton = (Button)v.findViewById(R.id.enterButton);
		        enterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						login();
					}
		          });  
		        Button accessRequestButton = (Button)v.findViewById(R.id.accessRequestImageButton);
		        accessRequestButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						requestAccess();
					}
		          });  
	        }	
	        return v;
		}
	    
	    @Override
	    public void onDestroyView() {
	    	super.onDestroyView();
	    	// A login still waiting for its reply must not leave its dialog on the screen.
	    	if(progressDialog != null)
	    		progressDialog.dismiss();
	    }

	    /**
	     * Replaces the stored dialog reference. The dialog cannot be cancelled by back or by
	     * touching outside, so it stays until the login reply dismisses it. showFailureDialog sets
	     * the same window flag.
	     */
	    private void showProgressDialog(String title, String message) {
	    	progressDialog = new ProgressDialog(getActivity());
	    	progressDialog.setIcon(0);
	    	progressDialog.setTitle(title);
	        progressDialog.setMessage(message);
	        progressDialog.setCancelable(false);
	        progressDialog.setCanceledOnTouchOutside(false);
	        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	        progressDialog.show();
	    }
	    
	    private void showFailureDialog(String title, String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	builder.setMessage(message)
	    	.setTitle(title)
	       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	               dialog.dismiss();
	           }
	       });
	    	AlertDialog dialog = builder.create();
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.show();
		}
	    
		protected void requestAccess() {
			Intent intent = new Intent();
			intent.setClass(this.getActivity(), NotesRequestAccessActivity.class);
			this.startActivity(intent);
		}

		/**
		 * Sends a request only when both fields are non-empty; for example login "a" with an empty
		 * password does nothing and shows no message. The non-short-circuit & still evaluates both
		 * length checks, which has no side effect here.
		 */
		protected void login() {
			String login = this.loginET.getText().toString();
			String password = this.passwordET.getText().toString();
			if(login.length()>0 & password.length()>0) {
				this.showProgressDialog("Login", "Attendere...");
				new HTTPWrapper(new HTTPWrapperAdapter() {
					public void loginBloggerResponse(long bloggerId) {
						// A reply to a screen that is gone is dropped; its dialog went in onDestroyView.
						if(getActivity() == null)
							return;
						// The id is saved before loginSuccess because loadBloggerData and the note
						// requests read it back through BloggerInfo.getBloggerId.
						BloggerInfo.setBloggerId(getActivity(), bloggerId);
						loginSuccess();
					}
					public void requestDidFail(String response) {
						if(getActivity() == null)
							return;
						loginFailure();
					}
				}).loginBlogger(login, password);
			}
		}
	
		/**
		 * Both fields are cleared, then the "Attendere..." dialog from login is dismissed before
		 * the error alert appears.
		 */
		protected void loginFailure() {
			loginET.setText("");
			passwordET.setText("");
			progressDialog.dismiss();
			showFailureDialog("Login", "Username o password errati");
		}
	
		/**
		 * Performs the same container swap as the logged-in branch of onCreateView. The progress
		 * dialog is dismissed only after loadBloggerData has built the tabs and started the
		 * producers request.
		 */
		protected void loginSuccess() {
			notesBloggerMainContainer.setVisibility(View.VISIBLE);
	        notesLoginMainContainer.setVisibility(View.GONE);
	        
	        loadBloggerData();
			progressDialog.dismiss();
		}
	
		/**
		 * Hides the empty label and shows the spinner while waiting. On a reply the spinner goes;
		 * an empty list shows the label, and otherwise each item is added in order, so three
		 * products give three rows with the label hidden. A failure shows the same empty label, so
		 * an error and an empty result look identical.
		 */
		private void requestProductsNotes() {
			this.listViewEmpty2.setVisibility(View.GONE);
			// Each tab switch re-requests its notes. This empties the list the adapter was built
			// on, through the adapter so that the list view hears of it, so a refetch does not
			// append duplicate rows to the earlier ones.
			this.productsarrayAdapter.clear();
			this.listView2ProgressBar.setVisibility(View.VISIBLE);
			new HTTPWrapper(new HTTPWrapperAdapter() {
					public void getProductNotesListResponse(List<ProductForNote> products) {
						listView2ProgressBar.setVisibility(View.GONE);
						if(products.size() == 0) {
							listViewEmpty2.setVisibility(View.VISIBLE);
							// bringToFront draws the label above the list view that shares its
							// place in the layout.
							listViewEmpty2.bringToFront();
						}
						for(int i=0; i<products.size(); i++) {
							productsarrayAdapter.add(products.get(i));
				        }
					}
					public void requestDidFail(String response) {
						listView2ProgressBar.setVisibility(View.GONE);
						listViewEmpty2.setVisibility(View.VISIBLE);
						listViewEmpty2.bringToFront();
					}
				}).getProductNotesList(BloggerInfo.getBloggerId(getActivity()));
		}
		
		/**
		 * Same flow as requestProductsNotes, for the producers tab and its own label, spinner and
		 * adapter.
		 */
		private void requestProducersNotes() {
			this.listViewEmpty1.setVisibility(View.GONE);
			this.arrayAdapter.clear();
			this.listView1ProgressBar.setVisibility(View.VISIBLE);
			new HTTPWrapper(new HTTPWrapperAdapter() {
					public void getProducerNotesListResponse(List<ProducerForNote> producers) {
						listView1ProgressBar.setVisibility(View.GONE);
						if(producers.size() == 0) {
							listViewEmpty1.setVisibility(View.VISIBLE);
							listViewEmpty1.bringToFront();
						}
						for(int i=0; i<producers.size(); i++) {
							arrayAdapter.add(producers.get(i));
				        }
					}
					public void requestDidFail(String response) {
						listView1ProgressBar.setVisibility(View.GONE);
						listViewEmpty1.setVisibility(View.VISIBLE);
						listViewEmpty1.bringToFront();
					}
				}).getProducerNotesList(BloggerInfo.getBloggerId(getActivity()));
		}
		
		/**
		 * Same flow as requestProductsNotes, for the paths tab.
		 */
		private void requestPathsNotes() {
			this.listViewEmpty3.setVisibility(View.GONE);		
			this.pathsarrayAdapter.clear();
			this.listView3ProgressBar.setVisibility(View.VISIBLE);
			new HTTPWrapper(new HTTPWrapperAdapter() {
					public void getPathNotesListResponse(List<PathForNote> paths) {
						listView3ProgressBar.setVisibility(View.GONE);
						if(paths.size() == 0) {
							listViewEmpty3.setVisibility(View.VISIBLE);
							listViewEmpty3.bringToFront();
						}
						for(int i=0; i<paths.size(); i++) {
							pathsarrayAdapter.add(paths.get(i));
				        }
					}
					public void requestDidFail(String response) {
						listView3ProgressBar.setVisibility(View.GONE);
						listViewEmpty3.setVisibility(View.VISIBLE);
						listViewEmpty3.bringToFront();
					}
				}).getPathNotesList(BloggerInfo.getBloggerId(getActivity()));
		}
	
		@SuppressLint("NewApi")
		private void loadBloggerData() {
			boolean loadData = false;
			// Called only here, so the add menu appears only once the blogger view is built.
			setHasOptionsMenu(true);
			image = (AsyncImageView)v.findViewById(R.id.bloggerImageView);
			if(BloggerInfo.getPhoto() != null) {
				// The cached photo's bytes are decoded into a bitmap; a null result means the
				// bytes are not a decodable image.
				Bitmap bitmap = BitmapFactory.decodeByteArray(BloggerInfo.getPhoto().getBytes(), 0, BloggerInfo.getPhoto().getBytes().length);
				if(bitmap == null) {
					image.setImageResource(R.drawable.img_default);
					loadData = true;
				}
				else {
					image.setImageBitmap(bitmap); 
				}
			}
			nameTW = (TextView)v.findViewById(R.id.nameTextView);
			if(BloggerInfo.getUsername() == null) {
				nameTW.setText("Sconosciuto");
				loadData = true;
			}
			else
				nameTW.setText(BloggerInfo.getUsername());

			blognameTW = (TextView)v.findViewById(R.id.blognameTextView);
			if(BloggerInfo.getBlog() == null) {
				blognameTW.setText("");
				loadData = true;
			}
			else
				blognameTW.setText(BloggerInfo.getBlog());

			
			if(loadData)
				getDataFromServer();
			
			tabHost = (TabHost) v.findViewById(android.R.id.tabhost);  
			// setup() is required before addTab when the TabHost is found with findViewById
			// instead of inside a TabActivity.
			tabHost.setup();
			// Each tab's tag equals its title string. onTabChanged compares the tag against these
			// same resource strings, so the two must stay identical.
			tabHost.addTab(createTab(R.id.tab1, getActivity().getString(R.string.producers), getActivity().getString(R.string.producers), R.drawable.tab_producer_icon_selector));
			tabHost.addTab(createTab(R.id.tab2, getActivity().getString(R.string.products), getActivity().getString(R.string.products), R.drawable.tab_products_icon_selector));
			tabHost.addTab(createTab(R.id.tab3, getActivity().getString(R.string.paths_tab),  getActivity().getString(R.string.paths_tab), R.drawable.tab_paths_icon_selector));
			// The strip methods exist only from API 8, which is why the method carries the NewApi
			// suppression.
			if(Build.VERSION.SDK_INT>=8) {
				tabHost.getTabWidget().setStripEnabled(true);
				tabHost.getTabWidget().setLeftStripDrawable(R.drawable.note_fragment_strip_tab);
				tabHost.getTabWidget().setRightStripDrawable(R.drawable.note_fragment_strip_tab);
			}
			// The listener is set after the tabs are added, so the first tab's automatic selection
			// during setup does not reach onTabChanged. The producers list is requested explicitly
			// at the end instead.
			tabHost.setOnTabChangedListener(this);
			
			this.productsArray = new ArrayList<ProductForNote>();
			this.productsarrayAdapter = new ProductsForNoteAdapter(getActivity(), productsArray);
			ListView list2 =(ListView) v.findViewById(R.id.listView2);
			list2.setDrawSelectorOnTop(false);
			list2.setOnItemClickListener(new ProductItemSelected());
			list2.setAdapter(productsarrayAdapter);
			
			this.pathsArray = new ArrayList<PathForNote>();
			this.pathsarrayAdapter = new PathsForNoteAdapter(getActivity(), pathsArray);
			ListView list3 =(ListView) v.findViewById(R.id.listView3);
			list3.setDrawSelectorOnTop(false);
			list3.setOnItemClickListener(new PathItemSelected());
			list3.setAdapter(pathsarrayAdapter);
			
			this.producersArray = new ArrayList<ProducerForNote>();
			this.arrayAdapter = new ProducersForNoteAdapter(getActivity(), producersArray);
			ListView list1 =(ListView) v.findViewById(R.id.listView1);
			list1.setDrawSelectorOnTop(false);
			list1.setOnItemClickListener(new ProducerItemSelected());
			list1.setAdapter(arrayAdapter);
			
			// Loads the list of the first tab, which is the one shown initially.
			this.requestProducersNotes();
		}
				
		/**
		 * Builds a tab whose indicator is a custom view holding title text and an icon. The
		 * content id names a child view of the layout that the TabHost shows for that tab.
		 */
		private TabHost.TabSpec createTab(int id, String tag, String title, int iconId){  
			View tabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.notes_fragment_tab_layout, null);  
			TextView tv = (TextView) tabview.findViewById(R.id.tab_text);  
			tv.setText(title);
			ImageView tvi = (ImageView) tabview.findViewById(R.id.tab_icon);  
			tvi.setImageResource(iconId);
			return tabHost.newTabSpec(tag).setIndicator(tabview).setContent(id);  
		}
		
		/**
		 * On a reply, the image is loaded from the returned URL with the default drawable as
		 * fallback, and the name and blog texts are overwritten. A failure is only logged and the
		 * cached or placeholder values stay. Nothing here writes the reply back to BloggerInfo.
		 */
		private void getDataFromServer() {
			new HTTPWrapper(new HTTPWrapperAdapter() {
				public void getBloggerDetailsResponse(Blogger blogger) {
					image.setImageUrl(blogger.getImg_src(), R.drawable.img_default);
					nameTW.setText(blogger.getName());
					blognameTW.setText(blogger.getBlog_name());
				}
				public void requestDidFail(String response) {
					Log.e("NotesFragment", "Error");
				}
			}).getBloggerDetails(BloggerInfo.getBloggerId(getActivity()));
		}
		
		/**
		 * Shrinks each tab view's layout height to 60%, so 100 becomes 60, and gives it a
		 * background by index: 0 producers, 1 products, any other index paths.
		 */
		private void setTabWidgetText() {
	        int tabCount = tabHost.getTabWidget().getTabCount();
	        for (int i = 0; i < tabCount; i++) {
	            // This local v shadows the fragment's root-view field within the loop.
	            View v = tabHost.getTabWidget().getChildTabViewAt(i);
	        	if (v != null) {
	        		ViewGroup.LayoutParams lp = v.getLayoutParams();
	        		lp.height = (int) (lp.height * .60);
	        		if(i==0) {
		        		v.setBackgroundResource(R.drawable.notes_fragment_tab_bg_producers_selector);
	        		}
	        		else if(i==1) {
		        		v.setBackgroundResource(R.drawable.notes_fragment_tab_bg_products_selector);
	        		}
	        		else {
	        			v.setBackgroundResource(R.drawable.notes_fragment_tab_bg_path_selector);
	        		}
	        	}
	        }
		}
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		    // Inflate the menu; this adds items to the action bar if it is present.
			inflater.inflate(R.menu.notes_menu, menu);
		}
		
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Returns true for the three add items it handles. Any other item goes to the
	        // superclass.
	        switch (item.getItemId()) {
	        
	            case R.id.menu_addProducer:
	            	this.addProducer();
	                return true;
	            case R.id.menu_addProduct:
	            	this.addProduct();
	                return true;
	            case R.id.menu_addPath:
	            	this.addPath();
	                return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }


		/**
		 * Opens the add screen with no extras. The lists here are refreshed only when onTabChanged
		 * runs.
		 */
		private void addProducer() {
			Intent intent = new Intent();
    		intent.setClass(getActivity(), ProducerForNoteAddActivity.class);
    		startActivity(intent);
		}
		
		private void addProduct() {
			Intent intent = new Intent();
    		intent.setClass(getActivity(), ProductForNoteAddActivity.class);
    		startActivity(intent);
		}
		
		private void addPath() {
			Intent intent = new Intent();
    		intent.setClass(getActivity(), PathForNoteAddActivity.class);
    		startActivity(intent);
		}
		
		/**
		 * A non-static inner class, so it can call getActivity and startActivity. It reads the
		 * clicked item from the list's own adapter by position and passes it as a Serializable
		 * extra under "producer". The details activity must read that same key.
		 */
		class ProducerItemSelected implements AdapterView.OnItemClickListener{
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				ProducerForNote p = (ProducerForNote) ((Adapter) parent.getAdapter()).getItem(pos);
				Intent intent = new Intent();
	    		intent.setClass(getActivity(), ProducerForNoteDetailsActivity.class);
	    		Bundle b = new Bundle();
	    		b.putSerializable("producer" , p);
	    		intent.putExtras(b);
	    		startActivity(intent);
	    		
			}
		}
		
		/**
		 * Same as ProducerItemSelected, with the product passed under the key "product".
		 */
		class ProductItemSelected implements AdapterView.OnItemClickListener{
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				ProductForNote p = (ProductForNote) ((Adapter) parent.getAdapter()).getItem(pos);
				Intent intent = new Intent();
	    		intent.setClass(getActivity(), ProductForNoteDetailsActivity.class);
	    		Bundle b = new Bundle();
	    		b.putSerializable("product" , p);
	    		intent.putExtras(b);
	    		startActivity(intent);
			}
		}
		
		/**
		 * Same as ProducerItemSelected, with the path passed under the key "path".
		 */
		class PathItemSelected implements AdapterView.OnItemClickListener{
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				PathForNote p = (PathForNote) ((Adapter) parent.getAdapter()).getItem(pos);
				Intent intent = new Intent();
	    		intent.setClass(getActivity(), PathForNoteDetailsActivity.class);
	    		Bundle b = new Bundle();
	    		b.putSerializable("path" , p);
	    		intent.putExtras(b);
	    		startActivity(intent);
			}
		}

		@Override
		public void onTabChanged(String arg0) { 
			Log.d(TAG, "current tab"+tabHost.getCurrentTab());
			if(arg0.equals(getActivity().getString(R.string.producers))) {
				this.requestProducersNotes();
			}
			else if(arg0.equals(getActivity().getString(R.string.products))) {
				this.requestProductsNotes();
			}
			else {
				this.requestPathsNotes();
			}
		}
}
