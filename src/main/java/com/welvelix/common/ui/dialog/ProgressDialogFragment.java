/*
 * Progress dialog with a circular bar, built by Builder into a fragment whose DialogParams travel
 * as arguments and through saved state. onCreateView rebuilds everything from those params: cancel
 * behaviour, link text, determinate or indeterminate display, and the result view when one was
 * saved. setProgress and updateProgressView then refresh the percentage, bar and "n/max" text. A
 * ProgressListener is attached directly by the builder. After recreation it is fetched again from
 * a ListenerHost activity by its saved id, and if the host no longer has one for the title, the
 * dialog closes itself.
 */
package com.welvelix.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ui.ResultState;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.view.CircularProgressBar;

/**
 * 圆形进度条样式的进度对话框，通过{@link Builder}创建。
 * <p>
 * 进度对话框不做操作。{@link ProgressListener}作为对话框和操作之间的监听接口。
 */
public final class ProgressDialogFragment extends ThemedDialogFragment {

    /**
     * Three modes numbered 1 to 3. The parcel stores cancelMode minus one so that values()[index]
     * maps it back. For example, CANCEL_VISIBLE 3 is written as 2 and read as values()[2], which
     * is 3.
     */
    private static final class CancelMode {
        /**
         * 对话框不能通过返回键取消，但显示取消按钮
         */
        public static final int CANCEL_LOCKED = 1;
        /**
         * 可以取消但没有按钮
         */
        public static final int CANCEL_HIDDEN = 2;
        /**
         * 可以取消且有按钮
         */
        public static final int CANCEL_VISIBLE = 3;

        private static final int[] values = {
                CANCEL_LOCKED, CANCEL_HIDDEN, CANCEL_VISIBLE
        };

        public static int[] values() {
            // A copy is returned so callers cannot change the table used to decode parcels.
            return values.clone();
        }
    }

    /**
     * Fragment创建参数。
     */
    public static final class DialogParams implements Parcelable {
        public String title;

        public String message;
        /**
         * 当前进度值。
         */
        public long progress = 0;
        /**
         * 最大进度值。大于0时才计算百分比。
         */
        public long max = 0;
        /**
         * 允许用户取消。
         */
        public boolean cancelable = false;
        /**
         * 允许用户取消时的取消方式。
         */
        public int cancelMode = ProgressDialogFragment.CancelMode.CANCEL_LOCKED;
        /**
         * 进度未知时滚动，默认为true
         */
        public boolean indeterminate = true;
        /**
         * 隐藏进度数值（如 17/300）。
         */
        public boolean hideValue = false;
        /**
         * 取消询问。<br>
         */
        public String cancelConfirmMessage;
        /**
         * 链接文字，在进度下方显示。
         */
        public String linkText;

        public boolean keepScreenOn = false;

        protected DialogParams() {
        }

        protected DialogParams(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them, including linkText
            // before cancelConfirmMessage; changing one side alone scrambles every later field.
            title = in.readString();
            message = in.readString();
            progress = in.readLong();
            max = in.readLong();
            cancelable = in.readByte() != 0;
            // Reads back the index written as cancelMode - 1, so cancelMode must be one of the
            // three constants for the index to fall within 0 to 2.
            cancelMode = ProgressDialogFragment.CancelMode.values()[in.readInt()];
            indeterminate = in.readByte() != 0;
            hideValue = in.readByte() != 0;
            linkText = in.readString();
            cancelConfirmMessage = in.readString();
            keepScreenOn = in.readByte() != 0;
        }

