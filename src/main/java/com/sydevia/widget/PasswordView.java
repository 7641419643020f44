package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A six-digit password field drawn as six boxes, a dot in each box filled. Typing reports each
 * key, each change and the completed password; setPassword reports nothing.
 */
public class PasswordView extends EditText {
    private static final int LENGTH = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fromCode;
    private PasswordListener passwordListener;

    public interface PasswordListener {
        void onPasswordInput(String key);

        void onPasswordChanged(String password);

        void onInputComplete(String password, boolean fromUser);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        setMinHeight((int) (44 * getResources().getDisplayMetrics().density));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fromCode || passwordListener == null) {
                    return;
                }
                if (count > 0) {
                    passwordListener.onPasswordInput(s.subSequence(start, start + count).toString());
                }
                passwordListener.onPasswordChanged(s.toString());
                if (s.length() == LENGTH) {
                    passwordListener.onInputComplete(s.toString(), true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setPasswordListener(PasswordListener listener) {
        passwordListener = listener;
    }

    public String getPassword() {
        return getText().toString();
    }

    public void setPassword(String password) {
        fromCode = true;
        setText(password);
        fromCode = false;
    }

    public boolean isPasswordComplete() {
        return getText().length() == LENGTH;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float box = Math.min(getHeight(), getWidth() / (float) LENGTH);
        float gap = (getWidth() - box * LENGTH) / (LENGTH + 1);
        paint.setStrokeWidth(2);
        for (int i = 0; i < LENGTH; i++) {
            float left = gap + i * (box + gap);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(left + 1, 1, left + box - 1, box - 1, paint);
            if (i < getText().length()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(left + box / 2, box / 2, box / 6, paint);
            }
        }
    }
}
