/*
 * Builds and shows themed alert dialogs hosted in a DialogFragment. onCreate resolves a no-frame
 * dialog theme from the host activity's theme, falling back to a bundled style, before any dialog
 * is created. showDialog and closeDialog check whether the host is a DialogActivity and, if so, go
 * through its methods; otherwise they use the fragment manager or dismiss directly. The nested
 * Builder collects title, message, button, list and custom-view settings in fields and turns them
 * into an AlertDialog in create, inflating one shared layout and choosing between its alternative
 * title and message views. ChoiceListAdapter renders list rows and writes selection state back
 * into the caller's ListItem objects.
 */
package com.welvelix.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvelix.common.activity.DialogActivity;
import com.welvelix.common.ui.DialogThemeUtils;
import com.welvelix.common.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A DialogFragment that:
 * 1. Routes showDialog/closeDialog through DialogActivity when the host is one
 * 2. Offers a Builder for its alert dialog layout
 */
public class ThemedDialogFragment<HOST_ACTIVITY extends FragmentActivity> extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Without an attached activity there is no theme to read, so the fragment keeps the
        // default DialogFragment style.
        if (activity == null) {
            return;
        }

        TypedValue dialogThemeVAlue = new TypedValue();
        // With resolveRefs true, resourceId is the style the attribute points to, or 0 when the
        // theme does not define the attribute, which triggers the fallback below.
        activity.getTheme().resolveAttribute(R.attr.thNoFrameDialogTheme, dialogThemeVAlue, true);
        int dialogTheme = dialogThemeVAlue.resourceId;
        if (dialogTheme == 0) {
            dialogTheme = R.style.ThDialogFragment;
        }
        // setStyle must run before the dialog is created, which is why it happens in onCreate;
        // STYLE_NO_FRAME leaves the dialog's look to the chosen theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, dialogTheme);
    }

    public final Dialog buildDialog() {
        // Posts a dismiss of this fragment and hands back an empty dialog
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });

        // No Builder setter is called here, so create yields no buttons, no message and, since
        // title and titleImage are null, a title showing R.string.attention.
        return new Builder(getActivity()).create();
    }

    /**
     * A null host does nothing; a DialogActivity host goes through DialogActivity.dismissSafely
     * instead of calling dismiss on the fragment directly.
     */
    public final void closeDialog(FragmentActivity hostActivity) {
        if (hostActivity == null) {
            return;
        }

        if (hostActivity instanceof DialogActivity) {
            DialogActivity.dismissSafely(this);
        } else {
            dismiss();
        }
    }

    /**
     * Finishes whatever activity this fragment is attached to, whether or not it is a
     * DialogActivity; does nothing once detached.
     */
    protected final void finishHostActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * A null host is ignored; a DialogActivity receives the fragment through its own showDialog,
     * and any other host gets a plain show on its support fragment manager with the same tag.
     */
    public final void showDialog(FragmentActivity hostActivity, String tag) {
        if (hostActivity == null) {
            return;
        }

        if (hostActivity instanceof DialogActivity) {
            ((DialogActivity)hostActivity).showDialog(this, tag);
        } else {
            show(hostActivity.getSupportFragmentManager(), tag);
        }
    }

    /**
     * Setters return this for chaining, and the public fields may also be assigned directly;
     * nothing is built until create, and each create call inflates a new layout and AlertDialog
     * from the current field values.
     */
    public static final class Builder {

        /**
         * Setters taking resource ids resolve them through this context immediately, so it must be
         * non-null before they are called.
         */
        public Context context;

        /**
         * Only a positive value wraps the context in a ContextThemeWrapper in create; zero keeps
         * the context's own theme.
         */
        private int themeResId;

        /**
         * customViewResId is inflated into the title area, while customView below replaces the
         * content area; the two are independent.
         */
        private int customViewResId;
        public View customView;
        private CustomViewCallback customViewCallback;

        DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        /**
         * Used only when messageResId, message and customView are all unset; itemClickListener
         * receives the dialog and the tapped position.
         */
        public List<ListItem> singleChoiceItems;
        public DialogInterface.OnClickListener itemClickListener;

        DialogInterface.OnClickListener itemsListener;
        /**
         * Plain rows show neither radio nor checkbox; itemStyle only affects whether rows without
         * an icon keep the icon view visible.
         */
        private List<ListItem> plainItems;
        private ListIndicatorStyle itemStyle;

        private List<ListItem> multiChoiceItems;

        public CharSequence title = null;
        public Drawable titleIcon;
        public Drawable titleImage;
        /**
         * Applied to the title area only when a custom title view or title image is shown.
         */
        public int titleBackground;
        /**
         * In create, BIG and NORMAL each map to a height dimension for the title area; any other
         * value leaves the layout's own height.
         */
        public int titleStyle = TitleStyle.NORMAL;
        /**
         * When true the title text is hidden even if title is set; the icon is still handled
         * separately.
         */
        private boolean hideTitle = false;
        public boolean singleLineTitle;


        /**
         * Shown below the content when non-null and the layout contains tv_comment.
         */
        public CharSequence comment = null;

        /**
         * Content precedence in create is messageResId, then message, then customView, then
         * single-choice, plain and multi-choice lists; only the first one set is shown.
         */
        public int messageResId = 0;
        public CharSequence message = null;

        public CharSequence positiveText = null;
        private CharSequence neutralText = null;
        public CharSequence negativeText = null;

        /**
         * -1 means unset: only positive durations are applied, and only when titleImage is an
         * AnimationDrawable.
         */
        private int fadeInDuration = -1;
        private int fadeOutDuration = -1;


        public DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener neutralListener;

        public DialogInterface.OnClickListener negativeListener;

        // 0 lays out the title area; any other value hides it
        public int titleAreaMode = 0;

        public Builder(Context context) {
            this.context = context;

            this.titleBackground = DialogThemeUtils.getTitleBackgroundResId(this.context);
        }

        /**
         * When non-null it must hold at least four values in left, top, right, bottom order;
         * applied to the title area only alongside an image or custom title view.
         */
        private int[] padding;

        public final Builder setTitle(int resId) {
            title = context.getString(resId);
            return this;
        }

        /**
         * The layout is inflated into the title area, not the message area, and the callback runs
         * during create.
         */
        public final Builder setCustomView(int resId, CustomViewCallback callback) {
            this.customViewResId = resId;
            this.customViewCallback = callback;
            return this;
        }

        /**
         * A null listener still adds the button; AlertDialog dismisses on any button tap, with or
         * without a listener.
         */
        public final Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        public final Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each text becomes a ListItem with key 0 and checked false; itemsListener is cleared, so
         * create's click handler neither notifies nor dismisses for these rows. An empty array
         * gives an empty list that is still shown.
         */
        public final Builder setItems(CharSequence[] items) {
            List<ListItem> listItems = new ArrayList<ListItem>();
            for (CharSequence item : items) {
                ListItem listItem = new ListItem();
                listItem.title = item;
                listItems.add(listItem);
            }
            plainItems = listItems;
            itemsListener = null;
            return this;
        }

        /**
         * Keeps the caller's list object itself, so checked flags and edits are shared; itemStyle
         * is cleared, so rows without icons hide the icon view.
         */
        public final Builder setItemsList(List<ListItem> items, DialogInterface.OnClickListener listener) {
            plainItems = items;
            itemsListener = listener;

            itemStyle = null;

            return this;
        }

        /**
         * Holds the adapter from the most recent create call that built a list; null before any
         * such call.
         */
        ChoiceListAdapter adapter;

        public final AlertDialog create() {
            AlertDialog.Builder builder;
            // Only a positive theme id takes this branch; 0 or a negative value keeps the
            // context's own theme.
            if (themeResId > 0) {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(context, themeResId));
            } else {
                builder = new AlertDialog.Builder(context);
            }

            // Each button is added only when its text is non-null; an empty string still adds one.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }

            if (neutralText != null) {
                builder.setNeutralButton(neutralText, neutralListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }

            boolean layoutTitle = titleAreaMode == 0;

            // The dialog is created before the layout so the list click handlers below can capture
            // it and pass it to the listeners.
            final AlertDialog alertDialog = builder.create();

            // Inflated with no parent; setView at the end attaches it to the dialog.
            View dialogLayout = View.inflate(context, R.layout.th_alert_dialog, null);
            FrameLayout titleArea = (FrameLayout) dialogLayout.findViewById(R.id.v_title_area);
            // Becomes true when a custom title view or title image fills the title area; it then
            // switches title, icon and message to the alternate _2 views.
            boolean showTitleAreaImageLayout = false;
            if (layoutTitle) {
                if (customViewResId > 0) {
                    // With a root and no attach flag, inflate attaches to titleArea and returns
                    // titleArea itself, so the callback receives the title area rather than the
                    // inflated child.
                    View customView = LayoutInflater.from(context).inflate(customViewResId, titleArea);
                    if (customViewCallback != null) {
                        customViewCallback.onViewInflated(customView);
                    }
                    showTitleAreaImageLayout = true;
                }

                if (titleImage != null) {
                    ImageView imageTitle = (ImageView) dialogLayout.findViewById(R.id.iv_image_title);
                    imageTitle.setVisibility(View.VISIBLE);
                    imageTitle.setImageDrawable(titleImage);

                    // Fade durations must be set before start for the first frame changes to use
                    // them.
                    if (titleImage instanceof AnimationDrawable) {
                        AnimationDrawable animDrawable = (AnimationDrawable) titleImage;
                        if (fadeInDuration > 0) {
                            animDrawable.setEnterFadeDuration(fadeInDuration);
                        }
                        if (fadeOutDuration > 0) {
                            animDrawable.setExitFadeDuration(fadeOutDuration);
                        }
                        animDrawable.start();
                    }
                    showTitleAreaImageLayout = true;
                }

                // Height, background and padding are only touched when the title area holds an
                // image or custom view; otherwise the plain title row keeps its layout values.
                if (showTitleAreaImageLayout) {
                    if (titleStyle == TitleStyle.BIG) {
                        ViewGroup.LayoutParams params = titleArea.getLayoutParams();
                        params.height = context.getResources().getDimensionPixelSize(R.dimen.th_image_title_area_big_height);
                        titleArea.setLayoutParams(params);
                    } else if (titleStyle == TitleStyle.NORMAL) {
                        ViewGroup.LayoutParams params = titleArea.getLayoutParams();
                        params.height = context.getResources().getDimensionPixelSize(R.dimen.th_image_title_area_normal_height);
                        titleArea.setLayoutParams(params);
                    }

                    titleArea.setBackgroundResource(titleBackground);
                    if (padding != null) {
                        titleArea.setPadding(padding[0], padding[1], padding[2], padding[3]);
                    }
                }

                ImageView iconTitle;
                TextView titleTextView;
                // The layout has two title-and-icon groups; the unused one is hidden so only one
                // title row ever appears.
                if (showTitleAreaImageLayout) {
                    iconTitle = (ImageView) dialogLayout.findViewById(R.id.iv_title_icon_2);
                    titleTextView = (TextView) dialogLayout.findViewById(R.id.tv_title_2);
                    dialogLayout.findViewById(R.id.v_title_and_icon_1).setVisibility(View.GONE);
                } else {
                    iconTitle = (ImageView) dialogLayout.findViewById(R.id.iv_title_icon);
                    titleTextView = (TextView) dialogLayout.findViewById(R.id.tv_title);
                    dialogLayout.findViewById(R.id.v_title_and_icon_2).setVisibility(View.GONE);
                }

                // Example: title null and titleImage null shows the attention string; title null
                // with an image hides the text so the image stands alone.
                if (!hideTitle) {
                    if (title != null) {
                        titleTextView.setText(title);
                        titleTextView.setVisibility(View.VISIBLE);
                    } else if (titleImage == null) {
                        titleTextView.setText(R.string.attention);
                        titleTextView.setVisibility(View.VISIBLE);
                    } else {
                        titleTextView.setVisibility(View.GONE);
                    }
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
                if (titleIcon != null) {
                    iconTitle.setImageDrawable(titleIcon);
                    iconTitle.setVisibility(View.VISIBLE);
                } else {
                    iconTitle.setVisibility(View.GONE);
                }

                // Ellipsizes in the middle, keeping both the start and end of a long title.
                if (singleLineTitle) {
                    titleTextView.setSingleLine(true);
                    titleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            } else {
                // A nonzero titleAreaMode also leaves showTitleAreaImageLayout false, so the plain
                // message view is used below.
                titleArea.setVisibility(View.GONE);
            }

            TextView tvMessage;
            // Same pairing as the title views: with an image or custom title the second message
            // view is used and the first hidden, otherwise the reverse.
            if (showTitleAreaImageLayout) {
                tvMessage = (TextView) dialogLayout.findViewById(R.id.tv_message_2);
                dialogLayout.findViewById(R.id.tv_message).setVisibility(View.GONE);
            } else {
                tvMessage = (TextView) dialogLayout.findViewById(R.id.tv_message);
                dialogLayout.findViewById(R.id.tv_message_2).setVisibility(View.GONE);
            }

            // Made visible here, then hidden again by every branch below that does not show a
            // message.
            tvMessage.setVisibility(View.VISIBLE);

            ListView lvList = null;
            if (messageResId > 0) {
                tvMessage.setText(messageResId);
            } else if (message != null) {
                tvMessage.setText(message);
            } else if (customView != null) {
                // Every child of ll_content is removed before customView is added, so it becomes
                // the only content.
                tvMessage.setVisibility(View.GONE);
                LinearLayout llContent = (LinearLayout) dialogLayout.findViewById(R.id.ll_content);
                llContent.removeAllViews();
                llContent.addView(customView);
            } else if (singleChoiceItems != null) {
                tvMessage.setVisibility(View.GONE);
                lvList = (ListView) dialogLayout.findViewById(R.id.lv_list);
                lvList.setVisibility(View.VISIBLE);
                final ChoiceListAdapter singleChoiceAdapter = new ChoiceListAdapter(singleChoiceItems, ListMode.SINGLE_CHOICE);
                adapter = singleChoiceAdapter;
                lvList.setAdapter(adapter);
                lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // selectItem clears all rows then checks this one; notifyDataSetChanged
                        // redraws the radio buttons, and the dialog stays open after the callback.
                        singleChoiceAdapter.selectItem(position);
                        singleChoiceAdapter.notifyDataSetChanged();
                        if (itemClickListener != null) {
                            itemClickListener.onClick(alertDialog, position);
                        }
                    }
                });
            } else if (plainItems != null) {
                tvMessage.setVisibility(View.GONE);
                lvList = (ListView) dialogLayout.findViewById(R.id.lv_list);
                lvList.setVisibility(View.VISIBLE);
                adapter = new ChoiceListAdapter(plainItems, ListMode.PLAIN, itemStyle);
                lvList.setAdapter(adapter);
                lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Only with a listener does a tap notify and then dismiss; without one the
                        // tap has no effect.
                        if (itemsListener != null) {
                            itemsListener.onClick(alertDialog, position);
                            alertDialog.dismiss();
                        }
                    }
                });
            } else if (multiChoiceItems != null) {
                tvMessage.setVisibility(View.GONE);
                lvList = (ListView) dialogLayout.findViewById(R.id.lv_list);
                lvList.setVisibility(View.VISIBLE);
                final ChoiceListAdapter multiChoiceAdapter = new ChoiceListAdapter(multiChoiceItems, ListMode.MULTI_CHOICE);
                adapter = multiChoiceAdapter;
                lvList.setAdapter(adapter);
                lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // In MULTI_CHOICE mode selectItem only sets the row's flag to true, so the
                        // value passed to the listener is read after that change.
                        multiChoiceAdapter.selectItem(position);
                        multiChoiceAdapter.notifyDataSetChanged();
                        if (multiChoiceListener != null) {
                            multiChoiceListener.onClick(alertDialog, position, (multiChoiceAdapter.getItem(position) == null ? false : ((ListItem) multiChoiceAdapter.getItem(position)).checked));
                        }
                    }
                });
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            if (comment != null) {
                TextView tvComment = (TextView) dialogLayout.findViewById(R.id.tv_comment);
                if (tvComment != null) {
                    tvComment.setVisibility(View.VISIBLE);
                    tvComment.setText(comment);
                }
            }

            if (lvList != null) {
                // Only from Lollipop on is the divider height set to zero; earlier releases keep
                // the ListView default divider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    lvList.setDividerHeight(0);
                }
            }

            // The four zeros remove the spacing AlertDialog would otherwise add around the custom
            // view.
            alertDialog.setView(dialogLayout, 0, 0, 0, 0);

            return alertDialog;
        }

        public interface CustomViewCallback {
            void onViewInflated(View customView);
        }
    }

    /**
     * Renders ListItems as plain, radio or checkbox rows and stores selection in the items'
     * checked flags, so state remains in the caller's list after the dialog closes.
     */
    private static final class ChoiceListAdapter extends BaseAdapter {

        /**
         * Leaves styleProvider null, so rows without an icon hide the icon view.
         */
        public ChoiceListAdapter(List<ListItem> items, int mode) {
            this.items = items;
            this.mode = mode;
        }

        /**
         * styleProvider is only tested for null; its methods are never called.
         */
        public ChoiceListAdapter(List<ListItem> items, int mode, ListIndicatorStyle styleProvider) {
            this.items = items;
            this.mode = mode;
            this.styleProvider = styleProvider;
        }

        private List<ListItem> items;

        private int mode;

        private ListIndicatorStyle styleProvider;

        /**
         * Example: single choice with rows A (checked), B, C; selectItem(2) clears A and B then
         * checks C. An index outside the list throws from List.get.
         */
        public final void selectItem(int index) {
            if (items == null) {
                return;
            }

            if (mode == ListMode.SINGLE_CHOICE) {
                // Loops to getCount, which equals items.size here since items is non-null.
                for (int i = 0; i < getCount(); i++) {
                    items.get(i).checked = false;
                }
            }
            items.get(index).checked = true;
        }


        @Override
        public final int getCount() {
            // A null list reports zero rows, so the ListView never calls getView for it.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        /**
         * Every row reports id 0; the click handlers in create rely on position instead.
         */
        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            ListItemViewHolder holder;
            if (convertView != null) {
                // Recycled views carry the holder stored in their tag when first inflated.
                holder = (ListItemViewHolder) convertView.getTag();
            } else { // first time view
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ListItemViewHolder();
                convertView = inflater.inflate(R.layout.th_alert_dialog_list_item, parent, false);

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.radioView = (RadioButton) convertView.findViewById(R.id.rb_select);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);

                convertView.setTag(holder);
            }

            ListItem item = items.get(position);

            if (item.icon != null) {
                holder.iconView.setImageDrawable(item.icon);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                // With no icon, the icon view stays visible only when a style provider was given.
                if (styleProvider != null) {
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }

            holder.nameView.setText(item.title);

            // isEmpty treats both null and an empty description as absent.
            if (!TextUtils.isEmpty(item.description)) {
                holder.descView.setText(item.description);
                holder.descView.setVisibility(View.VISIBLE);
            } else {
                holder.descView.setVisibility(View.GONE);
            }
            // A mode other than the three constants leaves the radio and checkbox as they were
            // inflated or recycled.
            if (mode == ListMode.PLAIN) {
                holder.radioView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            } else if (mode == ListMode.SINGLE_CHOICE) {
                holder.radioView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.radioView.setChecked(item.checked);
            } else if (mode == ListMode.MULTI_CHOICE) {
                holder.radioView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.checked);
            }

            return convertView;
        }

     
        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        private static final class ListItemViewHolder {

            TextView nameView;

            TextView descView;

            ImageView iconView;

            RadioButton radioView;

            CheckBox checkBox;

        }

    }
  
    /**
     * Mutable row model; checked is written by ChoiceListAdapter.selectItem, and key is not read
     * by the Builder or adapter.
     */
    public static final class ListItem {
        public ListItem() {
        }

        public ListItem(int key, CharSequence title) {
            this.key = key;
            this.title = title;
        }

        public int key;

        public CharSequence title;

        public CharSequence description;

        public Drawable icon;

        public boolean checked;
    }

    /**
     * Adapter modes: PLAIN shows neither radio nor checkbox, SINGLE_CHOICE a radio, MULTI_CHOICE a
     * checkbox.
     */
    private static final class ListMode {

        public static final int PLAIN = 1;

        public static final int SINGLE_CHOICE = 2;

        public static final int MULTI_CHOICE = 3;

        private static final int[] VALUES = {PLAIN, SINGLE_CHOICE, MULTI_CHOICE};

    }

    /**
     * Values for Builder.titleStyle, with NORMAL the default; each selects a different title-area
     * height dimension.
     */
    public static final class TitleStyle {
        public static final int NORMAL = 1;

        public static final int BIG = 2;

        private static final int[] VALUES = {NORMAL, BIG};
    }

    /**
     * Has no methods; the adapter only checks whether an instance was given to decide icon
     * visibility.
     */
    public interface ListIndicatorStyle {
    }

}
