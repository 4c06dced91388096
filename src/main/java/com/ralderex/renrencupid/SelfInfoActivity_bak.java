/*
 * Shows the signed-in user's own profile: a header view with head photo, basic info, an album
 * strip and action links sits above a ListView of impressions that others left. On create it loads
 * basic info and impressions, showing any stored copy at once and letting network callbacks
 * refresh the views and store the fresh data. Most actions open another activity with a request
 * code, and onActivityResult routes each result back. From there it crops and uploads a new head
 * photo, uploads album photos, updates or deletes impressions, or shares the profile. The fields
 * name, friendId, photo and bi are filled by displaySelfInfo and read later by sharing and the
 * detail screen.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendImpressionAdapter;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.adapter.PhotoListAdapter;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.AlbumUploader;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.dataaccess.Friends;
import com.ralderex.renrencupid.utils.EasemobUtils;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.JSONFormatter;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because thisView is added as a list header, every ListView position here is one higher than the
 * matching index in the impression adapter.
 */
public class SelfInfoActivity_bak extends Activity {
	
	private TextView tvTitle;
	private View vLoading;
	
	/**
	 * Holds the album thumbnails and the spacer views between them; it is emptied and rebuilt on
	 * every album update.
	 */
	private ViewGroup panPhotos;
	
	private ListView lvImpression;
	/**
	 * Header inflated apart from the activity layout; most profile widgets are looked up inside it
	 * rather than through findViewById.
	 */
	private View thisView;
	private TextView recommendDe;
	private ImageView btnPicAdd;
	private ImageView menuMain;
	private ImageView ivPhoto;
	private TextView tvProfile;
	
	private View imgRecommend;
	private View.OnClickListener onSelfEditClick= new View.OnClickListener()
	   {
		@Override
		public void onClick(View v) 
		{
			goSelfInfoDetailActivity(true);
		}
	  };
   /**
    * One share service instance is configured in initialize and reused by postShare, so sharing
    * depends on that setup having run.
    */
   private final UMSocialService mController = UMServiceFactory
		.getUMSocialService("com.umeng.share");
	  
	private View.OnClickListener onShareClick= new View.OnClickListener()
	   {
		@Override
		public void onClick(View v) 
		{
			// name stays null until displaySelfInfo succeeds, so a tap before the profile has
			// loaded does nothing.
			if(name == null || "".equals(name))
			{
				return;
			}
			showMenuShare();
		}
	  };
	  