        public static final Parcelable.Creator<DialogParams> CREATOR = new Creator() {
            @Override
            public DialogParams[] newArray(int size) {
                return new DialogParams[size];
            }

            @Override
            public DialogParams createFromParcel(Parcel source) {
                return new DialogParams(source);
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(message);
            dest.writeLong(progress);
            dest.writeLong(max);
            // Booleans travel as one byte, 1 or 0, and are read back as non-zero meaning true.
            dest.writeByte((byte) (cancelable ? 1 : 0));
            dest.writeInt(cancelMode - 1);
            dest.writeByte((byte) (indeterminate ? 1 : 0));
            dest.writeByte((byte) (hideValue ? 1 : 0));
            dest.writeString(linkText);
            dest.writeString(cancelConfirmMessage);
            dest.writeByte((byte) (keepScreenOn ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    // Metadata ------------------------------------------------------------------------------------
    public DialogParams parameters;

    private static final String KEY_LISTENER_ID = "listener_id";

    // State ---------------------------------------------------------------------------------------
    private boolean dismissedByUser;

    /**
     * The listener is kept only in memory, while listenerId is saved with instance state so a
     * recreated fragment can ask its ListenerHost for the listener again.
     */
    ProgressDialogFragment.ProgressListener listener;
    String listenerId;

    /**
     * True when the dialog shows the final result icon instead of progress; saved and restored
     * together with resultState.
     */
    private boolean showResult;
    private static final String KEY_DIALOG_SHOW_RESULT = "is_result_view";

    /**
     * Used only in result mode; defaults to SUCCESS and is saved as its int value.
     */
    private ResultState resultState = ResultState.SUCCESS;
    private static final String KEY_DIALOG_RESULT = "dialog_state";

    // View ----------------------------------------------------------------------------------------
    public TextView messageView;
    private TextView percentageView;            // 百分比
    private CircularProgressBar progressBar;    // 圆形进度条

    private TextView linkButton;

    private TextView progressValueView;         // 进度数值，如"17/300"
    private TextView subMessageView;            // 子信息
    private Button cancelButton;                // 取消按钮
    private Button doneButton;                  // 完成按钮
    private ImageView resultIcon;               // 替代progressBar，显示成功/失败

    private FrameLayout extendAreaTop;
    private FrameLayout extendAreaBottom;

    // Support -------------------------------------------------------------------------------------

    private AlertDialog confirmDialog;
    /**
     * Line limit for the sub-message; 0 or less leaves the layout's own setting.
     */
    private int maxLines;

    /**
     * Uses the same "parameter" key that onSaveInstanceState writes and onCreateView reads.
     */
    protected static Bundle createArguments(ProgressDialogFragment.DialogParams parameters) {
        Bundle args = new Bundle();
        args.putParcelable("parameter", parameters);
        return args;
    }

    /**
     * Needs onCreateView to have run, since that is where parameters and the progress views are
     * assigned.
     */
    public final void setProgress(long progress) {
        this.parameters.progress = progress;
        updateProgressView();
    }

    // Life Span -----------------------------------------------------------------------------------
    @Override
    public void onDismiss(DialogInterface dialog) {
        // 关闭取消确认对话框
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            // The cancel prompt is a separate AlertDialog, so it is closed here rather than left
            // on screen after the progress dialog goes.
            this.confirmDialog.dismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // 标记为用户取消
        dismissedByUser = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Params, listener id, result flag and result state are stored so onCreateView can rebuild
        // the same dialog after recreation.
        outState.putParcelable("parameter", parameters);
        outState.putString(KEY_LISTENER_ID, listenerId);
        outState.putBoolean(KEY_DIALOG_SHOW_RESULT, showResult);
        outState.putInt(KEY_DIALOG_RESULT, resultState.value);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create Parameters
        if (savedInstanceState == null) {
            // First creation reads params from the Builder's arguments; recreation takes params,
            // listener id and result state from saved state instead.
            if (getArguments() != null) {
                parameters = getArguments().getParcelable("parameter");
            }
        } else {
            parameters = savedInstanceState.getParcelable("parameter");
            listenerId = savedInstanceState.getString(KEY_LISTENER_ID);
            showResult = savedInstanceState.getBoolean(KEY_DIALOG_SHOW_RESULT);
            resultState = ResultState.fromValue(savedInstanceState.getInt(KEY_DIALOG_RESULT));
        }
        // With neither arguments nor saved state, the defaults apply: indeterminate, not
        // cancelable, no message.
        if (parameters == null) {
            // 默认参数
            parameters = new DialogParams();
        }
        // Inflated with container as root, so the view is attached to the container when one is
        // given.
        View view = inflater.inflate(R.layout.th_dialog_progress, container);
        messageView = view.findViewById(R.id.tv_message);
        progressBar = view.findViewById(R.id.cpb_line);
        percentageView = view.findViewById(R.id.tv_percentage);
        progressValueView = view.findViewById(R.id.tv_progress_value);
        subMessageView = view.findViewById(R.id.tv_sub_message);
        cancelButton = view.findViewById(R.id.btn_cancel);
        doneButton = view.findViewById(R.id.btn_done);

        // A positive maxLines fixes the sub-message at that many lines and ends longer text with
        // an ellipsis.
        if (maxLines > 0) {
            subMessageView.setLines(maxLines);
            subMessageView.setEllipsize(TextUtils.TruncateAt.END);
        }

        extendAreaTop = view.findViewById(R.id.v_extend_area_top);
        extendAreaBottom = view.findViewById(R.id.v_extend_area_bottom);
        resultIcon = view.findViewById(R.id.iv_result);
        linkButton = view.findViewById(R.id.tv_link_button);

        // The screen stays awake while this view is visible when keepScreenOn is set.
        view.setKeepScreenOn(this.parameters.keepScreenOn);
        // 设置取消属性
        if (!parameters.cancelable) {
            // Not cancelable: back key and outside touch are ignored and no cancel button is
            // shown; cancelMode is not consulted in this case.
            setCancelable(false);
            cancelButton.setVisibility(View.GONE);
        } else if (parameters.cancelMode == ProgressDialogFragment.CancelMode.CANCEL_LOCKED) {
            // Cancelable but locked: the back key is ignored, yet the button still leads to the
            // confirmation prompt.
            setCancelable(false);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            // 可以取消。
            setCancelable(true);
            // CANCEL_HIDDEN leaves back key or outside touch as the only way to cancel; any other
            // mode, such as CANCEL_VISIBLE, also shows the button.
            if (parameters.cancelMode == ProgressDialogFragment.CancelMode.CANCEL_HIDDEN) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }


        // A non-empty linkText becomes one clickable span across the whole string.
        // LinkMovementMethod lets the span receive clicks, and the transparent highlight hides the
        // press colour.
        if (!TextUtils.isEmpty(parameters.linkText)) {
            linkButton.setMovementMethod(LinkMovementMethod.getInstance());
            linkButton.setClickable(true);
            SpannableString spannableString = new SpannableString(this.parameters.linkText);

            LinkClickableSpan clickSpan = new LinkClickableSpan(this, spannableString);
            spannableString.setSpan(clickSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            linkButton.setText(spannableString);
            linkButton.setHighlightColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }

        // The result icon starts hidden; only result mode below swaps it in for the bar.
        resultIcon.setVisibility(View.GONE);
        // 设置进度类型
        progressBar.setVisibility(View.VISIBLE);
        // Determinate progress runs the bar in percent, out of 100. The starting value is set only
        // when max is positive, so a max of 0 never divides. For example, progress 30 and max 120
        // give 100*30/120 = 25, computed in long arithmetic before the cast.
        progressBar.setIndeterminate(parameters.indeterminate);
        if (!parameters.indeterminate) {
            progressBar.setMax(100);
            if (parameters.max > 0) {
                progressBar.setProgress((int) (100 * parameters.progress / parameters.max));
            }
        }
        // Percentage and value texts appear only for determinate progress; hideValue hides the
        // value text but keeps the percentage.
        percentageView.setVisibility(parameters.indeterminate ? View.GONE : View.VISIBLE);
        progressValueView.setVisibility(parameters.indeterminate ? View.GONE : View.VISIBLE);
        if (parameters.hideValue) {
            progressValueView.setVisibility(View.GONE);
        }
        // 初始化子信息区域
        subMessageView.setVisibility(View.GONE);
        // 响应“取消”
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提示用户确认
                ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getActivity())
                        .setTitle(R.string.cancel);
                builder.messageResId = R.string.th_cancel_confirm;
                // The prompt is kept in confirmDialog so onDismiss can close it if the progress
                // dialog goes first. Yes only marks the dismissal as the user's; No just closes
                // the prompt.
                confirmDialog = builder
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 标记为用户取消
                                dismissedByUser = true;
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .create();
                // The owner is the activity hosting this fragment at the time of the click.
                confirmDialog.setOwnerActivity(getActivity());
                confirmDialog.show();
            }
        });
        // 响应"完成"
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                closeDialog(getActivity());
                if (listener != null) {
                    ProgressListener progressListener = listener;
                }
            }
        });
        // Configure Views 设置“(17/300)”
        updateProgressView();
        // 设置消息
        messageView.setText(parameters.message);

