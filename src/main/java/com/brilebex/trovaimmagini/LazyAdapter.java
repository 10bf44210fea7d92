/*
 * Supplies views for an array of image paths, each showing a thumbnail loaded through ImageLoader
 * and a checkbox. The constructor builds two flag lists, one false entry per path, for whether
 * each checkbox is shown and whether it is checked. tutti_visibili and tutti_invisibili set every
 * visibility flag and refresh the views. A checkbox click stores its state and adds or removes
 * that path in immagini_selezionate, which selezionate returns.
 */
package com.brilebex.trovaimmagini;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LazyAdapter extends BaseAdapter {

    private Activity activity;
    private String[] data;
    /**
     * Static, so each new adapter replaces the inflater shared by every instance.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    public List<Boolean> isCheckedList;
    public List<Boolean> isVisible;
    /**
     * Set to 1 by tutti_visibili and to 0 by tutti_invisibili; nothing in this class reads it.
     */
    public int verifica_visibilita = 0;
    public ArrayList<String> immagini_selezionate = new ArrayList<String>();

    public LazyAdapter(Activity a, String[] d) {
        activity = a;
        data = d;
        isCheckedList = new ArrayList<Boolean>();
        isVisible = new ArrayList<Boolean>();
        for (int i = 0; i < data.length; i++) {
            isCheckedList.add(false);
            isVisible.add(false);
        }
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public ArrayList<String> selezionate() {
        return immagini_selezionate;
    }

    public int getCount() {
        return data.length;
    }

    /**
     * Returns the position itself, not the path at data[position].
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public void tutti_visibili() {
        verifica_visibilita = 1;
        Collections.fill(isVisible, true);
        notifyDataSetChanged();
    }

    public void tutti_invisibili() {
        verifica_visibilita = 0;
        Collections.fill(isVisible, false);
        notifyDataSetChanged();
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        // A recycled row is reused as given, so the listener and image are set again below on
        // every call.
        if (vi == null) {
            vi = inflater.inflate(R.layout.photo_gallery_item, parent, false);
        }
        holder.image = (ImageView) vi.findViewById(R.id.thumbImage);
        holder.checkbox = (CheckBox) vi.findViewById(R.id.itemCheckBox);
        vi.setTag(holder);
        if (isVisible.get(position)) {
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.INVISIBLE);
        }
        // The stored checked state is applied only to visible checkboxes.
        if (holder.checkbox.getVisibility() == View.VISIBLE) {
            holder.checkbox.setChecked(isCheckedList.get(position));
        }
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs after the click has toggled the box, so the flag and the selection follow
                // the new state; unchecking removes one matching path.
                isCheckedList.set(position, holder.checkbox.isChecked());
                if (isCheckedList.get(position)) {
                    immagini_selezionate.add(data[position]);
                } else {
                    immagini_selezionate.remove(data[position]);
                }
            }
        });
        imageLoader.DisplayImage(data[position], holder.image);
        return vi;
    }

    private class ViewHolder {
        public ImageView image;
        public CheckBox checkbox;
    }

    /**
     * Checks only that the file is non-null and exists; its content and extension are not
     * examined.
     */
    public static boolean isImage(File f) {

        if (f == null || !f.exists()) {
            return false;
        }

        return true;
    }
}