	private View.OnClickListener onRecommendDeClick= new View.OnClickListener()
	   {
		@Override
		public void onClick(View v) 
		{
			goContactsActivity();
		}
	  };
	private View.OnClickListener onFavItemClick= new View.OnClickListener()
		{
		@Override
		public void onClick(View v) 
		{
			try
			{
				// The clicked view's tag must be the impression JSONObject; any other tag throws
				// ClassCastException, which is caught and only printed.
				JSONObject item = (JSONObject)v.getTag();
				doFavImpression(v, item);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	  };

	private AdapterView.OnItemClickListener onCommentItemClick = 
			new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// HeaderViewListAdapter reports id -1 for header rows, so this test skips taps
					// on the profile header.
					if(id >= 0)
					{
						try
						{
							JSONObject item = (JSONObject)parent.getAdapter().getItem(position);
							// Only rows whose "is" key is present and not null open the comments
							// screen; the raw list position is passed on, header offset included.
							if(!item.isNull("is"))
							{
								goCommentsActivity(position, item);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
		};
		
	private AdapterView.OnItemLongClickListener onItemLongClick= new AdapterView.OnItemLongClickListener()
	   {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
			// Returning false for the header lets the long-press go unhandled; impression rows
			// open the delete menu and consume the event.
			if(id < 0)
			{
				return false;
			}
			showMenuImpressionDelete(position);
			return true;
		}
	   };
	   
	private int gender;
	private int friendId;
	private String name;
	/**
	 * Sent to the settings screen; it is set to 1 at the end of initialize and replaced by "ra"
	 * from the "se" object when the info response holds one.
	 */
	private int feedRange;
	private PhotoListAdapter photoAdapter;
	
	/**
	 * myLove and loveMe come from "fd" and "fr" in the info response and are null until it
	 * arrives, so the fans screen can receive null extras.
	 */
	private String myLove;
	private String loveMe;
	/**
	 * Kept in a field so the upload handler can read getPhotoArr() once the upload reports back.
	 */
	private AlbumUploader uploader;
	
	private String photo;
	
	/**
	 * Used to build the friend card when the share menu returns media 0.
	 */
	private JSONObject bi; //self info
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_info);
		// The action bar must be set up first, because initialize calls displaySelfInfo, which
		// writes to tvTitle.
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar()
	{
		tvTitle = (TextView) findViewById(R.id.action_title);
		
		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setVisibility(View.VISIBLE);
		actionLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				closeWindow();
			}
		});
	}  
	
	private void initialize(){
		vLoading = findViewById(R.id.layLoading);
		
		menuMain = (ImageView) findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goMainWindow();
			}
		});
		
		// Inflated with a null parent because the view is added to the ListView as a header
		// instead of being attached to a layout.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thisView = inflater.inflate(R.layout.item_self_info_me_view, null, false);
		
		UMUtils.initializeSocialConfig(this, mController);
		
		ivPhoto = (ImageView)thisView.findViewById(R.id.ivPhoto);
		ivPhoto.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showMenuPhoto();
			}
		});
		
		View tvShare = thisView.findViewById(R.id.tvShare);
		tvShare.setOnClickListener(onShareClick);
		View tvSettings = thisView.findViewById(R.id.tvSettings);
		tvSettings.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goSettingsActivity();
			}
		});
		View tvLove = thisView.findViewById(R.id.tvLove);
		tvLove.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goMyFansActivity();
			}
		});
		tvProfile = (TextView)thisView.findViewById(R.id.tvProfile);
		tvProfile.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goSelfInfoDetailActivity(true);
			}
		});
		
		panPhotos = (ViewGroup)thisView.findViewById(R.id.panPhotos);
		
		
		lvImpression = (ListView)findViewById(R.id.lvImpressions);
		// Blocking descendant focus keeps clickable children inside rows from taking focus, so row
		// clicks still reach onCommentItemClick and onItemLongClick.
		lvImpression.setFocusable(false);
		lvImpression.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		lvImpression.setOnItemClickListener(onCommentItemClick);
		lvImpression.setOnItemLongClickListener(onItemLongClick);
		
		// The header is added and a null adapter set, so the profile shows before impressions
		// load; every later setAdapter call wraps the adapter with this header.
		lvImpression.addHeaderView(thisView);
		lvImpression.setAdapter(null);
		
		btnPicAdd = (ImageView)thisView.findViewById(R.id.btnPicAdd);
		btnPicAdd.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goPhotoAddActivity();
			}
		});
		
		recommendDe = (TextView)thisView.findViewById(R.id.item_recommend_de);
		recommendDe.setOnClickListener(onRecommendDeClick);
		
	
		imgRecommend = thisView.findViewById(R.id.imgRecommend);
		imgRecommend.setOnClickListener(onRecommendDeClick);
		
		// Gender 1 switches the header, basic panel, recommend text and main menu icon to the male
		// color; any other value keeps the layout defaults.
		if(1 == AppContext.getCurrentUser().getGender())//male
		{
			findViewById(R.id.panHeader).setBackgroundResource(R.color.color_male);
			thisView.findViewById(R.id.panBasic).setBackgroundResource(R.color.color_male);
			recommendDe.setTextColor(getResources().getColor(R.color.color_male));
			menuMain.setImageResource(R.drawable.main_male);
		}
		
		// Both binds run before feedRange is set to 1.
		bindSelfInfo();
		bindImpression();
		feedRange = 1;
	}
	
    private void closeWindow()
	{
		this.finish();
	}
    private void goMainWindow()
	{
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back an existing MainTabActivity and finishes the
		// activities above it instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		
		// Passing 0 as the enter animation means only this screen animates, sliding out to the
		// bottom.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
    
    /**
     * Info comes two ways: the JSON that getFriendInfoBasic returns directly is shown at once, and
     * the callback response later replaces it and also fills the album, fan strings, friend list
     * and feed range.
     */
    private void bindSelfInfo()
	{
		try
		{	
			AppUser user = AppContext.getCurrentUser();
			
			FriendBiz biz = new FriendBiz(this);
	 		JSONObject json = biz.getFriendInfoBasic(user.getUid(), new RrhnCallback(){
				@Override
				public void onSuccess(JSONObject json) {
					try
					{
					    // An "rc" of 0 marks success; any other code leaves every view and field
					    // untouched without a message.
					    if(json.getInt("rc") == 0)
						{
					    	if(!json.isNull("bi")){
					    		displaySelfInfo(json.getJSONObject("bi"));
					    	}
								
					    	if(!json.isNull("pl")){
					    		displayMyAlbum(json.getJSONArray("pl"));
					    	}
					    	
					    	if(!json.isNull("fd")){
							   myLove = json.getString("fd");
					    	}
					    	
					    	if(!json.isNull("fr")){
							   loveMe = json.getString("fr");
					    	}
					    	
					    	if(!json.isNull("mfl")){
					    	   // Both "mfl" and "mfv" must be present, since getString("mfv")
					    	   // throws when the key is missing and the catch then skips the "se"
					    	   // step after it.
					    	   displayMyFriendList(json.getJSONArray("mfl"), json.getString("mfv"));
					    	}
					    	
					    	if(!json.isNull("se")){
					    		feedRange = json.getJSONObject("se").getInt("ra");
					    	}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				@Override
				 public void onFail(int errCode)
				  {
					 // errCode is used directly as a string resource id, so it must name an
					 // existing string or getString throws.
					 String msg = getString(errCode);
			    	 Toast.makeText(SelfInfoActivity_bak.this, msg, Toast.LENGTH_SHORT).show();
				  }
			}, null);
	 		
	 		// Only the "bi" object of the returned JSON is shown here; album, fans and settings
	 		// wait for the callback.
	 		if(json != null)
	 	    {
	 	    	displaySelfInfo(json.getJSONObject("bi"));
	 	    }	 		 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
    private void bindImpression(){
    	bindImpression(true);
    }
    /**
     * With loadLocal true, the stored impressions are shown when present and the loading view is
     * not started; otherwise the spinner appears only while the request is still sending. The
     * callback always shows the network result and stores it with its "fiv" value.
     */
    private void bindImpression(boolean loadLocal)
 	{
		FriendBiz biz = new FriendBiz(this, new OnVNetCallbackListener(){
			private JSONObject json;
	    	@Override
	    	public void OnGetResponse(HttpEntity entity)
	    	{
	    		try
	    		{
	    			// The impression response is gzip-compressed, so the raw bytes are expanded
	    			// before being parsed; a parse failure leaves json null and OnUpdateView then
	    			// only hides the loading view.
	    			byte[] btRp = EntityUtils.toByteArray(entity);
					String rp = GZipUtils.decompress(btRp);
					json = new JSONObject(rp);
				} 
	    		catch (Exception e) 
	    		{
					e.printStackTrace();
				}
	    	}
	    	@Override
	    	public void OnUpdateView(boolean success, View view){
				try
				{
					if (json != null && !json.isNull("fi"))
					{
						displayImpressionList(json.getJSONArray("fi"), json.getString("fiv"), true);
					}
					endLoading();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
	    	}
		});	
		
		JSONObject item = biz.getFriendImpression(AppContext.getCurrentUser().getUid());
		if(loadLocal && item != null)
		{
			try {
				// Stored impressions are shown without being saved again, because the two-argument
				// overload passes saveToLocal as false.
				displayImpressionList(item.getJSONArray("fi"), item.getString("fiv"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			if(biz.getIsSending())
			{
              startLoading();
			}
		}
 	}
    
    private void showMenuPhoto()
	{
		Intent intent = new Intent(this, WidgetMenuPhoto.class);
		// When external storage is not mounted the menu receives action 1; its result comes back
		// under request code 22 with cmd 4 for pick or 5 for capture.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
	    {
			intent.putExtra("action", 1);
	    }
		startActivityForResult(intent, 22);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
    
    /**
     * Fields are set in order, so a missing key stops the rest: if "ph" is absent, friendId and
     * name are updated but photo keeps its old value and the title is not changed.
     */
    private void displaySelfInfo(JSONObject item){
    	try
		{
    		bi = item;
		    friendId = item.getInt("id");
		    name = item.getString("nn");
		    photo = item.getString("ph");
		    tvTitle.setText(name);
			// The decor view is passed so the adapter can reach widgets in both the activity
			// layout and the list header.
			FriendInfoAdapter.displayFriendInfoBasic(this.getWindow().getDecorView(), item);
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    private void displayMyFriendList(JSONArray item, String mfv){
		Friends friendDao = new Friends();
		// Stores the friend list under the current user's uid together with its version string
		// mfv.
		friendDao.updateMyFriends(this, AppContext.getCurrentUser().getUid(),item, mfv);
	}
    
    /**
     * With no adapter yet, it builds one from the list and adds each thumbnail followed by a
     * spacer. With an adapter, it appends the photos and rebuilds with a spacer before each
     * thumbnail. For two photos the first case gives photo, spacer, photo, spacer and the second
     * gives spacer, photo, spacer, photo.
     */
    private void updateMyAlbum(ArrayList<String> photos){
    	if(photoAdapter == null)
    	{
    		panPhotos.removeAllViews();
    		photoAdapter = new PhotoListAdapter(this, photos);
		    for(int i = 0; i < photoAdapter.getCount(); i++)
			{
				View v = photoAdapter.getView(i, null, panPhotos);
				// The index is stored as the tag and read back through toString so the gallery
				// opens at the tapped photo.
				v.setTag(i);
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());
						goPhotoGalleryActivity(photoAdapter.getPhotos(), pos);
					}	
				});
				panPhotos.addView(v);
				
				//spacer between photos
				panPhotos.addView(new View(this),getResources().getDimensionPixelSize(R.dimen.padding4),1);
			}
    	}
        else
        {
        	for(String p : photos)
            {
            	photoAdapter.addPhoto(p);
            }
        	panPhotos.removeAllViews();
            for(int i = 0; i < photoAdapter.getCount(); i++)
   			{
   				View v = photoAdapter.getView(i, null, panPhotos);
   				v.setTag(i);
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());
						goPhotoGalleryActivity(photoAdapter.getPhotos(), pos);
					}	
				});
   				
   				//set width of view
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.padding4), 1);
				View dv = new View(this);
				dv.setLayoutParams(params);
		
				panPhotos.addView(dv);
			    panPhotos.addView(v);
   			}
        }
    }
    
    /**
     * Always replaces the adapter with one built from the server's "pl" array, so later calls to
     * updateMyAlbum append to this list.
     */
    private void displayMyAlbum(JSONArray arr){
    	try{
	    	panPhotos.removeAllViews();
	    	photoAdapter = new PhotoListAdapter(this,arr);
		    for(int i = 0; i < photoAdapter.getCount(); i++)
			{
				View v = photoAdapter.getView(i, null, panPhotos);
				v.setTag(i);
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());
						goPhotoGalleryActivity(photoAdapter.getPhotos(), pos);
					}	
				});
				panPhotos.addView(v);
				
				//spacer between photos
				panPhotos.addView(new View(this),getResources().getDimensionPixelSize(R.dimen.padding4),1);
			}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private void displayImpressionList(JSONArray json, String fiv){
    	displayImpressionList(json, fiv, false);
    }
    
    /**
     * Used after an in-place change to the adapter: it refreshes the recommend views and stores
     * the adapter's current list with a null version string.
     */
    private void displayImpressionList(FriendImpressionAdapter adapter)
    {
        if(adapter.getCount() > 0){
      	   imgRecommend.setVisibility(View.GONE);
      	   recommendDe.setVisibility(View.VISIBLE);
        }
   	  else
        {
            // INVISIBLE keeps the recommend text's space in the layout, whereas GONE on the image
            // removes it.
            imgRecommend.setVisibility(View.VISIBLE);
       	  recommendDe.setVisibility(View.INVISIBLE);
       }   
   	  JSONArray json=new JSONArray(adapter.getList());
   	  Friends friends = new Friends();
   	  friends.updateImpressions(this, AppContext.getCurrentUser().getUid(), json, null);
    }
    /**
     * An adapter is only attached when it has items; the stored copy keeps fiv only when
     * saveToLocal is true, as in network responses.
     */
    private void displayImpressionList(JSONArray json, String fiv, boolean saveToLocal){
	   FriendImpressionAdapter adapter =new FriendImpressionAdapter(this,json);
	   if(adapter.getCount() > 0){
		   imgRecommend.setVisibility(View.GONE);
		   recommendDe.setVisibility(View.VISIBLE);
		   
		   adapter.setOnFavItemClickListener(onFavItemClick);
		   lvImpression.setAdapter(adapter);
	   }
      else
       {
           imgRecommend.setVisibility(View.VISIBLE);
      	  recommendDe.setVisibility(View.INVISIBLE);
      }
      if(saveToLocal)
	  {
		 Friends friends = new Friends();
		 friends.updateImpressions(this, AppContext.getCurrentUser().getUid(), json, fiv);
	  }
    }
    
    private void goSettingsActivity()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		// feedRange is the current feed range, 1 by default.
		intent.putExtra("range", feedRange);
		startActivity(intent);
	}
    private void goMyFansActivity()
	{
		Intent intent = new Intent(this, MyFansActivity.class);
		intent.putExtra("myLove", myLove);
		intent.putExtra("loveMe", loveMe);
		startActivity(intent);
	}
    private void goSelfInfoDetailActivity(boolean isEditable)
	{
		Intent intent = new Intent(this, SelfInfoDetailActivity.class);
		intent.putExtra("fid", friendId);
		intent.putExtra("gender", AppContext.getCurrentUser().getGender());
		intent.putExtra("editable", isEditable);
        // Result code 31 returns "profile", "name" and "bi", which onActivityResult shows in the
        // header.
        startActivityForResult(intent,31);
	}
    private void goPhotoGalleryActivity(ArrayList<String> photos, int pos)
	{
		Intent intent = new Intent(this, PhotoGalleryActivity.class);
		intent.putStringArrayListExtra("photos", photos);
		intent.putExtra("pos", pos);
		intent.putExtra("editable", true);
        // Result code 32 returns the edited photo list, which replaces the whole album.
        startActivityForResult(intent,32);
	}
    
    private void goCommentsActivity(int position, JSONObject item)
	{
		Intent intent = new Intent(this, CommentsActivity.class);
		intent.putExtra("friendId", AppContext.getCurrentUser().getUid());
		intent.putExtra("gender", AppContext.getCurrentUser().getGender());
		intent.putExtra("pos", position);
		intent.putExtra("item", item.toString());
		intent.putExtra("editable", true);
        // Result code 33 returns "pos", "item" and "action"; an action of -1 reloads the list, 0
        // updates counts and 1 removes the row.
        startActivityForResult(intent,33);
	}
    
    private void goPhotoAddActivity()
	{
		Intent intent = new Intent(this, PhotoAddActivity.class);
        // Result code 30 returns the chosen photos as a Uri list under "photos".
        startActivityForResult(intent,30);
	}
    
    private void goContactsActivity()
   	{
   		Intent intent = new Intent(this, ContactsActivity.class);
           startActivity(intent);
   	}
    
    /**
     * Second step of a head-photo change: the id returned by the upload is sent to the account
     * service, and on rc 0 the middle-size head image is loaded into ivPhoto. The loading view is
     * hidden on success and on failure.
     */
    private void setMyPhoto(final String imgName)
  	{
    	AccountBiz biz = new AccountBiz(this, new OnVNetCallbackListener(){
			private JSONObject json;
    		@Override
    		public void OnGetResponse(HttpEntity entity)
    		{
    			try
    			{
    				byte[] btRp =  EntityUtils.toByteArray(entity);
                    String rp = GZipUtils.decompress(btRp);
				    json = new JSONObject(rp);			
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}

			@Override
			public void OnUpdateView(boolean success, View view) {
				try
				{
					if(json != null && json.getInt("rc")== 0)
				   	{
						// Format 2 gives the local cache file name for the image, and the URL
						// comes from the platform config.
						String fname = ImageNameFormater.format(2, imgName);
						String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);
						ImageUtils.loadImageAsync(ivPhoto, imgUrl, fname, 1, 1);
				   	}
					else
					{
						String msg = getResources().getString(R.string.msg_fail_upload_photo);
		    			Toast.makeText(SelfInfoActivity_bak.this, msg, Toast.LENGTH_SHORT).show();
					}
				    endLoading();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		biz.updateMyPhoto(imgName);
  	}
    
    /**
     * First step of a head-photo change. The loading view started here stays up through both
     * requests, because on success setMyPhoto is the one that hides it.
     */
    private void uploadMyPhoto(Uri uri){	
	   startLoading();
	   ResourceBiz biz = new ResourceBiz(this, new OnVNetCallbackListener(){
		    private JSONObject json;
	    	@Override
	        public void OnGetResponse(HttpEntity entity) 
			{
	    		try 
	    		{
	    			// This response is read as plain text, unlike the other responses here, which
	    			// are gzip-decompressed first.
	    			String rp =  EntityUtils.toString(entity);
				    json = new JSONObject(rp);			  
				} 
	    		catch (Exception e) 
	    		{
					e.printStackTrace();
				}
			}
	    	@Override
			public void OnUpdateView(boolean success, View view){
	    		try {
   				  if(json != null && json.getInt("rc")== 0)
                  {
	   			   	String imgName = json.getString("id");
	   			 	setMyPhoto(imgName);			   			 	
                  }
	              else
	              {
	            	  endLoading();
	            	  String msg = getResources().getString(R.string.msg_fail_upload_photo);    			
	   			      Toast.makeText(SelfInfoActivity_bak.this, msg, Toast.LENGTH_SHORT).show();
	              }
	    		} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    }); 
	    biz.uploadImage(uri);    
	}
    
    private void uploadAlbumPhotos(ArrayList<Uri> photos){
    	// Handler() binds to the looper of the calling thread, the main thread in
    	// onActivityResult, so handleMessage can update views. msg.what 0 means success; any other
    	// value shows the fail icon.
    	uploader = new AlbumUploader(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				endPhotoAdd();
				if(msg.what == 0)//update photos
				{
					 updateMyAlbum(uploader.getPhotoArr());	
					 btnPicAdd.setImageResource(R.drawable.plus);
				}
				else {
					 btnPicAdd.setImageResource(R.drawable.fail);
				}
			 }
		},photos);
		// The upload starts before the spinner; if the handler ran first, startPhotoAdd would
		// leave the spinner on with nothing left to stop it.
		uploader.startToUpload(this);
		startPhotoAdd();
    }
    
    /**
     * Reads the FriendImpressionAdapter back from the header wrapper so it can edit rows in place;
     * pos is the raw list position including the header.
     */
    private void updateImpressionItem(int pos, JSONObject imItem, int action)
 	{
		try
		{
			if(-1 == action){//refresh impression list
				bindImpression(false);
			}else{
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)lvImpression.getAdapter(); 
				FriendImpressionAdapter adapter = (FriendImpressionAdapter)headerAdapter.getWrappedAdapter();
		    	if(action == 0){
				   // The wrapper's getItem already subtracts the header, so pos is used as is; the
				   // rc, fc and sf counts are copied into the shown item.
				   JSONObject item = (JSONObject)headerAdapter.getItem(pos);
				   item.put("rc", imItem.getInt("rc"));
				   item.put("fc", imItem.getInt("fc"));
				   item.put("sf", imItem.getInt("sf"));
				   displayImpressionList(adapter);
		    	}
		    	else if(1 == action){//remove impression
		    		// The inner adapter has no header, so the row at list position 1 is index 0
		    		// and is removed with removeAt(0).
		    		adapter.removeAt(pos-1);
		    		displayImpressionList(adapter);
		    	}
				adapter.notifyDataSetChanged();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
 	}
    
    /**
     * Toggles the like state stored in the row's JSON and updates the TextView count and icon.
     * "sf" flips between 1 and 2 through 3 - sf; the new value 1 adds one and shows the fav icon,
     * anything else subtracts one. Example: sf 2 and text 5 become sf 1 and text 6.
     */
    private void updateUpView(View v) 
 	{
    	try
    	{
    		int resId = R.drawable.fav_dark;
    		TextView tv = (TextView)v;
    		// The view must be a TextView whose text is a plain integer, or parseInt throws and
    		// nothing changes.
    		int fav = Integer.parseInt(tv.getText().toString());
    		JSONObject item = (JSONObject)tv.getTag();
    		
    		int favState = item.getInt("sf");
    		favState = 3-favState;
    		item.put("sf", favState);
    		
    		if(favState == 1)
    		{
    			fav++;
    			resId = R.drawable.fav;
    		}
    		else
    		{
    			fav--;
    		}
    		item.put("fc", fav);
    		tv.setText(String.valueOf(fav));
    		
    		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
    		BitmapDrawable bmpLove = new BitmapDrawable(getResources(), bmp);
    		tv.setCompoundDrawablesWithIntrinsicBounds(bmpLove, null, null, null);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
 	}
    
    private void showMenuShare(){
    	Intent intent = new Intent(this, ShareBarActivity.class);
		startActivityForResult(intent, 23);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
    
    private void showMenuImpressionDelete(int pos){
		Intent intent = new Intent(this, WidgetMenuComment.class);
		intent.putExtra("pos", pos);
		intent.putExtra("editable", true);
		startActivityForResult(intent, 20);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
    
    /**
     * Sends 3 - sf as the action, the same state updateUpView stores once the server accepts. The
     * view that OnUpdateView receives is treated as the count TextView.
     */
    private void doFavImpression(View view, JSONObject item) throws JSONException
 	{
    	FriendBiz biz = new FriendBiz(this, new OnVNetCallbackListener(){
			private JSONObject json;
    		@Override
    		public void OnGetResponse(HttpEntity entity)
    		{
    			try
    			{
    				byte[] btRp =  EntityUtils.toByteArray(entity);
                    String rp = GZipUtils.decompress(btRp);
				    json = new JSONObject(rp);			
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
			@Override
			public void OnUpdateView(boolean success, View view)
			{
				try
				{
					if(json != null)
				    {
						if(json.getInt("rc")== 0)
					    {
		    				updateUpView(view);
		    			}
		    			else if(25 == json.getInt("rc"))
		    			{
		    				String msg = view.getResources().getString(R.string.msg_already_up);
		    				Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
		    			}
				    }
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		int action = 3-item.getInt("sf");
		biz.doUp(view, AppContext.getCurrentUser().getUid(), 0, item.getInt("id"), action);
 	}
    
    /**
     * pos is a raw list position, so the item is read through the header-wrapped adapter here, and
     * success removes index pos - 1 from the inner adapter.
     */
    private void doDelImpression(final int pos) throws JSONException
  	{
    	FriendBiz biz = new FriendBiz(this, new OnVNetCallbackListener(){
			private JSONObject json;
    		@Override
    		public void OnGetResponse(HttpEntity entity)
    		{
    			try
    			{
    				byte[] btRp =  EntityUtils.toByteArray(entity);
                    String rp = GZipUtils.decompress(btRp);
				    json = new JSONObject(rp);			
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
			@Override
			public void OnUpdateView(boolean success, View view)
			{
				try
				{
					if(json != null && json.getInt("rc")== 0)
				   {
						updateImpressionItem(pos, null, 1);
				   }
					else
					{
						String msg = getResources().getString(R.string.msg_fail_delete);
		    			Toast.makeText(SelfInfoActivity_bak.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
  		
  		JSONObject item = (JSONObject)lvImpression.getAdapter().getItem(pos);
  		biz.deleteImpression(AppContext.getCurrentUser().getUid(), item.getLong("id"));
  	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	try
    	{	
    	 // Any non-OK result, a cancelled picker for example, goes straight to super with none of
    	 // the handling below.
    	 if(resultCode != RESULT_OK)	//只有返回成功才进行下列操作
    	 {  
    		 super.onActivityResult(requestCode, resultCode, data);
    	      
    	 } 
    	 else
    	 {    	                        
    		  switch (requestCode) 
    		  { 
     	         case 30:
      	        	 ArrayList<Uri> photos = (ArrayList<Uri>)data.getParcelableArrayListExtra("photos");
      	        	if(photos!= null && photos.size() != 0)
      	        	{
      	        	   uploadAlbumPhotos(photos);
      	        	}
 	                 break;
 	             // Gallery pick: the chosen image is sent to zoom/crop, which returns under code
 	             // 2.
 	             case 1:// 调用Gallery返回的
	 		            if(data!=null)
	 		            {
	 		            	Uri imgUri = data.getData();
				    		PhotoPicker.startZoom(this, imgUri);
				    	}
	 		  	      break;
	 		  	  case 2:
	 		  		  if (Activity.RESULT_OK == resultCode) 
	 		  		  {
	 		  			if (data != null) 
	 		  			{ 
	 		  				// The cropped image is read from the picker's cached rectangle file,
	 		  				// not from data, which only has to be non-null.
	 		  				uploadMyPhoto(PhotoPicker.getCacheRectPhotoUri(this));
	 		  			}
	 		  			  
	 		  		 } 
	 		  	     break;
	 		  	  case 3:
	 		  		  if (Activity.RESULT_OK == resultCode) 
	 		  		  {
	 		  			// Camera capture writes to the cached photo Uri, which is then cropped the
	 		  			// same way as a gallery pick.
	 		  			Uri imgUri = PhotoPicker.getCachePhotoUri(this);
				    	PhotoPicker.startZoom(this, imgUri);
	 		  		  }
	 		  		  break;
 	             case 20://选中是删评论，还是消息
 	             	 // Only cmd 3 deletes; pos1 defaults to -1, which getItem in doDelImpression
 	             	 // rejects and the outer catch absorbs.
 	             	 int pos1 = data.getIntExtra("pos", -1);
                     int command1 = data.getIntExtra("cmd", 0); 
                     switch(command1)
 	        		  {
                          case 3: 	             	 
                          	 doDelImpression(pos1);
 	        			     break;
 	        		   }
                     break;
               case 22://photo menu
   	             	 int command2 = data.getIntExtra("cmd", 0); 
   	             	 switch(command2)
   	        		  {
                            case 4: 	             	 
                            	PhotoPicker.startPick(this);
   	        			        break;
                            case 5: 	             	 
                        	    PhotoPicker.startCapture(this);
   	        			        break;
   	        		   }
   	             	 break;
               case 23://share
	             	 int command3=data.getIntExtra("media", -1);
	             	if(-1 != command3)
	             	{
	             		// Media 0 sends the profile as a friend card chosen from the friends list;
	             		// any other value shares to the social platform in "share_media".
	             		if(command3 == 0)
	             		{//send on friend card
	             			FriendOverviewInfo fi = JSONFormatter.formatFriendOverviewInfoFromBasicInfo(bi);
	             			EMMessage msg = EasemobUtils.createFriendCardMessage(this, "", fi);
	             			
	             			Intent intent = new Intent(this, MyFriends2Activity.class);
	    					intent.putExtra("message", msg);
	    					startActivity(intent);
	             		}
	             		else //send on social media
	             		{
				    		SHARE_MEDIA share_media = (SHARE_MEDIA)data.getSerializableExtra("share_media");
				    		UMUtils.postShare(share_media, this, mController, friendId, name, photo);
	             		}	             		
	             	}
	             	break;
 	             case 33:
  	        		  {	
  	        			 int pos2 = data.getIntExtra("pos", -1);
  	        			 // A negative position means no row was given, so nothing is updated.
  	        			 if(pos2 >= 0)
  	        			 {
  	        				 JSONObject imItem = new JSONObject(data.getStringExtra("item"));
  	        				 updateImpressionItem(pos2, imItem, data.getIntExtra("action", 0));	
  	        			 }
  	        		  }
  	        		  break;
 	             case 32:
  	            	 // Clearing the adapter first makes updateMyAlbum replace the album with the
  	            	 // gallery's list instead of appending to it.
  	            	 photoAdapter = null;
  	            	 updateMyAlbum(data.getStringArrayListExtra("photos"));
  	        		 break;
	             case 31:
  	        		  {	
  	        			 tvProfile.setText(data.getStringExtra("profile"));
  	        			 tvTitle.setText(data.getStringExtra("name"));
  	        			 String biStr = data.getStringExtra("bi");
  	        			 // The header's basic info is refreshed only when a non-empty "bi" string
  	        			 // comes back; the local bi here shadows the field, so the share card
  	        			 // keeps the older data.
  	        			 if(biStr != null && !"".equals(biStr)){
  	        				 JSONObject bi = new JSONObject(biStr);
  	        				 FriendInfoAdapter.displaySelfInfoBasicOnly(thisView, bi);
  	        			 }
  	        		  }
  	        		  break;
 	        } 
    		// Successful results also reach super after the switch; request codes not listed above
    		// are passed on without other handling.
    		super.onActivityResult(requestCode, resultCode, data);
    	 }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    private void startPhotoAdd(){   
    	// The background is cleared while the spinner turns; endPhotoAdd restores it and puts back
    	// the plus icon.
    	btnPicAdd.setBackgroundDrawable(null);
    	btnPicAdd.setImageResource(R.drawable.progress_medium_white);
    	Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
    	animRotate.setDuration(800);
    	animRotate.setRepeatCount(Animation.INFINITE);
        btnPicAdd.startAnimation(animRotate);
    }
    private void endPhotoAdd(){
    	btnPicAdd.setBackgroundResource(R.drawable.button_bg_gray_draw);
    	btnPicAdd.setImageResource(R.drawable.plus);
        // Cancelling through getAnimation stops the infinite rotation; without it the icon would
        // keep spinning.
        if(btnPicAdd.getAnimation()!=null)
        {
        	btnPicAdd.getAnimation().cancel();
        }
    }
    
    /**
     * Shows the shared loading overlay with an infinite 800 ms rotation; it is used by impression
     * loading and head-photo upload, so either callback's endLoading hides it for both.
     */
    private void startLoading()
	{
		vLoading.setVisibility(View.VISIBLE);
		View img = vLoading.findViewById(R.id.imgLoading);
		//show loading
	    Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
	    animRotate.setDuration(800);
	    animRotate.setRepeatCount(Animation.INFINITE);
	    img.startAnimation(animRotate);
	}
    private void endLoading()
	{
    	vLoading.setVisibility(View.GONE);
    	View img = vLoading.findViewById(R.id.imgLoading);
    	if(img.getAnimation() != null)
        {
    		img.getAnimation().cancel();
	    }
	}
}
