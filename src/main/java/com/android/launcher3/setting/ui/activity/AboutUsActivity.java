/*
 * Shows an about screen with the app name, a version label and two clickable entries. One entry
 * checks a stored version code and either offers an update dialog or shows a toast. The other
 * opens a privacy policy URL after adding locale, app and date query parameters. Long-pressing the
 * logo toggles all logging and saves the new state. Long-pressing the name opens DeveloperActivity
 * directly once AppConfig records the panel as opened. Otherwise a password dialog compares the
 * digest from digestString with a fixed value and, on a match, records it, opens the panel and
 * finishes this screen.
 */
package com.android.launcher3.setting.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.helper.SingletonHelper;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ThLogger;
import com.welvelix.common.activity.DialogActivity;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.MarketLinkUtils;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.util.LocaleUtils;

import dcmobile.welvelix.launcher.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutUsActivity extends DialogActivity implements View.OnClickListener {
    private static final ThLogger LOG = ThLogger.getLogger("AboutUsActivity");
    ImageView logoView;
    TextView companyView;
    TextView versionView;
    TextView updateView;
    TextView nameView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar comes from the toolbar set just above, and the null check avoids a crash
        // when none is present; the up arrow enabled here is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.a7);
        }
        logoView = (ImageView) findViewById(R.id.fj);
        companyView = (TextView) findViewById(R.id.oq);
        versionView = (TextView) findViewById(R.id.vy);
        updateView = (TextView) findViewById(R.id.cu);
        nameView = (TextView) findViewById(R.id.d5);

        // Both click listeners route to onClick, which tells the views apart by id: the first is
        // the privacy policy entry and updateView is the version check.
        findViewById(R.id.l6).setOnClickListener(this);
        updateView.setOnClickListener(this);

        String name = getString(R.string.g1, getString(R.string.bd));
        nameView.setText(name);

        // The label is a prefix string followed by the literal text 1.0.10, which is separate from
        // the number 10 compared and sent in onClick.
        StringBuffer stringBuffer = new StringBuffer(getString(R.string.h3));
        stringBuffer.append("1.0.10");
        versionView.setText(stringBuffer);

        logoView.setLongClickable(true);
        nameView.setLongClickable(true);

        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // After the password dialog has succeeded once, AppConfig keeps that fact, so
                // later long presses skip the dialog.
                if (AppConfig.isDeveloperDoorOpened(AboutUsActivity.this)) {
                    Intent intent = new Intent();
                    intent.setClass(AboutUsActivity.this, DeveloperActivity.class);
                    AboutUsActivity.this.startActivity(intent);
                } else {
                    AboutUsActivity.DeveloperPanelDialogFragment.newInstance().showDialog(AboutUsActivity.this, "DeveloperPanelConfirmDialogFragment");
                }
                return true;
            }
        });
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Each long press flips the state: it is applied to ThLogger at once and stored
                // through AppConfig, so the next press reads the new value.
                if (AppConfig.isDebugEnabled(AboutUsActivity.this)) {
                    ThLogger.disableAllLogs();
                    AppConfig.setDebugEnabled(AboutUsActivity.this, false);
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(AboutUsActivity.this.getApplicationContext(), "Log is disabled.", 0).show();
                } else {
                    ThLogger.enableAllLogs();
                    AppConfig.setDebugEnabled(AboutUsActivity.this, true);
                    Toast.makeText(AboutUsActivity.this.getApplicationContext(), "Log is enabled.", 0).show();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // This is the up arrow enabled in onCreate, and pressing it only closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cu:
                AnalyticsManager.getInstance().sendEvent("check_version", null);

                // The value is read as a long under the is_version_code key, and an update is
                // offered only when it is greater than 10; for example 12 shows
                // UpdateDialogFragment, while 10 or less shows the toast.
                long i = SingletonHelper.getInstance().getLong("is_version_code");
                LOG.debug("=> gtm_key_versionCode: " + i);

                if (10L < i) {
                    UpdateDialogFragment.newInstance().show(getSupportFragmentManager(), "UpdateDialogFragment");
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.wr), 0).show();
                }
                return;
            case R.id.l6:
                AnalyticsManager.getInstance().sendEvent("check_privacy_policy", null);

                String urlPrivacyPolicy = SingletonHelper.getInstance().getString("is_url_privacy_policy");
                // TextUtils.isEmpty is true for null or empty, so without a stored URL the tap
                // only sends the analytics event.
                if (!TextUtils.isEmpty(urlPrivacyPolicy)) {
                    Locale locale = LocaleUtils.getLocale();
                    // The same locale drives the date pattern and the lowercased language and
                    // region values below.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", locale);
                    // For an en_US locale the query reads lan=en&rg=us&appv=10, with dt as the
                    // current day in yyyyMMdd.
                    String tmpUrl = Uri.parse(urlPrivacyPolicy).buildUpon()
                            .appendQueryParameter("lan", locale.getLanguage().toLowerCase(locale))
                            .appendQueryParameter("rg", locale.getCountry().toLowerCase(locale))
                            .appendQueryParameter("appv", String.valueOf(10))
                            .appendQueryParameter("dt", simpleDateFormat.format(new Date())).toString();

                    LOG.debug("privacy url => " + tmpUrl);
                    // ACTION_VIEW hands the built URL to whichever app on the device handles it.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(tmpUrl)));
                }
                return;
            default:
                return;
        }
    }

    // Hex of the SHA-1 digest followed by hex of the MD5 digest
    public static String digestString(String str) {
        // Null input gives null output. getBytes uses the platform default charset, so digests of
        // non-ASCII text depend on that charset.
        if (str == null) {
            return null;
        } else {
            // Holds the name of the digest being requested, so the log names the one whose
            // getInstance threw.
            String algorithm = null;
            String result;
            try {
                byte[] bytes = str.getBytes();
                algorithm = "SHA-1";
                byte[] sha1Digest = MessageDigest.getInstance("SHA-1").digest(bytes);
                algorithm = "MD5";
                byte[] md5Digest = MessageDigest.getInstance("MD5").digest(bytes);
                // SHA-1 yields 20 bytes and MD5 yields 16, so the result is 40 + 32 = 72 uppercase
                // hex characters.
                result = toHex(sha1Digest) + toHex(md5Digest);
            } catch (NoSuchAlgorithmException e) {
                LOG.error("Failed to encode string because of missing algorithm: " + algorithm);
                result = null;
            }

            return result;
        }
    }

    /**
     * Turns each byte into two uppercase hex digits, high nibble first; an empty array gives an
     * empty string.
     */
    private static String toHex(byte[] bytes) {
        String hex = "0123456789ABCDEF";
        StringBuilder builder = new StringBuilder();
        byte[] arr = bytes;
        int len = bytes.length;

        for (int b = 0; b < len; ++b) {
            byte aByte = arr[b];
            // Masking with 15 after the shift drops the sign bits of negative bytes. For 0xAB
            // (-85), -85 >> 4 is -6 and -6 & 15 is 10, giving 'A'; then -85 & 15 is 11, giving
            // 'B'.
            builder.append(hex.charAt(aByte >> 4 & 15));
            builder.append(hex.charAt(aByte & 15));
        }

        return builder.toString();
    }

    /**
     * A password prompt whose positive button only closes the dialog on a digest match; any other
     * input keeps it open.
     */
    public static final class DeveloperPanelDialogFragment extends ThemedDialogFragment {

        public static AboutUsActivity.DeveloperPanelDialogFragment newInstance() {
            return new AboutUsActivity.DeveloperPanelDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final MaterialEditText editText = new MaterialEditText(getContext());
            editText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.eo));
            editText.setFloatingLabel(2);
            editText.setHint("Hello?");
            editText.setFloatingLabelText(null);
            editText.setSingleLine(true);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field is full width with its own
            // height, with equal margins left and right and equal margins top and bottom.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(this.getResources().getDimensionPixelSize(R.dimen.i9), this.getResources().getDimensionPixelSize(R.dimen.i_), this.getResources().getDimensionPixelSize(R.dimen.i9), this.getResources().getDimensionPixelSize(R.dimen.i_));
            editText.setLayoutParams(layoutParams);
            // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so typed
            // characters are masked.
            editText.setInputType(129);
            final ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(this.getActivity());
            builder.title = "Should I open the door for you?";
            builder.customView = editText;
            // The button is created with no listener, and dialog is final so the callbacks below
            // can reach its button and dismiss it.
            final AlertDialog dialog = builder.setPositiveButton(R.string.q_, (DialogInterface.OnClickListener) null).create();
            // AlertDialog buttons exist only after the dialog is shown, which is why the handler
            // is attached in an OnShowListener rather than here.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface dialogInterface) {
                    // Replace the positive button's handler so a wrong password keeps the dialog open
                    dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            String passwordString = editText.getText().toString();
                            // Empty input goes straight to the shake. Otherwise the digest of the
                            // typed text must equal the fixed 72-character string exactly,
                            // including case.
                            if (!TextUtils.isEmpty(passwordString) && AboutUsActivity.digestString(passwordString).equals("D21AB75A8624C360F210202EC2745B374A3E883C17506835F66CF1FF40EDC681FB585B44")) {
                                // The flag is saved before DeveloperActivity starts, and the host
                                // activity is finished last, so the about screen is removed once
                                // the panel opens.
                                AppConfig.setDeveloperDoorOpened(AboutUsActivity.DeveloperPanelDialogFragment.this.getActivity());
                                Intent intent = new Intent(AboutUsActivity.DeveloperPanelDialogFragment.this.getActivity(), DeveloperActivity.class);
                                AboutUsActivity.DeveloperPanelDialogFragment.this.startActivity(intent);
                                dialog.dismiss();
                                AboutUsActivity.DeveloperPanelDialogFragment.this.getActivity().finish();
                            } else {
                                // A wrong entry leaves the dialog open and plays the shake
                                // animation on the text field.
                                Animation shakeAnimation = AnimationUtils.loadAnimation(AboutUsActivity.DeveloperPanelDialogFragment.this.getActivity(), R.anim.a9);
                                editText.startAnimation(shakeAnimation);
                            }
                        }
                    });
                }
            });
            return dialog;
        }
    }

    /**
     * Offers an upgrade, built when the version check in onClick finds a higher stored code.
     */
    public static final class UpdateDialogFragment extends ThemedDialogFragment {

        public static UpdateDialogFragment newInstance() {
            return new UpdateDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title embeds the version name stored under is_version_name, read each time the
            // dialog is created.
            String str = SingletonHelper.getInstance().getString("is_version_name");
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext());
            builder.title = getString(R.string.g2, str);
            String positiveText = getString(R.string.fx);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AnalyticsManager.getInstance().sendEvent("confirm_upgrade", null);
                    // Opens the market listing for this app's own package name.
                    MarketLinkUtils.openAppInMarket(getContext(), getContext().getPackageName());
                }
            };
            builder.positiveText = positiveText;
            builder.positiveListener = listener;
            builder.negativeText = getString(R.string.fw);
            // The negative button has no listener attached.
            builder.negativeListener = null;
            return builder.create();
        }
    }
}
