/*
 * Shows the promoted apps as a grid of cards. onCreate builds the title bar and grid, starts a
 * first LoadAppsTask that reads the app list from AppPromotionController on a background thread,
 * and listens for packages being added or removed. Those broadcasts and PromotionAppsUpdatedEvent
 * messages from EventBus each start a new load unless the loading flag says one is running. Each
 * finished load swaps the adapter's list and asks the controller to refresh again, and a card's
 * primary button hands its app to openPromotedApp.
 */
package com.welvelix.common.ad.think.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.ads.think.R;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ad.preload.AdResourcePreloader;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.ui.activity.TabBaseActivity;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DensityUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThinkAppWallActivity extends TabBaseActivity {

    private AppWallAdapter adapter;
    private ThinkRecyclerView recyclerView;

    private LoadAppsTask loadTask;
    /**
     * True from onPreExecute until onPostExecute of the current load, so the receiver and the
     * event handler start no load while one is running.
     */
    private boolean loading;

    private int titleElevation = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_promotion);

        // The extra lets the caller set the title bar's elevation; without it the
        // th_title_elevation dimension is used, cast to int so any fraction of a pixel is dropped.
        titleElevation = getIntent().getIntExtra("title_elevation", (int) getResources().getDimension(R.dimen.th_title_elevation));

        ((TitleBar) findViewById(R.id.title_bar)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, getResources().getString(R.string.cool_apps) + " (" + getResources().getString(R.string.sponsored) + ")")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitleElevation((float) titleElevation).apply();

        recyclerView = (ThinkRecyclerView) findViewById(R.id.rv_apps);
        recyclerView.setHasFixedSize(true);

        // The column count comes from a resource, so it can differ by screen configuration;
        // onConfigurationChanged reads it again.
        int spanCount = getResources().getInteger(R.integer.grid_span_count_app_promotion);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new AppWallAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(AppPromotionController.PromotionApp promotion) {
                AppPromotionController.getInstance(ThinkAppWallActivity.this).openPromotedApp(ThinkAppWallActivity.this, promotion);
            }
        });
        recyclerView.setAdapter(adapter);

        loadTask = new LoadAppsTask();
        // The first load runs through AsyncTaskUtils, while later reloads use THREAD_POOL_EXECUTOR
        // directly.
        AsyncTaskUtils.execute(loadTask, new Void[0]);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme or it
        // matches none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(packageReceiver);
        // Paired with the registration in onStart, so a finished screen gets no more events.
        EventBus.getDefault().unregister(this);

        if (loadTask != null) {
            // cancel(false) lets a running doInBackground finish, but a cancelled task calls
            // onCancelled instead of onPostExecute, so the adapter is not touched after destroy.
            loadTask.cancel(false);
            loadTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final int newSpanCount = getResources().getInteger(R.integer.grid_span_count_app_promotion);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanCount(newSpanCount);
        }
    }

    /**
     * Reloads the list when any package is added or removed, since each card's button text depends
     * on whether its app is installed.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            boolean shouldRefresh = false;
            if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                shouldRefresh = true;
            }
            // A change that arrives during a running load is dropped, not queued.
            if (shouldRefresh && !loading) {
                loadTask = new LoadAppsTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    /**
     * Runs on the main thread, as the receiver does, so reading loading and replacing loadTask
     * here cannot race with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppPromotionDataRefreshedEvent(AppPromotionController.PromotionAppsUpdatedEvent event) {
        if (loading) {
            return;
        }
        loadTask = new LoadAppsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private final class LoadAppsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return AppPromotionController.getInstance(ThinkAppWallActivity.this).getPromotionApps();
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the thread that called execute, before the background work
            // starts, so the flag is already set when the next broadcast or event is checked.
            loading = true;
        }

        @Override
        protected void onPostExecute(Object result) {
            List<AppPromotionController.PromotionApp> promotionApps = (List<AppPromotionController.PromotionApp>) result;

            // The list is replaced whole, not merged; a null result shows an empty grid, since
            // getItemCount treats null as zero.
            adapter.items = promotionApps;
            adapter.notifyDataSetChanged();

            loading = false;

            // Runs after the grid is filled, so what is shown first is whatever the controller
            // already held; the cast selects the refreshPromotionApps overload taking a
            // PromotionAppsCallback, and no callback object is passed.
            AppPromotionController.getInstance(ThinkAppWallActivity.this).refreshPromotionApps((AppPromotionController.PromotionAppsCallback) null);
        }
    }

    public interface ItemClickListener {
        void onItemClick(AppPromotionController.PromotionApp promotionApp);
    }

    /**
     * Static, so it holds no reference to the activity beyond the fields passed in; items is
     * package-visible so LoadAppsTask can set it directly.
     */
    private static final class AppWallAdapter extends RecyclerView.Adapter {

        private Activity activity;
        private Context appContext;

        List<AppPromotionController.PromotionApp> items;
        private ItemClickListener listener;

        AppWallAdapter(Activity activity, ItemClickListener listener) {
            this.activity = activity;
            appContext = activity.getApplicationContext();

            items = null;

            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.grid_item_promotion_app, viewGroup, false);
            CardView cardView = (CardView) view;
            cardView.setPreventCornerOverlap(false);
            // Below Lollipop only, the card gets a negative content padding of one dp on every
            // side; from Lollipop on the default padding is kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                int contentPadding = -DensityUtils.dpToPx(appContext, 1);
                cardView.setContentPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            }
            return new PromotionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PromotionViewHolder holder = (PromotionViewHolder) viewHolder;
            AppPromotionController.PromotionApp promotionApp = items.get(position);

            // Only the first 20 positions can show the large promotion picture: position 19 with a
            // picture URL shows it, position 20 never does, nor does an item with an empty URL;
            // the ad flag is hidden whenever the picture is.
            final int adLimitCount = 20;
            if (position < adLimitCount && !TextUtils.isEmpty(promotionApp.promotionPicUrl)) {
                holder.promotionPic.setVisibility(View.VISIBLE);

                if (promotionApp.exposed) {
                    holder.adFlag.setVisibility(View.VISIBLE);
                    // The flag's clickable state follows the app's clicked field; the holder's
                    // onClick acts only on the button either way.
                    holder.adFlag.setClickable(promotionApp.clicked);
                } else {
                    holder.adFlag.setVisibility(View.GONE);
                }

                AdResourcePreloader.getInstance().loadImage(holder.promotionPic, promotionApp.promotionPicUrl);
            } else {
                holder.promotionPic.setVisibility(View.GONE);
                holder.adFlag.setVisibility(View.GONE);
            }

            AdResourcePreloader.getInstance().loadImage(holder.appIcon, promotionApp.appIconUrl);
            holder.displayName.setText(promotionApp.displayName);

            if (TextUtils.isEmpty(promotionApp.promotionText)) {
                holder.promotionText.setVisibility(View.GONE);
            } else {
                holder.promotionText.setVisibility(View.VISIBLE);
                holder.promotionText.setText(promotionApp.promotionText);
            }

            // Server text wins; otherwise the label depends on installed: launch for an installed
            // app, get it for one that is not.
            if (!TextUtils.isEmpty(promotionApp.getItText)) {
                holder.button.setText(promotionApp.getItText);
            } else {
                holder.button.setText(promotionApp.installed ? R.string.launch : R.string.get_it);
            }
            // The holder is the listener, so a click is resolved against its current adapter
            // position rather than the position bound here.
            holder.button.setOnClickListener(holder);

            // The description text and its surrounding area are always shown or hidden together.
            if (TextUtils.isEmpty(promotionApp.description)) {
                holder.descriptionArea.setVisibility(View.GONE);
                holder.description.setVisibility(View.GONE);
            } else {
                holder.descriptionArea.setVisibility(View.VISIBLE);
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(promotionApp.description);
            }
        }

        public final class PromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View root;
            ImageView promotionPic;
            View adFlag;
            ImageView appIcon;
            TextView displayName;
            TextView promotionText;
            Button button;
            TextView description;
            View descriptionArea;

            public PromotionViewHolder(View view) {
                super(view);
                root = view;

                promotionPic = (ImageView) view.findViewById(R.id.iv_promotion_pic);
                adFlag = view.findViewById(R.id.v_ad_flag);
                appIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
                displayName = (TextView) view.findViewById(R.id.tv_display_name);
                promotionText = (TextView) view.findViewById(R.id.tv_promotion_text);
                button = (Button) view.findViewById(R.id.btn_primary);
                description = (TextView) view.findViewById(R.id.tv_description);
                descriptionArea = view.findViewById(R.id.v_description_area);

                adFlag.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (view == button) {
                    // getAdapterPosition returns NO_POSITION, which is negative, when the holder
                    // has no current position, for example while its item is being removed; such
                    // clicks are dropped.
                    int pos = getAdapterPosition();
                    if (pos >= 0) {
                        final AppPromotionController.PromotionApp promotionApp = items.get(pos);
                        listener.onItemClick(promotionApp);
                    }
                }
            }
        }
    }
}
