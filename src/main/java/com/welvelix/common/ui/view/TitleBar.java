/*
 * Implements a title bar that inflates one layout holding three sibling containers (view, edit and
 * search) and keeps one of them visible at a time. Configurator setters write settings such as
 * titles, button items, the back button, listeners, bar color and elevation straight into the
 * bar's fields. Nothing is redrawn until apply() calls refresh(), which repaints colors and the
 * current mode's title and then rebuilds the left and right buttons through updateButtons(). The
 * first right-side ButtonItems become icon buttons, and the rest go behind a "more" button that
 * opens a PopupWindow menu. setTitleMode cross-fades the containers, refreshes, shows or hides the
 * soft keyboard for search, and then notifies a ModeChangeListener.
 */
package com.welvelix.common.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.common.ui.DialogThemeUtils;
import com.welvelix.common.ui.R;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A title bar with view, edit and search modes.
 */
public class TitleBar extends FrameLayout {
    /**
     * The three modes of the bar; getModeView maps each one to its own container, and init and
     * setTitleMode keep only that container visible.
     */
    public enum TitleMode {
        View,
        Edit,
        Search
    }

    // Holder of state of modes
    final class SearchHolder {
        /**
         * These views are looked up once in init. exitButton always returns to View mode, and
         * clearButton empties searchInput before calling searchClearListener.
         */
        View container;
        View exitButton;
        EditText searchInput;
        View clearButton;
    }

    /**
     * View references and per-mode settings for the view and edit containers. initModeHolder fills
     * the view fields, while title, titleEndDrawable, rightButtonCount and reserveMoreSlot are
     * read later by refresh and updateButtons.
     */
    public final class ModeHolder {
        View container;
        ImageView leftHighlightDot;
        LinearLayout rightButtonContainer;
        ImageView leftButton;
        ProgressBar progressBar;
        View titleArea;
        TextView titleView;
        ImageView titleEndIcon;
        String title;
        Drawable titleEndDrawable;
        /**
         * Maximum number of right-side slots, counting the more button. updateButtons throws
         * IllegalArgumentException when it is zero or negative.
         */
        public int rightButtonCount = 2;
        /**
         * When true, computeVisibleCount gives up one slot even if every item would fit. With two
         * items and a count of 2, one icon is shown and the second item moves into the more menu.
         */
        boolean reserveMoreSlot;
        /**
         * Applied only once, in initModeHolder. Later changes go through setTitleTextEllipsize,
         * which touches only the view-mode title.
         */
        TextUtils.TruncateAt titleEllipsize = TextUtils.TruncateAt.END;
    }

    /**
     * Icon, click listener and dot flag for the view-mode left button. updateButtons reads it, and
     * refresh also picks the title padding and size based on whether it is null.
     */
    public static final class LeftButtonInfo {
        public LeftButtonInfo(IconSpec icon, OnClickListener clickListener) {
            this.icon = icon;
            this.clickListener = clickListener;
            showHighlightDot = false;
        }

        public IconSpec icon;
        OnClickListener clickListener;
        public boolean showHighlightDot = false;
    }


    /**
     * A drawable described either directly or by resource id. The public constructor sets only the
     * resource id.
     */
    public static final class IconSpec {
        private Drawable drawable;
        private int resId = 0;

        public IconSpec(int drawableRes) {
            resId = drawableRes;
        }

        /**
         * Checks the held drawable first, then loads resId through AppCompatResources, and returns
         * null when neither is set.
         */
        final Drawable resolve(Context context) {
            if (drawable != null) {
                return drawable;
            } else if (resId != 0) {
                return AppCompatResources.getDrawable(context, resId);
            } else {
                return null;
            }
        }
    }

    /**
     * Readers use text when it is non-null and otherwise call getString(resId), so resId must name
     * a real string whenever text is null.
     */
    public static final class TextSpec {
        private String text;
        private int resId;

        public TextSpec(int stringResId) {
            resId = stringResId;
        }
    }

    /**
     * updateButtons loads animationResId with AnimationUtils. A positive delayMillis posts the
     * start through a Handler; otherwise the animation starts at once.
     */
    public static final class AnimationSpec {
        int animationResId;
        long delayMillis;
    }

    /**
     * Int constants stored in ButtonItem.showMode; the public ButtonItem constructor always passes
     * ALWAYS.
     */
    public static final class ShowMode {
        public static final int ALWAYS = 1;
        public static final int IF_ROOM = 2;
        public static final int NEVER = 3;
    }

