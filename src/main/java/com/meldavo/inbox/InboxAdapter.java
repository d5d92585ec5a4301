/*
 * Shows one merged inbox list built from several data sets, each replaced as a whole under an
 * integer identifier, and binds each row according to its item type: conversations and meeting
 * notifications as NetworkingMessage, everything else as Message. Rows are inflated from each
 * item's own layout id and tagged with it so they can be reused. Selection is kept per position in
 * a SparseBooleanArray, drawn as a tinted background, and used by deleteMessages to delete items
 * through MessageManager and drop them from the list. Unread items get a dot in the event's
 * primary color before their name or title.
 */
package com.meldavo.inbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.inbox.message.Message;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.interfaces.Inboxable;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.nativenetworking.meeting.MeetingsAdapter;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InboxAdapter extends BaseAdapter{
	
	public static final int INBOX_LOADER_ID = 1;
	
	private Context context;
	/**
	 * Remembers each identifier's current list so replaceDataArray can take exactly those items
	 * back out of the flat dataList that getView reads.
	 */
	private Map<Integer, List<Inboxable>> dataMap;
	private List<Inboxable> dataList;
	private ImageLoader imageLoader;
	private boolean editState;
	
	private int supportedItemTypeCount;
	private ArrayList<Integer> itemTypesList;
	
	/**
	 * Keyed by list position rather than by item, so a selection refers to whatever item sits at
	 * that index.
	 */
	private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private LayoutInflater inflater;
	
    public InboxAdapter(Context context, int supportedItemTypeCount) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = new ArrayList<Inboxable>();
		this.dataMap = new HashMap<Integer, List<Inboxable>>();
		this.supportedItemTypeCount = supportedItemTypeCount;
		this.itemTypesList = new ArrayList<Integer>(supportedItemTypeCount);
    }
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Inboxable getItem(int position) {
		// A position past the end yields null instead of an exception, and getView then returns
		// null for it.
		return dataList != null && dataList.size() > position ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		Inboxable item = getItem(position);
		if (item == null) return null;
		
		// The layout comes from the item itself, so one list mixes row layouts.
		int resourceId = item.getCellLayoutId();
		
        View v = createOrReuseView(resourceId, view, parent);
        setSelectedBackground(v, position);
        bindView(v, item);
        
        return v;
		
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// resourceId is a constant, so after the first call indexOf finds it and every position
		// reports view type 0.
		int resourceId = 1;
		
		int result = itemTypesList.indexOf(resourceId);
		
		if (result < 0){
			itemTypesList.add(resourceId);
			
			result = itemTypesList.size() - 1;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return supportedItemTypeCount;
	}
	
	public void setImageLoader(ImageLoader imageLoader){
		 this.imageLoader = imageLoader;
	}
	
	public void replaceDataArray(int itemTypeIdentifier, List<Inboxable> newData){
		
		// Removes this identifier's old list from dataList and appends the new list at the end, so
		// a replaced set moves after the other sets. A null or empty newData leaves the identifier
		// with no entry. No change notification is sent here.
		List<Inboxable> oldData = dataMap.remove(itemTypeIdentifier);
		
		if (oldData != null){
			dataList.removeAll(oldData);
		}
		
		if (newData != null && newData.size() > 0){
			dataMap.put(itemTypeIdentifier, newData);
			dataList.addAll(newData);
		}
	}
	
	public boolean getEditState(){
		return editState;
	}
	
	public void setEditState(boolean editState){
		this.editState = editState;
	}
	
	public boolean toggleSelectedItem(int itemIndex){
		// Unset positions read as false, so the first toggle selects the item.
		boolean newState = !selectedItems.get(itemIndex);
		selectedItems.put(itemIndex, newState);
		notifyDataSetChanged();
		return newState;
	}
	
	/**
	 * Unlike removeSelection, this stores false entries instead of deleting them; deleteMessages
	 * skips those entries.
	 */
	public void setSelectedItemState(int itemIndex, boolean setSelected){
		boolean newState = setSelected;
		selectedItems.put(itemIndex, newState);
		notifyDataSetChanged();
	}
	
	public void removeSelection(){
		selectedItems.clear();
		notifyDataSetChanged();
	}
	
	public void deleteMessages() {
		
		ArrayList<Inboxable> itemsToDelete = new ArrayList<Inboxable>();
		
		// Captures all selected ids with a loop
	    for (int i = 0; i < selectedItems.size(); i++) {
	        int itemIndex = selectedItems.keyAt(i);
	        boolean isItemSelected = selectedItems.get(itemIndex);
	        
	        if (isItemSelected) {
	        	Inboxable item = getItem(itemIndex);
	        	if (item != null){
	        		itemsToDelete.add(item);
	        		MessageManager.getInstance(context).deleteMessage(item);
	        	}
	        }
	    }
	    
	    // Items are removed only after the loop, so the indices passed to getItem still match the
	    // list while it runs.
	    dataList.removeAll(itemsToDelete);
	    
	    notifyDataSetChanged();
	}
	
	private View createOrReuseView(int resourceId, View view, ViewGroup parent) {
        // The tag is keyed by the layout id, so a recycled view inflated from another layout has
        // no value under this key and is inflated again. Layout ids meet setTag's rule that keys
        // be resource ids.
        if (view == null || view.getTag(resourceId) == null) {
    			view = inflater.inflate(resourceId, parent, false);
    			view.setTag(resourceId, resourceId);
        }
        return view;
    }
	
	private void setSelectedBackground(View view, int position){
		
		ImageView imageMask = (ImageView) view.findViewById(R.id.listViewImageMask);
		
		 // A selected row gets the highlight color, which is also multiplied into the optional
		 // mask image; an unselected row is reset to white and its mask filter is cleared, undoing
		 // state left on a recycled view.
		 if (selectedItems.get(position)) {
			 view.setBackgroundColor(Color.parseColor("#CADEF9"));
			 if (imageMask != null){
				 imageMask.setColorFilter(Color.parseColor("#CADEF9"), PorterDuff.Mode.MULTIPLY);
			 }
		 } else {
			 view.setBackgroundColor(Color.parseColor("#FFFFFF")); 
			 if (imageMask != null){
				 imageMask.clearColorFilter();
			 }
		 }
	}
	
    private void bindView(View view, Inboxable item) {
    	
    	int itemType = item.getType();
    	
		// Type 1 binds a conversation and type 2 a meeting notification; any other type is cast to
		// Message.
		if (itemType == 1) {
			bindConversationView(view, (NetworkingMessage)item);
		} else if (itemType == 2) {
			bindMeetingsView(view, (NetworkingMessage)item);
		} else {
			bindNormalMessageView(view, (Message)item);
		}
    }
    
	private void bindConversationView(View view, NetworkingMessage networkingMessage) {

        boolean isMessageRead = networkingMessage.isRead();
        int previewReadUnreadColor = isMessageRead ? Color.parseColor("#777777") : Color.parseColor("#777777");

        Attendee attendee = networkingMessage.getRemoteAttendee();
        
        // Without a remote attendee nothing is bound, and a reused view keeps its previous
        // content.
        if (attendee == null) return;

        configureAttendeeInfo(view, attendee);
        
        configureAttendeeImage(view, attendee);

        setTime(context, view, networkingMessage, attendee);

        configureLastMessage(view, networkingMessage, previewReadUnreadColor, attendee);
        
        if(!attendee.isOptedOut()){
        	MegTextView fullName = (MegTextView) view.findViewById(R.id.txtRemoteAttendeeFullName);
        	addDotToView(fullName, isMessageRead); 	
        }     
	}

	private void configureAttendeeInfo(View view, Attendee attendee) {

        MegTextView fullName = (MegTextView) view.findViewById(R.id.txtRemoteAttendeeFullName);
        MegTextView jobTitle = (MegTextView) view.findViewById(R.id.txtRemoteAttendeePosition);
        MegTextView during = (MegTextView) view.findViewById(R.id.txtRemoteAttendeeCompany);
        
        // Opted-out attendees show the localized label and hide title and company with INVISIBLE.
        // Otherwise each field is GONE only when its text is empty.
        if(attendee.isOptedOut()){
            fullName.setText(LocalizationManager.getString("opted_out_attendee_label"));
            during.setVisibility(View.INVISIBLE);
            jobTitle.setVisibility(View.INVISIBLE);
        }else {
 	     fullName.setText(attendee.getFullName());
	     jobTitle.setText(attendee.getPosition()); 
	     during.setText(attendee.getCompany());
         during.setVisibility(TextUtils.isEmpty(attendee.getCompany()) ? View.GONE : View.VISIBLE);
         jobTitle.setVisibility(TextUtils.isEmpty(attendee.getPosition()) ? View.GONE : View.VISIBLE);
        }
	}
	
	private void configureAttendeeImage(View view, Attendee attendee) {
        NetworkImageView imgVwIcon = (NetworkImageView) view.findViewById(R.id.image);
        // For opted-out attendees, the default image, bitmap and background are cleared before the
        // logged-out bitmap is applied, so nothing from a previous row's attendee remains.
        if (attendee.isOptedOut()) {
            imgVwIcon.setDefaultImageDrawable(null);
            imgVwIcon.setImageBitmap(null);
            imgVwIcon.setBackgroundDrawable(null);
            Utils.setupItemImageBitmapWithPlaceHolder(NetworkingUtils.getLoggedOutAttendeeBitmap(context), imgVwIcon, "", 19);
        } else {
            String logoUrl = attendee.getTableImageUrl();
            // Loads the attendee's table image through the Volley loader set by setImageLoader,
            // with the initials as the placeholder.
            Utils.setupItemImageUrlWithPlaceHolder(this.imageLoader, imgVwIcon, attendee.getInitials(), logoUrl, 19);
        }
	}
	
	private void configureLastMessage(View view, NetworkingMessage networkingMessage, int unreadOrReadMessageColor, Attendee attendee) {
		MegTextView lastMessage = (MegTextView) view.findViewById(R.id.txtMessagePreview);
        if (attendee.isOptedOut()) {
            lastMessage.setVisibility(View.INVISIBLE);
        } else {
 	           lastMessage.setVisibility(View.VISIBLE);
 	           lastMessage.setTextColor(unreadOrReadMessageColor);
	           String messageBodyTrimmed = networkingMessage.getText();
	           // Null or empty text falls back to the localized no_messages string.
	           if (TextUtils.isEmpty(messageBodyTrimmed))
	               messageBodyTrimmed = LocalizationManager.getString("no_messages");
	           lastMessage.setText(messageBodyTrimmed);
        }
	}
		
	private void bindMeetingsView(View view, NetworkingMessage item) {
		
		Meeting meetingComm = item.getMeeting();
		
        int meetingLastCommunicationType = item.getMeetingStatus();
        // Copies the notification's status onto its Meeting before MeetingsAdapter binds it, so
        // the row shows the status carried by this message.
        meetingComm.setStatus(meetingLastCommunicationType);
        
        // MeetingsAdapter fills the meeting fields, and this adapter then sets the time, the
        // meeting icon and the unread dot.
        MeetingsAdapter.bindView(context, view, item.getRemoteAttendee(), meetingComm, imageLoader, true);
        
        setTime(context, view, item, item.getRemoteAttendee());
        
        setMeetingMessageImage(view);
        
        setMeetingUnreadIndicator(view, item);
	}
	
	private void bindNormalMessageView(View view, Message message) {
		
		setTime(context, view, message, null);
		
		fillImage(view, message);
		
		TextView messageTitle =(TextView) view.findViewById(R.id.txtTitle);
		TextView messageBody = (TextView) view.findViewById(R.id.txtBody);
		
		fillTitle(messageTitle, message);
		fillBody(messageBody, message);
		
	}
	
	private void fillImage(View view, Message message) {
		
		ImageView imgInbox = (ImageView) view.findViewById(R.id.imgInbox);
		imgInbox.setVisibility(View.VISIBLE);
		
		// Type 3 messages with a table image load it with Picasso, using the tinted icon as the
		// placeholder. The view's color filter is cleared first so the photo is not tinted, while
		// the else branch tints the plain icon with the event color.
		if (message.getType() == 3 && message.getTableImage() != null){
			
			Drawable iconDrawable = context.getResources().getDrawable(message.getIconLayoutId());
			iconDrawable.setColorFilter(new PorterDuffColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN));
			
			imgInbox.clearColorFilter();
			Picasso.with(context)
				.load(message.getTableImage())
				.placeholder(iconDrawable)
				.into(imgInbox);
			
		} else {
			
			imgInbox.setImageResource(message.getIconLayoutId());
			imgInbox.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
			
		}
		
	}
	
	private void fillTitle(TextView messageTitle, Message message) {
		
		String title = message.getListViewTitle();
		
		messageTitle.setVisibility(View.VISIBLE);
		messageTitle.setTextColor(Color.parseColor("#333333"));
		messageTitle.setText(title);
		
		addDotToView(messageTitle, message.isRead());
		
	}
	
	private void fillBody(TextView messageBody, Message message) {
		
		// An empty body collapses its view with GONE.
		if (!TextUtils.isEmpty(message.getText())){

			messageBody.setVisibility(View.VISIBLE);
			messageBody.setTextColor(Color.parseColor("#777777"));
			messageBody.setText(message.getText());
		
		} else {
			
			messageBody.setVisibility(View.GONE);

		}
		
	}
	
	private void setMeetingUnreadIndicator(View view, NetworkingMessage item) {
		
		TextView tv = (TextView) view.findViewById(R.id.txtMeetingStatus);
		boolean isNotificationRead = item.isRead();
		
		addDotToView(tv, isNotificationRead);
		
	}
	
	private void setMeetingMessageImage(View view) {
		
		ImageView imgInboxMeeting = (ImageView) view.findViewById(R.id.imgInboxMeeting);
		
		imgInboxMeeting.setVisibility(View.VISIBLE);
		
		imgInboxMeeting.setImageResource(R.drawable.inbox_meetings_icon);
		imgInboxMeeting.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
		
	}
	
	private void setTime(Context context, View view, Inboxable item, Attendee attendee) {

        int previewReadUnreadColor = Color.parseColor("#777777");

        MegTextView oldTime = (MegTextView) view.findViewById(R.id.txtTime);
        // Only opted-out attendees hide the time; plain messages pass a null attendee and always
        // show it.
        if(attendee != null && attendee.isOptedOut()) {
            oldTime.setVisibility(View.INVISIBLE);
        } else {
            oldTime.setVisibility(View.VISIBLE);
            oldTime.setTextColor(previewReadUnreadColor);
            oldTime.setText(item.getFormattedDate(context, false));
        }
		
	}
	
	private void addDotToView(TextView textView, boolean isRead) {
		
		if (!isRead) {

			// The dot scales with the text size. Example: 40 px text gives radius 20 and padding 3
			// (int of 3.6), so the bounds are 3,3 to 20,20, a 17 px circle inset by 3.
			// setCompoundDrawables uses these bounds as given.
			int radius = (int)(textView.getTextSize() * 0.5);
	        int padding = (int)(textView.getTextSize() * 0.09);
	        
	        int color = CurrentEventConfigurationProvider.getEventPrimaryColor();
	        
	        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
	        oval.getPaint().setColor(color);
	        oval.setBounds(padding, padding, radius, radius);
	        
	        textView.setCompoundDrawables(oval, null, null, null);
	        
	        // 5 dp to pixel
	        int dotToFontPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, textView.getResources().getDisplayMetrics());
	        textView.setCompoundDrawablePadding(dotToFontPadding);
			
		} else {
			
			// Read items have all compound drawables removed, so a recycled view loses a dot left
			// by an earlier unread item.
			textView.setCompoundDrawables(null, null, null, null);

		}

		
	}
	
}
