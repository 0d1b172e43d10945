/*
 * Shows a scrollable list of name-and-thumbnail rows read from a bundled property-list resource,
 * and opens a photo viewer for the tapped row. The adapter's constructor parses the plist into a
 * static field, so onCreate must build the adapter before any click handler reads it. A click maps
 * the row to a 1-based plist entry and passes its two image resource ids and its title to the
 * viewer as intent extras. Flurry analytics sessions follow onStart and onStop.
 */
package com.lanvovel.scratchoff;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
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

import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ArtistsActivity extends ListActivity
{
/**
 * Parsed menu plist. The adapter constructor writes it, and both getView and onListItemClick read
 * it; it is null until an adapter exists.
 */
protected static XMLPropertyListConfiguration plistConfig;
protected static LayoutInflater mInflater;
/**
 * Set in onCreate and used for resource lookups from the static adapter.
 */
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
	
    /**
     * Looks up a resource of type raw by name in this package; the Resources API returns 0 when no
     * such name exists.
     */
    public static int str2rawID( Context context, String resname )
	{
        return context.getResources().getIdentifier( resname, "raw", context.getPackageName() );
    } 
	 
	@Override
    protected void onStart() 
    {
       super.onStart();
       
       FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
         
        // stop the Flurry Agent
        FlurryAgent.onEndSession(this);
    }
    
    @Override protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		if (position >= 0) 
		{
			Intent intent= new Intent(this, PhotoViewerActivity.class);
			
			// Plist entries are numbered from 1, so row 0 reads MainList.1.image-files; the first
			// two names in that array become the two layers handed to the viewer.
			ArrayList<String> fileURL= (ArrayList<String>)plistConfig.getConfigurationObject( String.format("MainList.%d.image-files", (position+ 1) ) );
			
			// image A name
			String imgA= fileURL.get(0);
			imgA= imgA.toLowerCase();
			// Strips the extension to get a resource name: "Ann.JPG" lowercases to "ann.jpg", .jpg
			// is found at index 3, and "ann" is left. A name without .jpg gives -1 and substring
			// throws.
			int nMatchedPos = imgA.lastIndexOf(".jpg", imgA.length());
			imgA=imgA.substring(0, nMatchedPos);
			int nPhotoImageId= str2rawID(mContext, imgA);
			intent.putExtra(PhotoViewerActivity.PARAMA, nPhotoImageId);
			
			// image B name
			String imgB= fileURL.get(1);
			imgB= imgB.toLowerCase();
			nMatchedPos = imgB.lastIndexOf(".jpg", imgB.length());
			imgB=imgB.substring(0, nMatchedPos);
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
        	mInflater = LayoutInflater.from(context);
        	
        	InputStream plist= context.getResources().openRawResource(R.raw.scratch_sexygirls_menu);
        	plistConfig= new XMLPropertyListConfiguration(plist);            
        }
        
        public int getCount() 
        {
        	// The row count is the number of entries in the MainList dictionary, and rows read
        	// keys 1 through that size.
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
            
            // Reuses a recycled row and its cached child views when one is passed in; only a new
            // row is inflated and tagged with a ViewHolder.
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
            // Thumbnail names get a thumb_ prefix and lose .png: "Ann.PNG" becomes "thumb_ann"
            // before the raw-resource lookup.
            String resName = "thumb_" + orderThumb.toLowerCase();
            int nMatchedPos = resName.lastIndexOf(".png", resName.length());
            resName= resName.substring(0, nMatchedPos);
            int nThumbImageId= str2rawID(mContext, resName);
            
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