    /**
     * One right-side action. getButtonItems keeps only the items with visibleInMenu set, and list
     * order then decides which items become icons and which go into the more menu.
     */
    public static final class ButtonItem {
        /**
         * Delegates with ShowMode.ALWAYS, so a new item starts unhighlighted, tinted and without
         * animation.
         */
        public ButtonItem(IconSpec icon, TextSpec title, ItemActionListener actionListener) {
            this(icon, title, ShowMode.ALWAYS, actionListener);
        }

        private ButtonItem(IconSpec icon, TextSpec title, int showMode, ItemActionListener actionListener) {
            label = title;
            this.icon = icon;
            this.showMode = showMode;
            this.highlighted = false;
            tintIcon = true;
            this.action = actionListener;
            animation = null;
        }

        public IconSpec icon;

        public int showMode = ShowMode.ALWAYS;

        /**
         * False removes the item from both the bar and the overflow popup, because getButtonItems
         * filters it out before slots are counted.
         */
        public boolean visibleInMenu = true;

        /**
         * Shows the item's dot. If any item that lands in the overflow is highlighted,
         * setupMoreButton also shows a dot on the more button.
         */
        public boolean highlighted;

        /**
         * When true, the icon gets a color filter: the mode's button color on the bar, or
         * th_menu_front_color inside the popup.
         */
        public boolean tintIcon = true;

        public TextSpec label;

        ItemActionListener action;

        public AnimationSpec animation;
    }

    /**
     * Chooses the button color and the edit container background in refresh; barColorStyle starts
     * as EDIT.
     */
    public static final class ColorStyle {
        public static final int EDIT = 1;
        public static final int VIEW = 2;
    }

    public interface ItemActionListener {
        void onAction();
    }

    /**
     * Receives the whole search text on every change, including changes from setSearchText and the
     * empty text left by the clear button.
     */
    public interface SearchTextListener {
        void onTextChanged(String text);
    }

    /**
     * Called last in setTitleMode, only when the mode actually changed, after refresh and keyboard
     * handling.
     */
    public interface ModeChangeListener {
        void onModeChanged(TitleMode titleMode);
    }

    /**
     * Inner class, so every setter writes to the enclosing bar and returns this for chaining. None
     * of the changes are drawn until apply().
     */
    public final class Configurator {

        /**
         * Stores the list reference for every mode except Edit. getButtonItems rereads it on each
         * updateButtons, so edits to the same list appear at the next refresh.
         */
        public Configurator setButtonItems(List<ButtonItem> buttonInfos) {
            viewButtons = buttonInfos;
            return this;
        }

        /**
         * Installs the back-arrow icon with the given listener. Besides showing the left button in
         * view mode, a non-null LeftButtonInfo makes refresh pick the smaller title size.
         */
        public Configurator setBackButtonClickListener(OnClickListener clickListener) {
            LeftButtonInfo leftButtonInfo = new LeftButtonInfo(new IconSpec(R.drawable.th_ic_vector_arrow_back), clickListener);
            TitleBar.this.leftButtonInfo = leftButtonInfo;
            return this;
        }

        public Configurator setSearchClearListener(OnClickListener listener) {
            searchClearListener = listener;
            return this;
        }

        /**
         * Setting the flag makes refresh keep this color instead of the theme default.
         */
        public Configurator setBarBackgroundColor(int color) {
            hasCustomBarColor = true;
            barBackgroundColor = color;
            return this;
        }

        /**
         * Search mode has no title, so any other mode is silently ignored.
         */
        public Configurator setTitle(TitleMode titleMode, String title) {
            if (titleMode == TitleMode.View) {
                viewMode.title = title;
            } else if (titleMode == TitleMode.Edit) {
                editMode.title = title;
            }

            return this;
        }

        /**
         * The string is resolved right away, so later locale or resource changes are not picked
         * up.
         */
        public Configurator setTitle(TitleMode titleMode, int titleResId) {
            return setTitle(titleMode, getContext().getString(titleResId));
        }

        /**
         * Only sets the flag; no setter clears it.
         */
        public Configurator setReserveMoreSlot(TitleMode titleMode) {
            if (titleMode == TitleMode.View) {
                viewMode.reserveMoreSlot = true;
            } else if (titleMode == TitleMode.Edit) {
                editMode.reserveMoreSlot = true;
            }

            return this;
        }

        public Configurator setSearchTextListener(SearchTextListener searchTextListener) {
            TitleBar.this.searchTextListener = searchTextListener;
            return this;
        }

        public Configurator setModeChangeListener(ModeChangeListener listener) {
            modeChangeListener = listener;
            return this;
        }

