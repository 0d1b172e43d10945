/*
 * Displays one scratch-off photo pair. onCreate reads two raw-resource ids and a title from the
 * launching intent, shows the title, and hands the ids as strings to the ScratchOffView in the
 * layout. The save action writes that view's current processed bitmap as a JPEG into a picture
 * folder on external storage. onDestroy has the view release itself.
 */
package com.lanvovel.scratchoff;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoViewerActivity extends Activity 
{
	/**
	 * Intent extra keys shared with the list activities: two image ids and the title.
	 */
	public static String PARAMA = "PARAMA";
	public static String PARAMB = "PARAMB";
	public static String PARAMS = "PARAMS";
	
	Integer mImageAID= 0, mImageBID= 0;
	
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoviewer);
		
		// Get the Intent that started this activity and extract the image ids and title
	    Intent intent= getIntent();
	    // Missing extras fall back to id 0, which Android never assigns to a resource.
	    mImageAID= intent.getIntExtra(PARAMA, 0);
	    mImageBID= intent.getIntExtra(PARAMB, 0);
	    
	    String orderName= intent.getStringExtra(PARAMS);
	    TextView text= (TextView)findViewById(R.id.text_title);
	    text.setText(orderName);
	    
	    // tell ScratchOffView to init itself
	    tellScratchOffViewToInit();
	}
	
	private void tellScratchOffViewToInit() {
		ScratchOffView scratchOffView= (ScratchOffView)findViewById(R.id.photoview);
		scratchOffView.initScratchOff(String.valueOf(mImageAID), String.valueOf(mImageBID));
	}
	
	/**
	 * Takes a View so it can serve as a layout onClick handler.
	 */
	public void actionBack(View v) {
		finish();
	}
	
	public void actionSave(View v) {
		saveImageToGallery();
	}
	
	private void saveImageToGallery() {
		String sdStatus= Environment.getExternalStorageState();
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)  &&  
		    !sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
		}
		// mkdir creates only this last directory level, and its result is not checked; if it
		// fails, the FileOutputStream below throws FileNotFoundException.
		File newFile = new File(Environment.getExternalStorageDirectory() + "/picture");
		if(!newFile.exists()) {
			newFile.mkdir();
		}
		
		String strDirectory=Environment.getExternalStorageDirectory() + File.separator + "picture" + File.separator;
		// The file is named after the first image id, so saving the same photo again overwrites
		// the earlier copy.
		File file= new File(strDirectory, mImageAID+".jpg");
		OutputStream outStream= null;
		try {
			ScratchOffView scratchOffView= (ScratchOffView)findViewById(R.id.photoview);
			Bitmap bitmap= scratchOffView.getProcessingImage();
		    outStream= new FileOutputStream(file);
		    // 100 is the highest JPEG quality setting.
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		    outStream.flush();
		    outStream.close();
		    
		    Toast.makeText(this, "Saved to Picture Folder", Toast.LENGTH_LONG).show();
		    
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
		    e.printStackTrace();
		    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		} finally {
			// Also closes the stream when compress or flush throws.
			if (outStream != null) {
				try { outStream.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * Releases the ScratchOffView through dealloc before passing destruction on to the superclass.
	 */
	@Override
	protected void onDestroy() {
		((ScratchOffView)findViewById(R.id.photoview)).dealloc();
		super.onDestroy();
	}
}
