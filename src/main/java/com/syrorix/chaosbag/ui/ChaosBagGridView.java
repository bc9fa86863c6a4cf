package com.syrorix.chaosbag.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.data.BagToken;
import com.syrorix.chaosbag.data.ChaosToken;
import com.syrorix.chaosbag.data.ChaosTokenState;
import com.syrorix.chaosbag.data.TokenBag;

import java.util.Collections;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Displays the chaos bag as a grid.
 */
public class ChaosBagGridView extends FlowLayout {

    private static final String TAG = "ChaosBagGridView";

    // The dimensions of each bag token. How big they are
    // depends on how many tokens we have to display.
    private int mTokenSizePx;
    /**
     * Both sizes include the margin on each side once extractAttributes() has run.
     */
    private int mTokenSizeSmallPx;
    private int marginPx;

    private TokenBag mTokenBag;

    /**
     * Image alpha on the 0 to 255 scale, so sealed tokens show at about 20% opacity.
     */
    private static final int SEALED_TOKEN_ALPHA = 50;

    // Whether or not we can tap on chaos tokens to seal them
    private boolean canSeal = false;

    public ChaosBagGridView(Context context) {
        super(context);
        extractAttributes(context, null);
    }

    public ChaosBagGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractAttributes(context, attrs);
    }

    public ChaosBagGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractAttributes(context, attrs);
    }

    private void extractAttributes(Context context, AttributeSet attrs) {
        // Both sizes fall back to the same display height dimension.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ChaosBagGridView,
                0, 0);
        try {
            int defaultTokenSizePx = context.getResources().getDimensionPixelSize(
                    R.dimen.token_bag_display_height);

            // Padding between the tokens
            marginPx = (int)a.getDimension(
                    R.styleable.ChaosBagGridView_tokenMargin,
                    context.getResources().getDimensionPixelSize(
                        R.dimen.token_bag_token_margin));

            mTokenSizePx = (int)a.getDimension(
                    R.styleable.ChaosBagGridView_tokenSize,
                    defaultTokenSizePx);
            mTokenSizeSmallPx = (int)a.getDimension(
                    R.styleable.ChaosBagGridView_smallTokenSize,
                    defaultTokenSizePx);
            // Stored as full cell size: a 40 px token with a 4 px margin becomes a 48 px cell,
            // matching the padding set on each image view.
            mTokenSizePx += 2 * marginPx;
            mTokenSizeSmallPx += 2 * marginPx;
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            a.recycle();
        }
    }

    public void setCanSeal(boolean shouldBeSealable) {
        canSeal = shouldBeSealable;
    }

    /**
     * Null is ignored and an equal bag skips the redraw. The clone keeps the caller's later list
     * changes out of this view, but its BagToken objects are shared, so seal taps here reach the
     * caller's tokens.
     */
    public void setTokenBag(TokenBag tokenBag) {
        if (tokenBag != null) {
            if (!tokenBag.equals(mTokenBag)) {
                mTokenBag = tokenBag.clone();
                updateTokenDisplay();
            }
        }
    }

    // Returns the first child view tagged with the requested token.
    // Returns null if none exist
    public View getFirstViewForToken(ChaosToken requestedToken) {
        if (requestedToken == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View imageView = getChildAt(i);
            // Only direct children are checked. Campaign-removed tokens sit inside a FrameLayout
            // whose own tag is never set, so only bag tokens can be found.
            if (requestedToken.name().equals(imageView.getTag())) {
                return imageView;
            }
        }
        return null;
    }

    public void updateTokenDisplay() {
        updateTokenDisplay(false /* hasExtraRetry */);
    }

    /**
     * Requires a token bag already set, a View parent and MarginLayoutParams on this view. Each
     * call rebuilds every child.
     */
    private void updateTokenDisplay(boolean hasExtraRetry) {

        int bagTokenCount = mTokenBag.getTokenCount();

        int campaignRemovedCount = mTokenBag.getCampaignRemovedTokens().size();

        int tokenCount = campaignRemovedCount + bagTokenCount;

        Context context = getContext();

        int parentWidth = ((View)getParent()).getWidth();
        int parentHeight = ((View)getParent()).getHeight();

        // If we haven't been measured yet, post a retry to the handler
        // and we'll try again a bit later.
        if (parentWidth == 0 && !hasExtraRetry) {

            // Before the first layout the parent width is 0. One retry is posted after 10 ms on a
            // Handler for the calling thread's looper, and the retry runs with whatever size it
            // finds.
            Runnable retryUpdateDisplay = new Runnable() {
                @Override
                public void run() {
                    updateTokenDisplay(true);
                }
            };
            new Handler().postDelayed(retryUpdateDisplay, 10);
            return;
        }

        // Figure out how much space we have to fit in, taking off
        // the margins of this chaos token grid.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.getLayoutParams();

        int availableWidth
                = parentWidth - (params.leftMargin + params.rightMargin);

        int availableHeight
                = parentHeight - (params.topMargin + params.bottomMargin);

        // Removes without requesting layout. The addView() calls below trigger it.
        this.removeAllViewsInLayout();

        // width and height are divided by mTokenSizePx (which includes the margins)
        // so we don't show partial tokens. We also subtract off the outer margin.
        int numTokensPerRow = (availableWidth - 2 * marginPx) / mTokenSizePx;
        // Example: 500 px wide minus 10 px margins each side is 480, minus 2 × 4 px outer margin
        // is 472, and over a 48 px cell that gives 9 per row. 300 px high gives 5 rows, so 45
        // tokens fit.
        int numTokensPerColumn = (availableHeight - 2 * marginPx) / mTokenSizePx;
        int numTokens = numTokensPerRow * numTokensPerColumn;

        // If we want to fit all the tokens in for the requested view, and we
        // don't have the room for it, size them down.
        int cellSizePx = mTokenSizePx;
        boolean useSmallTokens = false;
        // Campaign-removed tokens take grid cells too, so they count toward the fit. When the bag
        // overflows, every cell uses the small size and the small halos.
        if (tokenCount > numTokens) {
            useSmallTokens = true;
            cellSizePx = mTokenSizeSmallPx;
        }

        // build the grid
        for (int i = 0; i < bagTokenCount; i++) {
            LayoutParams areaParams
                    = new LayoutParams(cellSizePx, cellSizePx);

            ImageView imageView = new ImageView(context);
            imageView.setPadding(marginPx, marginPx, marginPx, marginPx);
            imageView.setLayoutParams(areaParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setMinimumWidth(cellSizePx);
            imageView.setMaxWidth(cellSizePx);
            imageView.setMinimumHeight(cellSizePx);
            imageView.setMaxHeight(cellSizePx);

            BagToken bagToken = mTokenBag.getToken(i);
            int tokenRes = ChaosTokenImageProvider.getResourceForToken(bagToken.getToken());
            imageView.setImageResource(tokenRes);

            // Draw something behind this token so we know it's
            // a campaign token - one that's been added as a special
            // added token in the deck for this campaign.

            if (bagToken.isCampaignToken()) {
                if (useSmallTokens) {
                    imageView.setBackgroundResource(R.drawable.campaign_token_halo_small);
                } else {
                    imageView.setBackgroundResource(R.drawable.campaign_token_halo);
                }
            } else {
                imageView.setBackground(null);
            }
            imageView.setTag(bagToken.getToken().name());
            if (bagToken.getTokenState() == ChaosTokenState.SEALED) {
                imageView.setImageAlpha(SEALED_TOKEN_ALPHA);
            } else {
                imageView.setImageAlpha(255);
            }
            if (canSeal) {
                // The index refers to the bag's sorted order at build time. Every redraw rebuilds
                // the listeners, which keeps them in step.
                imageView.setOnClickListener(new TokenSealClickListener(i));
            }
            this.addView(imageView);

            imageView.requestLayout();
        }

        // Add any campaign removed tokens, shown with a slash over them.
        List<ChaosToken> campaignRemoved = mTokenBag.getCampaignRemovedTokens();
        // The list is a copy, so sorting it by enum declaration order leaves the bag's records
        // unchanged.
        Collections.sort(campaignRemoved);
        for (ChaosToken removedToken : campaignRemoved) {
            LayoutParams areaParams
                    = new LayoutParams(cellSizePx, cellSizePx);

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(areaParams);
            frameLayout.setMinimumWidth(cellSizePx);
            frameLayout.setMinimumHeight(cellSizePx);

            ImageView imageView = new ImageView(context);
            FrameLayout.LayoutParams imageLayoutParams
                    = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                   FrameLayout.LayoutParams.MATCH_PARENT);

            imageView.setPadding(marginPx, marginPx, marginPx, marginPx);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setMinimumWidth(cellSizePx);
            imageView.setMaxWidth(cellSizePx);
            imageView.setMinimumHeight(cellSizePx);
            imageView.setMaxHeight(cellSizePx);

            if (useSmallTokens) {
                imageView.setBackgroundResource(R.drawable.removed_campaign_token_halo_small);
            } else {
                imageView.setBackgroundResource(R.drawable.removed_campaign_token_halo);
            }

            int tokenRes = ChaosTokenImageProvider.getResourceForToken(removedToken);
            imageView.setImageResource(tokenRes);
            // The tag sits on the inner image, not on the frame added to this grid.
            imageView.setTag(removedToken.name());

            ImageView slashView = new ImageView(context);
            FrameLayout.LayoutParams slashLayoutParams
                    = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                   FrameLayout.LayoutParams.MATCH_PARENT);

            slashView.setLayoutParams(slashLayoutParams);
            if (useSmallTokens) {
                slashView.setBackgroundResource(
                        R.drawable.removed_campaign_token_slash);
            } else {
                slashView.setBackgroundResource(R.drawable.removed_campaign_token_slash);
            }

            frameLayout.addView(imageView);
            frameLayout.addView(slashView);

            this.addView(frameLayout);
            imageView.requestLayout();

        }
    }

    private class TokenSealClickListener implements OnClickListener {

        private int tokenIndex;

        private TokenSealClickListener(int index) {
            tokenIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Changes the state of the cloned bag's token, then redraws everything.
            mTokenBag.toggleSealedToken(tokenIndex);
            updateTokenDisplay();
        }
    }
}
