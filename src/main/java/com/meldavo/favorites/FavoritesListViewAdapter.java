/*
 * Backs the favorites / notes landing list, with one row per FavoriteEntity showing its title, its
 * marked-item count and an icon tinted with the event's primary color. The list is sorted whenever
 * it is replaced, and the view is told to redraw.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.Collections;
import java.util.List;

public class FavoritesListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FavoriteEntity> favoriteEntityList;

    public FavoritesListViewAdapter( Context context, List<FavoriteEntity> favoriteEntityList ) {

        // Called before the inflater is set, so the first list is sorted and notified the same way
        // as later ones.
        replaceEntityList(favoriteEntityList);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return favoriteEntityList.size();
    }

    @Override
    public FavoriteEntity getItem( int position ) {
        return favoriteEntityList.get(position);
    }

    @Override
    public long getItemId( int position ) {
        // Every row reports id 0, so nothing may rely on item ids to tell rows apart.
        return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {

        FavoriteEntity favoriteEntity = getItem(position);

        View view;
        // A recycled row is reused as is; every field is set again below so no stale title, count
        // or icon remains.
        if ( convertView != null ) {

            view = convertView;

        } else {

            view = inflater.inflate(R.layout.favorite_entity_list_item, parent, false);
        }

        TextView title = (TextView) view.findViewById(R.id.entityTitle);
        title.setText(favoriteEntity.getName());

        TextView count = (TextView) view.findViewById(R.id.favoriteEntityCount);
        count.setText(favoriteEntity.getEntityCountAsString());

        ImageView icon = (ImageView) view.findViewById(R.id.favoriteListIcon);
        // SRC_IN keeps only the icon's shape and paints it in the event color.
        icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
        icon.setImageResource(favoriteEntity.getIconId());

        return view;

    }

    public void replaceEntityList( List<FavoriteEntity> favoriteEntityList ) {

        this.favoriteEntityList = favoriteEntityList;
        // Sorts the caller's list in place using FavoriteEntity's natural order, so the passed
        // list is reordered too.
        Collections.sort(this.favoriteEntityList);
        notifyDataSetChanged();
    }
}
