/*
 * Shows the lock screen for a protected app: a pattern grid or a PIN dial pad, plus an optional
 * fingerprint area, a disguise layer that looks like a force-stop dialog, a title-bar menu and a
 * draggable top-card ad. Patterns and PINs go to a LockingViewCallback, which decides if they are
 * correct and is told when to unlock. The view handles input, feedback and clearing. The callback
 * and lock type should be set before the view is attached, because onAttachedToWindow reads both
 * to build the menu and bind the title and background views. An ad presenter is created when the
 * drag layout inflates its page, and it is destroyed when replaced or on detach.
 */
package com.alsato.boost.applock.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.resources.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenterImpl;
import com.welvelix.common.ad.presenter.callback.SimplePresenterListener;
import com.welvelix.common.ui.view.dialpad.DialPadTheme;
import com.welvelix.common.ui.view.dialpad.DialPadView;
import com.welvelix.common.util.DensityUtils;

import java.util.List;

public class LockingView extends FrameLayout {

    static final ThLogger LOG = ThLogger.forClass(LockingView.class);

    /**
     * Set by setLockingViewCallback. While it is null, patterns always count as wrong and typed
     * PINs never unlock.
     */
    LockingViewCallback callback;
    /**
     * Holds the presenter for the current top-card ad. showTopCardAd replaces it, and
     * onDetachedFromWindow destroys it.
     */
    AdPresenterImpl adPresenter;

    // 1: pattern, 2: PIN
    private int lockType = 1;

    private ImageView backgroundImageView;
    private ViewGroup fingerprintContainer;
    private FrameLayout topCardContainer;

    LockingTitleBar titleBar;

    // Views on AppBar used for transition
    private ImageView iconImageView;
    private TextView nameTextView;

    private ImageView appBigIconView;

    AdDragLayout adDragLayout;
    /**
     * Becomes true once the ad has been slid to the center, so later ad events on the same
     * presenter don't animate it again. showTopCardAd resets it for each new presenter.
     */
    boolean adCentered = false;

    private View disguiseLockContainer;
    /**
     * Starts false, so the disguise stays hidden until setDisguiseLockModeEnabled(true).
     */
    private boolean disguiseLockMode = false;
    private FakeForceStopDialogView forceStopDialog;

    private PatternLockView patternLockView;

    private View pinArea;

    private View passwordArea;
    private EditText passwordEntry;
    private DialPadView dialPad;

    /**
     * Both items are created in the constructor, not on attach, so setHidePatternPath can set the
     * check state before the menu is built.
     */
    MenuCheckItemView patternMenuItem;
    MenuCheckItemView passwordMenuItem;

    private final AdDragLayout.AdDragLayoutListener adDragListener = new AdDragLayout.AdDragLayoutListener() {
        @Override
        public void onPageInflated(final ViewGroup adView) {
            // Posted so it runs after the current message, letting topCardContainer report its
            // laid-out height.
            post(new Runnable() {
                @Override
                public void run() {
                    float cardHeightDp = DensityUtils.pxToDp(getContext(), topCardContainer.getHeight());
                    LOG.debug("Ads Container height: " + cardHeightDp);
                    // For example, a 220dp card gets the small placement and a 300dp card gets the
                    // normal one. Below 200dp no presenter is created, so no ad is loaded.
                    if (cardHeightDp < 200) {
                        LOG.debug("Top card height is too small, don't show ads.");
                    } else if (cardHeightDp < 250) {
                        LOG.debug("Top card height is small, show small ads.");
                        showTopCardAd(adView, "AppLockTopCardSmall");
                    } else {
                        LOG.debug("Top card height is small, show normal ads.");
                        showTopCardAd(adView, "AppLockTopCard");
                    }
                }
            });
        }

        @Override
        public void onOffsetChanged(float offset) {
            // Make the alpha a step by round off the second decimal place
            float alpha = Math.round(offset * 100) / 100.0f;

            View appNameTextView = titleBar.getAppIconNameView();
            View alsaToIconView = titleBar.getAlsaToIconView();
            appNameTextView.setAlpha(alpha);

            // An offset of 0.456 rounds to 0.46. The app name takes that alpha, while the big icon
            // and the tool icon take 0.54, so the two fade across each other as the ad is dragged.
            float alphaRemain = 1 - alpha;
            appBigIconView.setAlpha(alphaRemain);
            alsaToIconView.setAlpha(alphaRemain);
        }
    };

    /**
     * Scheduled 2 seconds after an entry of four or more digits. Each text change cancels and
     * reschedules it, so a wrong PIN is wiped once typing pauses.
     */
    private Runnable clearPasswordRunnable = new Runnable() {
        @Override
        public void run() {
            clearPassword();
        }
    };

