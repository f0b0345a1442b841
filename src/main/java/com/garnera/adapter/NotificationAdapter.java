/*
 * Builds notification rows and keeps each built row in the activity's cachedViews list, indexed by
 * position. A position the cache already covers gets its stored view back unchanged, and
 * convertView is ignored. Any other position inflates, pads, styles and fills a new row, tags it
 * with the notification id, then appends it to the cache when the list exists. With a null
 * cachedViews every call inflates a fresh row.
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

import com.garnera.iyf.NotificationActivty;
import com.garnera.iyf.R;
import com.garnera.tables.Notification_Table;

import java.util.List;

public class NotificationAdapter extends BaseAdapter{

	NotificationActivty notificationActivity;
	private View currentView = null;
	List<Notification_Table> notifications;
	
	public NotificationAdapter(NotificationActivty notificationActivity, List<Notification_Table> notifications)
	{
		this.notificationActivity = notificationActivity;		
		this.notifications = notifications;		
	}
	
	@Override
	public int getCount()
	{
		return notifications.size();			
	}
	
	@Override
	public Object getItem(int position) 
	{
		return notifications.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The first equal element's index is returned, so a repeated notification reports the
		// earlier position.
		return notifications.indexOf(getItem(position));
	} 
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Notification_Table notification = (Notification_Table) getItem(position);
		
		//reuse the view the activity has already cached for this position
		if(notificationActivity.cachedViews != null && notificationActivity.cachedViews.size() > position)
		{
			// The cached row comes back as built, with the text of the notification it was first
			// made for.
			currentView = notificationActivity.cachedViews.get(position);
		}
		else 
		{
			LayoutInflater inflater = (LayoutInflater) notificationActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
			currentView  = inflater.inflate(R.layout.notification_item, null);
			NotificationHolder holder =  new NotificationHolder();
			
			currentView.findViewById(R.id.notificationView).setPadding(notificationActivity.toScaledWidth(10), 0, 0, 0);
			
			holder.notificationBody = currentView.findViewById(R.id.notificationbody);
			holder.notificationBody.setPadding(notificationActivity.toScaledWidth(10),notificationActivity.toScaledWidth(10),0,notificationActivity.toScaledWidth(10));			
					
			holder.notificationText = currentView.findViewById(R.id.txt_notification);
			
			//set notfication text
			if(holder.notificationText != null)
			{
				holder.notificationText.setText(notification.getNotificationText());	
				// The unit is pixels, so the scaled value is taken as raw pixels.
				holder.notificationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, notificationActivity.toScaledWidthFloat(14 ));
	            holder.notificationText.setTypeface(notificationActivity.storage.getFonts().bodyTypeface);
			}
			holder.notificationImage = currentView.findViewById(R.id.img_notification);
			if(holder.notificationImage != null)
			{
				// The image is a square with a scaled side of 12.
				holder.notificationImage.getLayoutParams().width= notificationActivity.toScaledWidth(12); 
				holder.notificationImage.getLayoutParams().height= notificationActivity.toScaledWidth(12); 
			}	
			
			//set line heights
			currentView.findViewById(R.id.view).getLayoutParams().height=notificationActivity.toScaledHeight(1);

			//store the notification id as the view's tag
			currentView.setTag(Long.toString(notification.getId()));		
			
			// The new row lands at index cachedViews.size(), which matches position when positions
			// are first requested in order from 0: with 3 rows cached, position 3 is stored at
			// index 3.
			if(notificationActivity.cachedViews != null)
			{
				notificationActivity.cachedViews.add(currentView);  
			}
		}
		return currentView ;
	}
	
	/**
	 * Used only while a row is built; the tag holds the id string, for example "42", so the holder
	 * is not kept afterwards.
	 */
	private class NotificationHolder
	{
		public TextView notificationText;
		public ImageView notificationImage;
		public RelativeLayout notificationBody;
	}

}
