/*
 * Lists name-and-thumbnail rows from a second bundled property-list menu, and opens a photo viewer
 * for a tapped row only when a stored purchase flag is set. The adapter's constructor parses the
 * plist into a static field that getView and the click handler share, so onCreate must build the
 * adapter first. An unpurchased tap shows a dialog whose Buy button calls buyProduct on the
 * activity returned by ScreenWasherActivity.getScreenWasherActivity(). A purchased tap maps the
 * row to a 1-based plist entry and passes two image resource ids and a title to the viewer.
 */
package com.lanvovel.scratchoff;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PastiesActivity extends ListActivity
{
	/**
	 * Shared parsed plist, replaced each time an adapter is constructed.
	 */
	protected static XMLPropertyListConfiguration plistConfig;
	protected static LayoutInflater mInflater;
	protected static Context mContext= null;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       mContext= this;
       
       setListAdapter(new EfficientAdapter(this));
       getListView().setBackgroundColor(100);
    }
	
    public static int str2rawID( Context context, String resname )
	{
        return context.getResources().getIdentifier( resname, "raw", context.getPackageName() );
    } 
	 
    @Override protected void onListItemClick(ListView l, View v, int position, long id) 
	{
    	// pasties purchased?
    	SharedPreferences pref = getPreferences(0);
    	// Mode 0 reads this activity's private preferences. The flag defaults to false, so the
    	// dialog shows whenever the key has never been stored.
    	boolean bPurchased= pref.getBoolean("pasties_purchased", false);
    	
    	if ( !bPurchased ) {
    		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        	alert.setTitle("Scratchoff Pasties");
        	alert.setIcon(R.drawable.pasties_icon);
        	alert.setMessage(R.string.buy_pasties_ask);
        	alert.setCancelable(false);
        	alert.setPositiveButton("Cancel", null);
        	// Buy sits on the negative button. Cancel sits on the positive one with no listener,
        	// so it only dismisses the dialog.
        	alert.setNegativeButton("Buy", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				ScreenWasherActivity.getScreenWasherActivity().buyProduct();
    			}
    		});
        	alert.create();
        	alert.show();
    		
    		// Returning here keeps the viewer from opening. The dialog is non-cancelable, so it
    		// closes only through one of its two buttons.
    		return;
    	}
    	
		if (position >= 0) 
		{
			Intent intent= new Intent(this, PhotoViewerActivity.class);
			
			// Row 0 reads MainList.1.image-files because plist entries start at 1.
			ArrayList<String> fileURL= (ArrayList<String>)plistConfig.getConfigurationObject( String.format("MainList.%d.image-files", (position+ 1) ) );
			
			// image A name
			String imgA= fileURL.get(0);
			imgA= imgA.toLowerCase();
			// Turns a file name into a resource name: "Ann.JPG" becomes "ann" and then "img_ann".
			// Without a .jpg suffix, lastIndexOf gives -1 and substring throws.
			int nMatchedPos = imgA.lastIndexOf(".jpg", imgA.length());
			imgA=imgA.substring(0, nMatchedPos);
			imgA= "img_"+imgA;
			int nPhotoImageId= str2rawID(mContext, imgA);
			intent.putExtra(PhotoViewerActivity.PARAMA, nPhotoImageId);
			
			// image B name
			String imgB= fileURL.get(1);
			imgB= imgB.toLowerCase();
			nMatchedPos = imgB.lastIndexOf(".jpg", imgB.length());
			imgB=imgB.substring(0, nMatchedPos);
			imgB= "img_"+imgB;
			nPhotoImageId= str2rawID(mContext, imgB);
			intent.putExtra(PhotoViewerActivity.PARAMB, nPhotoImageId);
			
			Object orderName= plistConfig.getConfigurationObject( String.format("MainList.%d.Name",(position+ 1)) );
			intent.putExtra(PhotoViewerActivity.PARAMS, (String)orderName);
			
			startActivity(intent);
		}
	}
    
    private static class EfficientAdapter extends BaseAdapter 
    {
        public EfficientAdapter(Context context) 
        {
        	// Constructing the adapter parses the pasties menu plist and overwrites the static
        	// config.
        	mInflater = LayoutInflater.from(context);
        	
        	InputStream plist= context.getResources().openRawResource(R.raw.scratch_sexygirlspasties_menu);
        	plistConfig= new XMLPropertyListConfiguration(plist);            
        }
        
        public int getCount() 
        {
        	// The row count equals the number of MainList entries, read from the parsed dictionary
        	// on each call.
        	HashMap<String, Object> mainListDic = (HashMap<String, Object>) plistConfig.getConfigurationObject("MainList");
           
        	return mainListDic.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            // Only a new row is inflated and tagged with a ViewHolder; recycled rows reuse their
            // cached child views.
            if (convertView == null) 
            {
                convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
                
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
                
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            Object orderName= plistConfig.getConfigurationObject( String.format("MainList.%d.Name",(position+ 1)) );
            
            String orderThumb = (String) plistConfig.getConfigurationObject( String.format("MainList.%d.ThumbURL",(position+ 1)) );
            // Unlike the artist list, thumbnails take no prefix: "Ann.PNG" becomes "ann".
            String resName = orderThumb.toLowerCase();
            int nMatchedPos = resName.lastIndexOf(".png", resName.length());
            resName= resName.substring(0, nMatchedPos);
            int nThumbImageId= str2rawID(mContext, resName);
            
            // The bitmap is decoded on every bind, including for recycled rows.
            Bitmap tmpIcon = BitmapFactory.decodeResource(mContext.getResources(), nThumbImageId);
            
            holder.text.setText((String)orderName);
            holder.icon.setImageBitmap(tmpIcon);
            
            return convertView;
        }

        static class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }
}