        // 恢复到异步操作结果状态
        if (showResult) {
            // Result mode offers only Done and swaps the bar and its texts for the result icon.
            messageView.setText(parameters.message);
            doneButton.setVisibility(View.VISIBLE);

            cancelButton.setVisibility(View.GONE);

            // 隐藏进度视图，显示结果图标
            percentageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressValueView.setVisibility(View.GONE);
            subMessageView.setVisibility(View.GONE);

            linkButton.setVisibility(View.GONE);
            // 显示结果图标
            resultIcon.setVisibility(View.VISIBLE);
            // Each ResultState picks its icon, and any state without its own case falls back to
            // the success icon.
            switch (resultState) {
                case SUCCESS:
                    resultIcon.setImageResource(R.drawable.th_ic_vector_success);
                    break;

                case FAILED:
                    resultIcon.setImageResource(R.drawable.th_ic_vector_failed);
                    break;

                case WARNING:
                    resultIcon.setImageResource(R.drawable.th_ic_vector_warning);
                    break;

                default:
                    resultIcon.setImageResource(R.drawable.th_ic_vector_success);
            }

            // Once a result is shown, the back key can close the dialog whatever the original
            // cancel settings were.
            setCancelable(true);
        }

        // Call deferred listeners.
        if (savedInstanceState != null && getActivity() instanceof ProgressDialogFragment.ListenerHost) {
            // Only after recreation, and only for a ListenerHost activity. The host is asked by
            // parameters.title whether a listener still exists. If not, the dialog closes;
            // otherwise the listener is fetched again by the saved listenerId.
            ProgressDialogFragment.ListenerHost listenerHost = (ProgressDialogFragment.ListenerHost) getActivity();
            if (!listenerHost.hasListener(parameters.title)) {
                // 宿主已没有对应的监听器时关闭对话框
                DeferredNotifyRunnable deferredNotifyRunnable = new DeferredNotifyRunnable(this);
                // The close is posted rather than done directly, so it runs on a later turn of
                // this thread's looper, after onCreateView has returned the view.
                Handler handler = new Handler();
                handler.post(deferredNotifyRunnable);
            } else if (listenerId != null) {
                // A null listenerId leaves listener unset.
                listener = listenerHost.getListener(listenerId);
            }
        }

