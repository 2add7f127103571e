/*
 * Shows a photo group full screen as a swipeable pager and lets the user mark or unmark each photo
 * in the group's selection. The group arrives through a process-wide store filled by start(), and
 * the screen closes at once if nothing is found there. A single currentPhoto field, updated on
 * every page change, is what the select button, the detail layer, the best-photo star and the
 * debug text all read. Tapping a photo slides the title bar and selection bar off screen or back.
 * The info button lays a dismissable detail list over the whole window.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.res.R;
import com.alsato.boost.similarphoto.SimilarPhotoPrefs;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.github.chrisbanes.photoview.PhotoView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.view.ViewPagerFixed;
import com.welvelix.common.util.TransientStore;
import com.welvelix.common.util.UrlEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection changes go straight into the PhotoGroup object taken from the store, through its
 * selectPhoto and deselectPhoto methods, not into a copy held here.
 */
public class SimilarPhotoImageViewActivity extends BaseCleanLibActivity {

    private static final ThLogger log = ThLogger.forClass(SimilarPhotoImageViewActivity.class);
    private TextView descTextView;
    private ImageView selectImageView;
    /**
     * Non-null exactly while a detail layer is attached or fading out; onBackPressed and
     * hideDetailInfo use it as the "layer shown" test.
     */
    View detailLayer;
    /**
     * Must always be the photo at the pager's current position, since every action on this screen
     * applies to it.
     */
    PhotoItem currentPhoto;
    private int initPosition;
    PhotoGroup photoGroup;
    TitleBar titleBar;
    ViewGroup selectContainer;
    TextView debugText;
    /**
     * Star item, shown in the menu only while the current photo is the group's best one;
     * onPageSelected recomputes it and asks the title bar to redraw.
     */
    TitleBar.ButtonItem bestPhotoItem;

    /**
     * One fixed key is shared by every launch, and onCreate pops it.
     */
    private static final String KEY_PHOTO_GROUP = "similar_photo_image_view://photo_group";
    private static final String INTENT_EXTRA_INIT_POSITION = "init_position";

    /**
     * 把照片组存入TransientStore后启动
     */
    public static void start(Activity activity, PhotoGroup photoGroup, int initPosition) {
        Intent intent = new Intent(activity, SimilarPhotoImageViewActivity.class);
        TransientStore.getInstance().put(KEY_PHOTO_GROUP, photoGroup);
        intent.putExtra(INTENT_EXTRA_INIT_POSITION, initPosition);
        // Request code 27 is how the calling activity recognises this screen's result in
        // onActivityResult.
        activity.startActivityForResult(intent, 27);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Full-screen mode hides the status bar, and it is set before the layout is inflated.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_similar_photo_image_view);

