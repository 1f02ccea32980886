/*
 * Shows Facebook photos as thumbnail rows. getView recycles rows through a holder and asks Picasso
 * to load each photo from a URL built from a string resource, showing a placeholder until the
 * image arrives.
 */
package com.quamevan.baseapplication.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.FacebookFoto;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FotosAdapter extends ArrayAdapter<FacebookFoto> {

	/**
	 * Must be an Activity, because getView casts it to get its layout inflater.
	 */
	Context context;

	public FotosAdapter(Context context, List<FacebookFoto> facebookFotos) {
		super(context, R.layout.item_foto_list, facebookFotos);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FacebookFoto facebookFoto = getItem(position);

		FacebookFotoHolder holder = null;
		View row = convertView;

		if (row == null) {
			// Inflating with the parent and false takes layout params from the parent without
			// attaching the row to it.
			row = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_foto_list, parent, false);

			holder = new FacebookFotoHolder();
			holder.photo = (ImageView) row.findViewById(R.id.imgPhoto);

			row.setTag(holder);
		} else {
			holder = (FacebookFotoHolder) row.getTag();
		}

		// The URL comes from facebook_photo formatted with the photo id and 100, 100; calling into
		// on a recycled ImageView replaces its pending request, so the row does not end up showing
		// an earlier photo.
		Picasso.with(context)
				.load(context.getString(R.string.facebook_photo,
						facebookFoto.id, 100, 100))
				.placeholder(R.drawable.image_placeholder).into(holder.photo);

		return row;

	}

	static class FacebookFotoHolder {
		ImageView photo;
	}
}
