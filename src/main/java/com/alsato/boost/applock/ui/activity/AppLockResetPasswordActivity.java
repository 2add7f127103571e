/*
 * Lets a user who knows the security answer reset their lock credential. The stored question is
 * shown; a wrong answer shakes the input field and keeps the screen open. A correct answer opens
 * the pattern chooser when the lock type is 1 and the PIN chooser for any other type, both with
 * "to_reset" set to true. It then finishes, so going back from the chooser does not return here.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.resources.R;
import com.welvelix.common.ui.view.TitleBar;

public class AppLockResetPasswordActivity extends BaseCleanLibActivity
{
    /**
     * A field because the confirm button's click listener reads it on each press.
     */
    EditText etAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_reset_password);

        TitleBar titleBar = findViewById(R.id.title_bar);
        configTitleBar(titleBar);

        final String question = AppLockSettings.getSecurityQuestion(this);
        TextView tvQuestion = findViewById(R.id.tv_question);
        tvQuestion.setText(question);

        etAnswer = findViewById(R.id.et_answer);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String answer = etAnswer.getText().toString();
                // Each press checks the current text against the stored answer; there is no
                // attempt limit here.
                final boolean correctAnswer = AppLockPasswords.checkSecretAnswer(AppLockResetPasswordActivity.this, answer);
                if (!correctAnswer)
                {
                    Animation shakeAnim = AnimationUtils.loadAnimation(AppLockResetPasswordActivity.this, R.anim.th_shake);
                    etAnswer.startAnimation(shakeAnim);
                    return;
                }

                Intent intent;
                // For example, after the developer reset sets the lock type to 1, a correct answer
                // leads to ChooseLockPatternActivity.
                if (AppLockSettings.getLockType(AppLockResetPasswordActivity.this) == 1)
                {
                    intent = new Intent(AppLockResetPasswordActivity.this, ChooseLockPatternActivity.class);
                    intent.putExtra("to_reset", true);
                }
                else
                {
                    intent = new Intent(AppLockResetPasswordActivity.this, ChooseLockPinActivity.class);
                    intent.putExtra("to_reset", true);
                }
                startActivity(intent);
                // Finishing after startActivity removes this screen from the back stack.
                finish();
            }
        });
    }

    private void configTitleBar(TitleBar titleBar)
    {
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_reset_password)
                .setBackButtonClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        finish();
                    }
                })
                .apply();
    }
}
