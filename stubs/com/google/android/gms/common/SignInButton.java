/* Stand-in for Play services' SignInButton: a plain button that says "Sign in". */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setText("Sign in");
    }
}
