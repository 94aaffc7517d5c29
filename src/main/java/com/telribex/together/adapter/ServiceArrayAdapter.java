/*
 * Binds ServiceEntry objects to rows that show only a thumbnail. Tapping a row opens
 * AdWebviewActivity with the entry's target URL and title. The thumbnail loads through Glide, with
 * a placeholder image when the entry has no thumbnail URL.
 */
package com.telribex.together.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.telribex.together.AdWebviewActivity;
import com.telribex.together.R;
import com.telribex.together.model.ServiceEntry;

import java.util.List;

public class ServiceArrayAdapter extends ArrayAdapter<ServiceEntry> {

    private Context mContext = null;

    public ServiceArrayAdapter(Context context, int textViewResourceId, List<ServiceEntry> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.lv_service_row, null);
            holder = new ViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        } else {
            // This works because ViewHolder's constructor also stores itself as the view's plain
            // tag. The keyed tag set above is a separate slot.
            holder = (ViewHolder) v.getTag();
        }

        ServiceEntry entry = getItem(position);

        // Only a null thumbnail URL shows the placeholder. Any non-null value, even an empty
        // string, is handed to Glide.
        if (entry.getThumbnailUrl() != null) {
            Glide.with(mContext)
                    .load(entry.getThumbnailUrl())
                    .centerCrop()
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.no_image);
        }

        // Captured as finals by the click listener, so each listener keeps the values of the entry
        // bound at that moment. Rebinding a recycled row replaces the listener.
        final String title = entry.getTitle();
        final String targetUrl = entry.getTargetUrl();

        holder.lyServiceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AdWebviewActivity.class);
                intent.putExtra("targetUrl", targetUrl);
                intent.putExtra("title", title);
                // CLEAR_TOP with SINGLE_TOP reuses an existing AdWebviewActivity in the task
                // instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().startActivity(intent);
            }
        });

        return v;
    }

    private class ViewHolder {
        LinearLayout lyServiceRow;
        ImageView image;

        public ViewHolder(View v) {
            lyServiceRow = (LinearLayout) v.findViewById(R.id.ly_service_row);
            image = (ImageView) v.findViewById(R.id.iv_service_thumbs);
            v.setTag(this);
        }
    }

}