        return view;
    }

    // Update Views --------------------------------------------------------------------------------
    // 更新“(17/300)”
    private void updateProgressView() {
        // 仅在进度确定时更新
        if (!parameters.indeterminate) {
            // 当总数量大于0时，更新进度百分比文字
            if (parameters.max > 0) {
                // 显示 (11%)
                int percentage = (int) (100 * parameters.progress / parameters.max);
                // For example, progress 17 and max 300 give 1700/300 = 5 by integer division, so
                // the text shows 5% and the bar sits at 5. A max of 0 or less leaves all three
                // views unchanged.
                percentageView.setText(getString(R.string.th_percentage_text, percentage));
                progressBar.setProgress(percentage);

                // 显示 (17/300)
                progressValueView.setText(parameters.progress + "/" + parameters.max);
            }
        }
    }


    // Fragment Builder ----------------------------------------------------------------------------

    /**
     * 该对象设计只用来产生一个{@link ProgressDialogFragment}，并在此过程中进行参数设置。
     *
     */
    public static final class Builder {
        private Context context;
        public ProgressDialogFragment.DialogParams params;
        private ProgressDialogFragment.ProgressListener listener;

        public Builder(Context context) {
            // The application context is kept so the builder holds no activity; it is only used
            // here to look up strings.
            this.context = context.getApplicationContext();
            params = new ProgressDialogFragment.DialogParams();
        }

        // Properties ------------------------------------------------------------------------------
        public Builder setMessage(int resourceId) {
            return setMessageText(context.getString(resourceId));
        }

        public Builder setMessageText(String message) {
            params.message = message;
            return this;
        }

        public Builder setMax(long max) {
            params.max = max;
            // Only a positive max switches to determinate mode; 0 or less leaves indeterminate as
            // it was.
            if (max > 0) {
                // 进度确定，显示进度条
                params.indeterminate = false;
            }
            return this;
        }

        // Others Stuff ---------------------------------------------------------------------------
        public ProgressDialogFragment buildFragment(String title) {
            // The title also serves as the key passed to ListenerHost.hasListener after
            // recreation.
            params.title = title;
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(createArguments(params));
            // Merge the listener
            fragment.listener = listener;
            if (fragment.listener != null) {
                // The id is copied onto the fragment so onSaveInstanceState can keep it, while the
                // listener object itself is not saved.
                fragment.listenerId = fragment.listener.getId();
            }
            return fragment;
        }
    }

    // Listener Protocol ---------------------------------------------------------------------------
    public interface ProgressListener {
        /**
         * Identifier a ListenerHost uses to hand back the matching listener after recreation.
         */
        String getId();
    }

    /**
     * 按{@link ProgressDialogFragment.ProgressListener}的标识提供回调对象的宿主。
     */
    public interface ListenerHost {
        /**
         * Returns the progress listener with the specified id.
         */
        ProgressDialogFragment.ProgressListener getListener(String id);

        /**
         * Returns true if there is a progress listener with the specified id,
         * false otherwise.
         */
        boolean hasListener(String id);
    }
}
