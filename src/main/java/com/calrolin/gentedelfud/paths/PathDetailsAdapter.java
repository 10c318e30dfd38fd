package com.calrolin.gentedelfud.paths;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrolin.gentedelfud.PathDetailsActivity;
import com.calrolin.gentedelfud.ShowMapPositionActivity;
import com.calrolin.gentedelfud.facebook.FacebookActivity;
import com.calrolin.gentedelfud.model.Halt;
import com.calrolin.gentedelfud.model.Poi;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.calrolin.gentedelfud.util.ImagesManipulator;
import com.ixritor.gentedelfud.R;

import java.util.List;

/**
 * Expandable list of a path's halts. groups.get(i) is a Halt and children.get(i) holds its Pois,
 * so both lists must match in length and order.
 */
public class PathDetailsAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Halt> groups;
	private List<List<Poi>> children;
	/**
	 * Action codes that select what GroupButtonsListener does on click.
	 */
	private static final int VOTE=0;
	private static final int EXPAND=1;
	private static final int GO=2;
	private static final String TAG="PathDetailsAdapter";

	/**
	 * Constructor with Groups and Children of expandableListView
	 * @param context 
	 *            activity that creates and manages this adapter
	 * @param groups 
	 *            List of Halt instances 
	 * @param children 
	 *            List of Lists of Poi instances
	 */	
	public PathDetailsAdapter(Context context, List<Halt> groups,
			List<List<Poi>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * Set the enable status for every item in the adapter.
	 * @return true if all items are enabled, false otherwise
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/** 
	 * Get the data associated to a child view, i.e. the Poi on which the user clicked
	 *@precondition children instance of List<List<Poi>>
	 *@param groupPosition 
	 *            position of the parent group within the expandableList
	 *@param childPosition 
	 *            position of the Poi within the group
	 *@return a Poi instance
	 */
	@Override
	public Poi getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	/**
	 * Set the unique id for the position of a child view
	 *@param groupPosition 
	 *            position of the group
	 *@param childPosition 
	 *            position of the child
	 *@return position of the child
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position within the group, so the same id recurs in every group.
		return childPosition;
	}

	/**
	 * Get the view associated to a child view.
	 * Clicking the description opens the Poi's link in a browser.
	 * 
	 * @param groupPosition
	 *            position of the group
	 * @param childPosition
	 *            position of the child
	 * @param isLastChild
	 *            if the child is the last one
	 * @param convertView
	 *            View that is being reused
	 * @param parent
	 *            ExpandableList parent view
	 * @return the view associated to the child
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Poi child = getChild(groupPosition, childPosition);
		// Views are recycled, so the text and listener are set on every bind to replace the values
		// of an earlier child.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.path_details_expandablelistview_child, null);
		}

		TextView childtxt = (TextView) convertView
				.findViewById(R.id.pathDetailsPoiTextViewChild);
		childtxt.setText(child.getDescription());
		// A new listener per bind captures the current positions, so a recycled view opens the
		// right Poi.
		childtxt.setOnClickListener(new ChildListener(groupPosition, childPosition));
		
		return convertView;
	}
	
	class ChildListener implements View.OnClickListener{
		private int groupPosition;
		private int childPosition;
		
		public ChildListener(int groupPosition, int childPosition){
			this.groupPosition=groupPosition;
			this.childPosition=childPosition;
		}
		
		@Override
		public void onClick(View v) {

			// The Poi is looked up by position at click time, so it reflects the list contents
			// then, not at bind time.
			Poi poi=getChild(groupPosition, childPosition);
			// If no installed app handles the link, startActivity throws
			// ActivityNotFoundException.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(poi.getLink()));
			context.startActivity(browserIntent);
		
		}
	}

	/**
	 * Get the number of Poi of a group
	 *@param groupPosition
	 *            position of the group
	 *@return number of Poi within the group
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	/**
	 * Get the data associated to the position given in input, i.e. the Halt on which the user clicked
	 *@precondition groups.size() > groupPosition >= 0
	 *@param groupPosition 
	 *            position of the group within the expandable list view
	 *@return a Halt instance
	 */
	@Override
	public Halt getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * Set the number of groups in an expandable list view
	 *@return group number
	 */
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Get the unique id for the position of a group view
	 *@param groupPosition 
	 *            position of the group
	 *@return position of the group
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Get the view to display as group in the expandable list view given 
	 * in input, i.e. the Halt and all of its infos. 
	 *@precondition groups.size() > groupPosition >= 0
	 *@param groupPosition 
	 *            position of the group within the expandable list view
	 *@param isExpanded 
	 *            expanded state
	 *@param convertView 
	 *            View that can be reused 
	 *@param parent 
	 *            parent View of the list view
	 *@return a View which will display the group
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		Halt group = getGroup(groupPosition);
		
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.path_details_expandablelistview_group, null);
		}
		
		TextView nametxt = (TextView) convertView.findViewById(R.id.pathDetailsHaltName);
		nametxt.setText(group.getName());
		
		AsyncImageView imageView = (AsyncImageView) convertView.findViewById(R.id.pathDetailsHaltImageView);
		
		// Group 0 gets the start-halt overlay. Other groups get the halt overlay numbered with
		// their position.
		if (groupPosition== 0){
			imageView.setAddHaltStartImage(true);
		} else {
			imageView.setAddHaltImage(true);
			imageView.setAddHaltImagePos(groupPosition);
		}
		Log.d(TAG,group.getName()+" - "+groupPosition);
		// The fallback image from ImagesManipulator also depends on the group position.
		imageView.setImageUrl(group.getThumb_src(), ImagesManipulator.getHaltImage(context,R.drawable.img_default,groupPosition));
		
		TextView addresstxt = (TextView) convertView.findViewById(R.id.pathDetailsHaltAddress);
		addresstxt.setText(group.getCity() + "(" + group.getProvince() +")");
		
		RatingBar ratBar = (RatingBar) convertView.findViewById(R.id.pathDetailsHaltRatingBar);
		ratBar.setRating((float)group.getAverage_vote());
		
		Button voteButton=(Button) convertView.findViewById(R.id.pathDetailsHaltVoteButton);
		// Each listener captures isExpanded as it was when this view was bound.
		voteButton.setOnClickListener(new GroupButtonsListener(parent, groupPosition, isExpanded,VOTE));
		
		Button expandButton=(Button) convertView.findViewById(R.id.pathDetailsHaltExpandButton);
		// Expand is disabled when the halt has no Pois, which relies on getPois() agreeing with
		// children.get(groupPosition).
		if (group.getPois().size()==0){
			expandButton.setEnabled(false);
			expandButton.setBackgroundResource(R.drawable.halt_button_disabled_shape);
		} else{
			expandButton.setEnabled(true);
			expandButton.setBackgroundResource(R.drawable.halt_button_shape);
		}
		expandButton.setOnClickListener(new GroupButtonsListener(parent, groupPosition, isExpanded,EXPAND));
		
		Button goThereButton=(Button) convertView.findViewById(R.id.pathDetailsHaltGoThereButton);
		goThereButton.setOnClickListener(new GroupButtonsListener(parent, groupPosition, isExpanded,GO));
		
		return convertView;
	}

	/**
	 * Create and show a dialog that takes a vote and starts the Facebook
	 * activity to send it.
	 *@param groupPosition
	 * 			position to retrieve the halt whose vote is requested from
	 */
	public void showVoteDialog(int groupPosition, ViewGroup parent){			
		// The dialog uses the list view's context.
		final Dialog dialog = new Dialog(parent.getContext());
		dialog.setContentView(R.layout.vote_dialog);
		dialog.setCancelable(true);
		final RatingBar rb = (RatingBar) dialog.findViewById(R.id.voteDialogRatingBar);
		
		final Halt halt=getGroup(groupPosition);
		// A user vote of -1 means no vote yet, so the bar keeps its layout default.
		if (halt.getUser_vote() != -1){
			rb.setRating((float) halt.getUser_vote());
		}
			
		Button button = (Button) dialog.findViewById(R.id.cancVoteButton);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
			}
		});
		
		Button sendbutton = (Button) dialog.findViewById(R.id.sendVoteButton);
		sendbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The vote is the RatingBar value, and the dialog is closed before the Facebook
				// activity starts.
				sendVote(halt.getId_halt_path(), rb.getRating(),getFbId());
				
			}
		});
		dialog.show();
	}
	
	/**
	 * Subclasses can override this to supply the id passed to sendVote.
	 */
	protected long getFbId() {
		return 0;
	}

	

	/**
	 * Set the stable ID of the array otherwise listener return meaningless IDs
	 * (i.e. the position of the number of expandableList in the internal data
	 * structure of expandableListView). In this way is the position of the
	 * element in the backend's source data structure.
	 *@return true
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Set to return always true to be sure that the user can select every Poi data
	 * @return true
	 */
	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
	
	/**
	 * Handles the vote, expand and go-there buttons of a group view.
	 */
	class GroupButtonsListener implements View.OnClickListener {
		private int groupPosition;
		private boolean isExpanded;
		private ViewGroup parent;
		private int action;
		
		public GroupButtonsListener(ViewGroup parent, int groupPosition, boolean isExpanded, int action) {
			this.groupPosition = groupPosition;
			this.isExpanded = isExpanded;
			this.parent = parent;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			switch (action){
				case VOTE:
					showVoteDialog(groupPosition, parent);
					break;
				case EXPAND:
					// Assumes parent is the ExpandableListView that hosts this adapter.
					ExpandableListView listView = (ExpandableListView) parent;
					if (isExpanded) {
						listView.collapseGroup(groupPosition);
					} else {
						listView.expandGroup(groupPosition);
					}
					break;
				case GO:
					// Opens the map with type "HALT", the halt and its position. putSerializable
					// requires Halt to be Serializable.
					Halt halt=getGroup(groupPosition);
					Intent intent=new Intent();
					intent.setClass(context, ShowMapPositionActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("type", "HALT");
					bundle.putSerializable("halt", halt);
					bundle.putInt("position",groupPosition);
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
			}
		}
	}
	
	protected void sendVote(float vote) {
		
	}
	
	/**
	 * Starts FacebookActivity with the halt id and vote under request code 1. The context must be
	 * a PathDetailsActivity, or the cast throws ClassCastException.
	 */
	protected void sendVote(long halt_id, float vote, long me_id){
		Bundle bundle=new Bundle();
		bundle.putLong("id_halt_path", halt_id);
		bundle.putFloat("vote", vote);
		Intent intent=new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, FacebookActivity.class);
		
		((PathDetailsActivity)context).startActivityForResult(intent,1);
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
}
