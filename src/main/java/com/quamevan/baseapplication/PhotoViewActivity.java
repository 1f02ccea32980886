/*
 * Opens a zoomable viewer for one image. It reads the "photo" URL and the "description" text from
 * the starting Intent, shows the text as scrollable, and loads the image with Picasso into an
 * ImageView wrapped by a PhotoViewAttacher. A progress dialog covers the load. The Picasso
 * callback closes the dialog and then either refreshes the attacher or shows an error toast and
 * closes the activity.
 */
package com.quamevan.baseapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends Activity {
	
	PhotoViewAttacher mAttacher;
    ImageView imgPhotoView;
    TextView txtDescription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		
		imgPhotoView = (ImageView) findViewById(R.id.imgPhotoView);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		
		Intent intent = getIntent();
		String photo = intent.getStringExtra("photo");
		String description = intent.getStringExtra("description");
		
		// The attacher is created while the view is still empty; onSuccess calls update so it
		// measures the loaded drawable for zoom.
		mAttacher = new PhotoViewAttacher(imgPhotoView);
		
		txtDescription.setText(description);
		txtDescription.setMovementMethod(new ScrollingMovementMethod());
		
		final ProgressDialog dialog = ProgressDialog.show(this, null, "Carregando");
		
		RequestCreator requestCreator = Picasso.with(this).load(photo);
		requestCreator.into(imgPhotoView, new Callback() {
			
			@Override
			public void onSuccess() {
		        dialog.dismiss();
		        mAttacher.update();
			}
			
			@Override
			public void onError() {
		        dialog.dismiss();
		        Toast toast = Toast.makeText(PhotoViewActivity.this, "Erro ao carregar imagem", Toast.LENGTH_LONG);
		        toast.show();
		        // On a failed load the toast stays visible after the activity closes, because it
		        // is tied to the screen rather than to the activity.
		        finish();
			}
		});
	}
}
