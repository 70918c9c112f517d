/*
 * View binding for the mail_list_filter_menu layout, inflated directly into a parent that then
 * serves as the binding's root. bind looks up twelve child views in a fixed order: switches, text
 * views, buttons, constraint Groups, a Barrier and a plain separator view. It builds the binding
 * only when all twelve are found. Otherwise it throws a NullPointerException naming the first id
 * it could not find.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.meltarix.portal.mail.maillist.R;

public final class MailListFilterMenuBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Barrier filterOptionsBottomBarrier;

  @NonNull
  public final MaterialTextView newsletterWebviewMessage;

  @NonNull
  public final SwitchMaterial newsletterWebviewSwitch;

  @NonNull
  public final Group newsletterWebviewViews;

  @NonNull
  public final SwitchMaterial unreadFilterAttachmentsSwitch;

  @NonNull
  public final MaterialButton unreadFilterFaq;

  @NonNull
  public final SwitchMaterial unreadFilterFavouritesSwitch;

  @NonNull
  public final MaterialButton unreadFilterFeedback;

  @NonNull
  public final Group unreadFilterOneInboxViews;

  @NonNull
  public final MaterialTextView unreadFilterSortMessage;

  @NonNull
  public final View unreadFilterSortSeparator;

  @NonNull
  public final SwitchMaterial unreadFilterUnreadSwitch;

  /**
   * Private; each instance comes from bind after all twelve lookups have returned non-null views.
   */
  private MailListFilterMenuBinding(@NonNull View rootView,
      @NonNull Barrier filterOptionsBottomBarrier,
      @NonNull MaterialTextView newsletterWebviewMessage,
      @NonNull SwitchMaterial newsletterWebviewSwitch, @NonNull Group newsletterWebviewViews,
      @NonNull SwitchMaterial unreadFilterAttachmentsSwitch,
      @NonNull MaterialButton unreadFilterFaq,
      @NonNull SwitchMaterial unreadFilterFavouritesSwitch,
      @NonNull MaterialButton unreadFilterFeedback, @NonNull Group unreadFilterOneInboxViews,
      @NonNull MaterialTextView unreadFilterSortMessage, @NonNull View unreadFilterSortSeparator,
      @NonNull SwitchMaterial unreadFilterUnreadSwitch) {
    this.rootView = rootView;
    this.filterOptionsBottomBarrier = filterOptionsBottomBarrier;
    this.newsletterWebviewMessage = newsletterWebviewMessage;
    this.newsletterWebviewSwitch = newsletterWebviewSwitch;
    this.newsletterWebviewViews = newsletterWebviewViews;
    this.unreadFilterAttachmentsSwitch = unreadFilterAttachmentsSwitch;
    this.unreadFilterFaq = unreadFilterFaq;
    this.unreadFilterFavouritesSwitch = unreadFilterFavouritesSwitch;
    this.unreadFilterFeedback = unreadFilterFeedback;
    this.unreadFilterOneInboxViews = unreadFilterOneInboxViews;
    this.unreadFilterSortMessage = unreadFilterSortMessage;
    this.unreadFilterSortSeparator = unreadFilterSortSeparator;
    this.unreadFilterUnreadSwitch = unreadFilterUnreadSwitch;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListFilterMenuBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Null is rejected with the message "parent" before inflating, since the inflated views are
    // attached to parent and parent is then bound as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Because parent is non-null, this overload attaches the layout's views to it. The returned
    // view is ignored and bind starts from parent.
    inflater.inflate(R.layout.mail_list_filter_menu, parent);
    return bind(parent);
  }

  @NonNull
  public static MailListFilterMenuBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Each lookup sets id before searching, so on a break id names the missing view. Example: if
    // unread_filter_faq is absent, the five lookups before it succeed, id is
    // R.id.unread_filter_faq and the message ends with id/unread_filter_faq.
    missingId: {
      id = R.id.filter_options_bottom_barrier;
      Barrier filterOptionsBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (filterOptionsBottomBarrier == null) {
        break missingId;
      }

      id = R.id.newsletter_webview_message;
      MaterialTextView newsletterWebviewMessage = ViewBindings.findChildViewById(rootView, id);
      if (newsletterWebviewMessage == null) {
        break missingId;
      }

      id = R.id.newsletter_webview_switch;
      SwitchMaterial newsletterWebviewSwitch = ViewBindings.findChildViewById(rootView, id);
      if (newsletterWebviewSwitch == null) {
        break missingId;
      }

      id = R.id.newsletter_webview_views;
      // Group and Barrier are ConstraintLayout helper views, so they must be present in the
      // inflated layout under these ids just as visible views must.
      Group newsletterWebviewViews = ViewBindings.findChildViewById(rootView, id);
      if (newsletterWebviewViews == null) {
        break missingId;
      }

      id = R.id.unread_filter_attachments_switch;
      SwitchMaterial unreadFilterAttachmentsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterAttachmentsSwitch == null) {
        break missingId;
      }

      id = R.id.unread_filter_faq;
      MaterialButton unreadFilterFaq = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterFaq == null) {
        break missingId;
      }

      id = R.id.unread_filter_favourites_switch;
      SwitchMaterial unreadFilterFavouritesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterFavouritesSwitch == null) {
        break missingId;
      }

      id = R.id.unread_filter_feedback;
      MaterialButton unreadFilterFeedback = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterFeedback == null) {
        break missingId;
      }

      id = R.id.unread_filter_one_inbox_views;
      Group unreadFilterOneInboxViews = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterOneInboxViews == null) {
        break missingId;
      }

      id = R.id.unread_filter_sort_message;
      MaterialTextView unreadFilterSortMessage = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterSortMessage == null) {
        break missingId;
      }

      id = R.id.unread_filter_sort_separator;
      // Typed as plain View, so any view class with this id is accepted. The other locals fail
      // with ClassCastException if their id belongs to a view of another class.
      View unreadFilterSortSeparator = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterSortSeparator == null) {
        break missingId;
      }

      id = R.id.unread_filter_unread_switch;
      SwitchMaterial unreadFilterUnreadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (unreadFilterUnreadSwitch == null) {
        break missingId;
      }

      // The same rootView that was passed in is stored, so after inflate getRoot returns the
      // caller's parent.
      return new MailListFilterMenuBinding(rootView, filterOptionsBottomBarrier,
          newsletterWebviewMessage, newsletterWebviewSwitch, newsletterWebviewViews,
          unreadFilterAttachmentsSwitch, unreadFilterFaq, unreadFilterFavouritesSwitch,
          unreadFilterFeedback, unreadFilterOneInboxViews, unreadFilterSortMessage,
          unreadFilterSortSeparator, unreadFilterUnreadSwitch);
    }
    // Resolves the last id set to its resource name for the message; the numeric value alone would
    // not say which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
