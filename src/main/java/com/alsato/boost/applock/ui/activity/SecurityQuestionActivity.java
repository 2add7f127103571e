/*
 * Lets the user pick a security question from a string-array resource and store an answer for it.
 * The screen opens with the saved question, or the first one in the array when none is saved, and
 * with the saved answer decrypted through AppLockPasswords. A dialog fragment lists the questions,
 * checks the one on screen, and on selection writes the chosen question into the activity's views
 * and clears the answer. Saving needs a non-blank answer and hands question and answer to
 * AppLockPasswords.saveEncryptedAnswer before closing. As a LockableActivity, the screen also
 * takes part in relocking when the app leaves the foreground.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SecurityQuestionActivity extends LockableActivity {

    /**
     * Package-visible so the chooser fragment can read and replace the shown question and answer.
     */
    EditText answerView;
    TextView questionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_applock_security_question);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure().
                setTitle(TitleBar.TitleMode.View, R.string.title_set_security_question).
                setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).
                apply();

        findViewById(R.id.v_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseQuestionsDialogFragment chooseQuestionsDialogFragment = ChooseQuestionsDialogFragment.newInstance();
                chooseQuestionsDialogFragment.showDialog(SecurityQuestionActivity.this, "ChooseQuestionsDialogFragment");
            }
        });

        questionView = (TextView) findViewById(R.id.tv_question);

        String question = AppLockSettings.getSecurityQuestion(this);
        if (question == null) {
            // The array must hold at least one question, or this index throws.
            question = getQuestions(this)[0];
        }
        questionView.setText(question);

        answerView = (EditText) findViewById(R.id.et_answer);

        String answer = AppLockSettings.getSecurityAnswer(this);
        if (!TextUtils.isEmpty(answer)) {
            // Only a non-empty stored value is decrypted; an empty or missing one becomes null,
            // which shows an empty field.
            answer = AppLockPasswords.decryptSecret(answer);
        } else {
            answer = null;
        }
        answerView.setText(answer);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = answerView.getText().toString().trim();
                // Example: input of only spaces trims to length 0, so the field shakes and nothing
                // is saved.
                if (answer.length() <= 0) {
                    Animation shake = AnimationUtils.loadAnimation(SecurityQuestionActivity.this, R.anim.th_shake);
                    answerView.startAnimation(shake);
                    return;
                }

                // The question comes from the view text, so whichever question the chooser last
                // set, or the initial one, is stored with the answer.
                AppLockPasswords.saveEncryptedAnswer(SecurityQuestionActivity.this,
                        questionView.getText().toString().trim(),
                        answerView.getText().toString().trim());
                finish();
            }
        });
    }

    private static String[] getQuestions(Context context) {
        return context.getResources().getStringArray(R.array.retrieve_pwd_questions);
    }

    public static final class ChooseQuestionsDialogFragment extends ThemedDialogFragment<SecurityQuestionActivity> {

        public static ChooseQuestionsDialogFragment newInstance() {
            return new ChooseQuestionsDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The list is rebuilt from resources each time, so item index i maps straight to
            // questions[i].
            String[] questions = SecurityQuestionActivity.getQuestions(getContext());
            final List<ListItem> items = new ArrayList<>(questions.length);
            // The question on screen is the checked one.
            SecurityQuestionActivity host = (SecurityQuestionActivity) getActivity();
            // host is null when the fragment is detached; then no question matches and none is
            // checked.
            String current = host != null ? host.questionView.getText().toString() : null;
            for (int i = 0, questionsLength = questions.length; i < questionsLength; i++) {
                String question = questions[i];
                ListItem item = new ListItem(i, question);
                // Matching uses the exact text, so the displayed question must equal an array
                // entry to be checked.
                item.checked = question.equals(current);
                items.add(item);
            }

            Builder builder = new Builder(getContext());
            builder.setTitle(R.string.question)
                    .setItemsList(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SecurityQuestionActivity activity = (SecurityQuestionActivity) getActivity();
                            if (activity != null) {
                                // which is the tapped row's index in items, and that row's title
                                // becomes the new question.
                                String question = items.get(which).title.toString();
                                activity.questionView.setText(question);
                                activity.answerView.requestFocus();
                                // Clearing the answer keeps an answer typed for the old question
                                // from being saved with the new one; focus moves to the field for
                                // the new answer.
                                activity.answerView.setText(null);
                            }
                            // Dismisses even when the activity is gone, so the dialog never stays
                            // open after a tap.
                            dismiss();
                        }
                    });
            return builder.create();
        }
    }
}
