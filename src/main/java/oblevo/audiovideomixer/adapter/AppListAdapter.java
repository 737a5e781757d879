/*
 * Binds a list of AppInfo to item_app views, reusing the views the widget hands back. Each getView
 * starts a background download of the icon URL. The URL is stored as the ImageView's tag, so a
 * late download lands only if the view still shows that app. The list is held by reference, so
 * after changing it the caller must call notifyDataSetChanged.
 */
package oblevo.audiovideomixer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import oblevo.audiovideomixer.R;
import oblevo.audiovideomixer.model.AppInfo;

/**
 * Grid items: each app's icon, fetched off the UI thread, and its name where showName is set.
 */
public class AppListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AppInfo> apps;
    /**
     * When false, the name view is GONE and only icons show.
     */
    private final boolean showName;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps, boolean showName) {
        this.context = context;
        this.apps = apps;
        this.showName = showName;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated only when no view is recycled; attachToRoot is false because the
            // AdapterView adds the view itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        AppInfo app = apps.get(position);
        TextView name = (TextView) view.findViewById(R.id.appName);
        name.setText(app.getName());
        name.setVisibility(showName ? View.VISIBLE : View.GONE);
        loadIcon((ImageView) view.findViewById(R.id.appIcon), app.getIcon());
        return view;
    }

    private void loadIcon(final ImageView iconView, final String url) {
        // A recycled view may be given another icon before this one arrives: the tag tells.
        iconView.setTag(url);
        // Clears a recycled view's old icon while the new one loads; nothing is cached, so every
        // bind downloads again.
        iconView.setImageBitmap(null);
        // THREAD_POOL_EXECUTOR lets several icons download in parallel instead of one after
        // another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null for data it cannot decode, and any exception also
                    // ends as null; onPostExecute then keeps the blank image.
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap icon) {
                // Example: a view bound to app A and then recycled for app B carries tag B, so A's
                // late bitmap is dropped.
                if (icon != null && url.equals(iconView.getTag())) {
                    iconView.setImageBitmap(icon);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
