/*
 * Binds a list of services, grouped by category, to rows that show a category header above only
 * the first service of that category, plus a color swatch, the service name and dividers.
 * updateServicesByCategory must run before any row is drawn, because it builds the headers map
 * that getView reads. getView uses that map to show either the header or an inner divider, and it
 * adds a closing divider under the last row. Tapping a row returns the service as a result or
 * opens its details, depending on enableSelectMode.
 */
package com.jaldalix.stylist.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldalix.sdk.object.Service;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.service.ServiceDetailsActivity;

import java.util.HashMap;
import java.util.List;

public class ServicesByCategoryArrayAdapter extends ArrayAdapter<Service> {
  public static final String TAG = ServicesByCategoryArrayAdapter.class.getName();
  public CustomAppCompatActivity activity;
  /**
   * When true, tapping a row ends the activity with the service as its result instead of opening
   * the details screen.
   */
  public boolean enableSelectMode;
  /**
   * Maps each category name to the service id of the row that shows its header, and stays null
   * until updateServicesByCategory runs.
   */
  public HashMap<String, Integer> headers;

  public ServicesByCategoryArrayAdapter(final CustomAppCompatActivity activity, int layoutResourceId, List<Service> services,
      boolean enableSelectMode) {
    super(activity, layoutResourceId, services);
    this.activity = activity;
    this.enableSelectMode = enableSelectMode;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder viewHolder;

    // A recycled row already carries its ViewHolder in its tag, so the child lookups run only once
    // per inflated row.
    if (convertView == null) {
      LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = layoutInflater.inflate(R.layout.listview_service_by_category, parent, false);

      viewHolder = new ViewHolder();
      viewHolder.listViewServiceByCategoryCategoryNameLL = (LinearLayout) convertView.findViewById(R.id.listViewServiceByCategoryCategoryNameLL);
      viewHolder.listViewServiceByCategoryCategoryNameTV = (TextView) convertView.findViewById(R.id.listViewServiceByCategoryCategoryNameTV);
      viewHolder.listViewServiceByCategoryServiceLL = (LinearLayout) convertView.findViewById(R.id.listViewServiceByCategoryServiceLL);
      viewHolder.listViewServiceByCategoryColorTV = (TextView) convertView.findViewById(R.id.listViewServiceByCategoryColorTV);
      viewHolder.listViewServiceByCategoryNameTV = (TextView) convertView.findViewById(R.id.listViewServiceByCategoryNameTV);
      viewHolder.listViewServiceByCategoryDividerV = convertView.findViewById(R.id.listViewServiceByCategoryDividerV);
      viewHolder.listViewServiceByCategoryFinalDividerV = convertView.findViewById(R.id.listViewServiceByCategoryFinalDividerV);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final Service service = getItem(position);

    String categoryName = service.getCategoryName();
    // This is null when the category has no entry, and the first row drawn for that category then
    // claims the header.
    Integer id = headers.get(categoryName);

    // The first service of each category in the list holds its header, and the map keeps that
    // service's id so the same row shows the header again when it is redrawn.
    if (id == null || id.equals(service.getServiceId())) {
      // Show the category header on the first service of its category
      viewHolder.listViewServiceByCategoryCategoryNameLL.setVisibility(View.VISIBLE);
      viewHolder.listViewServiceByCategoryCategoryNameTV.setText(categoryName);
      viewHolder.listViewServiceByCategoryDividerV.setVisibility(View.GONE);
      headers.put(categoryName, service.getServiceId());
    } else {
      viewHolder.listViewServiceByCategoryCategoryNameLL.setVisibility(View.GONE);
      viewHolder.listViewServiceByCategoryDividerV.setVisibility(View.VISIBLE);
    }

    String color = service.getColor();
    String parsedColor;
    if (color != null) {
      // Colors may arrive without a leading hash, so for example "FF0000" becomes "#FF0000" before
      // Color.parseColor reads it.
      if (!color.startsWith("#")) {
        parsedColor = "#" + color;
      } else {
        parsedColor = color;
      }
      int colorInt;
      // Any parse failure falls back to a white swatch instead of breaking the row.
      try {
        colorInt = Color.parseColor(parsedColor);
      } catch (Exception e) {
        colorInt = Color.WHITE;
      }
      viewHolder.listViewServiceByCategoryColorTV.setBackgroundColor(colorInt);
    }

    viewHolder.listViewServiceByCategoryNameTV.setText(service.getName());

    // Only the last row shows the closing divider, so with five services only position 4 shows it.
    // The else branch resets a recycled row.
    if (getCount() - 1 == position) {
      viewHolder.listViewServiceByCategoryFinalDividerV.setVisibility(View.VISIBLE);
    } else {
      viewHolder.listViewServiceByCategoryFinalDividerV.setVisibility(View.GONE);
    }

    // The listener is set again on every bind so it captures this position's service, not the one
    // a recycled row showed before.
    viewHolder.listViewServiceByCategoryServiceLL.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (enableSelectMode) {
          Intent intent = new Intent();
          intent.putExtra("service", service);
          // RESULT_OK plus finish hands the chosen service, under the key "service", back to the
          // activity that started this one for a result.
          activity.setResult(Activity.RESULT_OK, intent);
          activity.finish();
        } else {
          Intent intent = new Intent(activity, ServiceDetailsActivity.class);
          intent.putExtra("service", service);
          activity.startActivity(intent);
        }
      }
    });

    return convertView;
  }

  public void updateServicesByCategory(List<Service> services) {
    // Header claims from the previous list are dropped and the new list's first service of each
    // category claims its header, whatever order the rows are drawn in.
    headers = new HashMap<>();
    // Only the first occurrence of each category is kept: services A and B in category X and C in
    // category Y give X→A's id and Y→C's id.
    for (Service s : services) {
      if (!headers.containsKey(s.getCategoryName())) {
        headers.put(s.getCategoryName(), s.getServiceId());
      }
    }

    // ArrayAdapter's clear and addAll notify the list by default, so the rows redraw against the
    // new headers map.
    clear();
    addAll(services);
  }

  /**
   * Caches a row's child views so that getView avoids repeated findViewById calls on recycled
   * rows.
   */
  public static class ViewHolder {
    public LinearLayout listViewServiceByCategoryCategoryNameLL;
    public TextView listViewServiceByCategoryCategoryNameTV;
    public LinearLayout listViewServiceByCategoryServiceLL;
    public TextView listViewServiceByCategoryColorTV;
    public TextView listViewServiceByCategoryNameTV;
    public View listViewServiceByCategoryDividerV;
    public View listViewServiceByCategoryFinalDividerV;

    private ViewHolder() {}
  }
}
