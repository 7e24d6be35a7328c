/*
 * Feeds the list of active top categories into a spinner-style widget: the collapsed view shows
 * only the category name, while each drop-down row also shows the category icon. The list comes
 * from the settings object, and construction registers the adapter as a preference listener so
 * that every later change to the "tops" key swaps in a fresh list and tells the widget to redraw.
 */
package net.ralvono.pbb;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.List;

import net.ralvono.pbb.models.TorrentTops;
import net.ralvono.pbb.preferences.PBBSettings;

public class TopsAdapter extends BaseAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
   private List<TorrentTops> tops;
   private Context context;
   private PBBSettings settings;

   /**
    * The listener is registered before the first load, and the list field is later replaced as a
    * whole rather than edited in place.
    */
   public TopsAdapter(Context context) {
      this.context = context;
      settings = new PBBSettings(context);
      settings.getPrefs().registerOnSharedPreferenceChangeListener(this);
      tops = settings.activeTops();
   }

   public List<TorrentTops> getTops() {
      return tops;
   }

   @Override
   public int getCount() {
      return tops.size();
   }

   @Override
   public Object getItem(int pos) {
      return tops.get(pos);
   }

   @Override
   public long getItemId(int pos) {
      // Positions double as ids, so an id refers to a different category after the list is
      // reloaded.
      return pos;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      TorrentTops top = tops.get(position);
      // Only a null convertView is inflated; a recycled view is reused and just gets new text.
      if (convertView == null) {
         LayoutInflater inflater = (LayoutInflater) context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.sherlock_spinner_item, null);
      }

      AQuery aq = new AQuery(convertView);
      aq.id(android.R.id.text1).text(top.getName());

      return convertView;
   }

   @Override
   public View getDropDownView(int position, View convertView, ViewGroup parent) {
      TorrentTops top = tops.get(position);
      if (convertView == null) {
         LayoutInflater inflater = (LayoutInflater) context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater
               .inflate(R.layout.sherlock_spinner_dropdown_item, null);
      }

      AQuery aq = new AQuery(convertView);
      aq.id(android.R.id.text1).text(top.getName());

      // The icon is forced into a fixed 60 by 60 pixel box; setCompoundDrawables draws nothing
      // sensible without explicit bounds, unlike the WithIntrinsicBounds variant.
      Drawable img = convertView.getResources().getDrawable(top.getImage());
      img.setBounds(0, 0, 60, 60);
      aq.id(android.R.id.text1).getTextView().setCompoundDrawables(img, null, null, null);

      return convertView;
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      // Changes to any other preference key are ignored and the current list is kept.
      if ("tops".equals(key)) {
         tops = settings.activeTops();
         this.notifyDataSetChanged();
      }
   }

}