        /**
         * Stored only; refresh applies it through ViewCompat.setElevation.
         */
        public Configurator setTitleElevation(float elevation) {
            TitleBar.this.elevation = elevation;
            return this;
        }

        /**
         * Runs refresh once for all the settings collected so far and hands the bar back.
         */
        public TitleBar apply() {
            refresh();
            return TitleBar.this;
        }
    }

    private ModeHolder viewMode;
    private ModeHolder editMode;
    private SearchHolder searchMode;

    /**
     * getButtonItems uses editButtons in Edit mode and viewButtons in every other mode.
     */
    private List<ButtonItem> viewButtons;
    private List<ButtonItem> editButtons;

    private View rootView;
    private View moreButton;

    private TitleMode titleMode = TitleMode.View;
    /**
     * Written by setTitleMode. The edit-mode close button returns to this mode, or to View when it
     * is null.
     */
    TitleMode previousMode = null;

    private boolean hasCustomBarColor = false;
    /**
     * A color int that refresh uses only while hasCustomBarColor is true.
     */
    private int barBackgroundColor;

    private Context context;
    /**
     * Recomputed in each refresh from barColorStyle. It tints the edit-mode left button, the edit
     * title and the edit-mode right buttons.
     */
    private int buttonColor;
    private int barColorStyle = ColorStyle.EDIT;

    private View.OnClickListener titleClickListener;

    private LeftButtonInfo leftButtonInfo;
    OnClickListener leftClickListener;
    OnClickListener searchClearListener;
    SearchTextListener searchTextListener;
    private ModeChangeListener modeChangeListener;

    private Configurator configurator;

    /**
     * The popup currently open from the more button; an item click dismisses it and clears the
     * field.
     */
    PopupWindow popupWindow;
    private float elevation;

    /**
     * Static access to the per-mode holders, so callers can read or change fields such as
     * rightButtonCount directly.
     */
    public static ModeHolder getViewMode(TitleBar titleBar) {
        return titleBar.viewMode;
    }