        // start() is the only code here that puts the group under this key. It is popped, so it is
        // taken out of the store; a screen recreated after its process died finds none and closes.
        photoGroup = (PhotoGroup) TransientStore.getInstance().pop(KEY_PHOTO_GROUP);
        if (photoGroup == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // Falls back to 0, the first photo, when the extra is missing.
        initPosition = intent.getIntExtra(INTENT_EXTRA_INIT_POSITION, 0);

        // initPosition must lie in 0..size-1, or get() throws here before any view is set up.
        currentPhoto = photoGroup.photos.get(initPosition);

        List<TitleBar.ButtonItem> menuItems = new ArrayList<>(2);
        bestPhotoItem = new TitleBar.ButtonItem(
                new TitleBar.IconSpec(R.drawable.ic_vector_star),
                new TitleBar.TextSpec(R.string.title_button_best_photo),
                null);
        bestPhotoItem.tintIcon = false;
        // Compares references, so the star shows only when getBestPhoto() returns the same
        // instance that sits in photos, not merely an equal one.
        bestPhotoItem.visibleInMenu = photoGroup.getBestPhoto() == currentPhoto;
        menuItems.add(bestPhotoItem);
        menuItems.add(new TitleBar.ButtonItem(
                new TitleBar.IconSpec(R.drawable.ic_vector_info),
                new TitleBar.TextSpec(R.string.detail_info),
                new TitleBar.ItemActionListener() {
                    @Override
                    public final void onAction() {
                        // 显示当前照片的详细信息层
                        PhotoItem photo = currentPhoto;
                        Context context = SimilarPhotoImageViewActivity.this;
                        List<Pair<String, String>> infos = new ArrayList<>();
                        infos.add(new Pair<>(context.getString(R.string.detail_name), photo.file.getName()));
                        infos.add(new Pair<>(context.getString(R.string.detail_path), photo.file.getPath()));
                        infos.add(new Pair<>(context.getString(R.string.detail_file_size),
                                UrlEncoder.formatFileSize(photo.size)));
                        // Dimensions of 0 or less are taken as unknown, so that row is left out
                        // instead of showing something like "0 x 0".
                        if (photo.width > 0 && photo.height > 0) {
                            infos.add(new Pair<>(context.getString(R.string.detail_image_dimension),
                                    context.getString(R.string.image_size, photo.width, photo.height)));
                        }
                        // dateTime goes to DateUtils, which reads it as epoch milliseconds and
                        // formats date, year and time for the device locale.
                        String takenTime = DateUtils.formatDateTime(context, photo.dateTime,
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                        infos.add(new Pair<>(context.getString(R.string.detail_taken_time), takenTime));

                        ViewGroup contentView = findViewById(android.R.id.content);
                        // The same listener sits on the layer and on its list, so a touch anywhere
                        // dismisses it. Returning true consumes the touch, so it does not reach
                        // the pager below, and the list itself does not scroll.
                        View.OnTouchListener dismissListener = new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                hideDetailInfo();
                                return true;
                            }
                        };
                        // Inflated with no parent and then added to the window's content view, so
                        // it is drawn above the whole activity layout, title bar included.
                        ViewGroup layer = (ViewGroup) View.inflate(SimilarPhotoImageViewActivity.this,
                                R.layout.view_layer_photo_detail_info, null);
                        layer.setOnTouchListener(dismissListener);
                        ListView infoListView = layer.findViewById(R.id.lv_infos);
                        infoListView.setOnTouchListener(dismissListener);
                        infoListView.setAdapter(new DetailInfoAdapter(SimilarPhotoImageViewActivity.this, infos,
                                R.layout.list_item_photo_detail_info));
                        detailLayer = layer;
                        if (contentView != null) {
                            contentView.addView(detailLayer);
                        }
                    }
                }));
        titleBar = findViewById(R.id.title_bar);
        // The title is one-based, e.g. position 0 of 5 photos reads "1 / 5".
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, formatPageIndex(initPosition, photoGroup.photos.size()))
                .setButtonItems(menuItems)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setBarBackgroundColor(ContextCompat.getColor(this, R.color.bg_photo_image_view_bar))
                .apply();

        selectContainer = findViewById(R.id.rl_select_container);

        debugText = findViewById(R.id.tv_debug);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(photoGroup.photos);
        // Runs when a photo is tapped and toggles both bars together over 300 ms. While a run is
        // in progress, further taps are ignored.
        adapter.listener = new PhotoPagerAdapter.ToggleListener() {
            @Override
            public final void onSelectClick() {
                if (animating) {
                    return;
                }

                animating = true;
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(300);
                Interpolator interpolator = new AccelerateDecelerateInterpolator();
                animatorSet.setInterpolator(interpolator);
                if (titleBarVisible) {
                    // Hiding moves the title bar up by its own height and the select bar down by
                    // its own height, so both end up fully off screen.
                    ObjectAnimator titleBarAnimator = ObjectAnimator.ofFloat(titleBar, View.TRANSLATION_Y, 0, -titleBar.getHeight());
                    ObjectAnimator selectContainerAnimator = ObjectAnimator.ofFloat(selectContainer, View.TRANSLATION_Y, 0, selectContainer.getHeight());
                    animatorSet.playTogether(titleBarAnimator, selectContainerAnimator);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The flags flip only when the animation ends, so the next tap always
                            // starts from a settled state.
                            titleBarVisible = false;
                            animating = false;
                        }
                    });
                } else {
                    // With a single target value, each animator starts from the view's present
                    // translation, so both bars return to 0 from wherever they are.
                    ObjectAnimator titleBarAnimator = ObjectAnimator.ofFloat(titleBar, View.TRANSLATION_Y, 0);
                    ObjectAnimator selectContainerAnimator = ObjectAnimator.ofFloat(selectContainer, View.TRANSLATION_Y, 0);
                    animatorSet.playTogether(titleBarAnimator, selectContainerAnimator);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            titleBarVisible = true;
                            animating = false;
                        }
                    });
                }
                animatorSet.start();
            }
        };

        ViewPagerFixed viewPager = findViewById(R.id.vp_image);
        viewPager.setAdapter(adapter);
        // The initial page is set before the change listener is added, which is why onCreate fills
        // in the title, the star and the debug text itself instead of relying on onPageSelected.
        viewPager.setCurrentItem(initPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleBar.getConfigure().setTitle(TitleBar.TitleMode.View,
                        formatPageIndex(position, photoGroup.photos.size()))
                        .apply();
                // currentPhoto is updated before refreshSelectState and the best-photo check,
                // because both of them read it.
                currentPhoto = photoGroup.photos.get(position);
                if (SimilarPhotoPrefs.isDebugInfoShown(SimilarPhotoImageViewActivity.this)) {
                    debugText.setText(currentPhoto.describe() + "\n" +
                            "Path: " + currentPhoto.file.getAbsolutePath());
                }
                refreshSelectState();

                bestPhotoItem.visibleInMenu = photoGroup.getBestPhoto() == currentPhoto;
                titleBar.updateButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Mirrors the debug text that onPageSelected writes, so the first page shows it too.
        if (SimilarPhotoPrefs.isDebugInfoShown(this)) {
            PhotoItem photoItem = photoGroup.photos.get(initPosition);
            debugText.setText(photoItem.describe() + "\n" +
                    "Path: " + photoItem.file.getAbsolutePath());
        }

        selectImageView = findViewById(R.id.iv_select);
        descTextView = findViewById(R.id.tv_desc);

        selectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current membership decides the direction: a selected photo is deselected, an
                // unselected one is selected. The icon and the count are then redrawn.
                if (photoGroup.selectedPhotos.contains(currentPhoto)) {
                    photoGroup.deselectPhoto(currentPhoto);
                } else {
                    photoGroup.selectPhoto(currentPhoto);
                }
                refreshSelectState();
            }
        });

        refreshSelectState();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail layer and only leaves the screen when none is shown. A
        // press during the fade does nothing, because hideDetailInfo returns early.
        if (detailLayer != null) {
            hideDetailInfo();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Converts a zero-based index to text, e.g. (2, 5) gives "3 / 5".
     */
    static String formatPageIndex(int index, int count) {
        return (index + 1) + " / " + count;
    }

    /**
     * animating blocks overlapping bar animations; titleBarVisible records which way the next tap
     * should move the bars.
     */
    boolean animating = false;
    boolean titleBarVisible = true;

    final void refreshSelectState() {
        // 更新选择图片至删除的图标
        if (photoGroup.selectedPhotos.contains(currentPhoto)) {
            selectImageView.setImageResource(R.drawable.ic_menu_checked);
        } else {
            selectImageView.setImageResource(R.drawable.ic_similar_photo_unchecked);
        }

        // The count is the group's whole selection, not just the current photo, e.g. 3 when three
        // photos in the group are marked.
        descTextView.setText(getString(R.string.desc_selected_similar_photos_in_group,
                photoGroup.selectedPhotos.size()));
    }

    /**
     * Set for the length of the fade, so repeated touches on the layer do not start a second fade
     * or try to remove the layer twice.
     */
    private boolean hidingDetail = false;

    final void hideDetailInfo() {
        if (detailLayer == null || hidingDetail) {
            return;
        }

        hidingDetail = true;
        Animation detailLayerAniOut = AnimationUtils.loadAnimation(SimilarPhotoImageViewActivity.this,
                R.anim.fade_out);
        detailLayerAniOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) detailLayer.getParent()).removeView(detailLayer);
                detailLayer = null;
                hidingDetail = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        detailLayer.startAnimation(detailLayerAniOut);
    }

    /**
     * Builds one zoomable PhotoView per page on demand and drops it when the pager discards the
     * page. All pages share a single click listener that forwards taps to the activity's
     * ToggleListener, and it does nothing if no listener is set.
     */
    static final class PhotoPagerAdapter extends PagerAdapter {

        private List<PhotoItem> photos;
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhotoPagerAdapter.this.listener != null) {
                    PhotoPagerAdapter.this.listener.onSelectClick();
                }
            }
        };

        PhotoPagerAdapter(List<PhotoItem> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // PhotoView, from the PhotoView library, adds pinch and double-tap zoom; a single tap
            // still reaches the click listener.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnClickListener(clickListener);

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PhotoItem item = photos.get(position);
            // Glide loads the file off the main thread and puts it into the view once it is
            // decoded, so the page shows empty until then.
            Glide.with(container.getContext())
                    .load(item.file)
                    .into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            PhotoView photoView = (PhotoView) obj;
            // Clearing the request before removing the view cancels any pending load and frees the
            // image, so pages the pager has discarded keep no bitmaps.
            Glide.with(container.getContext())
                    .clear(photoView);
            container.removeView((View) obj);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The object returned by instantiateItem is the page view itself, so an identity test
            // is enough to match a page to its view.
            return view == obj;
        }

        ToggleListener listener;

        public interface ToggleListener {
            void onSelectClick();
        }

    }

    /**
     * Turns a list of label/value pairs into two-column rows for the detail layer.
     */
    public static final class DetailInfoAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        private List<Pair<String, String>> pairs;
        private int layoutId;

        DetailInfoAdapter(Context context, List<Pair<String, String>> pairs, int layoutId) {
            // Holds the application context rather than the activity, and the inflater is taken
            // from it.
            this.context = context.getApplicationContext();
            this.pairs = pairs;
            this.layoutId = layoutId;

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list is treated like an empty one, so the ListView shows no rows.
            if (pairs == null) {
                return 0;
            }

            return pairs.size();
        }

        @Override
        public Object getItem(int position) {
            if (pairs == null) {
                return null;
            }

            return pairs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; this adapter does not use ids to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InfoViewHolder holder;
            // A recycled row already carries its holder in the tag. A new row is inflated and its
            // two TextViews are found once and cached, which avoids a findViewById on each bind.
            if (convertView != null) {
                holder = (InfoViewHolder) convertView.getTag();
            } else {
                // Inflated without a parent, so the row's own root layout parameters are not
                // applied and the ListView uses its defaults.
                convertView = inflater.inflate(layoutId, null);
                holder = new InfoViewHolder();
                holder.keyView = convertView.findViewById(R.id.tv_key);
                holder.valueView = convertView.findViewById(R.id.tv_value);
                convertView.setTag(holder);
            }

            Pair<String, String> infoPair = pairs.get(position);
            holder.keyView.setText(infoPair.first);
            holder.valueView.setText(infoPair.second);

            return convertView;
        }

        /**
         * Caches the label and value views of one row so getView can rebind them directly.
         */
        private static final class InfoViewHolder {
            TextView keyView;
            TextView valueView;
        }

    }
}
