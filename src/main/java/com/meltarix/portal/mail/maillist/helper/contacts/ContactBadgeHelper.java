/*
 * Supplies the sender badge for mail list rows. A badge is either a photo URI or a round drawable
 * showing one character, tinted with a color derived from the sender address. The photo URI is a
 * trusted logo URL when the trusted configuration asks for one, otherwise the contact photo found
 * for the first parsed sender address. Each photo URI found is remembered in an instance map keyed
 * by the raw from field. findCachedContactPictureUri reads that map and
 * clearCachedContactPictureUris empties it, so cached results depend on earlier
 * createContactPicture calls.
 */
package com.meltarix.portal.mail.maillist.helper.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.lib.util.DeviceUtils;
import com.meltarix.portal.android.lib.util.Optional;
import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration;
import com.meltarix.portal.mail.maillist.data.MailListMailItem;
import com.meltarix.portal.mail.maillist.helper.Address;
import com.meltarix.portal.mail.maillist.helper.AddressWrapper;
import com.meltarix.portal.mail.maillist.ui.contactview.ColorGenerator;
import com.meltarix.portal.mail.maillist.ui.contactview.TextDrawable;

import dagger.Reusable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

@Reusable
public class ContactBadgeHelper {
    /**
     * Key given to the color generator when the from field yields no address, so all unparsable
     * senders share this one key.
     */
    private static final String DEFAULT_CONTACT_COLOR = "Default contact color";

    private final AddressWrapper addressWrapper;
    private final Contacts contacts;
    private final ContactBadgeCharacterExtractor fallbackCharacterExtractor;
    private final Context context;
    /**
     * Maps a raw from field to the last photo URI resolved for it; only createContactPicture adds
     * entries.
     */
    private final Map<String, Uri> contactPhotoUriMap = new HashMap<>();

    public ContactBadgeHelper(final AddressWrapper addressWrapper, final Contacts contacts, ContactBadgeCharacterExtractor fallbackCharacterExtractor, Context context) {
        this.addressWrapper = addressWrapper;
        this.contacts = contacts;
        this.fallbackCharacterExtractor = fallbackCharacterExtractor;
        this.context = context;
    }

    /**
     * The trusted branch takes the URI from the configuration without any contact lookup, and
     * caches it whenever fromField is non-null. The other branch uses only the first parsed
     * address. It is lower-cased with Locale.US so the lookup key does not change with the device
     * locale. A null photo is not cached, so any earlier entry for that field stays. The result is
     * null when parsing yields nothing, no photo exists, or the trusted branch gets a null
     * fromField.
     */
    public Uri createContactPicture(String fromField, TrustedConfiguration trustedConfiguration) {
        Uri iconPhotoUri = null;

        final boolean isInboxNewsletter = trustedConfiguration.shouldShowTrustedAvatarLogo();
        if (isInboxNewsletter) {
            if (fromField != null) {
                iconPhotoUri = Uri.parse(trustedConfiguration.getTrustedAvatarUrl());
                Timber.d("Mail is newsletter, look up %s on CDN for a logo with uri %s", fromField, iconPhotoUri);
                contactPhotoUriMap.put(fromField, iconPhotoUri);
            }
        } else {
            final Address[] addresses = addressWrapper.parseUnencoded(fromField);
            if (addresses != null && addresses.length > 0) {
                final String fromAddress = addresses[0].getAddress().toLowerCase(Locale.US);
                iconPhotoUri = contacts.getPhotoUri(fromAddress);
                if (iconPhotoUri != null) {
                    contactPhotoUriMap.put(fromField, iconPhotoUri);
                }
            }
        }

        return iconPhotoUri;
    }

    /**
     * Empty exactly when createContactPicture returns null; otherwise holds the same URI, and the
     * same caching side effect applies.
     */
    public Optional<Uri> createContactPictureOptional(String fromField, TrustedConfiguration trustedConfiguration) {
        Optional<Uri> result = Optional.empty();
        final Uri iconPhotoUri = createContactPicture(fromField, trustedConfiguration);
        if (iconPhotoUri != null) {
            result = Optional.ofNullable(iconPhotoUri);
        }
        return result;
    }

    /**
     * Never triggers a lookup: returns null for any field that createContactPicture has not cached
     * since the last clear.
     */
    public Uri findCachedContactPictureUri(final String fromField) {
        return contactPhotoUriMap.get(fromField);
    }

    public int generateContactColor(final String fromField) {
        int color;
        final Address[] addresses = addressWrapper.parseUnencoded(fromField);
        if (addresses != null && addresses.length > 0) {
            final String fromAddress = addresses[0].getAddress();
            color = ColorGenerator.MATERIAL.getColor(fromAddress.toLowerCase(Locale.US));
        } else {
            color = ColorGenerator.MATERIAL.getColor(DEFAULT_CONTACT_COLOR);
        }
        return color;
    }

    /**
     * The extractor picks the character and the builder upper-cases it. contactBadgeSize is used
     * for both width and height, so the round badge is square.
     */
    public Drawable generateCharacterDrawable(String fromField, int color, int contactBadgeFontSize, int contactBadgeSize) {
        String character = fallbackCharacterExtractor.extract(fromField);

        return TextDrawable.builder(context)
                .beginConfig()
                .fontSize(contactBadgeFontSize)
                .toUpperCase()
                .width(contactBadgeSize)
                .height(contactBadgeSize)
                .endConfig()
                .buildRound(character, color);
    }

    /**
     * Delegates with -1 as both width and height.
     */
    public Drawable generateCharacterDrawable(String fromField, int color, int contactBadgeFontSize) {
        return generateCharacterDrawable(fromField, color, contactBadgeFontSize, -1);
    }

    /**
     * badgeWidthInDP is converted to pixels with DeviceUtils.dpToPx before the drawable is built,
     * so the bitmap size follows screen density.
     */
    public Bitmap generateCharacterBitmap(String fromField, int color, int contactBadgeFontSize, int badgeWidthInDP) {
        Drawable drawable = generateCharacterDrawable(fromField, color, contactBadgeFontSize, DeviceUtils.dpToPx(context, badgeWidthInDP));
        return drawableToBitmap(drawable);
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is painted onto a new ARGB_8888
     * bitmap sized by its intrinsic width and height. Bitmap.createBitmap rejects a non-positive
     * size, so the drawable must report positive intrinsic dimensions.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable's default bounds are empty, so without this step draw would paint nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The recipient is used when showContactPictureOrInitials is true, the sender otherwise; a
     * trusted logo id takes precedence over either.
     */
    public String extractBadgeIdentifier(MailListMailItem mail, boolean showContactPictureOrInitials) {
        return extractBadgeIdentifier(mail.getTrustedLogoId(), showContactPictureOrInitials ? mail.getTo() : mail.getFrom());
    }

    /**
     * Returns the email when StringUtils.isEmpty reports the id as empty, otherwise the id itself.
     */
    public String extractBadgeIdentifier(String trustedLogoId, String email) {
        return StringUtils.isEmpty(trustedLogoId) ? email : trustedLogoId;
    }

    /**
     * After this, findCachedContactPictureUri returns null for every field until
     * createContactPicture runs again.
     */
    public void clearCachedContactPictureUris() {
        contactPhotoUriMap.clear();
    }
}