    public static ModeHolder getEditMode(TitleBar titleBar) {
        return titleBar.editMode;
    }

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout, sets the bar color and elevation, builds the three holders, wires the
     * search views and then shows the container for the current mode. The holders must exist
     * before any refresh, since refresh dereferences them without checks.
     */
    private void init(Context context) {
        this.context = context;
        configurator = new Configurator();

        // Inflating with this as the parent attaches the layout and returns this, so later
        // findViewById calls search the whole bar.
        rootView = LayoutInflater.from(context).inflate(R.layout.th_title_bar, this);

        // Same color choice as refresh; hasCustomBarColor still has its initial value during
        // construction.
        if (hasCustomBarColor) {
            setBackgroundColor(barBackgroundColor);
        } else {
            int bgColorRes = resolveDefaultBarColor(getContext());
            int bgColor = ContextCompat.getColor(getContext(), bgColorRes);
            setBackgroundColor(bgColor);
        }

        // Kept in a field so refresh() reapplies it; Configurator.setTitleElevation can replace it
        // before apply().
        elevation = getResources().getDimension(R.dimen.th_title_elevation);
        ViewCompat.setElevation(this, elevation);
        {
            viewMode = new ModeHolder();
            View modeView = rootView.findViewById(R.id.mode_view);
            initModeHolder(viewMode, modeView);
        }
        {
            editMode = new ModeHolder();
            View modeEdit = rootView.findViewById(R.id.mode_edit);
            initModeHolder(editMode, modeEdit);
        }
        {
            searchMode = new SearchHolder();
            View modeSearch = rootView.findViewById(R.id.mode_search);
            searchMode.container = modeSearch;
            searchMode.exitButton = modeSearch.findViewById(R.id.th_btn_exit);
            searchMode.searchInput = (EditText) modeSearch.findViewById(R.id.th_et_search);
            searchMode.clearButton = modeSearch.findViewById(R.id.th_btn_clear_search);

            // A final local copy lets the anonymous listeners below reach the holder.
            final SearchHolder holder = searchMode;

            searchMode.exitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting search always goes to View, not to previousMode.
                    setTitleMode(TitleMode.View);
                }
            });

            searchMode.clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the input fires the TextWatcher, so searchTextListener receives an
                    // empty string before searchClearListener runs.
                    holder.searchInput.setText(null);

                    if (searchClearListener != null) {
                        searchClearListener.onClick(v);
                    }
                }
            });

            searchMode.searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (searchTextListener != null) {
                        searchTextListener.onTextChanged(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Handles the IME search action or an Enter key: clears focus and hides the keyboard.
            // It returns true only when the InputMethodManager was available, otherwise false so
            // default handling continues.
            searchMode.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // event is null for plain IME actions, hence the null check; && binds tighter
                    // than ||, so the null check guards only the key-code test.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                        holder.searchInput.clearFocus();

                        if (searchTextListener != null) {
                            holder.searchInput.getText().toString();
                        }

                        InputMethodManager imm = (InputMethodManager) TitleBar.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        // titleMode still holds its initial View value here, so at construction the view container
        // is shown and the other two are hidden.
        if (titleMode == TitleMode.View) {
            viewMode.container.setVisibility(View.VISIBLE);
            editMode.container.setVisibility(View.GONE);
            searchMode.container.setVisibility(View.GONE);
        } else if (titleMode == TitleMode.Edit) {
            viewMode.container.setVisibility(View.GONE);
            editMode.container.setVisibility(View.VISIBLE);
            searchMode.container.setVisibility(View.GONE);
        } else {
            viewMode.container.setVisibility(View.GONE);
            editMode.container.setVisibility(View.GONE);
            searchMode.container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes a theme attribute and a fallback color resource to DialogThemeUtils and returns a
     * color resource id, which callers convert with ContextCompat.getColor.
     */
    private static int resolveDefaultBarColor(Context context) {
        return DialogThemeUtils.getColorResFromAttr(context, R.attr.colorThTitleBarBgPrimary, R.color.th_title_bar_bg);
    }

    /**
     * Binds the views by id within one container. progressBar and titleView are null-checked here;
     * the other views are used without checks by refresh and updateButtons.
     */
    private static void initModeHolder(ModeHolder modeHolder, View modeContainer) {
        modeHolder.container = modeContainer;
        modeHolder.leftButton = (ImageView) modeContainer.findViewById(R.id.th_btn_title_left_button);
        modeHolder.leftHighlightDot = (ImageView) modeContainer.findViewById(R.id.th_iv_left_button_highlight_dot);
        modeHolder.progressBar = (ProgressBar) modeContainer.findViewById(R.id.th_progress_bar);
        // On API 21 and above, the indeterminate spinner is tinted a fixed semi-transparent white
        // with SRC_IN.
        if (Build.VERSION.SDK_INT >= 21) {
            if (modeHolder.progressBar != null) {
                final Drawable indeterminate = modeHolder.progressBar.getIndeterminateDrawable();
                indeterminate.setColorFilter(
                        Color.parseColor("#AAffffff"),
                        PorterDuff.Mode.SRC_IN);
            }
        }
        modeHolder.titleArea = modeContainer.findViewById(R.id.th_v_title);
        modeHolder.titleView = (TextView) modeContainer.findViewById(R.id.th_tv_title);
        if (modeHolder.titleView != null) {
            modeHolder.titleView.setEllipsize(modeHolder.titleEllipsize);
        }
        modeHolder.titleEndIcon = (ImageView) modeContainer.findViewById(R.id.th_iv_title_end_icon);
        modeHolder.rightButtonContainer = (LinearLayout) modeContainer.findViewById(R.id.ll_right_button_container);
    }

    public Configurator getConfigure() {
        return configurator;
    }

    public TitleMode getTitleMode() {
        return titleMode;
    }

    /**
     * Overrides View.isInEditMode so that it reports the Edit title mode, and any caller of the
     * View method gets this answer.
     */
    @Override
    public boolean isInEditMode() {
        return titleMode == TitleMode.Edit;
    }

    /**
     * Changes only the view-mode title and takes effect immediately, without a refresh.
     */
    public void setTitleTextEllipsize(TextUtils.TruncateAt where) {
        viewMode.titleView.setEllipsize(where);
    }

    /**
     * Order matters here: bar color and elevation first, then the color style, then the edit
     * container colors (set in every mode), then the current mode's title, and finally
     * updateButtons rebuilds both button areas. apply and setTitleMode both call it.
     */
    public final void refresh() {
        if (hasCustomBarColor) {
            setBackgroundColor(barBackgroundColor);
        } else {
            int bgColorRes = resolveDefaultBarColor(getContext());
            int bgColor = ContextCompat.getColor(getContext(), bgColorRes);
            setBackgroundColor(bgColor);
        }

        ViewCompat.setElevation(this, elevation);

        int bgColorRes;
        // With the default EDIT style, both the button color and the edit background come from the
        // edit-mode color resources.
        if (barColorStyle == ColorStyle.EDIT) {
            buttonColor = ContextCompat.getColor(context, R.color.th_title_bar_edit_mode_button);
            bgColorRes = R.color.th_title_bar_edit_mode_bg;
        } else {
            buttonColor = ContextCompat.getColor(context, R.color.th_title_bar_view_mode_button);
            if (hasCustomBarColor) {
                bgColorRes = barBackgroundColor;
            } else {
                bgColorRes = R.color.transparent;
            }
        }

        editMode.container.setBackgroundColor(context.getResources().getColor(bgColorRes));
        editMode.leftButton.setColorFilter(buttonColor);
        editMode.titleView.setTextColor(buttonColor);

        // Search mode gets no title work; only the button rebuild below applies.
        if (titleMode == TitleMode.View) {
            viewMode.titleView.setText(viewMode.title);
            // Padding and text size are set only while the title is turning visible from GONE, so
            // later refreshes just update the text and keep the size chosen at that moment.
            if (viewMode.titleView.getVisibility() == GONE) {
                viewMode.titleView.setVisibility(VISIBLE);
                // Without a left button, the title gets 15dp of start padding (right padding in
                // RTL) and the normal size. With a back button, it uses the dimension for sitting
                // beside one.
                if (leftButtonInfo == null) {
                    if (AndroidUtils.isRtl(getContext())) {
                        viewMode.titleView.setPadding(0, 0, DensityUtils.dpToPx(getContext(), 15.0F), 0);
                    } else {
                        viewMode.titleView.setPadding(DensityUtils.dpToPx(getContext(), 15.0F), 0, 0, 0);
                    }
                    viewMode.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size));
                } else {
                    viewMode.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size_with_back_button));
                }
            }

            // The end icon is shown only when a drawable has been set, and is cleared otherwise so
            // no stale image remains.
            if (viewMode.titleEndDrawable == null) {
                viewMode.titleEndIcon.setImageDrawable(null);
                viewMode.titleEndIcon.setVisibility(GONE);
            } else {
                viewMode.titleEndIcon.setImageDrawable(viewMode.titleEndDrawable);
                viewMode.titleEndIcon.setVisibility(VISIBLE);
            }
            // A click listener turns the whole title area into a button with the selector
            // background; without one, the area is made inert.
            if (titleClickListener == null) {
                viewMode.titleArea.setBackground(null);
                viewMode.titleArea.setClickable(false);
                viewMode.titleArea.setOnClickListener(null);
            } else {
                viewMode.titleArea.setBackgroundResource(R.drawable.th_title_button_bg_selector);
                viewMode.titleArea.setClickable(true);
                viewMode.titleArea.setOnClickListener(titleClickListener);
            }
        } else if (titleMode == TitleMode.Edit) {
            editMode.titleView.setText(editMode.title);
            if (editMode.titleView.getVisibility() == GONE) {
                editMode.titleView.setVisibility(VISIBLE);
                editMode.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size_with_back_button));
            }
        }

        updateButtons();
    }

    /**
     * Affects view mode only and takes effect at the next updateButtons.
     */
    public void setRightButtonCount(int maxCount) {
        viewMode.rightButtonCount = maxCount;
    }

    public LeftButtonInfo getLeftButtonInfo() {
        return leftButtonInfo;
    }

    /**
     * Applies the color immediately and also records it, so later refresh calls keep it instead of
     * the theme default.
     */
    public void setTitleBarBackgroundColor(int color) {
        hasCustomBarColor = true;
        barBackgroundColor = color;
        setBackgroundColor(color);
    }

    /**
     * Returns a new list on every call with the hidden items removed; a null source gives an empty
     * list, never null.
     */
    private List<ButtonItem> getButtonItems() {
        List<ButtonItem> buttonItems;

        if (titleMode == TitleMode.Edit) {
            buttonItems = editButtons;
        } else {
            buttonItems = viewButtons;
        }
        List<ButtonItem> itemsToBeShown = new ArrayList<>();
        if (buttonItems != null) {
            for (ButtonItem item : buttonItems) {
                if (item.visibleInMenu) {
                    itemsToBeShown.add(item);
                }
            }
        }

        return itemsToBeShown;
    }
    /**
     * Caps the count at rightButtonCount and frees one slot for the more button when items
     * overflow or the slot is reserved. For example, with a count of 2 and 5 items, one icon plus
     * the more button is shown; with 2 items, both fit and no more button is shown; with 1 item
     * and reserveMoreSlot set, zero icons are shown and the only item goes into the menu.
     */
    private static int computeVisibleCount(ModeHolder modeHolder, int totalCount) {
        int visibleCount = totalCount <= modeHolder.rightButtonCount ? totalCount : modeHolder.rightButtonCount;
        if (modeHolder.reserveMoreSlot || visibleCount < totalCount) {
            visibleCount--;
        }
        return visibleCount;
    }
    /**
     * Items from alwaysVisibleButtonCount to the end go into the popup. The guard rejects a count
     * larger than the list, which would leave a negative range.
     */
    private void setupMoreButton(View buttonContainer, final List<ButtonItem> buttons, final int alwaysVisibleButtonCount) {
        if (alwaysVisibleButtonCount > buttons.size()) {
            throw new IllegalArgumentException("alwaysVisibleButtonCount should not be great than titleButtonInfo count");
        }

        ImageView moreButton = (ImageView) buttonContainer.findViewById(R.id.ib_right_button);
        ImageView highlightDot = (ImageView) buttonContainer.findViewById(R.id.iv_highlight_dot);

        moreButton.setImageResource(R.drawable.th_ic_vector_more);


        final int startIndex = alwaysVisibleButtonCount;
        // The menu is rebuilt from the captured list on every click, so it reflects the items as
        // they were when updateButtons ran.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the remaining buttons in a popup menu
                LinearLayout menuView = (LinearLayout) View.inflate(getContext(), R.layout.th_popup_actionbar, null);
                menuView.removeAllViewsInLayout();

                int end = buttons.size();
                for (int i = startIndex; i < end; i++) {
                    final ButtonItem buttonItem = buttons.get(i);
                    LinearLayout itemView = (LinearLayout) View.inflate(getContext(), R.layout.th_popup_action_menu_item, null);

                    ImageView icon = (ImageView) itemView.findViewById(R.id.iv_menu_item_icon);
                    icon.setImageDrawable(buttonItem.icon.resolve(getContext()));
                    if (buttonItem.tintIcon) {
                        icon.setColorFilter(getResources().getColor(R.color.th_menu_front_color));
                    }
                    TextView textView = (TextView) itemView.findViewById(R.id.tv_menu_item_name);
                    // Uses the literal text when present, otherwise loads the string resource.
                    textView.setText(buttonItem.label.text != null ? buttonItem.label.text : getContext().getString(buttonItem.label.resId));

                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup closes before the action runs, so an action that rebuilds
                            // the bar does not leave the old popup open.
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }

                            if (buttonItem.action != null) {
                                buttonItem.action.onAction();
                            }
                        }
                    });

                    if (buttonItem.highlighted) {
                        View dot = itemView.findViewById(R.id.iv_highlight_dot);
                        dot.setVisibility(VISIBLE);
                    }

                    menuView.addView(itemView);
                }

                // A zero spec is UNSPECIFIED with size 0, so the measured width is the menu's
                // natural content width, which then sizes the popup.
                menuView.measure(0, 0);
                int popupWindowWidth = menuView.getMeasuredWidth();

                // Set up PopupWindow.
                popupWindow = new PopupWindow(menuView, popupWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background is set because on older Android versions a PopupWindow dismisses on
                // outside touch only when it has one.
                Drawable background = new BitmapDrawable();
                popupWindow.setBackgroundDrawable(background);
                // Animate the popup
                if (end - startIndex <= 1) {
                    popupWindow.setAnimationStyle(R.style.th_title_bar_menu_popup_animation_single);
                } else {
                    popupWindow.setAnimationStyle(R.style.th_title_bar_menu_popup_animation);
                }
                int x = 0;
                // showAsDropDown places the popup below the anchor plus yoff; a negative anchor
                // height lifts it so its top lines up with the more button's top.
                int y = -v.getHeight();
                // The gravity overload exists from API 19 and aligns the popup's end edge with the
                // button; older versions fall back to the default start alignment.
                if (Build.VERSION.SDK_INT >= 19) {
                    // Align the menu to the end of the anchor.
                    popupWindow.showAsDropDown(v, x, y, Gravity.END | Gravity.BOTTOM);
                } else {
                    popupWindow.showAsDropDown(v, x, y);
                }
                // These flags are set after showing, so update() is needed for them to take effect
                // on the open popup.
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();

                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });

        this.moreButton = moreButton;

        // A long press shows the "more" label as a toast, just like the icon buttons do.
        setupLongPress(moreButton, getContext().getString(R.string.more));

        // The more button shows a dot only when at least one overflowed item is highlighted.
        boolean hasHighlight = false;
        for (int i = alwaysVisibleButtonCount; i < buttons.size(); i++) {
            if (buttons.get(i).highlighted) {
                hasHighlight = true;
                break;
            }
        }
        highlightDot.setVisibility(hasHighlight ? VISIBLE : GONE);
    }

    /**
     * Resolves and sets the icon, starting it if it is an AnimationDrawable, then applies the
     * tint, the long-press label, the click action and the dot. A null icon leaves the layout's
     * default image in place.
     */
    private void setupButtonView(View buttonContainer, ButtonItem buttonInfo, int index, int buttonColor) {
        ImageView actionButton = (ImageView) buttonContainer.findViewById(R.id.ib_right_button);
        ImageView highlightDot = (ImageView) buttonContainer.findViewById(R.id.iv_highlight_dot);

        Drawable drawable = buttonInfo.icon.resolve(getContext());
        if (drawable != null) {
            actionButton.setImageDrawable(drawable);
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }

        if (buttonInfo.tintIcon) {
            actionButton.setColorFilter(buttonColor);
        }
        // The label is resolved eagerly, so a TextSpec with null text and a resource id of 0 fails
        // here with a resource lookup exception.
        String label = buttonInfo.label.text != null ? buttonInfo.label.text : getContext().getString(buttonInfo.label.resId);
        setupLongPress(actionButton, label);

        final ItemActionListener listener = buttonInfo.action;

        // With no action the button gets no click listener, but the long-press label still works.
        if (listener != null) {
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction();
                }
            });
        }

        highlightDot.setVisibility(buttonInfo.highlighted ? VISIBLE : GONE);
    }
    /**
     * The toast is placed just below the button and shifted left by a dimension offset. For
     * example, a button at x 300, y 50 with height 48 and offsets of 20 and 4 gives a toast at
     * 280, 102; a negative x is clamped to 0.
     */
    private void setupLongPress(View button, final CharSequence label) {
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int buttonLeft = location[0];
                int buttonTop = location[1];

                int offsetX = getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_x);
                int toastX = buttonLeft - offsetX;
                if (toastX < 0) {
                    toastX = 0;
                }
                int offsetY = getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_y);
                int toastY = buttonTop + v.getHeight() + offsetY;

                Toast toast = Toast.makeText(getContext(), label, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.LEFT | Gravity.TOP, toastX, toastY);
                toast.show();
                AndroidUtils.vibrate(getContext());
                // Returning true consumes the long press, so a normal click does not follow it.
                return true;
            }
        });
    }

    /**
     * Does nothing when the mode is unchanged, so listeners and animations fire only on real
     * transitions. The mode fields are updated before refresh so that refresh draws the new mode.
     */
    public final void setTitleMode(TitleMode targetMode) {
        if (titleMode == targetMode) {
            return;
        }

        final TitleMode oldMode = titleMode;
        titleMode = targetMode;
        previousMode = oldMode;

        refresh();
        {
            final View oldView = getModeView(oldMode);
            final View newView = getModeView(titleMode);

            // Cross-fades over 200 ms: the new container starts at alpha 0 and fades in, and the
            // old one fades out and becomes GONE when its animation ends. Clearing the listener on
            // the new view stops an earlier fade-out from hiding it.
            if (oldView != null && newView != null) {
                newView.setAlpha(0f);
                newView.setVisibility(VISIBLE);
                newView.animate().alpha(1f).setDuration(200L).setListener(null);
                oldView.animate().alpha(0f).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        oldView.setVisibility(View.GONE);
                    }
                });
            }
        }

        // Entering search focuses the input and asks for the keyboard; any other mode clears that
        // focus and hides the keyboard.
        if (titleMode == TitleMode.Search) {
            searchMode.searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchMode.searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            searchMode.searchInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }

        if (modeChangeListener != null) {
            modeChangeListener.onModeChanged(titleMode);
        }
    }

    public void setSearchText(String searchText) {
        searchMode.searchInput.setText(searchText);
    }

    private View getModeView(TitleMode mode) {
        switch (mode) {
            case View:
                return viewMode.container;
            case Edit:
                return editMode.container;
            case Search:
                return searchMode.container;
        }

        return null;
    }

    private int getNavigationBarLandscapeWidth() {
        Resources resources = getResources();
        int id = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        } else {
            return 0;
        }
    }

    /**
     * The left button is set up first and the right buttons after it, for the current mode only;
     * Search mode changes neither.
     */
    public final void updateButtons() {

        if (titleMode == TitleMode.View) {
            // The left button is tinted with the fixed view-mode color and the dot follows
            // showHighlightDot; without a LeftButtonInfo the button is hidden.
            if (leftButtonInfo != null) {
                viewMode.leftButton.setImageDrawable(leftButtonInfo.icon.resolve(getContext()));
                viewMode.leftButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.th_title_bar_view_mode_button));
                viewMode.leftButton.setOnClickListener(leftButtonInfo.clickListener);
                viewMode.leftButton.setVisibility(VISIBLE);
                viewMode.leftHighlightDot.setVisibility(leftButtonInfo.showHighlightDot ? VISIBLE : GONE);
            } else {
                viewMode.leftButton.setVisibility(GONE);
            }
        } else if (titleMode == TitleMode.Edit) {
            // The close button returns to whichever mode was active before Edit. For example,
            // going Search to Edit and then pressing close goes back to Search, and only
            // afterwards runs leftClickListener.
            editMode.leftButton.setImageResource(R.drawable.th_ic_vector_title_close);
            editMode.leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (previousMode != null) {
                        setTitleMode(previousMode);
                    } else {
                        setTitleMode(TitleMode.View);
                    }

                    if (leftClickListener != null) {
                        leftClickListener.onClick(v);
                    }
                }
            });
            if (editMode.leftButton.getVisibility() == GONE) {
                editMode.leftButton.setVisibility(VISIBLE);
            }
        }
        if (titleMode == TitleMode.View) {

            // A non-positive slot count is rejected before any views are touched.
            if (viewMode.rightButtonCount <= 0) {
                throw new IllegalArgumentException("");
            }

            // The old buttons are removed first, so repeated refresh calls rebuild the row instead
            // of adding duplicates.
            viewMode.rightButtonContainer.removeAllViews();

            List<ButtonItem> itemsToBeShown = getButtonItems();
            if (itemsToBeShown != null && itemsToBeShown.size() > 0) {
                int alwaysVisibleButtonCount = computeVisibleCount(viewMode, itemsToBeShown.size());

                for (int i = 0; i < alwaysVisibleButtonCount; i++) {
                    final View buttonContainer = View.inflate(getContext(), R.layout.th_title_button, null);
                    final ButtonItem buttonItem = itemsToBeShown.get(i);
                    // View mode always tints with the fixed view-mode button color, not
                    // buttonColor.
                    setupButtonView(buttonContainer, buttonItem, i, ContextCompat.getColor(getContext(), R.color.th_title_bar_view_mode_button));

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    viewMode.rightButtonContainer.addView(buttonContainer, layoutParams);

                    // Entry animations are applied only in view mode; with a delay, the start is
                    // posted to a Handler on the calling thread's looper.
                    if (buttonItem.animation != null) {
                        AnimationSpec anim = buttonItem.animation;
                        if (anim != null) {
                            final Animation animation = AnimationUtils.loadAnimation(context, anim.animationResId);
                            if (anim.delayMillis > 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        buttonContainer.startAnimation(animation);
                                    }
                                }, anim.delayMillis);
                            } else {
                                buttonContainer.startAnimation(animation);
                            }
                        }
                    }
                }

                // The more button is added after the icons, so it always sits at the end of the
                // row.
                if (itemsToBeShown.size() > alwaysVisibleButtonCount) {
                    View buttonContainer = View.inflate(getContext(), R.layout.th_title_button, null);
                    setupMoreButton(buttonContainer, itemsToBeShown, alwaysVisibleButtonCount);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    viewMode.rightButtonContainer.addView(buttonContainer, layoutParams);
                }
            }
        } else if (titleMode == TitleMode.Edit) {

            if (editMode.rightButtonCount <= 0) {
                throw new IllegalArgumentException("");
            }

            editMode.rightButtonContainer.removeAllViews();

            List<ButtonItem> itemsToBeShown = getButtonItems();
            // Edit mode returns early when there is nothing to show, leaving the container empty.
            if (itemsToBeShown == null || itemsToBeShown.size() <= 0) {
                return;
            }

            int alwaysVisibleButtonCount = computeVisibleCount(editMode, itemsToBeShown.size());
            for (int i = 0; i < alwaysVisibleButtonCount; i++) {
                View buttonContainer = View.inflate(getContext(), R.layout.th_title_button, null);
                ButtonItem buttonItem = itemsToBeShown.get(i);
                // Edit-mode icons use buttonColor as computed by the last refresh.
                setupButtonView(buttonContainer, buttonItem, i, buttonColor);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                editMode.rightButtonContainer.addView(buttonContainer, layoutParams);
            }

            // Any items beyond the visible count go behind a more button at the end of the row, as
            // in view mode.
            if (itemsToBeShown.size() > alwaysVisibleButtonCount) {
                View buttonContainer = View.inflate(getContext(), R.layout.th_title_button, null);
                setupMoreButton(buttonContainer, itemsToBeShown, alwaysVisibleButtonCount);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                editMode.rightButtonContainer.addView(buttonContainer, layoutParams);
            }
        }
    }
}