    /**
     * Posted 1 second after a wrong pattern so the WRONG state stays visible. onStarted cancels it
     * if a new pattern begins first.
     */
    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternLockView.clearPattern();
        }
    };

    private final com.andrognito.patternlockview.listener.PatternLockViewListener patternListener = new com.andrognito.patternlockview.listener.PatternLockViewListener() {

        @Override
        public void onStarted() {
            removeCallbacks(clearPatternRunnable);
        }

        @Override
        public void onCleared() {
        }

        @Override
        public void onProgress(List<com.andrognito.patternlockview.PatternLockView.Dot> progress) {
        }

        @Override
        public void onComplete(List<com.andrognito.patternlockview.PatternLockView.Dot> list) {
            String pattern = com.andrognito.patternlockview.utils.PatternLockUtils.patternToString(patternLockView, list);
            // Without a callback this branch is never taken, so every pattern is treated as wrong.
            if (callback != null && callback.verifyPattern(pattern)) {
                patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                callback.onUnlocked();
            } else {
                if (callback != null) {
                    // Only failed patterns are reported as submitted. A correct one goes straight
                    // to onUnlocked.
                    callback.onPasswordSubmitted(pattern);
                }
                patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                postDelayed(clearPatternRunnable, 1000);
            }
        }
    };

    private final DialPadView.OnDialPadListener dialPadListener = new DialPadView.OnDialPadListener() {
        @Override
        public void onKeyPressed(int keyCode) {
            // 256 is the code given to the checkmark entry in populate. The shake plays on every
            // checkmark press. PasswordTextWatcher already checks each entry of four or more
            // digits as it is typed, so here the trimmed text is only reported as a submission if
            // non-empty, then cleared.
            if (keyCode == 256) {
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                passwordArea.startAnimation(shake);
                if (callback != null && !TextUtils.isEmpty(passwordEntry.getText().toString().trim())) {
                    callback.onPasswordSubmitted((passwordEntry.getText().toString().trim()));
                }
                clearPassword();
                return;
            }
            String currentEntry = passwordEntry.getText().toString();
            // Digit keys append their code, so pressing 7 after "12" gives "127". Each change then
            // runs PasswordTextWatcher.
            passwordEntry.setText(String.format("%s%s", currentEntry, keyCode));
        }
    };

    /**
     * Verification, unlocking, menu actions and filling in the background, title and disguise
     * views are all delegated to the host through this interface.
     */
    public interface LockingViewCallback {

        boolean verifyPassword(String password);

        boolean verifyPattern(String pattern);

        boolean isForgetPasswordEnabled();

        void onMenuItemClick(int itemId);

        void onMenuItemCheckedChanged(int menuId, boolean checked);

        void onPasswordSubmitted(String password);

        void onUnlocked();

        void bindBackgroundView(ImageView backgroundView);

        void bindForceStopDialog(FakeForceStopDialogView dialogView);

        /**
         * Called twice on attach: once for the big app icon with a null name view, and once for
         * the title bar's icon and name.
         */
        void bindTitleViews(ImageView iconView, TextView nameTextView);
    }

    public LockingView(final Context context) {
        super(context);

        // Inflating through a themed clone of the inflater gives the layout's views
        // Theme_NoBackground, while this view keeps the caller's context.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.Theme_NoBackground);
        LayoutInflater inflater = LayoutInflater.from(context);

        LayoutInflater templateInflater = inflater.cloneInContext(themeWrapper);
        View view = templateInflater.inflate(R.layout.view_locking, this);

        backgroundImageView = view.findViewById(R.id.iv_background);
        fingerprintContainer = view.findViewById(R.id.rl_fingerprint_container);
        topCardContainer = view.findViewById(R.id.fl_top_card_container);

        adDragLayout = view.findViewById(R.id.v_ad_drag);
        adDragLayout.setAdDragLayoutListener(adDragListener);

        appBigIconView = view.findViewById(R.id.iv_app_big_icon);

        disguiseLockContainer = view.findViewById(R.id.rl_disguise_lock_container);
        disguiseLockContainer.setVisibility(disguiseLockMode ? VISIBLE : GONE);
        forceStopDialog = disguiseLockContainer.findViewById(R.id.dialog_force_stop);
        // Tapping confirm on the disguise goes to the home screen. A long press on confirm hides
        // the disguise to reveal the real lock beneath.
        forceStopDialog.setFakeForceStopListener(new FakeForceStopDialogView.Listener() {
            @Override
            public void onConfirm() {
                // Always go home
                UiUtils.goHome(context);
            }

            @Override
            public boolean onConfirmLongClick() {
                // Hide the disguise to reveal the real lock
                disguiseLockContainer.setVisibility(GONE);
                return true;
            }
        });

        patternLockView = view.findViewById(R.id.pattern_lock_view);
        patternLockView.addPatternLockListener(patternListener);

        pinArea = view.findViewById(R.id.v_pin_area);
        passwordArea = view.findViewById(R.id.rl_input_password_area);

        passwordEntry = view.findViewById(R.id.passwordEntry);
        dialPad = view.findViewById(R.id.dialpad);
        // One extra entry is empty and the other is the checkmark icon with code 256. The last
        // argument is the flag that setRandomPasswordKeyboard later passes as random.
        dialPad.populate(
                DialPadTheme.create(getContext()),
                DialPadView.DialPadEntry.empty(),
                DialPadView.DialPadEntry.ofIcon(R.drawable.ic_dialpad_checkmark, true, 256),
                false
        );
        dialPad.setOnDialPadListener(dialPadListener);

        passwordEntry.addTextChangedListener(new PasswordTextWatcher());

        final View removeButton = view.findViewById(R.id.btn_remove);
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEntry.getText().toString();
                // Removes the last digit, and does nothing on empty text. A long press clears the
                // whole entry. Both changes go through PasswordTextWatcher.
                if (password.length() > 0) {
                    passwordEntry.setText(password.substring(0, password.length() - 1));
                }
            }
        });
        removeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                passwordEntry.setText("");
                return true;
            }
        });
        patternMenuItem = new MenuCheckItemView(context);
        passwordMenuItem = new MenuCheckItemView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context context = getContext();

        titleBar = findViewById(R.id.title_bar);
        // The forget-password item (id 1) is added only when a callback exists and enables it. The
        // settings (2) and do-not-lock (3) items are always added.
        if (callback != null && callback.isForgetPasswordEnabled()) {
            MenuItemView menuItemForgetPassword = new MenuItemView(context);
            menuItemForgetPassword.bind(R.string.item_title_forget_password, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onMenuItemClick(1);
                    titleBar.dismissMenu();
                }
            });
            titleBar.addMenuView(menuItemForgetPassword);
        }

        // Setting menu
        MenuItemView menuItemSetting = new MenuItemView(context);
        menuItemSetting.bind(R.string.setting, new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMenuItemClick(2);
                titleBar.dismissMenu();
            }
        });
        titleBar.addMenuView(menuItemSetting);

        // Bind do not lock app item menu
        MenuItemView doNotLockItem = new MenuItemView(context);
        doNotLockItem.bind(R.string.item_title_do_not_lock_app, new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMenuItemClick(3);
                titleBar.dismissMenu();
            }
        });
        titleBar.addMenuView(doNotLockItem);

        // Bind hidden pattern path menu
        if (lockType == 1) {
            patternMenuItem.bind(R.string.item_title_hidden_lock_pattern_path, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean enabled = patternMenuItem.checkBox.isChecked();
                    // The check flips first and then the new state is reported, so a box that was
                    // off reports true.
                    patternMenuItem.setMenuChecked(!enabled);

                    callback.onMenuItemCheckedChanged(4, patternMenuItem.checkBox.isChecked());
                    titleBar.dismissMenu();
                }
            });
            titleBar.addMenuView(patternMenuItem);
        } else if (lockType == 2) {
            passwordMenuItem.bind(R.string.item_title_random_password_keyboard, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean enabled = passwordMenuItem.checkBox.isChecked();
                    passwordMenuItem.setMenuChecked(!enabled);

                    callback.onMenuItemCheckedChanged(5, passwordMenuItem.checkBox.isChecked());
                    titleBar.dismissMenu();
                }
            });
            titleBar.addMenuView(passwordMenuItem);
        } else {
            LOG.error("Unknown lock type: " + lockType);
        }

        iconImageView = titleBar.getIconImageView();
        nameTextView = titleBar.getNameTextView();

        if (callback != null) {
            callback.bindForceStopDialog(forceStopDialog);
            callback.bindBackgroundView(backgroundImageView);

            // 2个视图, 一起是工具图标和应用名称, 一个是APP大图标
            callback.bindTitleViews(appBigIconView, null);
            callback.bindTitleViews(iconImageView, nameTextView);

            // 确保动画初始位置在APP大图标
            titleBar.getAppIconNameView().setAlpha(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        // Releases the ad presenter before the base class detaches.
        if (adPresenter != null) {
            adPresenter.destroy(getContext());
        }

        super.onDetachedFromWindow();
    }

    public void setLockingViewCallback(LockingViewCallback lockingViewCallback) {
        this.callback = lockingViewCallback;
    }

    public void setLockType(int lockType) {
        // Only an actual change of type toggles visibility. Any value other than 1 shows the PIN
        // area.
        if (this.lockType == lockType) {
            return;
        }

        this.lockType = lockType;

        if (this.lockType == 1) { // Pattern locking
            patternLockView.setVisibility(VISIBLE);
            pinArea.setVisibility(GONE);
        } else { // PIN locking
            patternLockView.setVisibility(GONE);
            pinArea.setVisibility(VISIBLE);
        }
    }

    public void setHidePatternPath(boolean isHide) {
        // Hides the drawn path and keeps the pattern menu's check mark in step with it.
        patternLockView.setInStealthMode(isHide);
        patternMenuItem.setMenuChecked(isHide);
    }

    public void setRandomPasswordKeyboard(boolean random) {
        // Rebuilds the dial pad with the same extra entries, changing only the random flag.
        dialPad.populate(
                DialPadTheme.create(getContext()),
                DialPadView.DialPadEntry.empty(),
                DialPadView.DialPadEntry.ofIcon(R.drawable.ic_dialpad_checkmark, true, 256),
                random);
    }

    public void setVibrationFeedbackEnabled(boolean enabled) {
        dialPad.setTactileFeedbackEnabled(enabled);
        patternLockView.setTactileFeedbackEnabled(enabled);
    }

    public void setFingerprintVisibility(boolean visible) {
        if (visible) {
            fingerprintContainer.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the fingerprint area's space in the layout, so surrounding views
            // don't shift the way they would with GONE.
            fingerprintContainer.setVisibility(INVISIBLE);
        }
    }

    public final void shakeFingerprint() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        fingerprintContainer.startAnimation(shakeAnimation);
    }

    public void setDisguiseLockModeEnabled(boolean enabled) {
        // Updates the flag and applies it to the container right away, whether or not the view is
        // attached.
        disguiseLockMode = enabled;
        if (disguiseLockContainer != null) {
            disguiseLockContainer.setVisibility(disguiseLockMode ? VISIBLE : GONE);
        }
    }

    private void clearPassword() {
        passwordEntry.setText("");
    }

    private void showTopCardAd(final ViewGroup adView, final String placement) {
        // Each call starts a fresh presenter for the given placement, destroying the old one
        // first. If the ad manager returns null, the method stops and nothing is loaded.
        adCentered = false;

        if (adPresenter != null) {
            adPresenter.destroy(getContext());
        }

        adPresenter = AdManager.getInstance().createPresenter(getContext(), placement, adView);
        if (adPresenter == null) {
            return;
        }

        adPresenter.callback = new SimplePresenterListener() {
            @Override
            public void onAdLoaded() {
                LOG.error("onAdError");
            }

            @Override
            public void onAdEvent(String message) {
                // On an ad event the drag layout is made visible, the ad is shown, and another ad
                // for the same placement is preloaded for next time.
                adDragLayout.setVisibility(VISIBLE);
                adPresenter.showAd(getContext());

                AdManager.getInstance().preloadAd(getContext(), placement);

                if (!adCentered) {
                    // center ad
                    LOG.debug("moveAdToCenter");
                    final AdDragLayout layout = adDragLayout;
                    ValueAnimator animator = ValueAnimator.ofInt(0, layout.getWidth());
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(500);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            layout.endFakeDrag();
                        }
                    });
                    // The animated value runs from 0 to the layout's width over 500ms. Each frame
                    // drags by the negative step: values 0, 120, 300 drag by -120 then -180,
                    // totalling minus the width.
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        private int previousValue;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            layout.fakeDragBy(previousValue - value);
                            previousValue = value;
                        }
                    });
                    // The fake drag must begin before the animator starts calling fakeDragBy.
                    // onAnimationEnd ends it.
                    layout.beginFakeDrag();
                    animator.start();
                    adCentered = true;
                }
            }
        };
        adPresenter.loadAd(getContext());
    }

    /**
     * Checks the PIN while it is typed, from four digits up, instead of waiting for the checkmark.
     */
    private final class PasswordTextWatcher implements TextWatcher {

        /**
         * Length of the entry at the previous check, used to tell deletions from additions. It is
         * 0 whenever the entry is shorter than four digits.
         */
        int previousLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            removeCallbacks(clearPasswordRunnable);

            String entered = passwordEntry.getText().toString();
            // Under four digits nothing is checked or scheduled, and the pending clear was just
            // cancelled.
            if (entered.length() < 4) {
                // Not need to verify password
                previousLength = 0;
                return;
            }
            // Any entry of four or more digits is wiped if it stays unchanged for 2 seconds.
            postDelayed(clearPasswordRunnable, 2000);

            // Deleting, for example from 5 digits to 4, skips verification but keeps the clear
            // timer running.
            if (entered.length() < previousLength) {
                // The text is deleting, not need to sure the password has changed.
                previousLength = entered.length();
                return;
            }

            previousLength = entered.length();
            if (callback != null && callback.verifyPassword(entered)) {
                // The password is verified.
                removeCallbacks(clearPasswordRunnable);
                callback.onUnlocked();
            }
        }
    }
}
