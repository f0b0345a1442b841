/*
 * Turns each ImageRecord into a photo card with caption, image, uploader name, like and comment
 * counts, and like, comment and share controls. Every bind looks up and restyles all views again,
 * loads the image, then attaches four touch listeners bound to that row's record. Each listener
 * acts only on release with the activity's menu closed, and first stores the record as the current
 * photo in storage. Release on the photo opens PhotoActivity with the record's index, on like
 * calls likePhoto for records not yet favorites, on comment shows a PhotoCommentDialog that calls
 * replacePhoto when dismissed, and on share sends the image and caption through a chooser.
 */
package com.garnera.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.iyf.PhotoActivity;
import com.garnera.iyf.PhotoStreamActivity;
import com.garnera.iyf.R;
import com.garnera.model.BitmapLoader;
import com.garnera.model.ImageRecord;

import java.util.List;

/**
 * Adapter for the photo stream. Its data lives in the static AppConfig.photos, not in the
 * adapter, and all reads go through that field. The view fields below are overwritten on every
 * getView, so after binding they point at the last row bound.
 */
public class PhotoStreamAdapter extends BaseAdapter{

	public 	ImageView photoView = null;
	private LinearLayout likeContainer = null; 
	private LinearLayout captionContainer = null; 
	private LinearLayout commentContainer = null; 
	private LinearLayout shareContainer = null;	
    private TextView captionText = null;
    private TextView likeCountText = null;
    private TextView commentCountText = null;
    private TextView userNameText = null;
    private ImageView likeIcon = null;
    private ImageView commentIcon = null;
    private ImageView shareIcon = null;
    private PhotoStreamActivity activity;
    private BitmapLoader imageLoader;
    private RelativeLayout containerLayout ;
    

	
    public PhotoStreamAdapter(PhotoStreamActivity activity,List<ImageRecord> records)
	{
		this.activity = activity;
		// Building an adapter replaces the shared list for every reader of AppConfig.photos,
		// including the index lookup in the photo tap handler.
		AppConfig.photos = records;
		imageLoader = new BitmapLoader(activity); 		
	}
	
	@Override
	public int getCount()
	{
		return AppConfig.photos.size();			
	}
	
	@Override
	public Object getItem(int position) 
	{
		return AppConfig.photos.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Returns the first index holding an equal record, so duplicates in the shared list report
		// the lower index.
		return AppConfig.photos.indexOf(getItem(position));
	} 
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ImageRecord record = (ImageRecord) getItem(position);
		
		// Rows carry no holder, so even a recycled row goes through every lookup, size, font and
		// listener below.
		if(convertView== null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
			convertView  = inflater.inflate(R.layout.photostream_adapter, null);	    	 
		}		
		
		//main container layout
		containerLayout = convertView.findViewById(R.id.ll1);
		// Fresh params on each bind replace the inflated ones: scaled margins of 10 on left, top
		// and right, none at the bottom.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(    
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(activity.toScaledWidth(10), activity.toScaledWidth(10),activity.toScaledWidth(10), 0);
		
		containerLayout.setLayoutParams(params); 
		
