/*
 * A compound view inflates a token icon between a remove button and an add button. Clicks on
 * either button are reported to one listener, together with this view's token. The token is read
 * from the XML "token" attribute in extractAttributes, which must run before init because init
 * picks the icon from mToken. The context-only constructor skips that step, so mToken stays null
 * there. Whether each button is enabled is left to the caller's setters.
 */
package com.syrorix.chaosbag.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.data.ChaosToken;

/**
 * A view showing a chaos token with buttons for adding or removing that
 * token.
 */
public class TokenAddRemoveView extends LinearLayout {

    private static final String TAG = "TokenAddRemoveView";

    private ChaosToken mToken;

    private ImageView mTokenImage;

    private ImageButton mAddButton;

    private ImageButton mRemoveButton;

    private TokenChangeListener mListener;

    public TokenAddRemoveView(Context context) {
        super(context);
        init();
    }

    public TokenAddRemoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractAttributes(context, attrs);
        init();
    }

    public TokenAddRemoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractAttributes(context, attrs);
        init();
    }

    /**
     * Parses the styled "token" attribute string into a ChaosToken with ChaosToken.fromString.
     */
    private void extractAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TokenAddRemoveView, 0, 0);
        try {
            // The finally block recycles the TypedArray even if parsing throws.
            mToken = ChaosToken.fromString(a.getString(R.styleable.TokenAddRemoveView_token));
        } finally {
            a.recycle();
        }
    }

    private void init() {
        inflate(getContext(), R.layout.view_token_add_remove, this);
        mTokenImage = (ImageView) findViewById(R.id.token_icon);
        mTokenImage
                .setImageResource(ChaosTokenImageProvider.getResourceForToken(mToken));

        mRemoveButton = (ImageButton) findViewById(R.id.remove_button);
        mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks with no listener set are ignored. Otherwise the listener receives this
                // view's token.
                if (mListener != null) {
                    mListener.tokenRemoved(mToken);
                }
            }
        });

        mAddButton = (ImageButton) findViewById(R.id.add_button);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.tokenAdded(mToken);
                }
            }
        });
    }

    public void setTokenChangeListener(TokenChangeListener listener) {
        // Only one listener is held, and setting another replaces it.
        mListener = listener;
    }

    /**
     * Update whether or not the 'add' button is enabled.
     */
    public void setAddButtonEnabled(boolean enabled) {
        mAddButton.setEnabled(enabled);
    }

    /**
     * Update whether or not the 'remove' button is enabled.
     */
    public void setRemoveButtonEnabled(boolean enabled) {
        mRemoveButton.setEnabled(enabled);
    }

    /**
     * Interface for notifying any listeners which token the user has
     * requested to add or remove.
     */
    public interface TokenChangeListener {

        public void tokenAdded(ChaosToken token);

        public void tokenRemoved(ChaosToken token);
    }

}
