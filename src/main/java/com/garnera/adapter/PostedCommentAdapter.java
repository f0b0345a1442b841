/*
 * Fills posted-comment rows with the commenter's short name, an optional avatar, the caption and
 * the time. A row is inflated only when convertView is null, but every bind reapplies padding,
 * fonts and sizes and sets all three texts again. The list is held as given, and getCount and
 * getItem read it on each call.
 */
package com.garnera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.model.Comment;

import java.util.ArrayList;

public class PostedCommentAdapter extends BaseAdapter{

	private HomeBaseActivity activity;  
	private BitmapLoader imageLoader = null;
	/**
	 * Public and read on each getCount and getItem call, so its size at that moment sets the row
	 * count.
	 */
	public ArrayList<Comment> comments ;


	public PostedCommentAdapter(HomeBaseActivity activity,ArrayList<Comment> comments)
	{
		this.activity = activity;
		this.comments = comments;
		imageLoader = new BitmapLoader(activity); 
	}
	
	@Override
	public int getCount()
	{
		return comments.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return comments.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// indexOf gives the first equal comment's index, so a duplicate reports the earlier
		// position.
		return comments.indexOf(getItem(position));
	} 
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		final Comment postedComment = (Comment) getItem(position);
		
		if(rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
			rowView = inflater.inflate(R.layout.posted_comment, null);	    	 
		}	
		
		// Scaled padding of 6 on every side of the chat view and 5 on the left of the body.
		rowView.findViewById(R.id.chatView).setPadding(activity.toScaledWidth(6), activity.toScaledWidth(6),activity.toScaledWidth(6),activity.toScaledWidth(6));
		rowView.findViewById(R.id.chatbody).setPadding(activity.toScaledWidth(5), 0, 0, 0);
		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		messageParams.addRule(RelativeLayout.RIGHT_OF, R.id.rlIconContainer);		
		
		TextView userNameView = rowView.findViewById(R.id.tvchatusername);	
		// Text size is in pixels taken from the scaled width, so it grows with the screen.
		userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(10));
		userNameView.setTypeface(activity.storage.getFonts().labelTypeface);
		// The shown name is the first whitespace-separated token of getName(), cut to 8
		// characters. For example, "alexandria smith" becomes "alexandr". Leading whitespace makes
		// the first token an empty string.
		String name = postedComment.getName().split("\\s+")[0];		
		userNameView.setText(name.length()>8?name.substring(0, 8):name);
		
		//set user icon
		if(postedComment.getPicture()!=null)
		{		
			RelativeLayout iconContainer =  rowView.findViewById(R.id.rlIconContainer);
			iconContainer.getLayoutParams().width = activity.toScaledWidth(34);
			iconContainer.getLayoutParams().height = activity.toScaledWidth(34);
			ImageView userIcon = rowView.findViewById(R.id.chatuserimage);					
			imageLoader.loadImage(activity,
					postedComment.getPicture(), 
					userIcon,
	                34,
	                34, 
			        true, false, false);
		}
		
		//Comment Caption
		TextView comment = rowView.findViewById(R.id.tvchattxt);
		// The unit is pixels, so the size follows the scaled width.
		comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(10));
		comment.setTypeface(activity.storage.getFonts().bodyTypeface);
		// The caption is stored as the view's tag as well as shown as its text.
		comment.setTag(postedComment.getCaption());
		comment.setText(postedComment.getCaption());
		
		//Comment Time
		TextView time = rowView.findViewById(R.id.txttimertext);
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(10));
		time.setTypeface(activity.storage.getFonts().labelTypeface);
		// Time is shown as getTime() returns it, in the label font at the same scaled size as the
		// name.
		time.setText(postedComment.getTime());
		
		//set line height
		rowView.findViewById(R.id.view2).getLayoutParams().height=activity.toScaledHeight(1);
		
		return rowView ;
	}
}