		captionContainer = convertView.findViewById(R.id.llleftCaption);
		captionContainer.setPadding(activity.toScaledWidth(6), 0,0,0);
		//Caption		
		captionText = convertView.findViewById(R.id.tvCaption);
		captionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(14));
		captionText.setTypeface(activity.storage.getFonts().bodyTypeface);
		// The caption stays on one line, narrower than the image by the scaled 110. For example,
		// with screenWidth 720 and toScaledWidth(110) giving 165, the limit is 555 px.
		captionText.setMaxWidth(AppConfig.screenWidth - activity.toScaledWidth(110)); 
		captionText.setMaxLines(1);
        captionText.setText(record.getCaption());
        
        
        //loading image from url
		photoView = convertView.findViewById(R.id.photo);		
		// The photo box is scaled 320 by 180, a 16:9 shape.
		photoView.getLayoutParams().width = activity.toScaledWidth(320);
		photoView.getLayoutParams().height = activity.toScaledWidth(180);
		
		// The loader is asked for the screen width converted by toUnscaledWidth less 18, by 180.
		imageLoader.loadImage(activity,
						      record.getImageUrl(), 
						      photoView,
		                      activity.toUnscaledWidth(AppConfig.screenWidth) - 18,
		                      180, 
		                      false, false, false);	
		
		//like and comment containers
		likeContainer = convertView.findViewById(R.id.llLikeContainer);
		likeContainer.setPadding(0, 0,activity.toScaledWidth(10),0);
		commentContainer = convertView.findViewById(R.id.llCommentContainer);
		commentContainer.setPadding(0, 0,activity.toScaledWidth(10),0);
		
		likeCountText = convertView.findViewById(R.id.txt_total_like);
        likeCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
        likeCountText.setTypeface(activity.storage.getFonts().bodyTypeface);
        likeCountText.setText(record.getLikeCount());
        
        likeIcon = convertView.findViewById(R.id.iv_like);
        likeIcon.getLayoutParams().width = activity.toScaledWidth(14);
        likeIcon.getLayoutParams().height = activity.toScaledWidth(12);
        // like_hover is shown for favorite records, like for the rest; each bind sets it again, so
        // recycled rows show the current record's state.
        likeIcon.setBackgroundResource(record.isFavorite() ? R.drawable.like_hover : R.drawable.like);
        
        commentIcon = convertView.findViewById(R.id.iv_comment);
        
        commentIcon.getLayoutParams().width = activity.toScaledWidth(15);
        commentIcon.getLayoutParams().height = activity.toScaledWidth(12);
     
        shareContainer = convertView.findViewById(R.id.llShareContainer);
		shareContainer.setPadding(0, 0,activity.toScaledWidth(10),0);
		
        shareIcon = convertView.findViewById(R.id.iv_share);
        shareIcon.getLayoutParams().width = activity.toScaledWidth(10);
        shareIcon.getLayoutParams().height = activity.toScaledWidth(12);
        
        commentCountText = convertView.findViewById(R.id.txt_total_comment);
        commentCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
        commentCountText.setTypeface(activity.storage.getFonts().bodyTypeface);
        commentCountText.setText(record.getCommentCount());
        
        userNameText = convertView.findViewById(R.id.txt_user_name);
        userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
        userNameText.setTypeface(activity.storage.getFonts().bodyTypeface);
        userNameText.setText(record.getUploaderName());
        
        // Each listener returns true for every event so the whole gesture, including the final UP,
        // reaches it, and it acts only on that UP.
        photoView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if(!activity.menuOpen)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_UP:
						{	
							activity.storage.setCurrentPhoto(record);
							Intent intent = new Intent(activity,PhotoActivity.class);									
							// The index comes from the shared list, not from position. When that
							// list has been replaced and no longer holds the record, indexOf gives
							// -1 and nothing opens; otherwise the result returns to the activity
							// under request code 2016.
							int pos = AppConfig.photos.indexOf(record);	
							if(pos > -1)
							{
								intent.putExtra("pos", pos);
								activity.startActivityForResult(intent, 2016);
							}
						}
							break;
					}	
				}
				return true;
			}
		});
        
        likeContainer.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if(!activity.menuOpen)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_UP:
						{	
							// Only records not yet favorites are liked; a tap on a liked photo
							// does nothing.
							if(!record.isFavorite())
							{
								activity.storage.setCurrentPhoto(record);
								activity.likePhoto();
							}
						}
							break;
					}	
				}
				return true;
			}
		});
        
        commentContainer.setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {		
				if(!activity.menuOpen)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_UP:
						{	
							// Stored first so storage names this row's photo while the dialog is
							// shown.
							activity.storage.setCurrentPhoto(record);
							
							PhotoCommentDialog dialog = new PhotoCommentDialog(activity);
							// Every dismissal calls replacePhoto on the activity.
							dialog.setDismissListener(new PhotoCommentDialog.DismissListener() {
								
								@Override
								public void onDialogDismissed() {
									activity.replacePhoto();
								}
							});
							dialog.show();	
						}
							break;
					}	
				}
				return true;
			}
		});
        
        shareContainer.setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {		
				if(!activity.menuOpen)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_UP:
						{	
							// Set before the share thread starts, on the UI thread.
							activity.storage.setCurrentPhoto(record); 
							activity.logSelectContent(TrackingIds.ScreenName.PhotoStreamActivity.name(), TrackingIds.ClickEvent.PHOTO_STREAM_SHARE_BUTTON_PRESS.name());
							// The bitmap is downloaded on a thread of its own, and the chooser opens
							// on the UI thread. Each share inserts another copy into the media store
							// under the title "title", and the caption is sent as text alongside it;
							// without a stored image (download or insert failed) the caption alone.
							final BitmapLoader loader = new BitmapLoader(activity);
							new Thread() {
								@Override
								public void run() {
									Bitmap bitmap = loader.downloadBitmap(record.getImageUrl());
									String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(),bitmap,"title", null);
									final Intent intent=new Intent(android.content.Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(android.content.Intent.EXTRA_TEXT, record.getCaption());
									if (path != null)
										intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(path));
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											activity.startActivity(Intent.createChooser(intent, "Select Application"));
										}
									});
								}
							}.start();
						}
							break;
					}	
				}
				return true;
			}
		});
		return convertView ;
	}
}
