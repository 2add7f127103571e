package com.android.launcher3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.weatherui.feature.main.WeatherMainActivity;

import java.util.List;

import dcmobile.welvelix.launcher.R;

/**
 * The home screen: the launchable apps in a grid; a tap starts one. The weather bar opens the
 * weather page.
 */
public class Launcher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        final PackageManager packageManager = getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(launchable, 0);
        findViewById(R.id.weather).setOnClickListener(v ->
                startActivity(new Intent(this, WeatherMainActivity.class)));
        GridView grid = findViewById(R.id.apps);
        grid.setAdapter(new ArrayAdapter<ResolveInfo>(this, R.layout.launcher_app, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ResolveInfo app = getItem(position);
                view.setText(app.loadLabel(packageManager));
                view.setCompoundDrawablesWithIntrinsicBounds(null, app.loadIcon(packageManager), null, null);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo app = apps.get(position);
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app.activityInfo.packageName, app.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
