package com.clockbyte.admobadapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.sollavo.core.utils.LocaleUtils;
import com.nobexinc.v2.rc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to bind ad objects to the views in ad layouts.
 */
public class AdViewHelper {

    /**
     * Bind Facebook's Native Ad to the view. The ad layout becomes visible afterward.
     *
     * @param adView     target ad layout
     * @param ad         ad object to bind to the layout
     * @param largeAdPic is large pic type ad?
     */
    public static void bindFacebookNativeAdView(View adView, NativeAd ad, boolean largeAdPic) {
        // Same as the four-argument overload, with the layout made visible.
        bindFacebookNativeAdView(adView, ad, largeAdPic, true);
    }

    /**
     * Bind Facebook's Native Ad to the view.
     *
     * @param adView                 target ad layout
     * @param ad                     ad object to bind to the layout
     * @param largeAdPic             is large pic type ad?
     * @param makeAllBindedViewsVisible make the ad layout visible?
     */
    public static void bindFacebookNativeAdView(View adView, NativeAd ad, boolean largeAdPic, boolean makeAllBindedViewsVisible) {
        if (null != adView && null != ad) {
            // Clears any earlier registration so a reused layout is not tied to a previous ad.
            ad.unregisterView();

            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), ad, true);
            // Keeps exactly one AdChoices view in the container when a layout is bound again.
            if (adChoicesContainer.getChildCount() > 0) {
                adChoicesContainer.removeAllViews();
            }
            adChoicesContainer.addView(adChoicesView, 0);

            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdBody.setText(ad.getAdBodyText());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between ads.
            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            sponsoredLabel.setText(ad.getSponsoredTranslation());

            // Only the title and the call-to-action react to clicks. The media and icon are passed
            // separately.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

            if (makeAllBindedViewsVisible) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Bind Google's Native app install or content Ad to the view. The ad layout becomes visible afterward.
     *
     * @param adView      target ad layout
     * @param unifiedAd The ad object to be displayed in this layout.
     * @param largeAdPic is large pic type ad?
     */
    public static void bindUnifiedView(UnifiedNativeAdView adView, UnifiedNativeAd unifiedAd, boolean largeAdPic) {
        // Delegates with makeAllBindedViewsVisible set to true.
        bindUnifiedAdView(adView, unifiedAd, largeAdPic, true);
    }

    /**
     * Bind Google's Native app install or content Ad to the view. Allows manage visibility of the views
     *
     * @param adViewParent           target ad layout
     * @param unifiedAd                       The ad object to be displayed in this layout.
     * @param largeAdPic                      is large pic type ad?
     * @param makeAllBindedViewsVisible make the ad layout visible?
     */
    public static void bindUnifiedAdView(UnifiedNativeAdView adViewParent, UnifiedNativeAd unifiedAd, boolean largeAdPic, boolean makeAllBindedViewsVisible) {
        if (null != adViewParent && null != unifiedAd) {

            // The root is shown before binding, even if the outer view stays hidden when
            // makeAllBindedViewsVisible is false.
            adViewParent.findViewById(R.id.ad_root).setVisibility(View.VISIBLE);
            TextView attribute = adViewParent.findViewById(R.id.default_ad_attribute);
            String attributeText = LocaleUtils.getInstance().getString(R.string.default_ad_attribute);
            // Falls back to "Ad" when the localized string is empty or begins with "::".
            if(TextUtils.isEmpty(attributeText) || attributeText.startsWith("::")) {
                attributeText = "Ad";
            }
            attribute.setText(attributeText);

            // Headline
            TextView headline = adViewParent.findViewById(R.id.tvHeader);
            headline.setText(unifiedAd.getHeadline());
            adViewParent.setHeadlineView(headline);

            // Body
            TextView body = adViewParent.findViewById(R.id.tvDescription);
            body.setText(unifiedAd.getBody());
            adViewParent.setBodyView(body);

            // CTA
            Button cta = adViewParent.findViewById(R.id.btnAction);
            cta.setText(unifiedAd.getCallToAction());
            adViewParent.setCallToActionView(cta);

            RatingBar ratingBar = adViewParent.findViewById(R.id.appinstall_stars);
            // With no rating the bar is GONE but is still registered as the star rating view.
            if (unifiedAd.getStarRating() != null) {
                ratingBar.setRating(unifiedAd.getStarRating().floatValue());
                ratingBar.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.GONE);
            }
            adViewParent.setStarRatingView(ratingBar);

            ImageView googlePlayIcon = adViewParent.findViewById(R.id.google_play_icon);
            // Icon, store, price and advertiser are bound only for the large layout. The small
            // layout uses the store value just to toggle the store icon.
            if (largeAdPic) {

                // Icon
                ImageView icon = adViewParent.findViewById(R.id.ivLogo);
                if (unifiedAd.getIcon() != null) {
                    icon.setImageDrawable(unifiedAd.getIcon().getDrawable());
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
                adViewParent.setIconView(icon);

                // Store
                TextView store = adViewParent.findViewById(R.id.tvStore);
                // The store text and the store icon are shown or hidden together.
                if (unifiedAd.getStore() != null) {
                    store.setText(unifiedAd.getStore());
                    store.setVisibility(View.VISIBLE);
                    googlePlayIcon.setVisibility(View.VISIBLE);
                } else {
                    store.setVisibility(View.GONE);
                    googlePlayIcon.setVisibility(View.GONE);
                }
                adViewParent.setStoreView(store);

                // Price
                TextView price = adViewParent.findViewById(R.id.tvPrice);
                if (unifiedAd.getPrice() != null) {
                    price.setText(unifiedAd.getPrice());
                    price.setVisibility(View.VISIBLE);
                } else {
                    price.setVisibility(View.GONE);
                }
                adViewParent.setPriceView(price);

                // Advertiser
                TextView advertiser = adViewParent.findViewById(R.id.adAdvertiser);
                // Unlike store and price, an empty advertiser string is also hidden, not only
                // null.
                if (!TextUtils.isEmpty(unifiedAd.getAdvertiser())) {
                    advertiser.setText(unifiedAd.getAdvertiser());
                    advertiser.setVisibility(View.VISIBLE);
                } else {
                    advertiser.setVisibility(View.GONE);
                }
                adViewParent.setAdvertiserView(advertiser);
            } else {
                if (unifiedAd.getStore() != null) {
                    googlePlayIcon.setVisibility(View.VISIBLE);
                } else {
                    googlePlayIcon.setVisibility(View.GONE);
                }
            }

            // Media
            MediaView mediaView = adViewParent.findViewById(R.id.appinstall_media);
            // Image children added to the media view get adjustViewBounds so they keep their
            // aspect ratio within the view's bounds.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });

            adViewParent.setMediaView(mediaView);

            // Registers the ad with the view
            adViewParent.setNativeAd(unifiedAd);
            // setNativeAd must come after every asset view is set, because it registers the views
            // currently assigned.
            if (makeAllBindedViewsVisible)
                adViewParent.setVisibility(View.VISIBLE);
        }
    }
}
