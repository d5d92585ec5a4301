package com.meldavo.nativenetworking.tags;

import android.content.Context;

import com.meldavo.adapters.MEGArrayAdapter;

import java.util.ArrayList;

/**
 * Array adapter over tags, for the tag filter spinner.
 */
public class TagsArrayAdapter extends MEGArrayAdapter<Tag> {

    public TagsArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<Tag> tags) {
        super(context, resource, textViewResourceId, tags);
    }
}
